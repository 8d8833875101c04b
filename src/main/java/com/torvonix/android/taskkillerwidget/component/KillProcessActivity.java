/*
 * Shows the running non-system app processes in a list and lets the user kill selected ones or all
 * unprotected ones, mark processes as protected, and watch available memory as a percentage.
 * onCreate builds the views and a Handler, then starts PullDataThread, which loads the protected
 * names and the process list off the UI thread and posts message 2. Message 2 fills the list and
 * starts UpdateUITask, which reloads the list every four seconds. Both kill buttons start a
 * KillProcessThread that reloads the list, posts message 3 to redraw it, waits one second, then
 * posts message 1 to show the freed memory. The selected and protected package sets are static, so
 * every instance shares them through the two static getters.
 */
package com.torvonix.android.taskkillerwidget.component;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvonix.android.taskkillerwidget.utils.CommomUtils;
import com.torvonix.android.widget.base.R;
import com.torvonix.android.widget.base.utils.DataUtils;
import com.torvonix.android.widget.base.utils.InformationAndInstallUtils;

import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TreeSet;

public class KillProcessActivity extends Activity {

	/**
	 * CommomUtils does the process listing, killing, sorting and file persistence; this activity
	 * only drives it and shows the results.
	 */
	private CommomUtils commomUtils = CommomUtils.getInstance();
	private ListView listView = null;
	private ActivityManager activityManager = null;
	private List<RunningAppProcessInfo> processInfos = null;
	private KillProcessAdapter adapter;
	private TextView availableTextView = null;
	private TextView processcountTextView = null;
	private ProgressBar progressBar = null;
	private LinearLayout killSelectedLinearLayout = null;
	private LinearLayout killAllLinearLayout = null;
	private Timer timer;
	/**
	 * Last measured available memory, in units 1024 times larger than those of maxMeomry;
	 * calculatePercent divides it by the total.
	 */
	private double preAvailable = 0;
	/**
	 * Toggled by item clicks and cleared after each kill and in onDestroy; getSelectedPackages
	 * hands out this same set.
	 */
	private static Set<String> selectedPackageNames = new TreeSet<String>();
	/**
	 * Replaced wholesale by PullDataThread from the saved file, then toggled from the long-click
	 * dialog.
	 */
	private static Set<String> protectedPackageNames = new TreeSet<String>();
	private List<KillProcessItem> killProcessItems = null;
	/**
	 * Created once per activity, so it is started only once, by message 2.
	 */
	private UpdateUITask updateUITask = new UpdateUITask();
	private Drawable selectedIcon = null;
	private String processLable = null;
	private String selectedPackageName = null;
	private Handler handler = null;
	/**
	 * Process count recorded after the last kill; KillAllListener compares a fresh count against
	 * it to skip kills that would change nothing. It starts at 0, so the first kill-all is never
	 * skipped by this check.
	 */
	private int preProcessCount = 0;
	private int nowProcessCount = 0;
	private Toast toast = null;
	private ProgressBar emptyProgressBar = null;
	private static long maxMeomry = 0;
	private RelativeLayout noEmptyLinearLayout = null;
	/**
	 * Set in onDestroy so background loops and delayed threads stop posting UI updates after the
	 * activity is gone.
	 */
	private boolean isQuit = false;

	private static final String EMAILADDRESS = "support@mail.example";
	/**
	 * Action of the broadcast sent after a kill and on destroy, telling listeners to refresh the
	 * available-memory percentage.
	 */
	private static final String UPDATEAVAILABLEPERCENT = "com.zd.killprocess.updateavailablepercent";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.killprocess_activity);

		// 让自定义的title好用
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.killprocess_tiltle);

		// Records a marker string through DataUtils; the kill listeners record their own markers
		// the same way.
		DataUtils.writeToFile(this, "ctc");

		preAvailable = commomUtils.getAvailableMemory(this);

		maxMeomry = commomUtils.getTotalMem();

		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		listView = (ListView) findViewById(R.id.listView1);

		emptyProgressBar = (ProgressBar) findViewById(R.id.emptyProgressBar);

		availableTextView = (TextView) findViewById(R.id.percent);

		processcountTextView = (TextView) findViewById(R.id.processcount);

		progressBar = (ProgressBar) findViewById(R.id.memorypb);

		killSelectedLinearLayout = (LinearLayout) findViewById(R.id.leftLinearLayout);

		killAllLinearLayout = (LinearLayout) findViewById(R.id.rightLinearLayout);

		noEmptyLinearLayout = (RelativeLayout) findViewById(R.id.noEmptyRelativeLayout);

		killAllLinearLayout.setOnClickListener(new KillAllListener());
		killSelectedLinearLayout.setOnClickListener(new KillSelectedListener());

		initToast();

		// Each message runs on the UI thread. It is 1 after a kill (show freed memory), 2 when the
		// first load is done, or 3 to redraw the list after a kill. Every message then refreshes
		// the process count, which relies on killProcessItems already being set.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (msg.what == 1) {
					// Available memory measured just before the kill, passed in by
					// KillProcessThread.
					double availableMemory = (Double) msg.obj;
					double nowAvailble = commomUtils
							.getAvailableMemory(KillProcessActivity.this);

					preAvailable = nowAvailble;

					int percentage = calculatePercent();
					availableTextView.setText(String.format(
							getString(R.string.availablemem) + "("
									+ percentage + "%%)", preAvailable));
					// The bar shows used memory, so it takes the complement of the available
					// percentage.
					progressBar.setProgress(100 - percentage);

					// 计算清理可用内存
					double saveAvail = nowAvailble - availableMemory;

					if (saveAvail > 0) {
						String clearMemory = String.format(
								getString(R.string.clearfinal) + " %-5.2f",
								saveAvail);
						showToastString(clearMemory);
					} else {
						showToast(R.string.noprocess);
					}
				}

				if (msg.what == 2) {
					int percentage = calculatePercent();
					availableTextView.setText(String.format(
							getString(R.string.availablemem) + "("
									+ percentage + "%%)", preAvailable));
					progressBar.setProgress(100 - percentage);

					listView.setAdapter(adapter);
					listView.setTextFilterEnabled(true);
					listView.setOnItemClickListener(new ListViewItemClick());
					listView.setOnItemLongClickListener(new ListViewLongClick());

					noEmptyLinearLayout.setVisibility(View.VISIBLE);

					emptyProgressBar.setVisibility(View.INVISIBLE);

					// Starts the four-second polling only after the adapter is attached, because
					// onProgressUpdate uses the adapter.
					updateUITask.execute();
				}

				if (msg.what == 3) {
					adapter.setProcessInfoList(killProcessItems);
					adapter.notifyDataSetChanged();
				}

				processcountTextView.setText(String.format(
						getString(R.string.processcount), killProcessItems
								.size()));
			}
		};

		// the loader thread posts to the handler, so it starts once the handler exists
		new PullDataThread().start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mainmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.fbitem:
			Intent mailIntent = new Intent(Intent.ACTION_SEND);
			// Builds a feedback mail with device details in the body (ROM, API level, model,
			// country, IMEI and IMSI) and the app version in the subject.
			mailIntent.setType("plain/text");
			mailIntent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { EMAILADDRESS });

			TelephonyManager mTelephonyMgr;
			mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			String imsi = mTelephonyMgr.getSubscriberId();
			String imei = mTelephonyMgr.getDeviceId();

			StringBuilder defaultContent = new StringBuilder();
			defaultContent.append("\n\n\n");
			defaultContent.append(getResources().getString(R.string.tips));
			defaultContent.append("\n");
			defaultContent.append("ROM:"
					+ InformationAndInstallUtils.getROMVersion());
			defaultContent.append("\n");
			defaultContent.append("API:"
					+ InformationAndInstallUtils.getSystemVersion());
			defaultContent.append("\n");
			defaultContent.append("Model:"
					+ InformationAndInstallUtils.getPhoneModel());
			defaultContent.append("\n");
			defaultContent.append("Country:" + DataUtils.getCountryCode());
			defaultContent.append("\n");
			defaultContent.append("IMEI:" + imei);
			defaultContent.append("\n");
			defaultContent.append("IMSI:" + imsi);

			// Fallback version used when the package lookup fails.
			String version = "1.0";

			try {
				version = this.getPackageManager().getPackageInfo(
						this.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			mailIntent.putExtra(Intent.EXTRA_SUBJECT,
					String.format(getString(
							R.string.str_feedback_default_content_title,
							version)));

			mailIntent.putExtra(Intent.EXTRA_TEXT, defaultContent.toString());

			startActivity(Intent.createChooser(mailIntent,
					getString(R.string.str_select_email_client)));

			break;
		// Opens the store details page of a fixed package through a chooser.
		case R.id.upitem:
			String marketPath = "market://details?id=";

			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setData(Uri.parse(marketPath.concat("com.torvonix.android.toolbox")));
			it = Intent.createChooser(it, null);

			startActivity(it);

			break;
		case R.id.abitem:
			Intent intent = new Intent();
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);

			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * 初始化Toast
	 */
	private void initToast() {
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	}

	/**
	 * Cancelling first makes the single shared Toast replace the message on screen instead of
	 * queuing another one.
	 */
	private void showToast(int resId) {
		toast.cancel();
		toast.setText(resId);
		toast.show();
	}

	private void showToastString(String showText) {
		toast.cancel();
		toast.setText(showText);
		toast.show();
	}

	/**
	 * Refresh pipeline: it takes the running processes, drops system ones through
	 * outOfSystemProcess, converts them to list items and orders them by protection. It runs on
	 * background threads, so it must not touch views.
	 */
	private void filtProcess() {

		processInfos = activityManager.getRunningAppProcesses();

		processInfos = commomUtils.outOfSystemProcess(this, processInfos);

		killProcessItems = commomUtils
				.getKillProcessItemFromRunning(this, processInfos);

		killProcessItems = commomUtils.sortProcessByProtected(this,
				killProcessItems);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Writes the package names to the file on every pause, so protection changes made in the
		// dialog survive the activity.
		commomUtils.writePackageNameToFile(KillProcessActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		isQuit = true;

		selectedPackageNames.clear();

		if (timer != null) {
			timer.cancel();
		}

		// cancel(true) interrupts the sleeping worker. The InterruptedException is caught, and the
		// loop then sees isCancelled and exits.
		if (!updateUITask.isCancelled()) {
			updateUITask.cancel(true);
		}
		// Tells listeners that memory may have changed, so they refresh their percentage.
		Intent intent = new Intent();
		intent.setAction(UPDATEAVAILABLEPERCENT);
		sendBroadcast(intent);
	}

	private class UpdateUITask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			// 不停的拉取后台进程，间隔4秒钟
			while (!this.isCancelled()) {
				try {
					Thread.sleep(4 * 1000);
					if (!isQuit) {
						filtProcess();
						// With no values, publishProgress only triggers onProgressUpdate, which
						// redraws the list on the UI thread.
						this.publishProgress();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Void... values) {

			KillProcessActivity.this.processcountTextView.setText(String
					.format(
							KillProcessActivity.this
									.getString(R.string.processcount),
							KillProcessActivity.this.killProcessItems.size()));
			adapter.setProcessInfoList(killProcessItems);
			adapter.notifyDataSetChanged();

			super.onProgressUpdate(values);
		}

	}

	private class ListViewLongClick implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Copies the pressed item's icon, label and package name into fields, because the
			// dialog's click listeners read them later.
			selectedIcon = ((KillProcessItem) adapter.getItem(position)).getIcon();
			processLable = ((KillProcessItem) adapter.getItem(position)).getLable();
			selectedPackageName = ((KillProcessItem) adapter.getItem(position))
					.getProcessName();
			showLongClickDialog();
			return true;
		}

	}

	/**
	 * 显示进程长按对话框
	 * 
	 */
	private void showLongClickDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog longclickDialog = builder
				.setIcon(selectedIcon)
				.setTitle(processLable)
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						})
				.setItems(R.array.list_dialog,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									String pkName = selectedPackageName;
									// Adding a name only changes the in-memory set, which onPause
									// later writes. Removing it also deletes the name from the
									// file immediately.
									if (!protectedPackageNames
											.contains(pkName)) {
										protectedPackageNames.add(pkName);
									} else {
										protectedPackageNames.remove(pkName);
										commomUtils
												.removePackageNameFromFile(
														KillProcessActivity.this,
														pkName);
									}

									// The list is re-sorted so the changed item moves to its
									// protected or unprotected position.
									killProcessItems = commomUtils
											.sortProcessByProtected(
													KillProcessActivity.this,
													killProcessItems);

									adapter.setProcessInfoList(killProcessItems);
									adapter.notifyDataSetChanged();

									break;
								case 1:

									Intent intent = getPackageManager()
											.getLaunchIntentForPackage(
													selectedPackageName);
									// Apps without a launcher activity give a null intent, so
									// nothing is started.
									if (intent != null) {
										startActivity(intent);
									}
									break;
								case 2:
									// 先尝试旧版系统的应用详情页，找不到再用新版的
									Intent intent1 = new Intent();
									intent1.setClassName(
											"com.android.settings",
											"com.android.settings.InstalledAppDetails");
									intent1.putExtra(
											"com.android.settings.ApplicationPkgName",
											selectedPackageName);
									intent1.putExtra("pkg",
											selectedPackageName);

									// Starts the first component only if some activity resolves
									// it. Otherwise it falls back to the second component, which
									// takes the package as a package: URI.
									List<ResolveInfo> list = getPackageManager()
											.queryIntentActivities(intent1,
													0);
									if (list.size() > 0) {
										startActivity(intent1);
										break;
									}

									Intent intent2 = new Intent();
									intent2.setClassName(
											"com.android.settings",
											"com.android.settings.applications.InstalledAppDetails");
									intent2.setData(Uri.fromParts(
											"package",
											selectedPackageName, null));
									startActivity(intent2);
									break;
								default:
									break;
								}
							}
						}).create();
		longclickDialog.show();
	}

	private class ListViewItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			String packageName = ((KillProcessItem) adapter.getItem(position))
					.getProcessName();

			// Protected processes cannot be selected; clicking them only shows a toast. Any other
			// click toggles the package in the selection.
			if (protectedPackageNames.contains(packageName)) {
				showToast(R.string.protectedclick);
			} else {
				if (!selectedPackageNames.contains(packageName)) {
					selectedPackageNames.add(packageName);
				} else {
					selectedPackageNames.remove(packageName);
				}
				adapter.notifyDataSetChanged();
			}
		}

	}

	private class KillAllListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Counts the non-system processes again so it can skip the kill when the count matches
			// the one after the last kill, or when every process is protected. In those cases it
			// only shows a toast.
			processInfos = activityManager.getRunningAppProcesses();

			processInfos = commomUtils.outOfSystemProcess(
					KillProcessActivity.this, processInfos);
			nowProcessCount = processInfos.size();
			if (preProcessCount == nowProcessCount
					|| protectedPackageNames.size() == processInfos.size()) {
				showToast(R.string.removetoast);
			} else {
				DataUtils.writeToFile(KillProcessActivity.this, "cac");
				// Available memory is measured before killing, so message 1 can report the
				// difference.
				double availbleMemory = commomUtils
						.getAvailableMemory(KillProcessActivity.this);
				CommomUtils.getInstance().killAllUnProtectedProcess(
						KillProcessActivity.this, processInfos);

				selectedPackageNames.clear();
				Thread toastThread = new Thread(new KillProcessThread(
						availbleMemory));
				toastThread.start();
			}
		}
	}

	private class KillSelectedListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// With no selection there is nothing to kill, so it only shows a toast.
			if (selectedPackageNames.size() > 0) {

				DataUtils.writeToFile(KillProcessActivity.this, "csc");
				double availableMemory = commomUtils
						.getAvailableMemory(KillProcessActivity.this);

				// Takes only the context, so what it kills comes from state outside this method;
				// the selection is cleared right after.
				commomUtils.killSelectedProcess(KillProcessActivity.this);

				selectedPackageNames.clear();

				Thread toastThread = new Thread(new KillProcessThread(
						availableMemory));

				toastThread.start();

			} else {
				// 如果selectedPackageNames没有值，显示Toast
				showToast(R.string.noprocess);
			}

		}
	}

	private class PullDataThread extends Thread {

		@Override
		public void run() {
			super.run();
			// The loaded set is replaced again after filtProcess by choosePackageNameOfNowOn,
			// which also takes the running processes.
			protectedPackageNames = commomUtils
					.readPackageNameFromFile(KillProcessActivity.this);
			preAvailable = commomUtils
					.getAvailableMemory(KillProcessActivity.this);
			filtProcess();
			protectedPackageNames = commomUtils.choosePackageNameOfNowOn(
					KillProcessActivity.this, processInfos);

			// The adapter is created here, off the UI thread. It is attached to the ListView only
			// when message 2 is handled.
			adapter = new KillProcessAdapter(KillProcessActivity.this,
					killProcessItems);

			Message msg = handler.obtainMessage();
			msg.what = 2;
			handler.sendMessage(msg);
		}
	}

	private class KillProcessThread implements Runnable {

		private double availble = 0;

		public KillProcessThread(double availbleMemory) {
			availble = availbleMemory;
		}

		@Override
		public void run() {

			try {
				filtProcess();
				// Stores the post-kill count that KillAllListener compares against.
				preProcessCount = processInfos.size();

				Message updateMsg = handler.obtainMessage();
				updateMsg.what = 3;
				handler.sendMessage(updateMsg);

				// Waits one second so the system can reclaim memory before the freed amount is
				// measured in message 1.
				Thread.sleep(1000);

				if (!isQuit) {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = availble;
					handler.sendMessage(msg);

					Intent intent = new Intent();
					intent.setAction(UPDATEAVAILABLEPERCENT);
					sendBroadcast(intent);
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Available share of total memory as a whole percent. For example, maxMeomry 2,097,152 gives
	 * maxMB 2048, and a preAvailable of 512 gives 25. Cast truncation drops fractions.
	 */
	private int calculatePercent() {
		double maxMB = maxMeomry / 1024.0;
		return (int) ((100 * preAvailable) / maxMB);
	}

	/**
	 * Returns the live static set itself, so changes made by callers affect this activity's
	 * selection.
	 */
	public static Set<String> getSelectedPackages() {

		return selectedPackageNames;
	}

	public static Set<String> getProtectedPackages() {

		return protectedPackageNames;
	}
}
