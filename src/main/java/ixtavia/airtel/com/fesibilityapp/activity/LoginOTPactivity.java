/*
 * Drives a two-step phone login in which the user enters a mobile number, the app asks the server
 * to send a one-time code, and the user then enters that code for the app to verify. Each button
 * click builds a request bean from the screen fields and serialises it with Gson into a shared
 * field. It then starts an AsyncTask that reads that field on a background thread and posts it.
 * Every post encrypts the JSON and a timestamp with a fresh symmetric key from CryptoHelper, and
 * sends that key RSA-encrypted with a public key read from the assets. The send step stores
 * otpToken and userIdentifier from the reply, and the verify step reuses them. A successful verify
 * saves the user and device id to preferences and opens MainActivity.
 */
package ixtavia.airtel.com.fesibilityapp.activity;

import ixtavia.airtel.com.fesibilityapp.R;
import ixtavia.airtel.com.fesibilityapp.beans.FeedbackRequest;
import ixtavia.airtel.com.fesibilityapp.beans.MainSendOtp;
import ixtavia.airtel.com.fesibilityapp.beans.MainStatus;
import ixtavia.airtel.com.fesibilityapp.util.AppUpdateTask;
import ixtavia.airtel.com.fesibilityapp.util.Constants;
import ixtavia.airtel.com.fesibilityapp.util.PrefsHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import unnamed.CryptoHelper;

/**
 * Activity to input mobile number and OTP details for login.
 */
public class LoginOTPactivity extends Activity {

    RelativeLayout buttonGroup;
    LinearLayout otpLayout;
    Button otpButton;
    Button resendOtpButton;
    Button verifyOtpButton;
    EditText msisdnField;
    EditText otpField;
    HttpClient httpClient;
    FeedbackRequest sendOtpRequest;
    /**
     * JSON written on the UI thread by a click handler and read on the background thread by
     * postSendOtp, which ignores its own arguments.
     */
    String sendOtpData;
    FeedbackRequest verifyOtpRequest;
    String verifyOtpData;
    /**
     * Shared by both tasks and never cleared, so it holds the last body either task read.
     */
    String responseBody;
    /**
     * Set only by a successful send reply and read by buildVerifyOtpRequest; it stays null until a
     * send succeeds.
     */
    String otpToken;
    String userIdentifier;
    MainStatus statusResponse = null;
    MainSendOtp sendOtpResponse = null;
    PrefsHelper preferenceStore = PrefsHelper.getInstance();
    /**
     * Static so the static rsaEncrypt can reach the assets; onCreate must assign it before any
     * task runs.
     */
    static Context context;
    /**
     * Each task's onPreExecute replaces this with a new dialog, and either the error path or the
     * result handler dismisses it.
     */
    ProgressDialog progressDialog;
    private CountDownTimer countDownTimer = null;

    /**
     * Encrypt a string using RSA with the public key from the assets.
     *
     * @param string text to encrypt
     * @return Base64 encoded cipher text
     */
    public static String rsaEncrypt(String string)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // Needs the static context, so this works only after onCreate has run.
        AssetManager assetManager = context.getAssets();
        byte[] bytes;
        // The try-with-resources block closes the asset stream even when reading fails.
        try (InputStream keyStream = assetManager.open("public_java.key")) {
            bytes = readStream(keyStream);
        }

        // The asset must hold a DER-encoded X.509 SubjectPublicKeyInfo, which is the format
        // X509EncodedKeySpec parses.
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(bytes);
        // PKCS#1 v1.5 padding limits the plaintext to the key length in bytes minus 11, for
        // example 245 bytes with a 2048-bit key, which leaves room for a short symmetric key
        // string.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        cipher.init(Cipher.ENCRYPT_MODE, keyFactory.generatePublic(x509KeySpec));
        // Base64.DEFAULT breaks the output into lines of 76 characters; the form encoding later
        // escapes those newlines with the rest of the value.
        return Base64.encodeToString(cipher.doFinal(string.getBytes("UTF-8")), Base64.DEFAULT);
    }


    /**
     * Read contents from stream.
     *
     * @param inputStream stream to read
     * @return byte array
     */
    public static byte[] readStream(InputStream inputStream) throws IOException {

        int available;
        byte[] result;
        // For a ByteArrayInputStream, available() equals the bytes left, so a single read fills
        // the array exactly.
        if (inputStream instanceof ByteArrayInputStream) {
            available = inputStream.available();
            result = new byte[available];
            inputStream.read(result, 0, available);
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Any other stream is copied in reads of up to 1024 bytes until read returns -1, so a
            // 2500-byte asset takes at least three reads (1024, 1024, 452).
            byte[] tempBuffer = new byte[1024];
            int read;
            while ((read = inputStream.read(tempBuffer, 0, tempBuffer.length)) != -1) {
                baos.write(tempBuffer, 0, read);
            }
            result = baos.toByteArray();
        }

        return result;
    }

    /**
     * This method builds the POJO request for sending OTP.
     *
     * @return Built OTP request object.
     */
    public FeedbackRequest buildSendOtpRequest() {

        FeedbackRequest fb = new FeedbackRequest();
        // Fixed values that buildVerifyOtpRequest sends too, so any change must be made in both
        // builders.
        fb.setAppVersion("5.1");
        fb.setApplication("SPO");
        fb.setUserAgent("android");
        // Raw field text; the click handlers only check that it has at least ten characters.
        fb.setUserIdentifier(msisdnField.getText().toString());
        // The role comes from the stored "type" preference, and MainActivity reads the same key to
        // choose its first fragment.
        fb.setRole(preferenceStore.getString(context, "type"));
        return fb;
    }

    /**
     * This method builds the POJO request for verifying OTP.
     *
     * @return Built verify request object.
     */

    public FeedbackRequest buildVerifyOtpRequest() {
        FeedbackRequest fb = new FeedbackRequest();
        fb.setAppVersion("5.1");
        fb.setApplication("SPO");
        fb.setUserAgent("android");
        // Token and identifier come from the send reply, not from the number field, so editing the
        // number after sending does not change what is verified.
        fb.setOtpToken(otpToken);
        fb.setOtp(otpField.getText().toString());
        fb.setUserIdentifier(userIdentifier);
        return fb;
    }


    public boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true only when an active network exists and reports itself both available and
        // connected; no active network gives false.
        if (connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isAvailable()
                && connMgr.getActiveNetworkInfo().isConnected()) {

            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_otp);
        buttonGroup = (RelativeLayout) findViewById(R.id.btngrp);
        otpLayout = (LinearLayout) findViewById(R.id.linear_otp);
        otpButton = (Button) findViewById(R.id.btn_otp);
        resendOtpButton = (Button) findViewById(R.id.btn_resendotp);
        verifyOtpButton = (Button) findViewById(R.id.btn_verifyotp);
        msisdnField = (EditText) findViewById(R.id.ed_msisdn);
        otpField = (EditText) findViewById(R.id.ed_otp);
        // Assigned after the views are bound; the listeners, tasks and rsaEncrypt all use this
        // static.
        context = LoginOTPactivity.this;


        // Set on click listeners for the buttons.
        resendOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A length greater than 9 accepts ten or more characters of any kind, so a
                // nine-character entry is rejected before any network check.
                if (msisdnField.getText().toString().length() > 9) {
                    if (isNetworkAvailable()) {
                        sendOtpRequest = buildSendOtpRequest();
                        Gson gson = new Gson();
                        sendOtpData = gson.toJson(sendOtpRequest);
                        // The String[0] argument is unused; the task reads sendOtpData instead.
                        new SendOtpTask().execute(new String[0]);
                    } else if (!isNetworkAvailable()) {
                        Toast.makeText(context, "Please Connect to the internet", Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(context, "Please Enter a valid mobile number", Toast.LENGTH_SHORT).show();
                }
            }


        });

        verifyOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    // This handler checks the network before the code length, the reverse of the
                    // send buttons; a length greater than 5 accepts six or more characters.
                    if (otpField.getText().toString().length() > 5) {
                        verifyOtpRequest = buildVerifyOtpRequest();
                        Gson gson = new Gson();
                        verifyOtpData = gson.toJson(verifyOtpRequest);
                        new VerifyOtpTask().execute(new String[0]);
                    } else {
                        Toast.makeText(context, "Please enter valid OTP", Toast.LENGTH_SHORT).show();

                    }


                } else if (!isNetworkAvailable()) {
                    Toast.makeText(context, "Please Connect to the internet", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same flow as the resend button, so the first send and any resend build an identical
        // request from the current number.
        otpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msisdnField.getText().toString().length() > 9) {
                    if (isNetworkAvailable()) {
                        sendOtpRequest = buildSendOtpRequest();
                        Gson gson = new Gson();
                        sendOtpData = gson.toJson(sendOtpRequest);
                        new SendOtpTask().execute(new String[0]);
                    } else if (!isNetworkAvailable()) {
                        Toast.makeText(context, "Please Connect to the internet", Toast.LENGTH_SHORT).show();

                    }

                } else {
                    Toast.makeText(context, "Please Enter a valid mobile number", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


    /**
     * Class to send OTP and handle server responses.
     */

    class SendOtpTask extends AsyncTask {

        /**
         * Posts to the gateway's sendOTP endpoint and returns the raw reply body, or whatever
         * responseBody held before if the post fails.
         */
        protected String postSendOtp(String... data) {
            httpClient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Constants.gatewayUrl() + "sendOTP");
            try {
                // A new key is generated for every request, so no two requests share a symmetric
                // key.
                String key = CryptoHelper.newKey();
                CryptoHelper cryptoHelper = new CryptoHelper(key);
                // Whole seconds with "000" appended, so 1700000123456 ms becomes "1700000123000":
                // millisecond-shaped, with the milliseconds zeroed.
                String timestamp = Long.valueOf(System.currentTimeMillis() / 1000).toString() + "000";
                String encryptedData = cryptoHelper.encrypt(sendOtpData);
                String encryptedTs = cryptoHelper.encrypt(timestamp);
                String encryptedKey = rsaEncrypt(key);

                // The capacity of 2 is only a hint; the list grows to hold all four fields.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("data", encryptedData));
                nameValuePairs.add(new BasicNameValuePair("key", encryptedKey));
                nameValuePairs.add(new BasicNameValuePair("dataContentType", "json"));
                nameValuePairs.add(new BasicNameValuePair("timestamp", encryptedTs));
                // UrlEncodedFormEntity sends the pairs as an application/x-www-form-urlencoded
                // body.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpClient.execute(httppost);                        // Execute HTTP Post Request

                BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuilder builder = new StringBuilder();
                String line;

                while ((line = rd.readLine()) != null) {
                    builder.append(line + "\n");
                }
                rd.close();

                responseBody = builder.toString();
            } catch (UnsupportedEncodingException e1) {
                progressDialog.dismiss();
                // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so the
                // value returned below is never handled.
                cancel(true);
            } catch (ClientProtocolException e) {
                progressDialog.dismiss();
                cancel(true);
            } catch (IOException e) {
                progressDialog.dismiss();
                cancel(true);
            } catch (Exception e) {
                // Catches failures outside I/O, such as key parsing or cipher errors from
                // rsaEncrypt, and logs them.
                Log.e("", "Error connecting to Server " + e.toString());
                progressDialog.dismiss();
                cancel(true);
            }
            return responseBody;
        }

        protected void reportProgress(Integer... progress) {
        }

        /**
         * Tries the success shape first; any exception, including a NullPointerException when the
         * reply has no result object, falls through to the status-only parse.
         */
        protected void handleSendOtpResult(String result) {
            progressDialog.dismiss();
            Gson response = new Gson();
            try {

                sendOtpResponse = response.fromJson(result, MainSendOtp.class);
                otpToken = sendOtpResponse.getResult().getOtpToken();
                userIdentifier = sendOtpResponse.getResult().getUserIdentifier();

                // Hides the first send button and reveals the code field with the resend and
                // verify buttons, so verify becomes reachable only after a send reply parses.
                otpButton.setVisibility(View.GONE);
                buttonGroup.setVisibility(View.VISIBLE);
                otpLayout.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                try {
                    statusResponse = response.fromJson(result, MainStatus.class);
                    // This status makes the dialog's OK button start AppUpdateTask with the status
                    // message as its argument.
                    if (statusResponse.getStatus().getStatus().equalsIgnoreCase("ERR_APP_VER_CHANGE")) {
                        // The status message carries the link for the app update.
                        final String link = statusResponse.getStatus().getMessage().toString();
                        new AlertDialog.Builder(context).setMessage(context.getResources().getString(R.string.appupdate)).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                AppUpdateTask task = new AppUpdateTask();
                                task.setContext(context);
                                task.execute(new String[]{link});
                            }
                        }).show();


                    } else {
                        new AlertDialog.Builder(context).setMessage(statusResponse.getStatus().getMessage().toString()).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                    }
                } catch (Exception es) {
                    // Reached when the reply fits neither shape or a status field is null.
                    Toast.makeText(context, "Please contact system administration", Toast.LENGTH_SHORT).show();
                }

            }

        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // A dialog that cannot be cancelled stops the user from firing another request while
            // this one runs.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because the raw execute call received new String[0], whose runtime
            // type is String[].
            return postSendOtp((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the UI thread, so the handler may touch views and show dialogs.
            handleSendOtpResult((String) result);


        }

        @Override
        protected void onProgressUpdate(Object[] progress) {
            // Nothing calls publishProgress, so this never runs.
            reportProgress((Integer[]) progress);
        }
    }

    /**
     * Class to verify the OTP and handle server responses.
     */
    class VerifyOtpTask extends AsyncTask {

        /**
         * Same encryption and form fields as postSendOtp, but it posts verifyOtpData to the
         * verifyOTP endpoint.
         */
        protected String postVerifyOtp(String... data) {
            httpClient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Constants.gatewayUrl() + "verifyOTP");
            try {
                String key = CryptoHelper.newKey();
                CryptoHelper cryptoHelper = new CryptoHelper(key);
                String timestamp = Long.valueOf(System.currentTimeMillis() / 1000).toString() + "000";
                String encryptedData = cryptoHelper.encrypt(verifyOtpData);
                String encryptedTs = cryptoHelper.encrypt(timestamp);
                String encryptedKey = rsaEncrypt(key);
                // Add your data

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("data", encryptedData));
                nameValuePairs.add(new BasicNameValuePair("key", encryptedKey));
                nameValuePairs.add(new BasicNameValuePair("dataContentType", "json"));
                nameValuePairs.add(new BasicNameValuePair("timestamp", encryptedTs));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpClient.execute(httppost);

                BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = rd.readLine()) != null) {
                    builder.append(line + "\n");
                }
                rd.close();

                responseBody = builder.toString();

            } catch (UnsupportedEncodingException e1) {
                progressDialog.dismiss();
                cancel(true);
            } catch (ClientProtocolException e) {
                progressDialog.dismiss();
                cancel(true);
            } catch (IOException e) {
                progressDialog.dismiss();
                cancel(true);

            } catch (Exception e) {
                Log.e("", "Error connecting to Server " + e.toString());
                progressDialog.dismiss();
                cancel(true);
            }
            return responseBody;
        }

        protected void reportProgress(Integer... progress) {
        }

        protected void handleVerifyOtpResult(String result) {
            progressDialog.dismiss();
            Gson response = new Gson();
            try {
                // The verify reply is parsed into the same type and field as the send reply.
                sendOtpResponse = response.fromJson(result, MainSendOtp.class);
                // A status of "0" counts as success.
                if (sendOtpResponse.getStatus().getStatus().toString().equalsIgnoreCase("0")) {
                    preferenceStore.putString(context, "user", sendOtpResponse.getResult().getUserIdentifier().toString());
                    // The reply's device id is stored under the "token" key.
                    preferenceStore.putString(context, "token", sendOtpResponse.getResult().getDeviceId().toString());
                    Intent activityChangeIntent = new Intent(LoginOTPactivity.this, MainActivity.class);
                    LoginOTPactivity.this.startActivity(activityChangeIntent);
                    // Applies the slide animation to the transition that startActivity just began.
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    // Finishing removes the login screen, so Back from MainActivity does not
                    // return here.
                    finish();
                } else if (sendOtpResponse.getStatus().getStatus().toString().equalsIgnoreCase("ERR_OTP_VER_FAILED")) {

                    // A rejected code gets a fixed message, and every other status shows the
                    // server's message.
                    new AlertDialog.Builder(context).setMessage("Invalid OTP Code").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();

                } else {
                    new AlertDialog.Builder(context).setMessage(sendOtpResponse.getStatus().getMessage().toString()).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                }

            } catch (Exception e) {
                try {
                    // Same fallback as in the send task: a status-only parse that may offer an app
                    // update.
                    statusResponse = response.fromJson(result, MainStatus.class);
                    if (statusResponse.getStatus().getStatus().equalsIgnoreCase("ERR_APP_VER_CHANGE")) {
                        // The status message carries the link for the app update.
                        final String link = statusResponse.getStatus().getMessage().toString();
                        new AlertDialog.Builder(context).setMessage(context.getResources().getString(R.string.appupdate)).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                AppUpdateTask task = new AppUpdateTask();
                                task.setContext(context);
                                task.execute(new String[]{link});
                            }
                        }).show();


                    } else {

                        new AlertDialog.Builder(context).setMessage(statusResponse.getStatus().getMessage().toString()).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                    }
                } catch (Exception es) {
                    Toast.makeText(context, "Please contact system administration", Toast.LENGTH_SHORT).show();

                }

            }

        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds for the same reason as in SendOtpTask: execute received a String[].
            return postVerifyOtp((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleVerifyOtpResult((String) result);


        }

        @Override
        protected void onProgressUpdate(Object[] progress) {
            reportProgress((Integer[]) progress);
        }

    }
}
