/*
 * Drives KillProcessWidget through the broadcasts Android sends it and reads the results from the
 * view that ShadowAppWidgetManager keeps for one widget. Each test sets the free memory as a share
 * of the total that the app itself reports, so the "Free: N%" text is predictable, and then polls
 * until the widget's background work has redrawn. Covered are the colour thresholds, redraws on
 * the percentage broadcast and on screen on and off, the service and alarm that enable and disable
 * manage, and the one-tap clean.
 */
package com.torvonix.android.taskkillerwidget.widget;

import static com.torvonix.android.taskkillerwidget.Device.app;
import static com.torvonix.android.taskkillerwidget.Device.install;
import static com.torvonix.android.taskkillerwidget.Device.run;
import static com.torvonix.android.taskkillerwidget.Device.sampleDevice;
import static com.torvonix.android.taskkillerwidget.Device.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.torvonix.android.device.ShadowDeviceActivityManager;
import com.torvonix.android.taskkillerwidget.component.KillProcessActivity;
import com.torvonix.android.taskkillerwidget.component.KillProcessService;
import com.torvonix.android.taskkillerwidget.utils.CommomUtils;
import com.torvonix.android.widget.base.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceActivityManager.class)
public class KillProcessWidgetTest {

	private static final String OWN = "com.torvonix.android.taskillerwidget";
	private ShadowAppWidgetManager widgets;
	private int widgetId;
	private long totalMb;

	@Before
	public void setUp() {
		// getTotalMem is divided by 1024 to give MB; the device starts with all of it free.
		totalMb = CommomUtils.getInstance().getTotalMem() / 1024;
		run(totalMb);
		widgets = shadowOf(AppWidgetManager.getInstance(app()));
		widgetId = widgets.createWidget(KillProcessWidget.class, R.layout.killprocess_layout);
	}

	private TextView percentView() {
		return (TextView) widgets.getViewFor(widgetId).findViewById(R.id.killProcessSettingTextView);
	}

	private long mbAt(int percent) {
		// Rounds up so that the widget's whole percentage lands exactly on the target: with 1999
		// MB total, 35% gives 699.65, raised to 700, and 100 * 700 / 1999 = 35.02 reads 35.
		return (long) Math.ceil(percent * totalMb / 100.0);
	}

	/** Sets the available memory to the given share of the total, and redraws the widget as Android does. */
	private void updateAt(int percent) {
		run(mbAt(percent));
		// setClass sends the update to this provider alone, for just this widget id.
		app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app(), KillProcessWidget.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { widgetId }));
		waitUntil(() -> percentView().getText().toString().equals("Free: " + percent + "%"));
	}

	@Test
	public void updateDrawsPercentageAndWiresBothClicks() {
		updateAt(35);
		// The percentage text opens the task manager, while a tap on the rest of the widget sends
		// the clean broadcast.
		percentView().performClick();
		assertEquals(KillProcessActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		widgets.getViewFor(widgetId).performClick();
		List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
		assertEquals("com.zd.killprocess.KillProcessWidget", broadcasts.get(broadcasts.size() - 1).getAction());
	}

	@Test
	public void colourIsRedUpTo20YellowUpTo50GreenAbove() {
		int red = app().getResources().getColor(R.color.red);
		int yellow = app().getResources().getColor(R.color.yellow);
		int green = app().getResources().getColor(R.color.green);
		// The boundary pairs pin red at 20 and below, yellow from 21 to 50, and green from 51.
		int[][] cases = { { 20, red }, { 21, yellow }, { 50, yellow }, { 51, green } };
		for (int[] c : cases) {
			updateAt(c[0]);
			assertEquals("at " + c[0] + "%", c[1], percentView().getCurrentTextColor());
		}
	}

	@Test
	public void percentageBroadcastAndScreenOnRedraw() throws Exception {
		// Creating the service registers the screen on and off receivers, as the enable test also
		// checks.
		Robolectric.buildService(KillProcessService.class).create();
		run(mbAt(25));
		app().sendBroadcast(new Intent("com.zd.killprocess.updateavailablepercent"));
		waitUntil(() -> percentView().getText().toString().equals("Free: 25%"));

		run(mbAt(50));
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		waitUntil(() -> percentView().getText().toString().equals("Free: 50%"));
		// the refresh timer's first run comes a second after screen on
		run(mbAt(10));
		waitUntil(() -> percentView().getText().toString().equals("Free: 10%"));

		// Screen off must cancel the static timer.
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		java.lang.reflect.Field timer = KillProcessWidget.class.getDeclaredField("updatePercentTimer");
		timer.setAccessible(true);
		try {
			((java.util.Timer) timer.get(null)).schedule(new java.util.TimerTask() {
				public void run() {
				}
			}, 1);
			throw new AssertionError("screen off left the refresh timer running");
		} catch (IllegalStateException cancelled) {
		}
	}

	@Test
	public void enableAndDisableStartServiceAlarmAndToolboxFlag() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		install("com.torvonix.android.toolbox", "Toolbox", false);
		// Enabling starts the service, schedules a repeating upload alarm every 4 hours
		// (14,400,000 ms) and, with the toolbox installed beforehand, stores 1 under ifib.
		app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setClass(app(), KillProcessWidget.class));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(KillProcessService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(4 * 60 * 60 * 1000, alarm.interval);
		assertEquals("com.zd.killprocess.UplaodData", shadowOf(alarm.operation).getSavedIntent().getAction());
		assertEquals(1, app().getSharedPreferences("wifi_pref", Context.MODE_PRIVATE).getInt("ifib", -1));

		org.robolectric.android.controller.ServiceController<KillProcessService> service = Robolectric.buildService(KillProcessService.class).create();
		assertTrue(shadowOf(app()).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_ON)));
		assertTrue(shadowOf(app()).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
		service.destroy();

		// Disabling stops the service and cancels the alarm.
		app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app(), KillProcessWidget.class));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(KillProcessService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		// A time change schedules the alarm again, even after the widget was disabled.
		app().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, alarms.getScheduledAlarms().size());
	}

	@Test
	public void oneTapCleanStopsUnprotectedAndToastsFreedMemory() throws Exception {
		// At 25% free the clean kills alpha and beta, freeing 30 + 50 = 80 MB.
		sampleDevice(mbAt(25));

		widgets.getViewFor(widgetId).performClick();
		waitUntil(() -> "Memory freed (MB): 80.00".equals(ShadowToast.getTextOfLatestToast()));
		List<String> running = new ArrayList<String>();
		for (ActivityManager.RunningAppProcessInfo info : ((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
			running.add(info.processName);
		}
		assertEquals(Arrays.asList("com.example.gamma", "com.android.phone", OWN), running);
		long freedMb = mbAt(25) + 80;
		// For example, with 2000 MB total, 500 + 80 = 580 MB free gives 29%.
		int percent = (int) (100 * (double) freedMb / totalMb);
		assertEquals("Free: " + percent + "%", percentView().getText().toString());

		widgets.getViewFor(widgetId).performClick();
		// A second tap finds nothing to kill and shows the noprocess toast.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(app().getString(R.string.noprocess), ShadowToast.getTextOfLatestToast());
	}
}
