/*
 * Robolectric tests for the Network role's map screen. Each test starts a local gateway, logs in
 * as "Network" and places the device fix at the town before it builds MainActivity. The tests then
 * drive the shown MapFragment and count markers by walking the MapView's child views that are
 * tagged with a Marker. showSites waits for the three default sites and the geocoded address to
 * arrive, and the other flows build on that state; openCompass goes one step further. The gateway
 * is stopped after every test, and the status test rewrites the gateway.url property.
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
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import gateway.GatewayServer;
import ixtavia.airtel.com.fesibilityapp.activity.CompassFragment;
import ixtavia.airtel.com.fesibilityapp.activity.LoginOTPactivity;
import ixtavia.airtel.com.fesibilityapp.activity.MainActivity;
import ixtavia.airtel.com.fesibilityapp.fragment.MapFragment;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

/** The Network role's map: J6, J7 to J11 and J15, through MainActivity, the maps stand-in and the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderTestShadow.class)
public class NetworkMapTest {

    /**
     * One server per test: started in setUp, stopped in tearDown.
     */
    private GatewayServer gateway;
    /**
     * Null until startMain or a test builds the activity; every view helper dereferences it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Has to run first, because it sets the gateway.url property before login talks to the
        // gateway.
        gateway = TestSupport.startGateway();
        // Stores the role "Network" and completes an OTP login, so MainActivity starts already
        // logged in with this role.
        TestSupport.login(gateway, "Network");
        // Sets the GPS fix and the geocoder's answer before any activity reads them.
        TestSupport.atTown();
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    private void startMain() {
        // setup() drives the activity through create, start and resume, so its first fragment is
        // attached by the time this returns.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Fragment shown() {
        // Re-read on every call rather than cached, because the fragment in container_body changes
        // when the compass opens and when back is pressed.
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    private MapView mapView() {
        return (MapView) shown().getView().findViewById(R.id.mapView);
    }

    /**
     * Counts markers whose title equals the given one, giving 0 when there are none; a marker with
     * a null title is never counted, since title.equals(null) is false.
     */
    private int markers(String title) {
        int count = 0;
        // Markers on this map are views tagged with their Marker, so the count walks the view
        // tree.
        for (View view : viewsTagged(mapView(), Marker.class)) {
            count += title.equals(((Marker) view.getTag()).getTitle()) ? 1 : 0;
        }
        return count;
    }

    /**
     * Returns the first match in depth-first order and fails the test with the title when there is
     * none.
     */
    private View marker(String title) {
        for (View view : viewsTagged(mapView(), Marker.class)) {
            if (title.equals(((Marker) view.getTag()).getTitle())) {
                return view;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    private String text(int id) {
        return ((TextView) shown().getView().findViewById(id)).getText().toString();
    }

    private void click(int id) {
        shown().getView().findViewById(id).performClick();
    }

    private void showSites() {
        startMain();
        // Both conditions arrive asynchronously, so the wait needs both: three default "Fiberised
        // & P2MP" sites and the geocoded address. waitFor gives up after 15 seconds.
        waitFor(() -> markers("Fiberised & P2MP") == 3 && text(R.id.tv_add).contains("MI Road"));
    }

    private void openCompass() {
        showSites();
        // Tapping the marker opens its info window; clicking the parent of site_id, which is the
        // window itself, then opens the compass.
        marker("Fiberised & P2MP").performClick();
        ((View) mapView().findViewById(R.id.site_id).getParent()).performClick();
        // Zero seconds still runs the main-looper tasks already due, such as the fragment
        // transaction.
        passTime(0);
    }

    @Test
    public void networkRoleShowsTheMapWithAddressPinAndDefaultSites() {
        showSites();
        assertTrue(shown() instanceof MapFragment);
        // The expected text keeps a trailing ", " after the geocoded line.
        assertEquals("MI Road, Jaipur, ", text(R.id.tv_add));
        boolean pinAtFix = false;
        for (View view : viewsTagged(mapView(), Marker.class)) {
            LatLng at = ((Marker) view.getTag()).getPosition();
            // An exact double comparison works here, because the pin is placed from the same
            // constants that setFix was given.
            pinAtFix |= at.latitude == TOWN_LAT && at.longitude == TOWN_LON;
        }
        assertTrue(pinAtFix);
        // Only the default kind is plotted until a filter is chosen.
        assertEquals(0, markers("P2MP"));
    }

    @Test
    public void filtersReplotTheirKindAndRecolourTheButtons() {
        showSites();
        // Choosing a filter replaces the default kind: 2 Fiberised and 3 IP Enabled markers appear
        // and none of the default remain.
        click(R.id.fiberised);
        assertEquals(2, markers("Fiberised"));
        assertEquals(3, markers("IP Enabled"));
        assertEquals(0, markers("Fiberised & P2MP"));
        // The chosen filter turns grey while the default button goes back to white.
        assertEquals(Color.parseColor("#E8E8E8"), ((ColorDrawable) shown().getView().findViewById(R.id.fiberised).getBackground()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) shown().getView().findViewById(R.id.fiberised_p2mp).getBackground()).getColor());

        click(R.id.p2mp);
        assertEquals(1, markers("P2MP"));
        // The hop filter "two" keeps the single P2MP site, whose window shows 2 hops.
        click(R.id.two);
        assertEquals(1, markers("P2MP"));
        marker("P2MP").performClick();
        assertEquals("Hops : 2", ((TextView) mapView().findViewById(R.id.hops)).getText().toString());
        // A chosen hop button gets a green background and white text; the "greater than two"
        // button below turns blue instead.
        assertEquals(Color.parseColor("#72BF30"), ((ColorDrawable) shown().getView().findViewById(R.id.two).getBackground()).getColor());
        assertEquals(Color.WHITE, ((Button) shown().getView().findViewById(R.id.two)).getCurrentTextColor());

        click(R.id.microwave);
        assertEquals(1, markers("MICROWAVE"));
        click(R.id.greatertwo);
        // Widening the hop filter raises the MICROWAVE count from 1 to 2.
        assertEquals(2, markers("MICROWAVE"));
        assertEquals(Color.parseColor("#4485F6"), ((ColorDrawable) shown().getView().findViewById(R.id.greatertwo).getBackground()).getColor());

        // Going back to the default filter restores the three default sites.
        click(R.id.fiberised_p2mp);
        assertEquals(3, markers("Fiberised & P2MP"));
    }

    @Test
    public void tappingASiteShowsItsDetailsAndItsWindowOpensTheCompass() {
        showSites();
        // With the P2MP filter there is exactly one marker, so marker() and the window refer to
        // the same site.
        click(R.id.p2mp);
        // The Marker is kept so its position can be compared with the window's coordinates text.
        Marker site = (Marker) marker("P2MP").getTag();
        marker("P2MP").performClick();
        String siteId = ((TextView) mapView().findViewById(R.id.site_id)).getText().toString();
        assertEquals("Site ID : JPR-008", siteId);
        // Distance may be whole or decimal, angle has exactly one decimal, hops is a single digit
        // and bandwidth is a whole number.
        assertTrue(((TextView) mapView().findViewById(R.id.distance)).getText().toString().matches("Distance : \\d+(\\.\\d+)?"));
        assertTrue(((TextView) mapView().findViewById(R.id.angle)).getText().toString().matches("Angle : \\d+\\.\\d"));
        assertTrue(((TextView) mapView().findViewById(R.id.hops)).getText().toString().matches("Hops : \\d"));
        assertTrue(((TextView) mapView().findViewById(R.id.bw)).getText().toString().matches("BandWidth : \\d+"));
        // After a site is tapped, the address line no longer reads the default "MI Road, Jaipur, "
        // and ends with the state instead.
        assertTrue(text(R.id.tv_add).endsWith("Jaipur, Rajasthan"));
        assertEquals(String.valueOf(site.getPosition()), ((TextView) mapView().findViewById(R.id.co_ordinates)).getText().toString());

        ((View) mapView().findViewById(R.id.site_id).getParent()).performClick();
        passTime(0);
        assertTrue(shown() instanceof CompassFragment);
        // Back pops the compass transaction, so the map fragment is shown again.
        main.onBackPressed();
        passTime(0);
        assertTrue(shown() instanceof MapFragment);
    }

    @Test
    public void compassShowsAndTurnsToTheHeading() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        // The sensor is registered before the compass opens, so the fragment finds it when it
        // looks for one.
        shadowOf(sensors).addSensor(orientation);
        openCompass();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
                .setValues(new float[]{90.4f, 0f, 0f}).setTimestamp(1L).build());
        // An azimuth of 90.4 is shown as "90.0", so the heading loses its fraction before it is
        // displayed.
        assertEquals("90.0", text(R.id.tvHeading));
        RotateAnimation turn = (RotateAnimation) shown().getView().findViewById(R.id.imageViewCompass).getAnimation();
        // The compass image rotates to the negative of the heading, here -90. RotateAnimation has
        // no getter for its end angle, so the private field is read.
        assertEquals(-90f, (float) ReflectionHelpers.getField(turn, "mToDegrees"), 0f);
    }

    @Test
    public void longPressAndMyLocationMoveThePositionAndAskAgain() {
        showSites();
        // Moves the camera 0.5 degrees north of the fix; the long press then uses this camera
        // target as the new position.
        mapView().getMap().animateCamera(CameraUpdateFactory.newLatLng(new LatLng(TOWN_LAT + 0.5, TOWN_LON)));
        mapView().performLongClick();
        // The sum is computed as a double before the string concatenation, so the expected title
        // is that sum, a comma and TOWN_LON. No sites lie near the moved point.
        waitFor(() -> markers("Fiberised & P2MP") == 0 && markers(TOWN_LAT + 0.5 + "," + TOWN_LON) == 1);

        for (int i = 0; i < mapView().getChildCount(); i++) {
            // String.valueOf turns a null description into "null", so children without one are
            // skipped instead of throwing.
            if ("My Location".contentEquals(String.valueOf(mapView().getChildAt(i).getContentDescription()))) {
                mapView().getChildAt(i).performClick();
            }
        }
        // My Location goes back to the fix, so the three default sites load again.
        waitFor(() -> markers("Fiberised & P2MP") == 3);
    }

    @Test
    public void gatewayStatusesOnTheMap() {
        // The gateway rejects this token, which produces the session-expired dialog.
        store("token", "not-issued");
        startMain();
        waitFor(() -> dialogMessage() != null);
        assertEquals("Session Expired Please Login", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        passTime(0);
        assertEquals(LoginOTPactivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // Clears the latest dialog, so the next wait cannot see the earlier one.
        ShadowAlertDialog.reset();
        // An extra "v2/" in the path makes the gateway report an unknown action, and the app shows
        // that message as it is.
        System.setProperty("gateway.url", gateway.url() + "v2/");
        startMain();
        waitFor(() -> dialogMessage() != null);
        assertEquals("Unknown action /Gateway/action/v2/consumeAPISPO", dialogMessage());

        // A path the server does not serve ends in the generic toast. The property is not restored
        // here; the next setUp sets it again.
        System.setProperty("gateway.url", gateway.url().replace("/Gateway/action/", "/nowhere/"));
        startMain();
        waitFor(() -> "Please contact system administration".equals(ShadowToast.getTextOfLatestToast()));
    }
}
