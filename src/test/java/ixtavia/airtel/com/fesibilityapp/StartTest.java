/*
 * Robolectric tests for SplashScreen and CustomTextView. The splash waits three seconds and then
 * opens RoleActivity, or MainActivity when a user is stored. A device counts as rooted by its
 * build tags or by an installed SuperSU package; on such a device the splash shows a blocking
 * alert and never hands off. A final test checks that the title loads its asset font and stays
 * selected.
 */
package ixtavia.airtel.com.fesibilityapp;

import static ixtavia.airtel.com.fesibilityapp.TestSupport.nextStarted;
import static ixtavia.airtel.com.fesibilityapp.TestSupport.passTime;
import static ixtavia.airtel.com.fesibilityapp.TestSupport.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;

import ixtavia.airtel.com.fesibilityapp.activity.MainActivity;
import ixtavia.airtel.com.fesibilityapp.activity.RoleActivity;
import ixtavia.airtel.com.fesibilityapp.activity.SplashScreen;
import ixtavia.airtel.com.fesibilityapp.customui.CustomTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

/** J1 start, J16 CustomTextView. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensRoleScreenAfterThreeSeconds() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // After 2 seconds nothing has started; one more second triggers the hand-off, so the delay
        // is more than 2 seconds and at most 3.
        passTime(2);
        assertNull(nextStarted(splash));
        passTime(1);
        assertEquals(RoleActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        // The splash finishes itself, so it does not stay on the back stack.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashOpensMainScreenForAStoredUser() {
        // A stored user makes the splash open MainActivity instead of the role screen.
        store("user", "9876543210");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        passTime(3);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void splashRefusesARootedDevice() {
        // Test-keys tags alone count as rooted.
        ShadowBuild.setTags("test-keys");
        assertTrue(SplashScreen.isDeviceRooted(RuntimeEnvironment.getApplication()));
        // With release keys, the installed SuperSU package alone is still enough.
        ShadowBuild.setTags("release-keys");
        PackageInfo superSu = new PackageInfo();
        superSu.packageName = "eu.chainfire.supersu";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(superSu);
        assertTrue(SplashScreen.isDeviceRooted(RuntimeEnvironment.getApplication()));

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Application is not allowed on rooted device !!!", shadowOf(alert).getMessage().toString());
        // Five seconds pass and nothing starts, so a rooted device never gets the timed hand-off.
        passTime(5);
        assertNull(nextStarted(splash));
        // The neutral button sends the user to the home screen and finishes the splash.
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        passTime(0);
        Intent home = nextStarted(splash);
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void titleLoadsItsFontAndStaysSelected() {
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        CustomTextView title = (CustomTextView) controller.get().findViewById(R.id.tv_title);
        Typeface font = title.getTypeface();
        assertTrue(font != null && font != Typeface.DEFAULT);
        assertEquals("fonts/bold.ttf", shadowOf(font).getFontDescription().getFamilyName());
        // CustomTextView ignores a request to deselect it and stays selected.
        title.setSelected(false);
        assertTrue(title.isSelected());
    }
}
