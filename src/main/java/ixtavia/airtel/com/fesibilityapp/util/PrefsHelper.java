package ixtavia.airtel.com.fesibilityapp.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values (role "type", "user", "token") in one shared preferences file.
 * An unset key reads as "".
 */
public class PrefsHelper {

    private static final String PREFS_NAME = "fesibility_prefs";
    private static PrefsHelper instance;

    public static synchronized PrefsHelper getInstance() {
        if (instance == null) {
            instance = new PrefsHelper();
        }
        return instance;
    }

    /**
     * Opens the preferences file ahead of the first read.
     */
    public void init(Context context) {
        prefs(context);
    }

    private SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * True for null and for text that holds only white space.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
