package ixtavia.airtel.com.fesibilityapp;

import static ixtavia.airtel.com.fesibilityapp.TestSupport.dialogMessage;
import static ixtavia.airtel.com.fesibilityapp.TestSupport.nextStarted;
import static ixtavia.airtel.com.fesibilityapp.TestSupport.passTime;
import static ixtavia.airtel.com.fesibilityapp.TestSupport.stored;
import static ixtavia.airtel.com.fesibilityapp.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import gateway.GatewayServer;
import ixtavia.airtel.com.fesibilityapp.activity.LoginOTPactivity;
import ixtavia.airtel.com.fesibilityapp.activity.MainActivity;
import ixtavia.airtel.com.fesibilityapp.activity.RoleActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** J2 role, J3 send OTP, J4 verify OTP, J5 app update, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static final String NUMBER = "9876543210";
    private GatewayServer gateway;
    private LoginOTPactivity login;

    @Before
    public void setUp() throws Exception {
        gateway = TestSupport.startGateway();
        login = Robolectric.buildActivity(LoginOTPactivity.class).setup().get();
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    private void sendOtp(String number) {
        ((EditText) login.findViewById(R.id.ed_msisdn)).setText(number);
        login.findViewById(R.id.btn_otp).performClick();
    }

    private boolean otpShown() {
        return login.findViewById(R.id.linear_otp).getVisibility() == View.VISIBLE;
    }

    private void verify(String otp) {
        ((EditText) login.findViewById(R.id.ed_otp)).setText(otp);
        login.findViewById(R.id.btn_verifyotp).performClick();
    }


    @Test
    public void roleSelectionStoresTheRoleAndOpensLogin() {
        RoleActivity role = Robolectric.buildActivity(RoleActivity.class).setup().get();
        Spinner spinner = (Spinner) role.findViewById(R.id.spinner_role_type);
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("Select Role", ((TextView) spinner.getAdapter().getView(0, null, spinner)).getText().toString());
        assertEquals("Network", spinner.getAdapter().getItem(1));
        assertEquals("sales", spinner.getAdapter().getItem(2));

        role.findViewById(R.id.btn_select).performClick();
        assertNull(nextStarted(role));

        spinner.setSelection(1);
        passTime(0);
        role.findViewById(R.id.btn_select).performClick();
        assertEquals(LoginOTPactivity.class.getName(), nextStarted(role).getComponent().getClassName());
        assertEquals("Network", stored("type"));
    }

    @Test
    public void otpIsSentThenVerifiedAndOpensTheMainScreen() {
        sendOtp(NUMBER);
        waitFor(this::otpShown);
        assertEquals(View.VISIBLE, login.findViewById(R.id.btngrp).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.btn_otp).getVisibility());
        String firstOtp = gateway.smsFor(NUMBER);

        login.findViewById(R.id.btn_resendotp).performClick();
        waitFor(() -> !firstOtp.equals(gateway.smsFor(NUMBER)) && !ShadowDialog.getLatestDialog().isShowing());

        verify(gateway.smsFor(NUMBER));
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(NUMBER, stored("user"));
        assertFalse(stored("token").isEmpty());
    }

    @Test
    public void sendOtpRefusesShortNumbersNoNetworkAndShowsErrors() {
        sendOtp("987654321");
        assertEquals("Please Enter a valid mobile number", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        sendOtp(NUMBER);
        assertEquals("Please Connect to the internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendOtpShowsAnErrorStatusMessage() {
        System.setProperty("gateway.url", gateway.url() + "v2/");
        sendOtp(NUMBER);
        waitFor(() -> dialogMessage() != null);
        assertEquals("Unknown action /Gateway/action/v2/sendOTP", dialogMessage());
        assertFalse(otpShown());
    }

    @Test
    public void verifyRefusesShortAndWrongOtps() {
        sendOtp(NUMBER);
        waitFor(this::otpShown);
        verify("12345");
        assertEquals("Please enter valid OTP", ShadowToast.getTextOfLatestToast());

        String otp = gateway.smsFor(NUMBER);
        verify(otp.equals("000000") ? "111111" : "000000");
        waitFor(() -> dialogMessage() != null);
        assertEquals("Invalid OTP Code", dialogMessage());
        assertFalse(login.isFinishing());
        assertEquals("", stored("user"));
    }

    @Test
    public void appVersionChangeDownloadsTheUpdateForTheInstaller() throws Exception {
        gateway.setAppVersion("5.2");
        sendOtp(NUMBER);
        waitFor(() -> dialogMessage() != null);
        assertEquals(login.getString(R.string.appupdate), dialogMessage());

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = nextStarted(login)) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        byte[] downloaded = Files.readAllBytes(new File(install[0].getData().getPath()).toPath());
        assertArrayEquals("update package for app version 5.2".getBytes("UTF-8"), downloaded);
    }

    @Test
    public void anUpdateLinkOffTheGatewaysServerIsNotDownloaded() throws Exception {
        GatewayServer other = GatewayServer.start(0);
        try {
            gateway.setUpdateLink(other.url().replace("/Gateway/action/", "/update/app.apk"));
            gateway.setAppVersion("5.2");
            sendOtp(NUMBER);
            waitFor(() -> dialogMessage() != null);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> !ShadowLog.getLogsForTag("AppUpdateTask").isEmpty());
            assertNull(nextStarted(login));
        } finally {
            other.stop();
        }
    }
}
