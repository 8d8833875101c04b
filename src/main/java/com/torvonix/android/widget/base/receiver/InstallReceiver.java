/*
 * Handles the install action by logging a Flurry event and installing the APK named in the intent
 * from the given directory. DownloadService registers it for INSTALL_CLICK_ACTION, and any other
 * action is ignored.
 */
package com.torvonix.android.widget.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.flurry.android.FlurryAgent;
import com.torvonix.android.widget.base.consts.Const;
import com.torvonix.android.widget.base.logic.DownloadLogic;
import com.torvonix.android.widget.base.utils.InformationAndInstallUtils;
import com.torvonix.android.widget.base.utils.WidgetUtils;

import java.util.HashMap;
import java.util.Map;

public class InstallReceiver extends BroadcastReceiver {
    public static final String INSTALL_APP_DIR = "install_app_dir";
    public static final String INSTALL_APP_NAME = "install_app_name";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action.equals(DownloadLogic.INSTALL_CLICK_ACTION)) {
            Map<String, String> flurryMap = new HashMap<String, String>();
            // The session opens before logEvent and closes only after install returns, so the
            // event falls inside it; the key is picked by the widget index from getProperWidget.
            FlurryAgent.setLogEnabled(true);
            FlurryAgent.setContinueSessionMillis(Const.FLURRY_DELAY);
            FlurryAgent.onStartSession(context, Const.FLURRY_KEY_ARRAY[WidgetUtils.getProperWidget(context)]);
            flurryMap.put("行为","安装意愿");
            FlurryAgent.logEvent("主界面行为", flurryMap);
            // Both extras go to install unchecked, so a missing extra arrives there as null.
            String appDir = intent.getStringExtra(INSTALL_APP_DIR);
            String appName = intent.getStringExtra(INSTALL_APP_NAME);
            InformationAndInstallUtils.install(appDir, appName, context);
            FlurryAgent.onEndSession(context);
        }
    }
}
