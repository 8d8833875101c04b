/*
 * Keeps a KillProcessWidget receiver registered for screen-on and screen-off broadcasts while the
 * service runs, and removes it when the service is destroyed.
 */
package com.torvonix.android.taskkillerwidget.component;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.torvonix.android.taskkillerwidget.widget.KillProcessWidget;

/**
 * 响应两个广播，屏幕变亮和变暗
 *
 */
public class KillProcessService extends Service {
	
	private KillProcessWidget killProcessWidget = new KillProcessWidget();
	
	@Override
	public IBinder onBind(Intent intent) {		
		// Returning null means clients cannot bind; the service only runs when started.
		return null;
	}

	@Override
	public void onCreate() {		
		super.onCreate();		
		IntentFilter onFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(killProcessWidget, onFilter);
		IntentFilter offFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		// The same receiver object is registered once per filter; the single unregister in
		// onDestroy removes both registrations.
		registerReceiver(killProcessWidget, offFilter);
		Log.i("killprocess", "on create()");
	}

	@Override
	public void onDestroy() {		
		super.onDestroy();		
		unregisterReceiver(killProcessWidget);	
		
		Log.i("killprocess", "on destroy()");
	}

}
