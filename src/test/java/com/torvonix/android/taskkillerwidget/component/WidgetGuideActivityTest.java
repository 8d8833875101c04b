/*
 * Drives the screen that the launcher opens: its two buttons, the toolbox download, the more-apps
 * page, the menu, and the session and click logging. setUp clears the DownloadLogic singleton and
 * the captured log, then builds the screen from the real launch intent after asserting that the
 * launcher points at it. Click counts are read back from DataUtils' per-day file, and analytics
 * calls from the log written under the analytics tag.
 */
package com.torvonix.android.taskkillerwidget.component;

import static com.torvonix.android.taskkillerwidget.Device.app;
import static com.torvonix.android.taskkillerwidget.Device.assertFeedbackMail;
import static com.torvonix.android.taskkillerwidget.Device.install;
import static com.torvonix.android.taskkillerwidget.Device.resetDownloadLogic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.torvonix.android.widget.base.R;
import com.torvonix.android.widget.base.activity.WebViewActivity;
import com.torvonix.android.widget.base.logic.DownloadLogic;
import com.torvonix.android.widget.base.service.DownloadService;
import com.torvonix.android.widget.base.utils.DataUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetGuideActivityTest {

	private ActivityController<WidgetGuideActivity> controller;
	private WidgetGuideActivity guide;

	@Before
	public void setUp() throws Exception {
		// Must come first: DownloadLogic keeps the first context it gets, so without this a later
		// test would use a previous test's application.
		resetDownloadLogic();
		ShadowLog.clear();
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertEquals(WidgetGuideActivity.class.getName(), launch.getComponent().getClassName());
		controller = Robolectric.buildActivity(WidgetGuideActivity.class, launch).setup();
		guide = controller.get();
	}

	private static int countToday(String key) {
		// Reads the counter stored under today's date, as yyyy-MM-dd, and the given key; each
		// click is expected to raise it by one.
		return DataUtils.readFromFile(app(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()), key);
	}

	private static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			// Matches a substring of any message logged under that tag.
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void launcherIntentOpensGuideWithTwoButtons() {
		View download = guide.findViewById(R.id.loadzdboxImageView);
		View more = guide.findViewById(R.id.loadmoreImageView);
		assertTrue(download.isShown() && download.hasOnClickListeners());
		assertTrue(more.isShown() && more.hasOnClickListeners());
		// Session start is logged during setup and session end only after stop.
		assertTrue(logged("start session"));
		controller.pause().stop();
		assertTrue(logged("end session"));
	}

	@Test
	public void downloadToolboxStartsDownloadUnlessInstalled() {
		// Marks external storage as mounted before the click, after which the download service is
		// expected to start.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		guide.findViewById(R.id.loadzdboxImageView).performClick();
		// getNextStartedService takes the oldest unread start, so the null at the second click
		// shows that nothing new was started.
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		assertEquals("https://download.example/box/box_latest_self_taskkiller.apk?name=工具箱",
				service.getStringExtra(DownloadLogic.DOWNLOAD_URL_MARK));
		assertEquals(1, countToday("clc"));
		assertTrue(logged("event"));

		// Once the toolbox is installed, a click only toasts installed_toast, yet the click
		// counter still rises, to 2.
		install("com.torvonix.android.toolbox", "Toolbox", false);
		guide.findViewById(R.id.loadzdboxImageView).performClick();
		assertEquals(app().getString(R.string.installed_toast), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(app()).getNextStartedService());
		assertEquals(2, countToday("clc"));
	}

	@Test
	public void moreAppsOpensPlaySearchOrTheMoreAppsPage() {
		// With no market app, more apps opens WebViewActivity; building that activity is what
		// loads the address, which carries the app name, version 1.0 and the local language.
		guide.findViewById(R.id.loadmoreImageView).performClick();
		Intent page = shadowOf(guide).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		WebView webView = (WebView) Robolectric.buildActivity(WebViewActivity.class, page).setup().get().findViewById(R.id.WebView);
		assertEquals("https://www.vendor.example/mobile/web/index_en.html?page_ver=2&&appName=taskiller_widget&&sid=3003"
				+ "&&local_lang=en&&channel=3010000001&&ver=1.0&&uuid=000000000000000000000000000000",
				shadowOf(webView).getLastLoadedUrl());
		assertEquals(1, countToday("cmc"));

		// The market package and an account alone are not enough: the next click still opens the
		// web page, because nothing resolves the search intent yet.
		install("com.android.vending", "Play", false);
		shadowOf(AccountManager.get(app())).addAccount(new Account("user@example.com", "com.google"));
		guide.findViewById(R.id.loadmoreImageView).performClick();
		assertEquals(WebViewActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		ResolveInfo play = new ResolveInfo();
		play.activityInfo = new ActivityInfo();
		play.activityInfo.packageName = "com.android.vending";
		play.activityInfo.name = "com.android.vending.SearchActivity";
		// Once an activity resolves the search address, the third click opens that activity with
		// the same data.
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/search?q=AppVendor")), play);
		guide.findViewById(R.id.loadmoreImageView).performClick();
		Intent search = shadowOf(guide).getNextStartedActivity();
		assertEquals("com.android.vending.SearchActivity", search.getComponent().getClassName());
		assertEquals("http://market.android.com/search?q=AppVendor", search.getDataString());
	}

	@Test
	public void menuMailsFeedbackUpgradesAndShowsAbout() {
		// The upgrade entry links to this app's own market page, and the about screen shows the
		// version as "Version 1.0".
		shadowOf(guide).clickMenuItem(R.id.fbitem);
		assertFeedbackMail(shadowOf(guide).getNextStartedActivity(), "feedback@mail.example");

		shadowOf(guide).clickMenuItem(R.id.upitem);
		Intent market = shadowOf(guide).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("market://details?id=com.torvonix.android.taskillerwidget", market.getDataString());

		shadowOf(guide).clickMenuItem(R.id.abitem);
		Intent about = shadowOf(guide).getNextStartedActivity();
		Activity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals("Task Killer Widget", ((TextView) aboutScreen.findViewById(R.id.appNameTextView)).getText().toString());
		assertEquals("Version 1.0", ((TextView) aboutScreen.findViewById(R.id.versionTextView)).getText().toString());
	}
}
