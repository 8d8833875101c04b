/*
 * Asks the user whether to stop or retry a download, using the URL, state and notification id
 * passed in the launching intent. It then closes itself. Confirming in the FAIL_MARK state
 * restarts the download through DownloadLogic. Confirming in any other state sends a stop request
 * to DownloadService. Declining or cancelling drops the URL's entry from the service's
 * notification map.
 */
package com.torvonix.android.widget.base.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.torvonix.android.widget.base.R;
import com.torvonix.android.widget.base.logic.DownloadLogic;
import com.torvonix.android.widget.base.service.DownloadService;

public class DownloadCtrlActivity extends Activity {
	private DownloadLogic mLogic;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The logic instance is fetched before initActivity runs, because the positive button's
		// re-download branch needs it.
		mLogic = DownloadLogic.getInstance(this);
		initActivity(getIntent());
	}

	private void initActivity(final Intent intent) {
		if (intent != null) {
			final String url = intent.getStringExtra("downloadUrl");
			final int state = intent.getIntExtra("downloadState", -1);
            final int notifyId = intent.getIntExtra("appNotifyId", -1);
			showDownloadCtrlDialog(url, state, notifyId);
		}
	}

	/**
	 * Builds and shows the dialog; the three callbacks capture url, state and notifyId as finals.
	 */
	private void showDownloadCtrlDialog(final String url, final int state, final int notifyId) {
		new AlertDialog.Builder(DownloadCtrlActivity.this)
				.setTitle(R.string.download)
				.setMessage(getDownloadMsg(state))
				.setPositiveButton(getButtonTextId(state), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// FAIL_MARK is the re-download case, which matches the message and button
						// text chosen from the same state.
						if (state == DownloadService.FAIL_MARK) {
                            mLogic.downloadNow(url, DownloadCtrlActivity.this, false);
                        } else {
                            // 启动服务
                            final Intent service = new Intent(
                                    DownloadCtrlActivity.this, DownloadService.class);
                            service.putExtra("downloadUrl", url);
                            service.putExtra("appNotifyId", notifyId);
                            // The service always gets STOP_MARK here, whatever state arrived, so
                            // every state but FAIL_MARK, including -1 from a missing extra, is
                            // handled as a stop request.
                            service.putExtra("downloadState", DownloadService.STOP_MARK);
                            startService(service);
                        }
						// Finishes after either branch, since the activity exists only to host
						// this dialog.
						DownloadCtrlActivity.this.finish();
					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The map is keyed by the URL's path alone, so the scheme, host and query
						// play no part in which entry is removed.
						DownloadService.getNotifyMap().remove(Uri.parse(url).getPath());
						DownloadCtrlActivity.this.finish();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(final DialogInterface dialog) {
						// finish only schedules teardown, so the removal below still runs inside
						// this callback.
						DownloadCtrlActivity.this.finish();
						DownloadService.getNotifyMap().remove(Uri.parse(url).getPath());
					}
				}).show();
	}

	private String getDownloadMsg(final int state) {
		// Any state other than FAIL_MARK, including the -1 default, gets the stop wording.
		return getString(state == DownloadService.FAIL_MARK ? R.string.sure_re_download : R.string.sure_stop_download);
	}

	private int getButtonTextId(final int state) {
		return state == DownloadService.FAIL_MARK ? R.string.re_download_text : R.string.stop_download_text;
	}
}
