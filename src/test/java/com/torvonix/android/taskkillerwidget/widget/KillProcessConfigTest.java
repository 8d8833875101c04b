/*
 * Drives the widget configuration screen opened with ACTION_APPWIDGET_CONFIGURE for a widget
 * created by ShadowAppWidgetManager. configure() asserts that the screen has already reported
 * RESULT_OK with the widget id and drawn the free percentage on the widget, whatever happens next.
 * With the toolbox installed the screen finishes at once. Without it, the left button starts the
 * download service when a market app resolves the toolbox's details link, and opens a web page
 * otherwise.
 */
package com.torvonix.android.taskkillerwidget.widget;

import static com.torvonix.android.taskkillerwidget.Device.app;
import static com.torvonix.android.taskkillerwidget.Device.install;
import static com.torvonix.android.taskkillerwidget.Device.resetDownloadLogic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.torvonix.android.widget.base.R;
import com.torvonix.android.widget.base.logic.DownloadLogic;
import com.torvonix.android.widget.base.service.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KillProcessConfigTest {

	private ShadowAppWidgetManager widgets;
	private int widgetId;

	@Before
	public void setUp() throws Exception {
		// DownloadLogic would otherwise still hold the context of an earlier test.
		resetDownloadLogic();
		widgets = shadowOf(AppWidgetManager.getInstance(app()));
		widgetId = widgets.createWidget(KillProcessWidget.class, R.layout.killprocess_layout);
		// Drops any service started while the widget was created, so that getNextStartedService
		// later returns the download service first.
		shadowOf(app()).clearStartedServices();
	}

	private KillProcessConfig configure() {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		KillProcessConfig config = Robolectric.buildActivity(KillProcessConfig.class, intent).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		assertEquals(widgetId, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		String text = ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.killProcessSettingTextView)).getText().toString();
		// Only the form is checked, digits then a percent sign, since the free share depends on
		// the runner's memory.
		assertTrue(text, text.matches("Free: \\d+%"));
		return config;
	}

	@Test
	public void withToolboxTheWidgetIsSetUpAtOnce() {
		install("com.torvonix.android.toolbox", "Toolbox", false);
		assertTrue(configure().isFinishing());
	}

	@Test
	public void withoutToolboxTheButtonDownloadsItWhereTheMarketResolves() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// An empty ResolveInfo for the toolbox's market details intent is enough for the market to
		// count as present.
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.torvonix.android.toolbox")), new ResolveInfo());
		KillProcessConfig config = configure();
		assertFalse(config.isFinishing());
		config.findViewById(R.id.leftImageView).performClick();
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		assertEquals("https://download.vendor.example/box/box_latest_self_taskkiller.apk?name=工具箱",
				service.getStringExtra(DownloadLogic.DOWNLOAD_URL_MARK));
		// The download is also asked to show its dialog.
		assertTrue(service.getBooleanExtra(DownloadLogic.DOANLOAD_SHOW_DIALOG, false));
	}

	@Test
	public void withoutToolboxOrMarketTheButtonOpensTheBoxPage() {
		// With no market resolver and storage left unmounted, the button opens the web page
		// instead of downloading.
		KillProcessConfig config = configure();
		config.findViewById(R.id.leftImageView).performClick();
		assertEquals("http://box.vendor.example", shadowOf(config).getNextStartedActivity().getDataString());
	}
}
