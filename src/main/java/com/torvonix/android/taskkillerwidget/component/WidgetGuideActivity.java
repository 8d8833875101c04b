/*
 * Shows the guide screen with two image buttons and an options menu. A button click first clears
 * the shared Flurry parameter map, logs an event with it and writes a short code through
 * DataUtils. Then it either downloads the toolbox app (or shows a toast if it is installed) or
 * opens more apps through WidgetUtils. The menu builds a feedback email with device details, opens
 * this app's market page, or starts AboutActivity. A Flurry session is opened in onStart and
 * closed in onStop, so events logged from clicks fall inside a session.
 */
package com.torvonix.android.taskkillerwidget.component;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.torvonix.android.widget.base.R;
import com.torvonix.android.widget.base.logic.DownloadLogic;
import com.torvonix.android.widget.base.utils.DataUtils;
import com.torvonix.android.widget.base.utils.InformationAndInstallUtils;
import com.torvonix.android.widget.base.utils.WidgetUtils;

import java.util.HashMap;
import java.util.Map;

public class WidgetGuideActivity extends Activity {
	
	//邮箱地址
	private final static String  EMAILADDRESS = "feedback@mail.example";	
	private ImageView loadzdboxImageButton = null;
	private ImageView loadmoreImageButton = null;
	
	/**
	 * Two minutes in milliseconds (2 × 60 × 1000 = 120000), passed to
	 * FlurryAgent.setContinueSessionMillis in onStart.
	 */
	public static final long FLURRY_DELAY = 2 * 60 * 1000;
	
	/*** 下载工具箱 **/
	public final static String TOOLBOXPACKAGENAME = "com.torvonix.android.toolbox";
	
	ProgressDialog progressDialog;
	
	/** Flurry要使用的参数map **/
	private Map<String, String> mFlurryParamtersMap = new HashMap<String, String>();

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.widget_guide);
        
		loadmoreImageButton = (ImageView)findViewById(R.id.loadmoreImageView);
		loadzdboxImageButton = (ImageView)findViewById(R.id.loadzdboxImageView);
		
		loadzdboxImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// The one map is reused by both buttons, so it is cleared first to drop the entry
				// left by the previous click.
				mFlurryParamtersMap.clear();
				mFlurryParamtersMap.put("\u884c\u4e3a", "\u514d\u8d39\u4e0b\u8f7d\u5de5\u5177\u7bb1");
				FlurryAgent.logEvent("\u4e3b\u754c\u9762\u884c\u4e3a",mFlurryParamtersMap);	
				
				//widget点击量:下载工具箱
				DataUtils.writeToFile(WidgetGuideActivity.this, "clc");
				
				// A result of 0 leads to the download; any other value is treated as already
				// installed and only shows a toast.
				if(InformationAndInstallUtils.isIstalledPackageName(WidgetGuideActivity.this, TOOLBOXPACKAGENAME) == 0){
					//免费下载工具箱
					DownloadLogic.getInstance(WidgetGuideActivity.this).downloadNow("https://download.example/box/box_latest_self_taskkiller.apk?name=\u5de5\u5177\u7bb1", WidgetGuideActivity.this,true);
				}else{
					Toast.makeText(WidgetGuideActivity.this, com.torvonix.android.taskillerwidget.R.string.installed_toast, Toast.LENGTH_SHORT).show();
				}							
			}
		});
		
		loadmoreImageButton.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				mFlurryParamtersMap.clear();
				mFlurryParamtersMap.put("\u884c\u4e3a", "\u66f4\u591a\u5e94\u7528");
				FlurryAgent.logEvent("\u4e3b\u754c\u9762\u884c\u4e3a",mFlurryParamtersMap);	
				//widget点击量:更多应用
				DataUtils.writeToFile(WidgetGuideActivity.this, "cmc");
				
				// Unlike the toolbox button, this path makes no installed check and always hands
				// off to WidgetUtils.
				WidgetUtils.startMoreIntent(WidgetGuideActivity.this);			
			}
		});
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {    	
    	getMenuInflater().inflate(R.menu.mainmenu, menu);     	
    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item){		
    	switch(item.getItemId()){
			case R.id.fbitem:{	
				//Feedback回调	
				Intent mailIntent = new Intent(Intent.ACTION_SEND);  
				mailIntent.setType("plain/text");  
				String[] emailReceiver = new String[] {EMAILADDRESS};  
				mailIntent.putExtra(Intent.EXTRA_EMAIL, emailReceiver);
				TelephonyManager mTelephonyMgr;   
				mTelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);   
				// The subscriber and device ids read here are appended to the email body along
				// with ROM, API level, model and country, so the message carries device details;
				// reading them needs the phone-state permission.
				String imsi = mTelephonyMgr.getSubscriberId();
				String imei = mTelephonyMgr.getDeviceId();
				StringBuilder defaultContent = new StringBuilder();  
				// Three blank lines lead the body so the user types above the appended device
				// details.
				defaultContent.append("\n\n\n");  
				defaultContent.append(getResources().getString(R.string.tips));  
				defaultContent.append("\n");  
				defaultContent.append("ROM:" + InformationAndInstallUtils.getROMVersion());
				defaultContent.append("\n");  
				defaultContent.append("API:" + InformationAndInstallUtils.getSystemVersion());				
				defaultContent.append("\n");  
				defaultContent.append("Model:" + InformationAndInstallUtils.getPhoneModel());	
				defaultContent.append("\n");  
				defaultContent.append("Country:" + DataUtils.getCountryCode());
				defaultContent.append("\n");  				
				defaultContent.append("IMEI:" + imei);
				defaultContent.append("\n");  				
				defaultContent.append("IMSI:" + imsi);  
				// Falls back to "1.0" if the package lookup throws, so the subject always gets a
				// version.
				String version = "1.0";
				try {					
					version= getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// The version is passed as the format argument of the title resource.
				mailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.str_feedback_default_content_title, version)));
				mailIntent.putExtra(Intent.EXTRA_TEXT,defaultContent.toString());
				startActivity(Intent.createChooser(mailIntent,getString(R.string.str_select_email_client)));					
			}
				
			break;
			
			case R.id.upitem:{							
				Intent it = new Intent(Intent.ACTION_VIEW);  
				// The market URI is built from this app's package id, and the chooser lets the
				// user pick which app opens it.
				it.setData(Uri.parse("market://details?id=".concat("com.torvonix.android.taskillerwidget"))); 
				it = Intent.createChooser(it, null);  
				startActivity(it);					
			}
			
			break;
			
			case R.id.abitem:{
				Intent intent = new Intent();
				intent.setClass(this, AboutActivity.class);
				startActivity(intent);
			}
			break;			
		}
		// Every case breaks and then reaches the superclass call, whose result is returned for
		// handled items too.
		return super.onOptionsItemSelected(item);
	}
    
    @Override
	protected void onStart() {
		super.onStart();
		
		// Session settings are applied before onStartSession on each start, and onStop ends the
		// session, so each visible period pairs one start with one end.
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setContinueSessionMillis(FLURRY_DELAY);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		FlurryAgent.onEndSession(this);
	}
    
}
