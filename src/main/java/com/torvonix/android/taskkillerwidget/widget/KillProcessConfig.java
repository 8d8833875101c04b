/*
 * Configuration activity shown when a kill-process widget is placed: it either closes at once or
 * shows a promotion screen, and on both paths binds the widget and returns RESULT_OK with the
 * widget id. onCreate picks the path by checking whether a companion package is installed.
 * setResult() builds the widget's views and must run before finish() so the host receives the id.
 * onStart and onStop open and close an analytics session around the visible period and log one
 * event.
 */
package com.torvonix.android.taskkillerwidget.widget;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.flurry.android.FlurryAgent;
import com.torvonix.android.taskkillerwidget.component.KillProcessActivity;
import com.torvonix.android.taskkillerwidget.utils.CommomUtils;
import com.torvonix.android.widget.base.R;
import com.torvonix.android.widget.base.consts.Const;
import com.torvonix.android.widget.base.logic.DownloadLogic;
import com.torvonix.android.widget.base.utils.DataUtils;
import com.torvonix.android.widget.base.utils.InformationAndInstallUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KillProcessConfig extends Activity {

	/**
	 * Request code for the settings PendingIntent; KillProcessWidget.SETTING_BUTTON is also 1 and
	 * targets the same activity, so both resolve to one PendingIntent that FLAG_UPDATE_CURRENT
	 * refreshes instead of duplicating.
	 */
	private static final int REQUEST_CODE = 1;
	private ImageView leftImageView = null;
	/**
	 * Must equal the action in KillProcessWidget, whose onReceive treats a broadcast with it as a
	 * tap on the kill button.
	 */
	private static final String KP_WIDGETACTION = "com.zd.killprocess.KillProcessWidget";
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// When the package check returns 1 no layout is shown: the widget is bound and the
		// activity ends straight away.
		if (InformationAndInstallUtils.isIstalledPackageName(KillProcessConfig.this, "com.torvonix.android.toolbox")==1) {
			setResult();
			finish();
		} else {
			setContentView(R.layout.config_layout);
			leftImageView = (ImageView) findViewById(R.id.leftImageView);
			leftImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DataUtils.writeToFile(KillProcessConfig.this, "fcc");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id="+ "com.torvonix.android.toolbox"));
					List<ResolveInfo> list = getPackageManager().queryIntentActivities(
							intent, 0);
					// A store app can handle the market URI, so the APK is fetched through
					// DownloadLogic; with no such handler a web page is opened in a browser
					// instead.
					if (list.size() > 0) {
						DownloadLogic.getInstance(KillProcessConfig.this).downloadNow(
								"https://download.vendor.example/box/box_latest_self_taskkiller.apk?name=工具箱", KillProcessConfig.this, true);
					} else {
						Intent uriintent = new Intent();
						uriintent.setAction(Intent.ACTION_VIEW);
						uriintent.setData(Uri.parse("http://box.vendor.example"));
						startActivity(uriintent);
					}

				}
			});
			// Binding happens before any user action, so leaving this screen with Back still
			// returns RESULT_OK and keeps the widget.
			setResult();
		}

	}

	private void setResult(){
		// Stays -1 when the launching intent has no extras; with extras but no id key,
		// INVALID_APPWIDGET_ID is used.
		int appwidgetID = -1;
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			appwidgetID = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(KillProcessConfig.this);
		RemoteViews remoteViews = new RemoteViews(getPackageName(),
				R.layout.killprocess_layout);
		
		Intent killintent = new Intent();
		killintent.setAction(KP_WIDGETACTION);
		// Request code KILLALL_BUTTON plus the fixed action give the same broadcast PendingIntent
		// that KillProcessWidget builds, so a tap on the layout reaches its kill branch.
		PendingIntent killPendingIntent = PendingIntent.getBroadcast(
				KillProcessConfig.this, KillProcessWidget.KILLALL_BUTTON, killintent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.relativeLayout, killPendingIntent);

		Intent responseIntent = new Intent();
		responseIntent.setClass(KillProcessConfig.this, KillProcessActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(
				KillProcessConfig.this, REQUEST_CODE, responseIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.killProcessSettingTextView,
				pendingIntent);
		// 写活UI
		double available = CommomUtils.getInstance().getAvailableMemory(
				KillProcessConfig.this);
		long maxMemory = CommomUtils.getInstance().getTotalMem();
		// Free-memory percentage, truncated to int, with the total divided by 1024 first. Example:
		// available 512 and total 2097152 give 100*512/2048 = 25.
		int percentText = (int) (100 * available / (maxMemory / 1024));
		// 20 or below shows red, 21 to 50 yellow, above 50 green; the 25 from the example above
		// turns the text yellow.
		if (percentText <= 20) {
			remoteViews.setTextColor(R.id.killProcessSettingTextView,
					getResources().getColor(R.color.red));
		} else if (percentText <= 50) {
			remoteViews.setTextColor(R.id.killProcessSettingTextView,
					getResources().getColor(R.color.yellow));
		} else {
			remoteViews.setTextColor(R.id.killProcessSettingTextView,
					getResources().getColor(R.color.green));
		}
		remoteViews.setTextViewText(R.id.killProcessSettingTextView,
				getString(R.string.avaimem) + percentText + "%");
		// Only the id from the launching intent is updated, whereas KillProcessWidget updates
		// every placed instance.
		appWidgetManager.updateAppWidget(appwidgetID, remoteViews);
		Intent resIntent = new Intent();
		resIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appwidgetID);
		// The host keeps the widget only on RESULT_OK carrying EXTRA_APPWIDGET_ID; on the finish()
		// path this call is the only confirmation.
		setResult(RESULT_OK, resIntent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setContinueSessionMillis(Const.FLURRY_DELAY);
		// Paired with onEndSession in onStop; the continue-session delay from Const lets a quick
		// restart count as the same session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		Map<String, String> hashmap = new HashMap<String, String>();
		hashmap.put("行为", "推荐弹窗");
		// One event per start, carrying a single key/value attribute.
		FlurryAgent.logEvent("添加插件行为", hashmap);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
