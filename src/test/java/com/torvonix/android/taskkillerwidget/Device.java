/*
 * Static helpers that set up the package manager and the custom activity manager shadow before a
 * screen or widget is driven. install registers apps, run replaces the running processes and free
 * memory, and sampleDevice combines both with the protected list file. waitUntil drains the main
 * looper between polls, so results that the app's background threads post back reach the UI.
 * resetDownloadLogic clears a static singleton so that each test works with its own application.
 */
package com.torvonix.android.taskkillerwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.torvonix.android.device.ShadowDeviceActivityManager;
import com.torvonix.android.widget.base.logic.DownloadLogic;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

/** The tests' hands on the device stand-in: installed apps, running processes, waiting. */
public final class Device {

	public static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Every package gets versionName 1.0 and a blue icon; flags holds FLAG_SYSTEM alone when
	 * system is true, else zero.
	 */
	public static void install(String packageName, CharSequence label, boolean system) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "1.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		shadowOf(app().getPackageManager()).installPackage(info);
		shadowOf(app().getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
	}

	/** Running processes as package name and memory in kB pairs, and the available memory in MB. */
	public static void run(long availableMb, Object... packageAndPssKb) {
		// The cast holds only in test classes whose config registers ShadowDeviceActivityManager;
		// elsewhere extract yields another shadow type and the cast throws.
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		((ShadowDeviceActivityManager) Shadow.extract(am)).setDevice(availableMb, packageAndPssKb);
	}

	/**
	 * The device that the task manager and the widget's clean run on: three apps of the user's,
	 * gamma protected in files/killprocess, a system app and this app, with the available memory in MB.
	 */
	public static void sampleDevice(long availableMb) throws java.io.IOException {
		// The pss values 30720, 51200 and 10240 kB are 30, 50 and 10 MB, so killing alpha and beta
		// frees 30 + 50 = 80 MB, the figure the clean tests expect.
		install("com.example.alpha", "Alpha", false);
		install("com.example.beta", "Beta", false);
		install("com.example.gamma", "Gamma", false);
		install("com.android.phone", "Phone", true);
		// Gives this app's own entry a red icon, set apart from the blue icons of the installed
		// apps.
		shadowOf(app().getPackageManager()).setApplicationIcon(app().getPackageName(), new ColorDrawable(Color.RED));
		run(availableMb, "com.example.alpha", 30720, "com.example.beta", 51200, "com.example.gamma", 10240,
				"com.android.phone", 99999, app().getPackageName(), 20480);
		// Files.write truncates any earlier list, so gamma is the only protected package, one name
		// per line.
		java.nio.file.Files.write(new java.io.File(app().getFilesDir(), "killprocess").toPath(), "com.example.gamma\n".getBytes());
	}

	/** Checks the feedback mail that a screen's menu hands to the chooser. */
	public static void assertFeedbackMail(Intent chooser, String address) {
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(address, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Task Killer Widget 1.0 feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		// Each label must appear in the body; API:35 passes only while the runner emulates SDK
		// level 35.
		for (String field : new String[] { "ROM:", "API:35", "Model:", "Country:", "IMEI:", "IMSI:" }) {
			assertTrue(field, body.contains(field));
		}
	}

	/** DownloadLogic keeps the first context it is given; each test starts from its own application. */
	public static void resetDownloadLogic() throws Exception {
		// Found by field name through reflection, so renaming downloadLogic breaks every test that
		// calls this.
		java.lang.reflect.Field instance = DownloadLogic.class.getDeclaredField("downloadLogic");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Runs the main looper until the condition holds, while the app's own threads work. */
	public static void waitUntil(BooleanSupplier condition) {
		// Ten-second deadline, measured on the wall clock.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// idle runs whatever the app's threads have posted to the main looper; without it the
			// condition would never see their results.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws AssertionError, which ends the loop.
				fail("timed out");
			}
			try {
				// A short pause lets the background threads make progress before the next poll.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
