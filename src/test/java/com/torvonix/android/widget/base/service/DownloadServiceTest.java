/*
 * Tests the APK download path from DownloadLogic.downloadNow through DownloadService to its
 * progress dialog, notifications, the DownloadCtrlActivity dialog and the installer intent, under
 * Robolectric with a local HTTP server. The server has four routes: /ok/ sends the whole body,
 * /slow/ holds on two latches part-way through, /error/ answers 500, and /nolength/ answers
 * without a Content-Length. download() takes the service intent that downloadNow records and
 * replays it into one ServiceController per test, so repeated calls reach the same service
 * instance. tearDown opens both latches and waits for the service to stop itself before the server
 * goes down.
 */
package com.torvonix.android.widget.base.service;

import static com.torvonix.android.taskkillerwidget.Device.app;
import static com.torvonix.android.taskkillerwidget.Device.resetDownloadLogic;
import static com.torvonix.android.taskkillerwidget.Device.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torvonix.android.taskkillerwidget.component.WidgetGuideActivity;
import com.torvonix.android.taskkillerwidget.widget.KillProcessConfig;
import com.torvonix.android.widget.base.R;
import com.torvonix.android.widget.base.activity.DownloadCtrlActivity;
import com.torvonix.android.widget.base.logic.DownloadLogic;
import com.torvonix.android.widget.base.receiver.InstallReceiver;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	/**
	 * 300 kB, refilled in setUp with the repeating 0 to 255 pattern that the byte cast produces,
	 * so assertArrayEquals catches bytes written out of place.
	 */
	private static final byte[] APK = new byte[300 * 1024];
	private HttpServer server;
	/**
	 * release lets /slow/ send its second kilobyte; finish lets it send the rest.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private final CountDownLatch finish = new CountDownLatch(1);
	private String base;
	/**
	 * Null until the first download(); the failure test clears it so that each route gets a fresh
	 * service.
	 */
	private ServiceController<DownloadService> controller;

	@Before
	public void setUp() throws Exception {
		for (int i = 0; i < APK.length; i++) {
			APK[i] = (byte) i;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ok/", exchange -> {
			exchange.sendResponseHeaders(200, APK.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(APK);
			}
		});
		// With no executor set, the server runs handlers on its one dispatcher thread, so while
		// this handler waits on a latch no other request is served; any exception, such as the
		// client closing the connection, is swallowed.
		server.createContext("/slow/", exchange -> {
			exchange.sendResponseHeaders(200, APK.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(APK, 0, 1024);
				out.flush();
				release.await();
				out.write(APK, 1024, 1024);
				out.flush();
				finish.await();
				out.write(APK, 2048, APK.length - 2048);
			} catch (Exception e) {
			}
		});
		server.createContext("/error/", exchange -> {
			// Answers 500 with the five bytes of "error" as its body.
			exchange.sendResponseHeaders(500, 5);
			exchange.getResponseBody().write("error".getBytes());
			exchange.close();
		});
		server.createContext("/nolength/", exchange -> {
			// A length of 0 makes the server send the body chunked with no Content-Length, and the
			// test expects this to fail just as a 500 does.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(APK);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// DownloadLogic is reached through getInstance, so this reset runs before every test.
		resetDownloadLogic();
		// downloadNow checks external storage; the first test switches this to removed to take the
		// toast-only path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		// Opens both latches so that a held /slow/ handler can finish and the service can stop
		// itself.
		release.countDown();
		finish.countDown();
		if (controller != null) {
			waitUntil(() -> shadowOf(controller.get()).isStoppedBySelf());
		}
		server.stop(0);
	}

	/** Starts a download as a screen does, and hands the service the intent as Android would. */
	private DownloadService download(String url, Activity caller, boolean dialog) {
		// Under Robolectric, startService only records the intent, so it is taken with
		// getNextStartedService and delivered by hand.
		DownloadLogic.getInstance(caller).downloadNow(url, caller, dialog);
		Intent intent = shadowOf(app()).getNextStartedService();
		// Built and created once, then reused, so a second call reaches the running service as
		// Android would deliver it; every call here uses start id 1.
		if (controller == null) {
			controller = Robolectric.buildService(DownloadService.class, intent).create();
		}
		controller.withIntent(intent).startCommand(0, 1);
		return controller.get();
	}

	private Activity guide() {
		return Robolectric.buildActivity(WidgetGuideActivity.class).setup().get();
	}

	private NotificationManager notifications(Context service) {
		return (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Inflates the notification's RemoteViews into a throwaway parent to read the text of one
	 * TextView by id.
	 */
	private static String text(Notification notification, int id) {
		FrameLayout parent = new FrameLayout(app());
		return ((TextView) notification.contentView.apply(app(), parent).findViewById(id)).getText().toString();
	}

	@Test
	public void withoutSdCardOnlyToasts() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		DownloadLogic.getInstance(app()).downloadNow(base + "/ok/box.apk?name=box", app(), true);
		// A toast is the only effect: no service is started.
		assertEquals(app().getString(R.string.test_sd), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app()).getNextStartedService());
	}

	@Test
	public void sameUrlWhileRunningStartsNothingNew() {
		String url = base + "/slow/box.apk?name=box";
		DownloadService service = download(url, guide(), false);
		waitUntil(() -> app().getString(R.string.downloading).equals(ShadowToast.getTextOfLatestToast()));
		// The reset means the next wait passes only on a new toast from the second call.
		ShadowToast.reset();
		download(url, guide(), false);
		waitUntil(() -> app().getString(R.string.downloading).equals(ShadowToast.getTextOfLatestToast()));
		// The second request for the same URL adds no second job.
		assertEquals(1, service.getJobMap().size());
	}

	@Test
	public void progressShowsInDialogThenInNotificationOnceDismissed() throws Exception {
		Activity caller = guide();
		DownloadService service = download(base + "/slow/box.apk?name=box", caller, true);
		// With dialog set, progress goes to a ProgressDialog and no notification is posted while
		// it shows.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(shadowOf(notifications(service)).getAllNotifications().isEmpty());

		// Cancelling the dialog is what moves further progress to a notification.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// the next progress report comes with the next data, a second after the last one
		Thread.sleep(1100);
		// Lets the next kilobyte through so that a progress report arrives after the dialog is
		// gone.
		release.countDown();
		waitUntil(() -> shadowOf(notifications(service)).size() == 1);
		Notification ongoing = shadowOf(notifications(service)).getAllNotifications().get(0);
		assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertTrue(text(ongoing, R.id.proText).matches("\\d+%"));
		// The title comes from the name query parameter.
		assertEquals("box", text(ongoing, R.id.title));
	}

	@Test
	public void finishedDownloadClosesCallerNotifiesAndStartsInstaller() throws Exception {
		// Creates a widget so KillProcessConfig gets a valid id; the started services are then
		// cleared so that download() picks up the download intent and not an earlier one.
		int widgetId = shadowOf(android.appwidget.AppWidgetManager.getInstance(app()))
				.createWidget(com.torvonix.android.taskkillerwidget.widget.KillProcessWidget.class, R.layout.killprocess_layout);
		shadowOf(app()).clearStartedServices();
		Intent configure = new Intent().putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		Activity config = Robolectric.buildActivity(KillProcessConfig.class, configure).setup().get();
		DownloadService service = download(base + "/ok/box.apk?name=box", config, true);
		// The file is named from the name parameter plus ".apk": name=box gives box.apk, and in
		// the failure test name=failed gives failed.apk while the path still ends in box.apk.
		File apk = new File(DownloadLogic.DOWNLOAD_DIR, "box.apk");
		waitUntil(() -> shadowOf(service).isStoppedBySelf());
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
		// A finished download closes the screen that started it.
		assertTrue(config.isFinishing());
		Notification done = shadowOf(notifications(service)).getAllNotifications().get(0);
		assertEquals(app().getString(R.string.download_finished), text(done, R.id.details));
		Intent installer = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(Uri.fromFile(apk), installer.getData());
	}

	@Test
	public void failedDownloadOffersRedownloadAndDeletesTheFile() {
		// Both routes must end in the same failure handling; the controller is cleared so that
		// each route gets a new service, since the last one has stopped.
		for (String path : new String[] { "/error/", "/nolength/" }) {
			controller = null;
			String url = base + path + "box.apk?name=failed";
			DownloadService service = download(url, guide(), false);
			waitUntil(() -> shadowOf(service).isStoppedBySelf());
			Notification failed = null;
			// Picks the notification whose click intent carries this URL, since other
			// notifications may still be present.
			for (Notification notification : shadowOf(notifications(service)).getAllNotifications()) {
				if (url.equals(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra(DownloadLogic.DOWNLOAD_URL_MARK))) {
					failed = notification;
				}
			}
			assertEquals(app().getString(R.string.download_f), text(failed, R.id.details));
			Intent ctrl = shadowOf(failed.contentIntent).getSavedIntent();
			assertEquals(DownloadCtrlActivity.class.getName(), ctrl.getComponent().getClassName());
			assertEquals(DownloadService.FAIL_MARK, ctrl.getIntExtra(DownloadLogic.DOWNLOAD_STATE_MARK, -1));
			// The partial file must be deleted.
			assertFalse(new File(DownloadLogic.DOWNLOAD_DIR, "failed.apk").exists());
		}
	}

	@Test
	public void controlDialogRedownloadsStopsOrForgets() {
		String url = base + "/slow/box.apk?name=stopped";
		DownloadService service = download(url, guide(), false);
		waitUntil(() -> shadowOf(notifications(service)).size() == 1);
		Notification ongoing = shadowOf(notifications(service)).getAllNotifications().get(0);
		// Opens the control activity with the notification's own intent, as a tap on it would.
		Robolectric.buildActivity(DownloadCtrlActivity.class, shadowOf(ongoing.contentIntent).getSavedIntent()).setup();
		// For a running download the positive button asks the service to stop, which shows up as a
		// started-service intent with STOP_MARK.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent stop = shadowOf(app()).getNextStartedService();
		assertEquals(DownloadService.STOP_MARK, stop.getIntExtra(DownloadLogic.DOWNLOAD_STATE_MARK, -1));
		// Delivered with start id 2 to the same service.
		controller.withIntent(stop).startCommand(0, 2);
		// Opening the latches lets the held handler finish, so the service can stop itself, clear
		// its notification and delete the partial file.
		release.countDown();
		finish.countDown();
		waitUntil(() -> shadowOf(service).isStoppedBySelf());
		assertEquals(0, shadowOf(notifications(service)).size());
		assertFalse(new File(DownloadLogic.DOWNLOAD_DIR, "stopped.apk").exists());

		// A hand-built failed-state intent; here the positive button starts the download of the
		// same URL again.
		Intent failed = new Intent().putExtra(DownloadLogic.DOWNLOAD_URL_MARK, url)
				.putExtra(DownloadLogic.DOWNLOAD_STATE_MARK, DownloadService.FAIL_MARK);
		Robolectric.buildActivity(DownloadCtrlActivity.class, failed).setup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(url, shadowOf(app()).getNextStartedService().getStringExtra(DownloadLogic.DOWNLOAD_URL_MARK));

		// An entry keyed by the URL's path, here "/slow/box.apk"; its value is only checked to be
		// removed by the negative button.
		DownloadService.getNotifyMap().put(Uri.parse(url).getPath(), 5);
		Robolectric.buildActivity(DownloadCtrlActivity.class, failed).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(DownloadService.getNotifyMap().containsKey(Uri.parse(url).getPath()));
	}

	@Test
	public void installBroadcastStartsInstallerWhileServiceRuns() throws Exception {
		// A held /slow/ download keeps the service running while the broadcast is sent.
		download(base + "/slow/box.apk?name=box", guide(), false);
		File apk = new File(app().getFilesDir(), "other.apk");
		Files.write(apk.toPath(), APK);
		// The receiver builds the file from the given directory and name, so a file outside
		// DownloadLogic.DOWNLOAD_DIR is opened as well.
		app().sendBroadcast(new Intent(DownloadLogic.INSTALL_CLICK_ACTION)
				.putExtra(InstallReceiver.INSTALL_APP_DIR, apk.getParent())
				.putExtra(InstallReceiver.INSTALL_APP_NAME, apk.getName()));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent installer = shadowOf(app()).getNextStartedActivity();
		assertEquals(Uri.fromFile(apk), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
	}
}
