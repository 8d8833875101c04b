/*
 * Tests the per-date tap counters kept in the app's files and the alarm that uploads them, against
 * an HTTP server running inside the test on a free local port. Each test counts taps through
 * DataUtils, then runs ClockDataUploader with its upload address pointed at that server. The
 * server records each request's decoded payload and answers with the status field, so a test can
 * make an upload fail. The upload runs off the test thread, so the tests poll with waitUntil, or
 * sleep, before checking the uploaded flag and the counts.
 */
package com.torvonix.android.widget.base.logic;

import static com.torvonix.android.taskkillerwidget.Device.app;
import static com.torvonix.android.taskkillerwidget.Device.install;
import static com.torvonix.android.taskkillerwidget.Device.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.torvonix.android.taskkillerwidget.logic.UploadTaskKillerData;
import com.torvonix.android.taskkillerwidget.widget.KillProcessWidget;
import com.torvonix.android.widget.base.utils.DataUtils;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClockDataUploaderTest {

	private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	/**
	 * Synchronized because the server's handler thread adds to it while the test thread reads it.
	 */
	private final List<String> uploads = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;
	/**
	 * The status the server answers every request with; the failing test sets 500 before its
	 * alarm.
	 */
	private int status = 200;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which alarm() reads back through
		// getAddress().getPort().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The upload address ends in "/?p=", so the raw query starts with "p=" and
			// substring(2) leaves only the encoded payload before it is decoded.
			uploads.add(URLDecoder.decode(exchange.getRequestURI().getRawQuery().substring(2), "UTF-8"));
			// A length of -1 sends the headers with no response body.
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** The widget's alarm, with the upload address pointed at the in-process server. */
	private void alarm() throws Exception {
		ClockDataUploader dataUploader = new ClockDataUploader(app());
		UploadTaskKillerData data = new UploadTaskKillerData(app());
		// The uploader appends its payload after "p=", which the server handler strips again.
		data.URI = "http://127.0.0.1:" + server.getAddress().getPort() + "/?p=";
		dataUploader.setUploadData(data);
		dataUploader.UploadData();
	}

	@Test
	public void tapsAreCountedPerDateAndKey() throws Exception {
		// Seeds the counter file by hand with a tap under another date, so that two dates are
		// present.
		Files.write(new File(app().getFilesDir(), "kpdata").toPath(), "2000-01-01,ckc\n".getBytes());
		DataUtils.writeToFile(app(), "clc");
		DataUtils.writeToFile(app(), "cmc");
		DataUtils.writeToFile(app(), "cmc");
		assertEquals(1, DataUtils.readFromFile(app(), today, "clc"));
		assertEquals(2, DataUtils.readFromFile(app(), today, "cmc"));
		// Counts are kept per date and key: the seeded line counts ckc, so cmc on that date is 0.
		assertEquals(0, DataUtils.readFromFile(app(), "2000-01-01", "cmc"));
		// Only two dates come back even though today holds three taps, one date per entry.
		assertEquals(new TreeSet<String>(Arrays.asList("2000-01-01", today)), DataUtils.readContainedDate(app()));
	}

	@Test
	public void alarmUploadsTodaysCountsOnceAndClearsThem() throws Exception {
		app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setClass(app(), KillProcessWidget.class));
		shadowOf(Looper.getMainLooper()).idle();
		install("com.torvonix.android.toolbox", "Toolbox", false);
		DataUtils.writeToFile(app(), "ckc");
		DataUtils.writeToFile(app(), "ckc");
		DataUtils.writeToFile(app(), "clc");

		alarm();
		waitUntil(() -> DataUtils.readIsUploaded(app()));
		assertEquals(1, uploads.size());
		// The payload fields are split on '|' with the version first; the rest are checked with
		// containsAll, so their order is not asserted, and ctc is 0 because no such tap was
		// written.
		List<String> fields = Arrays.asList(uploads.get(0).split("\\|"));
		assertEquals("wv=1.0", fields.get(0));
		assertTrue(fields.toString(), fields.containsAll(Arrays.asList("iib=1", "itb=1", "ckc=2", "clc=1", "ctc=0", "ch=3010000001", "s=3003")));
		// A successful upload clears today's counts.
		assertEquals(0, DataUtils.readFromFile(app(), today, "ckc"));

		DataUtils.writeToFile(app(), "ckc");
		// With the uploaded flag already set, this alarm must send nothing; the sleep gives a
		// stray request time to arrive before the count is checked.
		alarm();
		Thread.sleep(300);
		assertEquals(1, uploads.size());
	}

	@Test
	public void failingUploadKeepsTheDataForTheNextAlarm() throws Exception {
		status = 500;
		DataUtils.writeToFile(app(), "ckc");
		alarm();
		// The request reaches the server, but the 500 answer must leave the flag unset and the
		// count in place.
		waitUntil(() -> uploads.size() == 1);
		Thread.sleep(300);
		assertFalse(DataUtils.readIsUploaded(app()));
		assertEquals(1, DataUtils.readFromFile(app(), today, "ckc"));

		// With the server stopped the connection itself fails, and the data must still be kept.
		server.stop(0);
		alarm();
		Thread.sleep(1000);
		assertFalse(DataUtils.readIsUploaded(app()));
		assertEquals(1, DataUtils.readFromFile(app(), today, "ckc"));
	}
}
