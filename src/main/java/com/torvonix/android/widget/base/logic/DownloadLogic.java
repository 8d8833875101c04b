/*
 * Starts APK downloads by handing a URL to DownloadService, and defines the intent actions, extra
 * keys and message codes that the service, its receivers and activities share. getInstance keeps
 * one object whose context comes from the first call. downloadNow requires external storage,
 * stores the caller's context on DownloadService for the progress dialog, then starts the service.
 */
package com.torvonix.android.widget.base.logic;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.torvonix.android.widget.base.R;
import com.torvonix.android.widget.base.service.DownloadService;
import com.torvonix.android.widget.base.utils.InformationAndInstallUtils;

public class DownloadLogic {
    public static final String INSTALL_CLICK_ACTION = "com.toolbox.notificationinstall.action";
    /**
     * Computed once, when the class loads, from the external storage root at that moment.
     */
    public static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/downloadApps";
    public static final String DOANLOAD_SHOW_DIALOG = "downloadprogressdialog";
    public static final String DOWNLOAD_JOB_MARK = "downloadJob";
    public static final String DOWNLOAD_URL_MARK = "downloadUrl";
    public static final String DOWNLOAD_NOTIFYID_MARK = "downloadNotifyID";
    public static final String APP_NOTIFYID_MARK = "appNotifyId";
    public static final String DOWNLOAD_STATE_MARK = "downloadState";
    public static final String DOWNLOAD_MESSAGE_ACTION = "com.toolbox.downloadmsg.action";
    public static final String DOWNLOAD_MSG = "downloadMsg";
    /**
     * Broadcast under DOWNLOAD_MSG on DOWNLOAD_MESSAGE_ACTION; DownloadService's inner receiver
     * shows a toast for each.
     */
    public static final int ADD2_DOWNLOADLIST_MSG_CODE = 1;
    public static final int DOWNLOADING_MSG_CODE = 2;
    public static final int DOWNLOAD_FAIL_MSG_CODE = 3;
    public static final int DOWNLOAD_SUCCESS_MSG_CODE = 4;
    private static Context mContext;
    private static DownloadLogic downloadLogic = null;
    
    private DownloadLogic(Context context) {
        mContext = context;
    }
    
    public static DownloadLogic getInstance(Context context) {
        // Later calls reuse the first instance, so their context argument is ignored.
        if (downloadLogic == null) {
            downloadLogic = new DownloadLogic(context);
        }
        return downloadLogic;
    }
//下载接口
    public void downloadNow(String url, Context activityContext, boolean isShowDialog) {
        if (!InformationAndInstallUtils.isSdcardExist()) {
            Toast.makeText(mContext, mContext.getString(R.string.test_sd), Toast.LENGTH_SHORT).show();
        } else {
            // Set before the service starts because the service reads it statically when it builds
            // the progress dialog.
            DownloadService.setActivityContext(activityContext);
            Intent intent = new Intent(mContext, DownloadService.class);
            intent.putExtra(DownloadLogic.DOWNLOAD_URL_MARK, url);
            intent.putExtra(DownloadLogic.DOANLOAD_SHOW_DIALOG, isShowDialog);
            mContext.startService(intent);
        }
    }
}
