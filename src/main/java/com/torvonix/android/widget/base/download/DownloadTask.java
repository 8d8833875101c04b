/*
 * Runs one DownloadJob as an AsyncTask. onPreExecute reports the start on the UI thread.
 * doInBackground then streams the URL into a file and always finishes by reporting the end, from
 * the background thread. The job's final state is DONE, FAIL, or STOP if stop() was called.
 */
package com.torvonix.android.widget.base.download;

import android.os.AsyncTask;
import android.util.Log;

import com.torvonix.android.widget.base.utils.WidgetUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<Void, Void, Void>{

	private DownloadJob mJob;
	private HttpURLConnection mConn;
	private File mDestFile;
	
	public DownloadTask(DownloadJob job){
		mJob=job;
	}
	
	@Override
	protected void onPreExecute() {
		mJob.notifyDownloadStarted();
		super.onPreExecute();
	}

	@Override
	public Void doInBackground(Void... params) {
		try {
			downloadFile(mJob);
			// A job stopped mid-download keeps STOP rather than being marked DONE. Any exception,
			// including a missing content length, turns into FAIL.
			if (DownloadJob.STATE_STOP != mJob.getDownloadState())
				mJob.setDownloadState(DownloadJob.STATE_DONE);
		} catch (Exception e) {
			Log.i(DownloadJob.TAG, "downloadErr" + e.getMessage());
			e.printStackTrace();
			mJob.setDownloadState(DownloadJob.STATE_FAIL);
		}
		// Called on the worker thread, so listeners must not touch views directly.
		mJob.notifyDownloadEnd();
		return null;
	}
	
	
	private void downloadFile(DownloadJob job) throws Exception {
		URL url = new URL(job.getUrl());
		Log.d("downloadwidget", "getUrl:"+url);
		mConn = (HttpURLConnection) url.openConnection();
		mConn.setConnectTimeout(30000);
		mConn.setReadTimeout(30000);
		mConn.setRequestMethod("GET");
		mConn.connect();
		
		// A missing or zero length aborts the download as a failure. This also keeps
		// setDownloadedSize from dividing by zero.
		if (mConn.getContentLength() <= 0)
			throw new Exception();
		job.setTotalSize(mConn.getContentLength());
		
		String path = job.getDestDir();
		String fileName=WidgetUtils.getApkNameFromUrl(job.getUrl());
		Log.d("Download","filename:"+fileName);
		// A failure here is ignored; if the directory is still missing, the FileOutputStream below
		// throws instead.
		try {
			new File(path).mkdirs();
		} catch (Exception e) {}
		
		mDestFile = new File(path, fileName);
		FileOutputStream out = new FileOutputStream(mDestFile);
		InputStream in = mConn.getInputStream();
		
		long time = System.currentTimeMillis();
		byte[] buffer = new byte[1024];
		int lenght;
		// stop reading at end of stream or once the job has been stopped
		while (-1 != (lenght = in.read(buffer)) && job.getDownloadState() != DownloadJob.STATE_STOP) {
			out.write(buffer, 0, lenght);
			job.setDownloadedSize(job.getDownloadedSize() + lenght);
			// Progress callbacks are throttled to at most one per second of elapsed time.
			if (System.currentTimeMillis() - time > 1000) {
				job.notifyDownloadProceed();
				time = System.currentTimeMillis();
			}
		}
		out.close();
	}

}
