/*
 * App widget provider that frees memory on tap and keeps a free-memory percentage label current.
 * onReceive dispatches on the action: the kill action counts non-system processes, kills those
 * outside the whitelist and reports the gain in a toast from a worker thread. Screen on and off
 * start and stop a Timer that redraws the label. A repeating alarm, armed in onEnabled and
 * re-armed on clock changes, triggers a one-time data upload. Shared state lives in static fields
 * because each broadcast is handled by a fresh provider instance.
 */
package com.torvonix.android.taskkillerwidget.widget;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.torvonix.android.taskkillerwidget.component.KillProcessActivity;
import com.torvonix.android.taskkillerwidget.component.KillProcessService;
import com.torvonix.android.taskkillerwidget.logic.UploadTaskKillerData;
import com.torvonix.android.taskkillerwidget.utils.CommomUtils;
import com.torvonix.android.widget.base.R;
import com.torvonix.android.widget.base.logic.ClockDataUploader;
import com.torvonix.android.widget.base.utils.DataUtils;
import com.torvonix.android.widget.base.utils.InformationAndInstallUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class KillProcessWidget extends AppWidgetProvider {
	/**
	 * Shared with KillProcessConfig; PendingIntents built in both classes carry this action, and
	 * onReceive takes it as the kill-button tap.
	 */
	private static final String KP_WIDGETACTION = "com.zd.killprocess.KillProcessWidget";
	private static final String TIMESETACTION = "android.intent.action.TIME_SET";
	/**
	 * Action of the repeating alarm armed in setAlarmManager and handled by the upload branch of
	 * onReceive.
	 */
	private static final String UPLOADACTION = "com.zd.killprocess.UplaodData";
	private static final int ALARM_BROADCAST = 2;

	/**
	 * Last context seen by onReceive; the timer task and kill thread read it later, outside any
	 * broadcast call.
	 */
	private static Context mContext;
	// 锁屏/黑屏 定时设置
	private static final String UPDATEAVAILABLEPERCENT = "com.zd.killprocess.updateavailablepercent";
	/**
	 * The label timer first fires 1 s after screen-on, then every 5 minutes (300000 ms).
	 */
	private static final long updateDelay = 1000;
	private static final long updatePeriod = 5 * 60 * 1000;
	/**
	 * Each screen-on assigns a new Timer here; screen-off cancels whichever one this field holds.
	 */
	private static Timer updatePercentTimer;
	
	/**
	 * Used as PendingIntent request codes so the kill broadcast and the settings activity each get
	 * their own PendingIntent.
	 */
	public static final int KILLALL_BUTTON = 0;//一键清理按钮
	public static final int SETTING_BUTTON = 1;//设置图片按钮
	
	/**
	 * Non-system process count left after the last kill; a tap that finds the same count is
	 * treated as nothing to clean.
	 */
	private static int preProcessCount = 0;//上次清理后的进程数
	private static int nowProcessCount = 0;//当前进程数
	
	/**
	 * Made once and reused, so repeated taps change the text of one toast rather than stacking new
	 * ones.
	 */
	private static Toast toast = null;
	/**
	 * Lets the kill thread hand its result text back through a message for display by
	 * showToastString.
	 */
	private static Handler toastHander = new ToastHander();

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		KillProcessWidget.mContext = context;

		// The alarm is cancelled and re-armed so its first fire is recomputed from the new
		// wall-clock time.
		if (intent.getAction().equals(TIMESETACTION)) {
			setAlarmManager(context, false);
			setAlarmManager(context, true);
		} else if (intent.getAction().equals(KP_WIDGETACTION)) {
			DataUtils.writeToFile(context, "ckc");
			// 1.获得杀进程前的内存
			CommomUtils comomUtils = CommomUtils.getInstance();
			// Reading taken before killing; KillProcessThread subtracts it from a later reading to
			// get the amount freed.
			double preAvailable = comomUtils.getAvailableMemory(context);// 单位兆M
			// 2.获得白名单进程
			Set<String> protectedPackageNames = comomUtils.readPackageNameForProvider(context);
			// 杀死后台程序
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// 3.获得所有进程
			List<ActivityManager.RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
			// 4.获得非系统应用进程
			processList = comomUtils.outOfSystemProcess(context, processList);
			//获得现在进程数
			nowProcessCount = processList.size();
			// Made here with empty text because showToast and showToastString only change the text
			// of an existing toast and need it set.
			if(toast==null){
				toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
			}
			// Kills only when the count changed since the last kill and some process is outside
			// the whitelist. Example: the last kill left 5 and 5 remain, so the toast shows the
			// no-process text; 7 remain with one unlisted name, so the kill runs.
			if (preProcessCount!=nowProcessCount && !isContainAll(protectedPackageNames,processList)) {
				// 5.杀死应用
				comomUtils.killAllUnProtectedProcess(context, processList,protectedPackageNames);
				// 每次一键点击杀死后 更新进程数
				processList = activityManager.getRunningAppProcesses();
				processList = comomUtils.outOfSystemProcess(context, processList);
				preProcessCount = processList.size();
				//手工点击后杀进程
				DataUtils.writeToFile(context, "cac");
				// The worker sleeps 1 s before measuring again, which must not block onReceive.
				Thread killThread = new Thread(new KillProcessThread(preAvailable));
				killThread.start();
			}else{
				showToast(R.string.noprocess);
			}
			
		} else if (intent.getAction().equals(UPLOADACTION)) {
			// Skipped whenever DataUtils reports an earlier upload, so later alarm fires do
			// nothing.
			if (!DataUtils.readIsUploaded(context)) {
				try {
					ClockDataUploader dataUploader = new ClockDataUploader(context);
					dataUploader.setUploadData(new UploadTaskKillerData(context));
					dataUploader.UploadData();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		} else if(intent.getAction().equals(UPDATEAVAILABLEPERCENT)){
			setPendingOnClickListener(context);
		} else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
			setPendingOnClickListener(context);
			// Daemon Timer, so its thread does not keep the process alive.
			updatePercentTimer = new Timer(true);
			updatePercentTimer.schedule(new UpdateUITimerTask(), updateDelay, updatePeriod);
		} else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
			if(updatePercentTimer!=null){
				updatePercentTimer.cancel();
			}
		}
		Log.i("killprocess", "receive from: " + intent.getAction());
	}
	
	/**
	 * True when every process name is in the whitelist; an empty list also gives true, which sends
	 * onReceive to the no-process toast.
	 */
	private boolean isContainAll(Set<String> protectedPackageNames, List<ActivityManager.RunningAppProcessInfo> processList) {
		for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : processList) {
			if(!protectedPackageNames.contains(runningAppProcessInfo.processName))
				return false;
		}
		return true;
	}
	
	/**
	 * 更新插件的点击事件和可用内存显示
	 */
	private void setPendingOnClickListener(Context context) {
		// The whole RemoteViews is rebuilt each time because updateAppWidget replaces the views,
		// so both click handlers must be attached again along with the label.
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.killprocess_layout);
		// 一键清理按钮
		Intent killintent = new Intent();
		killintent.setAction(KP_WIDGETACTION);
		PendingIntent killPendingIntent = PendingIntent.getBroadcast(context,
				KillProcessWidget.KILLALL_BUTTON, killintent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.relativeLayout,
				killPendingIntent);
		// 打开设置界面
		Intent responseIntent = new Intent();
		responseIntent.setClass(context, KillProcessActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, SETTING_BUTTON,
				responseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.killProcessSettingTextView,
				pendingIntent);
		// 写活UI
		double available = CommomUtils.getInstance().getAvailableMemory(
				context);
		long maxMemory = CommomUtils.getInstance().getTotalMem();
		// Same percentage and colour rules as KillProcessConfig; e.g. 60 gives green and 15 gives
		// red.
		int percentText = (int) (100 * available / (maxMemory / 1024));
		if (percentText <= 20) {
			remoteViews.setTextColor(R.id.killProcessSettingTextView, context.getResources().getColor(R.color.red));
		} else if (percentText <= 50) {
			remoteViews.setTextColor(R.id.killProcessSettingTextView, context.getResources().getColor(R.color.yellow));
		} else {
			remoteViews.setTextColor(R.id.killProcessSettingTextView, context.getResources().getColor(R.color.green));
		}
		remoteViews.setTextViewText(R.id.killProcessSettingTextView,
				context.getString(R.string.avaimem) + percentText + "%");
		// 更新插件
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		ComponentName componentname = new ComponentName(context,
				KillProcessWidget.class);
		// Every placed instance of this provider receives the same views.
		int[] appwidgetIds = appWidgetManager.getAppWidgetIds(componentname);
		appWidgetManager.updateAppWidget(appwidgetIds, remoteViews);
		Log.i("killprocess", "percent: " + percentText);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		Intent service = new Intent();
		service.setClass(context, KillProcessService.class);
		context.stopService(service);
		// Cancelling builds an identical PendingIntent (same action and request code), so it
		// matches the one that was armed.
		setAlarmManager(context, false);
	}

	/**
	 * 建立插件的时候
	 */
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		Intent service = new Intent();
		service.setClass(context, KillProcessService.class);
		context.startService(service);
		setAlarmManager(context, true);
		// Stores the install check for the companion package so it can be read later without
		// checking again.
		int value = InformationAndInstallUtils.isIstalledPackageName(context, "com.torvonix.android.toolbox");
		InformationAndInstallUtils.writeIsInstalledZDboxToFile(context,
				value);
	}

	private static void showToast(int resId) {
		toast.setText(resId);
		toast.show();
	}
	
	private static void showToastString(String showText) {
		toast.setText(showText);
		toast.show();
	}
	
	private static class ToastHander extends Handler{
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Only what == 1 carries a String in obj; other codes are ignored.
			switch (msg.what) {
			case 1:
				String clearMemory = (String) msg.obj;
				showToastString(clearMemory);
				break;
			default:
				break;
			}
		};
	}
	
	/**
	 * Inner, not static, so run() can call the provider's setPendingOnClickListener.
	 */
	private class KillProcessThread implements Runnable{
		
		private double availble = 0;
		public KillProcessThread(double availbleMemory) {
			availble = availbleMemory;
		}
		@Override
		public void run() {
			try {
				Thread.sleep(1000);
				setPendingOnClickListener(mContext);
				double nowAvailble = CommomUtils.getInstance().getAvailableMemory(mContext);
				// Freed memory is the later reading minus the earlier one; a negative result shows
				// the no-process text. Example: 300.0 before and 412.5 after give 112.50, printed
				// with two decimals and padded to at least five characters.
				double saveAvail = nowAvailble-availble;
				Message msg = toastHander.obtainMessage();
				if(saveAvail<0){
					msg.obj = mContext.getString(R.string.noprocess);
				}else{
					String clearMemory = String.format(mContext.getString(R.string.clearfinal)+" %-5.2f", saveAvail);
					msg.obj = clearMemory;
				}
				msg.what = 1;
				toastHander.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * 更新按钮ui
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// The host's periodic update just redraws; appWidgetIds is unused because
		// setPendingOnClickListener updates all ids.
		setPendingOnClickListener(context);
	}

	private void setAlarmManager(Context context, boolean isOpen) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent();
		intent.setAction(UPLOADACTION);
		// A fixed request code ALARM_BROADCAST with FLAG_UPDATE_CURRENT makes arming and
		// cancelling refer to the same PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				KillProcessWidget.ALARM_BROADCAST, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		if (isOpen) {
			// First fire 10 s from now, then every 4 hours (14400000 ms); RTC does not wake the
			// device, so a fire due during sleep waits until it wakes.
			alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 10000, 4 * 60
					* 60 * 1000, pendingIntent);
		} else {
			alarmManager.cancel(pendingIntent);
		}
	}

	private class UpdateUITimerTask extends TimerTask{

		@Override
		public void run() {
			// Runs on the Timer's thread, using the static mContext saved by the last onReceive.
			setPendingOnClickListener(mContext);
		}
		
	}
}
