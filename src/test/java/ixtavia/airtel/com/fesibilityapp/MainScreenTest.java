package ixtavia.airtel.com.fesibilityapp;

import static ixtavia.airtel.com.fesibilityapp.TestSupport.dialogMessage;
import static ixtavia.airtel.com.fesibilityapp.TestSupport.nextStarted;
import static ixtavia.airtel.com.fesibilityapp.TestSupport.passTime;
import static ixtavia.airtel.com.fesibilityapp.TestSupport.TOWN_LAT;
import static ixtavia.airtel.com.fesibilityapp.TestSupport.TOWN_LON;
import static ixtavia.airtel.com.fesibilityapp.TestSupport.stored;
import static ixtavia.airtel.com.fesibilityapp.TestSupport.viewsTagged;
import static ixtavia.airtel.com.fesibilityapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import gateway.GatewayServer;
import ixtavia.airtel.com.fesibilityapp.activity.CompassFragment;
import ixtavia.airtel.com.fesibilityapp.activity.MainActivity;
import ixtavia.airtel.com.fesibilityapp.activity.RoleActivity;
import ixtavia.airtel.com.fesibilityapp.fragment.MapFragment;
import ixtavia.airtel.com.fesibilityapp.fragment.SalesHomeFragment;
import ixtavia.airtel.com.fesibilityapp.util.Constants;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen: J6 toolbar, J13 search, J14 drawer, for both roles. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderTestShadow.class)
public class MainScreenTest {

    private GatewayServer gateway;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        gateway = TestSupport.startGateway();
        TestSupport.atTown();
    }

    @After
    public void tearDown() {
        gateway.stop();
        Constants.map_type = "normal";
    }

    private void startAs(String role) {
        TestSupport.login(gateway, role);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    private MapView mapView() {
        return (MapView) shown().getView().findViewById(R.id.mapView);
    }

    private boolean searchFieldShown() {
        return (main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0;
    }

    private void search(String place) {
        if (!searchFieldShown()) {
            shadowOf(main).clickMenuItem(R.id.action_search);
        }
        EditText field = (EditText) main.getSupportActionBar().getCustomView().findViewById(R.id.edtSearch);
        field.setText(place);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private boolean markerAt(double latitude, double longitude) {
        for (View view : viewsTagged(mapView(), Marker.class)) {
            Marker marker = (Marker) view.getTag();
            if (marker.getPosition().latitude == latitude && marker.getPosition().longitude == longitude) {
                return true;
            }
        }
        return false;
    }

    private void pickFromDialog(int position) {
        ListView list = (ListView) ((ViewGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.custom)).getChildAt(0);
        list.performItemClick(null, position, position);
    }

    @Test
    public void toolbarHasTheDrawerToggleAndSearchAndTheRoleGetsItsFragment() {
        startAs("sales");
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getNavigationIcon());
        assertNotNull(toolbar.getMenu().findItem(R.id.action_search));
        assertTrue(shown() instanceof SalesHomeFragment);

        shadowOf(main).clickMenuItem(R.id.action_search);
        assertTrue(searchFieldShown());
        assertTrue(main.getSupportActionBar().getCustomView().findViewById(R.id.edtSearch).hasFocus());
        shadowOf(main).clickMenuItem(R.id.action_search);
        assertFalse(searchFieldShown());
    }

    @Test
    public void salesSearchMovesToOneMatchOrThePickedOne() {
        startAs("sales");
        GeocoderTestShadow.fromLocationName = Collections.singletonList(GeocoderTestShadow.address("Amer Fort", 26.9855, 75.8513));
        search("Amer");
        waitFor(() -> markerAt(26.9855, 75.8513) && !ShadowDialog.getLatestDialog().isShowing());

        Address first = GeocoderTestShadow.address("Hawa Mahal", 26.9239, 75.8267);
        Address second = GeocoderTestShadow.address("Jal Mahal", 26.9535, 75.8462);
        GeocoderTestShadow.fromLocationName = Arrays.asList(first, second);
        search("Mahal");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        pickFromDialog(1);
        waitFor(() -> markerAt(26.9535, 75.8462));

        GeocoderTestShadow.fromLocationName = Collections.emptyList();
        search("Nowhere");
        waitFor(() -> "No Location found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void networkSearchPicksFromSeveralAndIsOnlyOnTheMapPage() {
        startAs("Network");
        GeocoderTestShadow.fromLocationName = Arrays.asList(
                GeocoderTestShadow.address("Hawa Mahal", 26.9239, 75.8267), GeocoderTestShadow.address("Jal Mahal", 26.9535, 75.8462));
        search("Mahal");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        pickFromDialog(0);
        waitFor(() -> markerAt(26.9239, 75.8267));

        main.getSupportFragmentManager().beginTransaction().replace(R.id.container_body, new CompassFragment()).commit();
        passTime(0);
        search("Mahal");
        waitFor(() -> dialogMessage() != null && dialogMessage().contains("Search"));
        assertEquals("Search is available only on map page", dialogMessage().trim());
    }

    @Test
    public void drawerLayersSetTheMapTypeAndReloadTheRolesMap() {
        for (String role : new String[]{"Network", "sales"}) {
            startAs(role);
            Fragment before = shown();
            ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
            ExpandableListView layers = (ExpandableListView) main.findViewById(R.id.lvExp);
            layers.expandGroup(0);
            layers.performItemClick(null, 2, 1);
            passTime(0);
            assertEquals("terrain", Constants.map_type);
            assertNotSame(before, shown());
            assertEquals(role.equals("Network") ? MapFragment.class : SalesHomeFragment.class, shown().getClass());
            assertEquals(GoogleMap.MAP_TYPE_TERRAIN, mapView().getMap().getMapType());
            layers.performItemClick(null, 3, 2);
            passTime(0);
            assertEquals(GoogleMap.MAP_TYPE_HYBRID, mapView().getMap().getMapType());
            layers.performItemClick(null, 1, 0);
            passTime(0);
            assertEquals(GoogleMap.MAP_TYPE_NORMAL, mapView().getMap().getMapType());
        }
    }

    @Test
    public void logoutClearsTheUserAndOpensTheRoleScreen() {
        startAs("sales");
        main.findViewById(R.id.logout).performClick();
        assertEquals("", stored("user"));
        assertEquals(RoleActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
