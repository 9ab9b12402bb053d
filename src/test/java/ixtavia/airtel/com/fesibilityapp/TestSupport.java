/*
 * Helpers the Robolectric tests share. startGateway starts the local server and writes
 * gateway.url; login then drives the real LoginOTPactivity against that server. setFix and atTown
 * put the GPS fix and the geocoder's answer in place before an activity is built. waitFor pumps
 * the main looper while background threads run in real time, and passTime advances the looper's
 * clock.
 */
package ixtavia.airtel.com.fesibilityapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import gateway.GatewayServer;
import ixtavia.airtel.com.fesibilityapp.activity.LoginOTPactivity;
import ixtavia.airtel.com.fesibilityapp.util.PrefsHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the tests share: the gateway stand-in, the device's state, and waiting for background work. */
public final class TestSupport {

    /**
     * Used as the login number and as the key for fetching the OTP from the gateway.
     */
    public static final String NUMBER = "9876543210";
    /** The town of the gateway stand-in's sites. */
    public static final double TOWN_LAT = 26.9124;
    public static final double TOWN_LON = 75.7873;

    private TestSupport() {
    }

    /** Starts the gateway stand-in on a free port and points the app at it. */
    public static GatewayServer startGateway() throws Exception {
        // Port 0 makes the server take any free port, which is why the URL is read back from it.
        GatewayServer gateway = GatewayServer.start(0);
        System.setProperty("gateway.url", gateway.url());
        return gateway;
    }

    /** Runs the main looper until the condition holds, background tasks having their time. */
    public static void waitFor(BooleanSupplier condition) {
        // A wall-clock deadline of 15 seconds, because background work runs on real threads that
        // the looper clock does not drive.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // idle() runs only the main-looper tasks already due. The 20 ms sleep lets background
            // threads progress before the next check, and the condition is checked at least once
            // even after the deadline.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The message of the latest alert other than a progress dialog, or null. */
    public static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A ProgressDialog is an AlertDialog too, so it is mapped to null; that way waits for an
        // error message keep going while loading is shown.
        return dialog == null || dialog instanceof ProgressDialog ? null : shadowOf(dialog).getMessage().toString();
    }

    public static void passTime(int seconds) {
        // Advances the paused looper's clock and runs every task due in that span; with 0 only the
        // tasks already due run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    public static void store(String key, String value) {
        // Goes through the same PrefsHelper the app uses, so the value is visible to the
        // activities under test.
        PrefsHelper.getInstance().putString(RuntimeEnvironment.getApplication(), key, value);
    }

    public static String stored(String key) {
        return PrefsHelper.getInstance().getString(RuntimeEnvironment.getApplication(), key);
    }

    /** Sets the device's GPS fix. */
    public static void setFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        // Only the GPS provider receives the fix.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The device's fix at the town, which the geocoder names "MI Road, Jaipur". */
    public static void atTown() {
        setFix(TOWN_LAT, TOWN_LON);
        // The geocoder then answers every lookup with this one address until a test replaces it.
        GeocoderTestShadow.fromLocation = Collections.singletonList(GeocoderTestShadow.address("MI Road, Jaipur", TOWN_LAT, TOWN_LON));
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Every view under root whose tag is of the given type. */
    public static List<View> viewsTagged(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        // The root is included when it matches, and children follow depth-first in index order.
        if (type.isInstance(root.getTag())) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(viewsTagged(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Logs in through the login screen against the gateway stand-in, with the given role stored. */
    public static void login(GatewayServer gateway, String role) {
        // The role is stored before the login screen is built.
        store("type", role);
        LoginOTPactivity login = Robolectric.buildActivity(LoginOTPactivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ed_msisdn)).setText(NUMBER);
        login.findViewById(R.id.btn_otp).performClick();
        // The OTP section becomes visible only after the gateway has answered the request.
        waitFor(() -> login.findViewById(R.id.linear_otp).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.ed_otp)).setText(gateway.smsFor(NUMBER));
        login.findViewById(R.id.btn_verifyotp).performClick();
        // The login screen finishes itself when verification succeeds.
        waitFor(login::isFinishing);
    }
}
