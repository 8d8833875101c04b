/*
 * Drives the task manager screen on sampleDevice with 500 MB free: the list and its order and
 * refresh, tap selection, the kill-selected and kill-all buttons, long-press actions, the menu,
 * and what closing does to shared state. setUp waits for the list adapter because processes load
 * off the main thread. The checks read the adapter's items and freshly bound rows, the activity
 * manager shadow's process list after a kill, and the latest toast, which arrives later than the
 * kill itself.
 */
package com.torvonix.android.taskkillerwidget.component;

import static com.torvonix.android.taskkillerwidget.Device.app;
import static com.torvonix.android.taskkillerwidget.Device.assertFeedbackMail;
import static com.torvonix.android.taskkillerwidget.Device.install;
import static com.torvonix.android.taskkillerwidget.Device.run;
import static com.torvonix.android.taskkillerwidget.Device.sampleDevice;
import static com.torvonix.android.taskkillerwidget.Device.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvonix.android.device.ShadowDeviceActivityManager;
import com.torvonix.android.widget.base.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceActivityManager.class)
public class KillProcessActivityTest {

	/**
	 * Process name under which the app's own entry is expected to remain running after a kill.
	 */
	private static final String OWN = "com.torvonix.android.taskillerwidget";
	private ActivityController<KillProcessActivity> controller;
	private KillProcessActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		sampleDevice(500);
		// setup runs create, start, resume and the following lifecycle steps, so the screen begins
		// loading here.
		controller = Robolectric.buildActivity(KillProcessActivity.class).setup();
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.listView1);
		// The adapter is set only once the first load has finished.
		waitUntil(() -> list.getAdapter() != null);
	}

	@After
	public void tearDown() {
		// Destroy is needed: closingClearsSelectionAndTellsTheWidget shows that it empties the
		// static selection, which would otherwise carry over into the next test.
		controller.pause().stop().destroy();
	}

	private List<String> labels() {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			labels.add(((KillProcessItem) list.getAdapter().getItem(i)).getLable());
		}
		return labels;
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private View row(int position) {
		// A null convertView makes the adapter inflate a new row, so the result shows the current
		// binding and not a recycled view's state.
		return list.getAdapter().getView(position, null, list);
	}

	private List<String> running() {
		List<String> names = new ArrayList<String>();
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
			names.add(info.processName);
		}
		return names;
	}

	private void waitForToast(String prefix) {
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().startsWith(prefix));
	}

	@Test
	public void listShowsProtectedFirstThenByMemoryAndRefreshes() {
		// Protected gamma comes first despite only 10 MB, then beta 50, alpha 30 and the own entry
		// 20 MB; the system phone app is absent.
		assertEquals(Arrays.asList("Gamma", "Beta", "Alpha", "Task Killer Widget"), labels());
		// Row 1 is Beta: 51200 kB / 1024 = 50.00 MB.
		assertEquals("Memory (MB):50.00", ((TextView) row(1).findViewById(R.id.memeryTextView)).getText().toString());
		assertTrue(row(1).findViewById(R.id.iconImageView).getBackground() instanceof ColorDrawable);
		// Four processes: the system app is not counted.
		assertEquals("4 processes", text(R.id.processcount));
		long totalMb = com.torvonix.android.taskkillerwidget.utils.CommomUtils.getInstance().getTotalMem() / 1024;
		// For example, with totalMb 2048 the share is 100 * 500 / 2048 = 24.4, shown as 24%, and
		// the bar shows the used part, 76.
		int percent = (int) (100 * 500.0 / (totalMb * 1024 / 1024.0));
		assertEquals("Available: 500.00 MB (" + percent + "%)", text(R.id.percent));
		assertEquals(100 - percent, ((ProgressBar) activity.findViewById(R.id.memorypb)).getProgress());

		// The bold span covers "Sty"; labels() still reads the plain text "Styled".
		SpannableString label = new SpannableString("Styled");
		label.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, 0);
		install("com.example.styled", label, false);
		// The new process set drops alpha and gamma; gamma stays in the protected file but is no
		// longer running, and the rest sort by memory: 50, 20 and 1 MB.
		run(500, "com.example.beta", 51200, OWN, 20480, "com.example.styled", 1024);
		// No call triggers this refresh; the screen picks up the new processes by itself, so the
		// test polls for the count.
		waitUntil(() -> text(R.id.processcount).equals("3 processes"));
		assertEquals(Arrays.asList("Beta", "Task Killer Widget", "Styled"), labels());
	}

	@Test
	public void tapSelectsAndKillSelectedStopsThem() {
		// Row 1 is Beta; tapping it marks it with the selected check drawable.
		list.performItemClick(row(1), 1, 1);
		ImageView check = (ImageView) row(1).findViewById(R.id.checkStateImageView);
		assertEquals(R.drawable.kill_selected_selected, shadowOf(check.getBackground()).getCreatedFromResId());
		// Row 0 is protected Gamma: tapping it selects nothing and shows the protectedclick toast.
		list.performItemClick(row(0), 0, 0);
		assertEquals(activity.getString(R.string.protectedclick), ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.leftLinearLayout).performClick();
		// Beta is gone as soon as the click returns, while the freed-memory toast arrives later,
		// hence waitForToast.
		assertFalse(running().contains("com.example.beta"));
		assertTrue(running().contains("com.example.alpha"));
		waitForToast("Memory freed (MB): 50.00");
		// After the kill the selection is empty, so row 0 shows the normal mark.
		ImageView unchecked = (ImageView) row(0).findViewById(R.id.checkStateImageView);
		assertEquals(R.drawable.kill_mark_normal, shadowOf(unchecked.getBackground()).getCreatedFromResId());

		activity.findViewById(R.id.leftLinearLayout).performClick();
		// With nothing selected, the button only toasts noprocess.
		assertEquals(activity.getString(R.string.noprocess), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void killAllSparesProtectedAndOwnThenReportsNothingLeft() {
		activity.findViewById(R.id.rightLinearLayout).performClick();
		// Kill-all spares the protected, the system and the own process, and frees alpha's and
		// beta's 30 + 50 = 80 MB.
		assertEquals(Arrays.asList("com.example.gamma", "com.android.phone", OWN), running());
		waitForToast("Memory freed (MB): 80.00");

		activity.findViewById(R.id.rightLinearLayout).performClick();
		// With nothing left to kill, a second press shows removetoast instead.
		assertEquals(activity.getString(R.string.removetoast), ShadowToast.getTextOfLatestToast());
	}

	private void longPress(int position, int entry) {
		// Calls the listener directly rather than through a gesture, then clicks the given dialog
		// entry: 0 toggles protection, 1 opens the app, 2 opens its details.
		list.getOnItemLongClickListener().onItemLongClick(list, row(position), position, position);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(entry);
	}

	@Test
	public void longPressProtectsUnprotectsOpensAndShowsDetails() throws Exception {
		File file = new File(app().getFilesDir(), "killprocess");
		// Position 2 is Alpha; once protected it sorts ahead of Gamma because 30 MB beats 10 MB
		// among the protected.
		longPress(2, 0);
		assertEquals(Arrays.asList("Alpha", "Gamma", "Beta", "Task Killer Widget"), labels());
		controller.pause();
		// Packages are listed in the order they were protected, one per line; the file is read
		// while the screen is paused.
		assertEquals(Arrays.asList("com.example.gamma", "com.example.alpha"), Files.readAllLines(file.toPath()));
		controller.resume();

		// Position 1 is now Gamma; unprotecting it removes it from the file and sends it last, as
		// the smallest unprotected app.
		longPress(1, 0);
		assertEquals(Arrays.asList("com.example.alpha"), Files.readAllLines(file.toPath()));
		assertEquals(Arrays.asList("Alpha", "Beta", "Task Killer Widget", "Gamma"), labels());

		// Registers a launcher activity for beta, now at position 1, so that the open entry has
		// something to resolve.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.beta");
		ResolveInfo resolve = new ResolveInfo();
		resolve.activityInfo = shadowOf(app().getPackageManager())
				.addActivityIfNotPresent(new android.content.ComponentName("com.example.beta", "com.example.beta.Main"));
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(launcher, resolve);
		longPress(1, 1);
		assertEquals("com.example.beta.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		longPress(1, 2);
		Intent details = shadowOf(activity).getNextStartedActivity();
		// Details open the settings component for the package, named by a package: URI.
		assertEquals("com.android.settings.applications.InstalledAppDetails", details.getComponent().getClassName());
		assertEquals("package:com.example.beta", details.getDataString());

		// Binds row 0 first and then hands that view back as convertView after Alpha is
		// unprotected, so the adapter must reset the star and the check on reused rows.
		View recycled = row(0);
		longPress(0, 0);
		list.getAdapter().getView(0, recycled, list);
		assertEquals(View.INVISIBLE, recycled.findViewById(R.id.starImageView).getVisibility());
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.checkStateImageView).getVisibility());
	}

	@Test
	public void menuMailsFeedbackOpensMarketAndAbout() {
		// The three menu entries give a feedback mail, a market link for the toolbox and the about
		// screen.
		shadowOf(activity).clickMenuItem(R.id.fbitem);
		assertFeedbackMail(shadowOf(activity).getNextStartedActivity(), "support@mail.example");

		shadowOf(activity).clickMenuItem(R.id.upitem);
		Intent market = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("market://details?id=com.torvonix.android.toolbox", market.getDataString());

		shadowOf(activity).clickMenuItem(R.id.abitem);
		assertEquals(AboutActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void closingClearsSelectionAndTellsTheWidget() {
		// Selects Beta, then closes the screen fully.
		list.performItemClick(row(1), 1, 1);
		controller.pause().stop().destroy();
		assertTrue(KillProcessActivity.getSelectedPackages().isEmpty());
		List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
		// Closing broadcasts the percentage update action that the widget listens for, as its last
		// broadcast.
		assertEquals("com.zd.killprocess.updateavailablepercent", broadcasts.get(broadcasts.size() - 1).getAction());
		// Builds a fresh screen and waits for its list, so that tearDown has a live controller to
		// close.
		controller = Robolectric.buildActivity(KillProcessActivity.class).setup();
		waitUntil(() -> ((ListView) controller.get().findViewById(R.id.listView1)).getAdapter() != null);
	}
}
