/*
 * Shows a splash screen, refuses to run on a device that looks rooted, and otherwise opens the
 * next screen after a fixed delay. The root check ORs four tests: build tags, a known APK file, a
 * su binary found through a shell command, and an installed package. On a rooted device an alert
 * sends the user to the home screen and finishes the activity instead. Otherwise a delayed task
 * picks MainActivity or RoleActivity from the stored "user" preference.
 */
package ixtavia.airtel.com.fesibilityapp.activity;

import ixtavia.airtel.com.fesibilityapp.R;
import ixtavia.airtel.com.fesibilityapp.util.ExecShell;
import ixtavia.airtel.com.fesibilityapp.util.PrefsHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import java.io.File;

public class SplashScreen extends Activity {

	/**
	 * Delay in milliseconds before the next screen opens, here 3 seconds.
	 */
	private static int SPLASH_DELAY_MS = 3000;
	Context context;
	private PrefsHelper prefs;

	/**
	 * True when the build's tag string contains "test-keys"; a null tag string counts as false.
	 */
	private static boolean isTestKeysBuild() {
		String str = Build.TAGS;
		return (str != null) && (str.contains("test-keys"));
	}

	/**
	 * Any one test returning true marks the device rooted; evaluation stops at the first true
	 * result.
	 */
	public static boolean isDeviceRooted(Context ctx) {
		return isTestKeysBuild() || isSuperUserApkPresent()
				|| hasSuBinary() || isSuperSuInstalled(ctx);
	}

	/**
	 * Uses the lookup's NameNotFoundException as the "not installed" answer; a successful lookup
	 * means the package exists.
	 */
	private static boolean isPackageInstalled(String packageName,
			Context context) {
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	private static boolean isSuperUserApkPresent() {
		try {
			return new File("/system/app/Superuser.apk").exists();
		} catch (Exception e) {
			/* do nothing here - returning false anyway, even though it is an error */
			return false;
		}
	}   
	
	private static boolean isSuperSuInstalled(Context ctx) {
		return isPackageInstalled("eu.chainfire.supersu", ctx);
	}

	
	private static boolean hasSuBinary() {
		ExecShell shell = new ExecShell();
		// Any non-null result from the su-binary check command is taken to mean the binary exists.
		return shell.executeCommand(ExecShell.SHELL_CMD.check_su_binary) != null;
		
	}
	
	/**
	 * Dismissing the alert with OK launches the home screen as a new task and finishes this
	 * activity, so the app leaves the foreground.
	 */
	public void showMessageAndExit(String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Alert");
		alertDialog.setMessage(message);
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startMain);
						finish();
					}
				});

		alertDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_splash_screen);
		context = this;

		prefs = PrefsHelper.getInstance();
		// The preferences helper is initialised here, before the delayed task reads "user" from
		// it.
		prefs.init(this);  

		if (isDeviceRooted(SplashScreen.this)) {

			showMessageAndExit("Application is not allowed on rooted device !!!");

			// Returning skips posting the delayed navigation, so only the alert can move the user
			// on.
			return;

		}

		new Handler().postDelayed(new Runnable() {
			public void run() {
				// Left with Back before the delay ended: open nothing.
				if (isFinishing()) {
					return;
				}
				// A stored user value longer than 9 characters counts as logged in: a 10-character
				// value opens MainActivity, while a shorter one opens role selection.
				if (prefs.getString(context, "user").length() > 9) {
					Intent intent = new Intent(SplashScreen.this,
							MainActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
					finish();
				} else {

					Intent intent = new Intent(SplashScreen.this,
							RoleActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
					finish();
				}

			}
		}, SPLASH_DELAY_MS);

	}

}
