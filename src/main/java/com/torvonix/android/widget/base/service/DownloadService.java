/*
 * Runs APK downloads as a started service, with one DownloadJob per URL path, and reports progress
 * either in a progress dialog over the caller's activity or in an ongoing notification. onStart
 * queues or stops jobs. Each job calls back into a listener that updates the dialog through
 * mHandler and refreshes the notification. On completion it posts a final notification, triggers
 * install or cleanup, and stops the service once no jobs remain. State broadcasts on
 * DOWNLOAD_MESSAGE_ACTION loop back to the inner receiver, which turns them into toasts. The
 * activity context and the notification-id map are static, so they outlive one service instance.
 */
package com.torvonix.android.widget.base.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.torvonix.android.widget.base.R;
import com.torvonix.android.widget.base.activity.DownloadCtrlActivity;
import com.torvonix.android.widget.base.download.DownloadJob;
import com.torvonix.android.widget.base.download.DownloadJobListener;
import com.torvonix.android.widget.base.logic.DownloadLogic;
import com.torvonix.android.widget.base.receiver.InstallReceiver;
import com.torvonix.android.widget.base.utils.InformationAndInstallUtils;
import com.torvonix.android.widget.base.utils.NotificationUtils;
import com.torvonix.android.widget.base.utils.WidgetUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadService extends Service {
    
    /**
     * Set by setActivityContext before the service starts; it must be an Activity, because it is
     * cast both for the dialog and for finishing config screens.
     */
    private static Context sActivityContext;
    public static final int SUCCESS_MARK = 2;
    public static final int FAIL_MARK = 0;
    public static final int DOWNLOADING_MARK = 1;
    public static final int STOP_MARK = 3;
    private static final int DOWNLOAD_ICON = R.drawable.icon_download;
    /**
     * Static counter: each queued job takes the current value and the counter then increments, so
     * jobs in one process get distinct ids even across service restarts.
     */
    private static int mNotificationId = 667668;//start id
    private ProgressDialog mProgressDialog;

    private DownLoadMsgReceiver downLoadMsgReceiver = null;
    private InstallReceiver mInstallReceiver = null;
    private Map<String, DownloadJob> mJobMap = new HashMap<String, DownloadJob>();
    private NotificationManager mNotificationManager = null;
    private DownloadJobListener mListener;
    /**
     * False means dialog mode; onStart sets it from the show-dialog extra, and each new listener
     * copies its inverse when created.
     */
    private boolean mShowNotification = true;
    private String mUrl = null;
    /**
     * Maps a URL path to the notification id of its last finished or stopped job, so a later
     * download of the same path reuses that notification.
     */
    private static Map<String, Integer> mNotifyMap = new HashMap<String, Integer>();
    private String TAG = "downloadwidget";
    
    /**
     * Listener callbacks pack totalSize into what and the show-dialog flag into obj; routing them
     * here keeps dialog work on the looper of the thread that created the service.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {    
            createDownloadDialog(msg.what, msg.obj);
        }
    };
    
    private DownloadJobListener getDownloadListener() {
        DownloadJobListener listener = new DownloadJobListener() {
            // Captured once per job, so later changes to mShowNotification reach this job only
            // through setShowDialog.
            private boolean showDialog = !mShowNotification;
            
            public void downloadStart(DownloadJob job) {
                Integer id = mNotifyMap.get(Uri.parse(job.getUrl()).getPath());
                int totalSize = job.getTotalSize();
                // Also sent on every proceed call, so a dialog created late still receives the
                // total size as its max.
                mHandler.sendMessage(mHandler.obtainMessage(totalSize, showDialog));
                // A job for a path that finished or stopped before takes over its old notification
                // id instead of the fresh one.
                if (id != null) {
                    job.setNotifyId(id);
                }
                initOngoingNotify(job);
                // In dialog mode no notification is posted; the dialog's button and cancel
                // handlers can switch the job back to notification mode.
                sendOngoingNotification(job, !showDialog);
            }

            @Override
            public void downloadProceed(DownloadJob job) {
                int totalSize = job.getTotalSize();
                mHandler.sendMessage(mHandler.obtainMessage(totalSize, showDialog));
                sendOngoingNotification(job, !showDialog);
                if (null != mProgressDialog && showDialog) {
                    Log.d(TAG, "" + job.getDownloadedSize());
                    mProgressDialog.setProgress(job.getDownloadedSize());
                }
            }

            @Override
            public void downloadEnd(DownloadJob job) {
                if (null != mProgressDialog && showDialog) {
                    mProgressDialog.dismiss();
                }
                if (null != sActivityContext) {
                    try {
                        // Only activities whose flattened component name contains "config", in any
                        // case, are closed; a non-Activity context throws on the cast and is
                        // caught.
                        if (((Activity)sActivityContext).getComponentName().flattenToString()
                        .toLowerCase().contains("config")) {
                            Activity activity = (Activity)sActivityContext;
                        activity.finish();
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
                // Resets the service-wide mode, so the next listener created starts in dialog mode
                // unless onStart sets it again.
                mShowNotification = false;
                sendCompletedNotification(job);
                if (SUCCESS_MARK == job.getDownloadState() || STOP_MARK == job.getDownloadState()) {
                    // The map is capped by wiping it: with 51 entries, the next completed job
                    // empties it and leaves only its own id.
                    if (50 < mNotifyMap.size()) {
                        mNotifyMap.clear();
                    }
                    mNotifyMap.put(Uri.parse(job.getUrl()).getPath(), job.getNotifyId());
                }
                // Removing by path lets onStart queue the same URL again; the last job to end
                // stops the service.
                mJobMap.remove(Uri.parse(job.getUrl()).getPath());
                if (mJobMap.isEmpty()) {
                    DownloadService.this.stopSelf();
                }
            }

            @Override
            public void setShowDialog(boolean showDialog) {
                this.showDialog = showDialog;
            }
        };
        // Only dialog-mode listeners are kept, so the dialog's handlers can switch that job to
        // notification mode.
        if (!mShowNotification) {
            mListener = listener;
        }
        return listener;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Both receivers are registered here and unregistered in onDestroy, so they live exactly
        // as long as the service.
        downLoadMsgReceiver = new DownLoadMsgReceiver();
        mInstallReceiver = new InstallReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadLogic.DOWNLOAD_MESSAGE_ACTION);
        this.registerReceiver(downLoadMsgReceiver, filter);
        IntentFilter installFilter = new IntentFilter();
        installFilter.addAction(DownloadLogic.INSTALL_CLICK_ACTION);
        this.registerReceiver(mInstallReceiver, installFilter);
        
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A null intent leaves state at -1 and mUrl at its previous value.
        int state = -1;
        if (null != intent) {
            mUrl = intent.getStringExtra(DownloadLogic.DOWNLOAD_URL_MARK);
            state = intent.getIntExtra(DownloadLogic.DOWNLOAD_STATE_MARK, -1);
            // The extra defaults to true, so an intent without it gives dialog mode.
            mShowNotification = !intent.getBooleanExtra(DownloadLogic.DOANLOAD_SHOW_DIALOG, true);
        }
        // A stop request is honoured only with a URL; the notify id lets stopDownloadTask clear a
        // notification whose job is already gone.
        if (STOP_MARK == state && null != mUrl) {
            int notifyId = intent.getIntExtra(DownloadLogic.APP_NOTIFYID_MARK, -1);
            stopDownloadTask(mUrl, notifyId);
        } else {
            // Jobs are keyed by URL path, so two URLs that differ only in their query count as the
            // same download, and the second only gets a "downloading" toast.
            if (null != mUrl && null == mJobMap.get(Uri.parse(mUrl).getPath())) {
                addToDownloadQueue(mUrl);
            } else {
                sendDownLoadMsg(DownloadLogic.DOWNLOADING_MSG_CODE);
            }
        }
    }
    
    public void addToDownloadQueue(String url) {
        Log.d("downloadwidget", "url: " + url);
        // The listener is attached before start so the job's first callbacks reach it.
        DownloadJob downloadJob = new DownloadJob(this, url, DownloadLogic.DOWNLOAD_DIR, mNotificationId);
        downloadJob.setListener(getDownloadListener());
        downloadJob.start();
        mJobMap.put(Uri.parse(url).getPath(), downloadJob);
        sendDownLoadMsg(DownloadLogic.ADD2_DOWNLOADLIST_MSG_CODE);
        mNotificationId++;
    }

    private void initOngoingNotify(DownloadJob job) {
        Intent intent = new Intent(this, DownloadCtrlActivity.class)
        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String url = job.getUrl();
        String sname = Uri.parse(url).getQueryParameter("name");
        intent.putExtra(DownloadLogic.DOWNLOAD_URL_MARK, url);
        intent.putExtra(DownloadLogic.APP_NOTIFYID_MARK, job.getNotifyId());
        // Using the notify id as the request code keeps each job's PendingIntent separate, and
        // FLAG_UPDATE_CURRENT refreshes its URL and id extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, job.getNotifyId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        job.getNotification().icon = DOWNLOAD_ICON;
        job.getNotification().contentIntent = pendingIntent;
        job.getNotification().flags = Notification.FLAG_ONGOING_EVENT;
        job.getRemoteView().setImageViewResource(R.id.icon, DOWNLOAD_ICON);
        // The title is the URL's name query parameter, or null when that parameter is absent.
        job.getRemoteView().setTextViewText(R.id.title, sname);
    }

    private void sendOngoingNotification(DownloadJob job, boolean showNotification) {
        if (showNotification) {
            // Progress is shown out of 100: a value of 42 fills 42 of the bar and reads "42%".
            job.getRemoteView().setProgressBar(R.id.proBar, 100, job.getProgress(), false);
            job.getRemoteView().setTextViewText(R.id.proText, job.getProgress() + "%");
            job.getNotification().contentView = job.getRemoteView();
            mNotificationManager.notify(job.getNotifyId(), job.getNotification());
        }
    }

    private void sendCompletedNotification(DownloadJob job) {
        String url = job.getUrl();
        String sname = Uri.parse(url).getQueryParameter("name");//产品名称
        // SUCCESS_MARK is the service's own state value, while the other cases use DownloadJob
        // constants; any other state posts nothing.
        switch (job.getDownloadState()) {
        case SUCCESS_MARK:
            sendDownLoadMsg(DownloadLogic.DOWNLOAD_SUCCESS_MSG_CODE);
            Intent installIntent = new Intent(Intent.ACTION_VIEW)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Points the notification at the downloaded APK so that tapping it opens the package
            // installer; install is also called right away below.
            installIntent.setDataAndType(Uri.fromFile(new File(job.getDestDir(),
                    WidgetUtils.getApkNameFromUrl(url))), "application/vnd.android.package-archive");
            String doneTicker = sname + " " + getText(R.string.download_finished);
            NotificationUtils.showDownloadNotification(job.getNotifyId(), installIntent, DOWNLOAD_ICON, doneTicker,
                    sname, getText(R.string.download_finished) + "", this);
            InformationAndInstallUtils.install(job.getDestDir(), WidgetUtils.getApkNameFromUrl(job.getUrl()),
                    this);
            break;

        case DownloadJob.STATE_FAIL:
            sendDownLoadMsg(DownloadLogic.DOWNLOAD_FAIL_MSG_CODE);
            Intent failIntent = new Intent(this, DownloadCtrlActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            failIntent.putExtra(DownloadLogic.DOWNLOAD_URL_MARK, url);
            failIntent.putExtra(DownloadLogic.APP_NOTIFYID_MARK, job.getNotifyId());
            // The retry notification reopens DownloadCtrlActivity with the URL, the id and the
            // FAIL_MARK state, and the partial APK is deleted.
            failIntent.putExtra(DownloadLogic.DOWNLOAD_STATE_MARK, FAIL_MARK);
            String failTicker = sname + " " + getText(R.string.download_f);
            NotificationUtils.showDownloadNotification(job.getNotifyId(), failIntent, DOWNLOAD_ICON, failTicker,
                    sname, getText(R.string.download_f) + "", this);
            InformationAndInstallUtils.deleteFile(job.getDestDir(), WidgetUtils.getApkNameFromUrl(job.getUrl()));
            break;

        case DownloadJob.STATE_STOP:
            // A stopped job's ongoing notification is removed, and both its file from
            // getNameFromUrl and its APK file are deleted.
            mNotificationManager.cancel(job.getNotifyId());
            try {
                new File(job.getDestDir(), WidgetUtils.getNameFromUrl(url)).delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            InformationAndInstallUtils.deleteFile(job.getDestDir(), WidgetUtils.getApkNameFromUrl(job.getUrl()));
            break;

        default:
            break;
        }
    }
    
    private void sendDownLoadMsg(int msg) {
        Intent dlIntent = new Intent(DownloadLogic.DOWNLOAD_MESSAGE_ACTION);
        dlIntent.putExtra(DownloadLogic.DOWNLOAD_MSG, msg);
        sendBroadcast(dlIntent);
    }

    public Map<String, DownloadJob> getJobMap() {
        return mJobMap;
    }
    public static Map<String, Integer> getNotifyMap() {
        return mNotifyMap;
    }
    
    public void stopDownloadTask(String url, int id) {
        // A live job is told to stop and then reports through downloadEnd; without one, only the
        // notification with the given id is removed, and -1 means none.
        DownloadJob job = mJobMap.get(Uri.parse(url).getPath());
        if (null != job) {
            job.stop();
        } else if (-1 != id) {
            mNotificationManager.cancel(id);
        }
    }
    
    public void onDestroy() {
        unregisterReceiver(downLoadMsgReceiver);
        unregisterReceiver(mInstallReceiver);
        super.onDestroy();
    };
    
    private class DownLoadMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing code defaults to 0, which matches no case and shows nothing; codes 1 and 2
            // show the same toast.
            int downLoadMessageCode = intent.getIntExtra(DownloadLogic.DOWNLOAD_MSG, 0);
            switch (downLoadMessageCode) {
            case DownloadLogic.ADD2_DOWNLOADLIST_MSG_CODE:
                WidgetUtils.showToast(context, getString(R.string.downloading));
                break;
            case DownloadLogic.DOWNLOADING_MSG_CODE:
                WidgetUtils.showToast(context, getString(R.string.downloading));
                break;
            case DownloadLogic.DOWNLOAD_FAIL_MSG_CODE:
                WidgetUtils.showToast(context, getString(R.string.download_f));
                break;
            case DownloadLogic.DOWNLOAD_SUCCESS_MSG_CODE:
                WidgetUtils.showToast(context, getString(R.string.download_finished));
                break;
            }
        }
    }
    
    private final void createDownloadDialog(int totalSize, Object showDialog) {
        // Only dialog mode builds or updates the dialog: the first call builds it, and later calls
        // only set its max.
        if ((Boolean)showDialog) {
            if (null != mProgressDialog) {
                mProgressDialog.setMax(totalSize);
            } else {
                if (null != sActivityContext) {
                    mProgressDialog = new ProgressDialog((Activity)sActivityContext);
                    CharSequence title = getResources().getString(R.string.downloading);
                    mProgressDialog.setTitle(title);
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mProgressDialog.setCancelable(true);
                    // Pressing the button switches the service to notification mode, tells the
                    // kept listener to stop updating the dialog, and closes it while the download
                    // continues; cancelling does the same.
                    mProgressDialog.setButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mShowNotification = true;
                            if (null != mListener) {
                                mListener.setShowDialog(!mShowNotification);
                            }
                            dialog.dismiss();
                            Toast.makeText(DownloadService.this, getString(R.string.enterinto_background_downdload), Toast.LENGTH_SHORT).show();
                        }
                    });
                    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mShowNotification = true;
                            if (null != mListener) {
                                mListener.setShowDialog(!mShowNotification);
                            }
                            dialog.dismiss();
                            Toast.makeText(DownloadService.this, getString(R.string.enterinto_background_downdload), Toast.LENGTH_SHORT).show();
                        }
                    });
                    try {
                        mProgressDialog.show();
                        // Max starts at 1 until the next message sets it from totalSize.
                        mProgressDialog.setMax(1);
                    } catch (Exception e) {
                        // If show throws, the job falls back to notification mode.
                        mShowNotification = true;
                        if (null != mListener) {
                            mListener.setShowDialog(!mShowNotification);
                        }
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    public static void setActivityContext(Context context) {
        sActivityContext = context;
    }
}
