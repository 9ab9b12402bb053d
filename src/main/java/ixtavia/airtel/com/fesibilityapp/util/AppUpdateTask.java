package ixtavia.airtel.com.fesibilityapp.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new app from the link that the gateway gave, when it is on the gateway's own server,
 * and hands the file to the package installer.
 */
public class AppUpdateTask extends AsyncTask<String, Void, File> {

    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected File doInBackground(String... links) {
        try {
            // The link comes in the gateway's reply, which nothing authenticates: take it only on the
            // gateway's own server (scheme, host and port).
            URL link = new URL(links[0]);
            URL gateway = new URL(Constants.gatewayUrl());
            if (!link.getProtocol().equalsIgnoreCase(gateway.getProtocol()) || !link.getHost().equalsIgnoreCase(gateway.getHost())
                    || (link.getPort() == -1 ? link.getDefaultPort() : link.getPort()) != (gateway.getPort() == -1 ? gateway.getDefaultPort() : gateway.getPort())) {
                throw new IOException("Update link is not on the gateway's server: " + link);
            }
            HttpURLConnection connection = (HttpURLConnection) link.openConnection();
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
            connection.disconnect();
            return file;
        } catch (Exception e) {
            Log.e("AppUpdateTask", "Update download failed " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
