/*
 * Holds the state of one download: its URL, destination directory, sizes, progress and
 * notification objects. It forwards lifecycle events to an optional DownloadJobListener. start()
 * hands the job to a new DownloadTask, which fills in the sizes and calls the notify methods.
 * stop() only sets a flag, which the task's read loop checks between chunks. Set the listener
 * before start(), because events are delivered only when one is present.
 */
package com.torvonix.android.widget.base.download;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.torvonix.android.widget.base.R;
import com.torvonix.android.widget.base.service.DownloadService;

public class DownloadJob {
	
	public static final int STATE_ONGOING = 1;
	public static final int STATE_DONE = 2;
	public static final int STATE_FAIL = 3;
	public static final int STATE_STOP = 4;
	
	public static final String TAG = "download";

	/**
	 * Volatile because stop() can set it from another thread while the background read loop polls
	 * it. The value -1 means no state has been set yet.
	 */
	private volatile int mState = -1;

	private DownloadService mService;
	private String mUrl = null; // 下载的url
	private String mDownloadDir = null; // 下载的目标目录
	private int mProgress; // 当前的进度
	private Notification mNotification = null;
	private RemoteViews mRemoteView;
	private int mNotifyId = 0;
	private DownloadJobListener mListener;
	private Intent mIntent;
	private int mDownloadedSize; // 已经下载的大小
	private int mTotalSize; // 总共的大小
	private DownloadTask mDownloadAsyncTask;

	public void setDownloadState(int state) {
		mState = state;
	}

	public int getDownloadState() {
		return mState;
	}

	public Intent getIntent() {

		return mIntent;
	}
	
	public Context getContext() {
		return mService;
	}

	public void start() {
		mDownloadAsyncTask = new DownloadTask(this);
		mDownloadAsyncTask.execute();
	}

	public void stop() {
		setDownloadState(STATE_STOP);
	}

	public void setListener(DownloadJobListener listener) {
		mListener = listener;
	}

	public String getUrl() {

		return mUrl;
	}

	public String getDestDir() {

		return mDownloadDir;
	}

	public int getProgress() {

		return mProgress;
	}

	public void setTotalSize(int size) {

		mTotalSize = size;
	}

	public int getTotalSize() {

		return mTotalSize;
	}

	public void setDownloadedSize(int size) {

		mDownloadedSize = size;
		// The size is widened to long before multiplying so that large files don't overflow int.
		// For example, 30,000,000 of 40,000,000 bytes gives 3,000,000,000 / 40,000,000 = 75.
		// mTotalSize must be set first, because zero would throw ArithmeticException.
		mProgress = (int) ((long) mDownloadedSize * 100 / mTotalSize);
	}

	public int getDownloadedSize() {

		return mDownloadedSize;
	}

	public int getNotifyId() {

		return mNotifyId;
	}

	public void setNotifyId(int id) {

		mNotifyId = id;
	}

	public Notification getNotification() {

		return mNotification;
	}

	public RemoteViews getRemoteView() {

		return mRemoteView;
	}

	public DownloadJob(DownloadService context, String uri, String dir, int id) {
		mService = context;
		mUrl = uri;
		mDownloadDir = dir;

		mProgress = 0;
		mNotifyId = id;
		// Created empty and exposed through getters, for use as the notification shown during the
		// download.
		mNotification = new Notification();
		mRemoteView = new RemoteViews(context.getPackageName(),
				R.layout.download_notify);
	}

	public void notifyDownloadStarted() {

		if (mListener != null)
			mListener.downloadStart(this);
		// Reset after the listener runs, so the listener still sees the previous progress value.
		mProgress = 0;
	}

	public void notifyDownloadProceed() {

		if (mListener != null)
			mListener.downloadProceed(this);
	}

	public void notifyDownloadEnd() {

		if (mListener != null)
			mListener.downloadEnd(this);
	}

}
