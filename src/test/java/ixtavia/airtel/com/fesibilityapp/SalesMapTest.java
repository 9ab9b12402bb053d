/*
 * Robolectric tests for the sales role's home screen. After logging in as "sales", MainActivity
 * shows SalesHomeFragment, which marks the nearest site within 2 km, or reports that none was
 * found, and shows a feasible or not-feasible notice. startAt sets the GPS fix before it builds
 * the activity, and the helpers read the marker title and the notice from whichever fragment is
 * shown.
 */
package ixtavia.airtel.com.fesibilityapp;

import static ixtavia.airtel.com.fesibilityapp.TestSupport.dialogMessage;
import static ixtavia.airtel.com.fesibilityapp.TestSupport.nextStarted;
import static ixtavia.airtel.com.fesibilityapp.TestSupport.passTime;
import static ixtavia.airtel.com.fesibilityapp.TestSupport.TOWN_LAT;
import static ixtavia.airtel.com.fesibilityapp.TestSupport.TOWN_LON;
import static ixtavia.airtel.com.fesibilityapp.TestSupport.store;
import static ixtavia.airtel.com.fesibilityapp.TestSupport.viewsTagged;
import static ixtavia.airtel.com.fesibilityapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import gateway.GatewayServer;
import ixtavia.airtel.com.fesibilityapp.activity.LoginOTPactivity;
import ixtavia.airtel.com.fesibilityapp.activity.MainActivity;
import ixtavia.airtel.com.fesibilityapp.fragment.SalesHomeFragment;

import java.util.Collections;
import java.util.Locale;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The sales role's map: J12 and its J15 statuses, through MainActivity and the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderTestShadow.class)
public class SalesMapTest {

    private GatewayServer gateway;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        gateway = TestSupport.startGateway();
        TestSupport.login(gateway, "sales");
        TestSupport.atTown();
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    private View fragmentView() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body).getView();
    }

    /**
     * Returns the title of the last Marker-tagged view, or null when there is none; the waits wrap
     * it in String.valueOf so startsWith never sees null.
     */
    private String markerTitle() {
        String title = null;
        for (View view : viewsTagged(fragmentView().findViewById(R.id.mapView), Marker.class)) {
            title = ((Marker) view.getTag()).getTitle();
        }
        return title;
    }

    private String notice() {
        return ((TextView) fragmentView().findViewById(R.id.tv_notification)).getText().toString();
    }

    private void startAt(double latitude, double longitude) {
        // Overrides the fix set by atTown in setUp, and has to run before the activity reads the
        // location.
        TestSupport.setFix(latitude, longitude);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void aSiteWithinTwoKilometresIsFeasible() {
        startAt(TOWN_LAT, TOWN_LON);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof SalesHomeFragment);
        waitFor(() -> String.valueOf(markerTitle()).startsWith("Site id"));
        // JPR-001 lies between 500 and 599 metres from the town fix. The title is passed as the
        // message so that a failure shows the actual text.
        assertTrue(markerTitle(), markerTitle().matches("Site id : JPR-001 , Distance : 5\\d\\d(\\.\\d+)? Mtr"));
        assertEquals(main.getString(R.string.fisible), notice());
        assertEquals("MI Road, Jaipur, ", ((TextView) fragmentView().findViewById(R.id.tv_add)).getText().toString());
    }

    @Test
    public void feasibilityHoldsInACommaLocaleAndAcrossAResume() {
        Locale locale = Locale.getDefault();
        // The German locale uses a comma as its decimal separator, yet the distance pattern still
        // expects a point and feasibility must still hold.
        Locale.setDefault(Locale.GERMANY);
        try {
            TestSupport.setFix(TOWN_LAT, TOWN_LON);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            main = controller.get();
            waitFor(() -> String.valueOf(markerTitle()).startsWith("Site id"));
            assertTrue(markerTitle(), markerTitle().matches("Site id : JPR-001 , Distance : 5\\d\\d(\\.\\d+)? Mtr"));

            // A new geocoder answer set before pause and resume shows that resuming looks up the
            // address again.
            GeocoderTestShadow.fromLocation = Collections.singletonList(GeocoderTestShadow.address("Station Road, Jaipur", TOWN_LAT, TOWN_LON));
            controller.pause().resume();
            waitFor(() -> ((TextView) fragmentView().findViewById(R.id.tv_add)).getText().toString().startsWith("Station Road"));
            assertEquals(main.getString(R.string.fisible), notice());
            assertTrue(markerTitle(), markerTitle().startsWith("Site id"));
        } finally {
            // The default locale is shared by the whole JVM, so it is restored even when an
            // assertion fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void noSiteWithinTwoKilometresIsNotFeasible() {
        // 6 km south of the town: sites come back, the nearest about 3 km away
        startAt(TOWN_LAT - 0.054, TOWN_LON);
        // Waits until the latest dialog has been dismissed, which here marks the end of loading;
        // 0.054 degrees of latitude is about 6 km.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("NO Sites found in 2 KM range", markerTitle());
        assertEquals(main.getString(R.string.not_fisible), notice());
    }

    @Test
    public void gatewayStatusesOnTheSalesMap() {
        // A token the gateway rejects produces the session-expired dialog, whose positive button
        // leads to the login screen.
        store("token", "not-issued");
        startAt(TOWN_LAT, TOWN_LON);
        waitFor(() -> dialogMessage() != null);
        assertEquals("Session Expired Please Login", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        passTime(0);
        assertEquals(LoginOTPactivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // Pointing the app at a path the server does not serve ends in the generic toast.
        System.setProperty("gateway.url", gateway.url().replace("/Gateway/action/", "/nowhere/"));
        startAt(TOWN_LAT, TOWN_LON);
        waitFor(() -> "Please contact system administration".equals(ShadowToast.getTextOfLatestToast()));
    }
}
