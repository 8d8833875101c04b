/*
 * Uploads locally stored per-date records once, then marks them as sent. UploadData checks the
 * stored uploaded flag and whether any network is connected, and only then starts an UploadThread
 * on a new thread. That thread asks the object given to setUploadData for one URL per stored date
 * and sends an HTTP GET for each. setUploadData must be called before the thread runs, or the
 * thread returns without touching the stored flag.
 */
package com.torvonix.android.widget.base.logic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.torvonix.android.widget.base.utils.DataUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ClockDataUploader {
	private Context context = null;
	private ConnectivityManager connectivityManager = null;
	/**
	 * Read by UploadThread on its own thread; when null, the upload loop returns at its first
	 * date.
	 */
	private UploadData uploadData = null;
	public void setUploadData(UploadData uploadData) {
		this.uploadData = uploadData;
	}

	public ClockDataUploader(Context context){
		this.context = context;
		connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
    public void UploadData() throws UnsupportedEncodingException
    {
    	// Once a thread has cleared the data and set this flag, every later call stops here.
    	boolean isUploded = DataUtils.readIsUploaded(context);
 	   	if(!isUploded)
       {
    	    Log.i("Test", "no have uplaoded");
      	    boolean isConnected = IsConnected();
      	    
         	if(isConnected)
         	{
         		Thread uploadThread = new Thread(new UploadThread());
         		uploadThread.start();
         	}
       }
 	   else
 		   Log.i("Test", "have uplaoded");
    }
	
	/**
	 * Returns true on the first network reported as connected; with none, the loop ends and false
	 * is returned.
	 */
	protected boolean IsConnected()
	{
     	boolean isConnected = false;
     	NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
     	
     	for(NetworkInfo info:networkInfos)
     	{
     		if (isConnected = info.isConnected()) 
     		{
     			Log.i("Test","The NetWork Is : connected");
     			return true;
     		}
     	}
     	Log.i("Test",String.valueOf(isConnected));
     	return isConnected;
	}
	
	protected class UploadThread implements Runnable
	{
		public void run()
		{
	     	// A null set ends the run. An empty set skips the loop with uploadIsOk still true, so
	     	// the data is cleared and marked uploaded with no request made.
	     	Set<String> dateSet = DataUtils.readContainedDate(context);
	     	if(dateSet != null)
	     	{
	     		boolean uploadIsOk = true;
	     		for(String date:dateSet)
		     	{
	     			if(uploadData== null)
	     				return;
	     			String url = uploadData.makeUploadURL(date);
		     		try {
						
						HttpClient client = new DefaultHttpClient();
						HttpGet get=new HttpGet(url);
						HttpResponse response = client.execute(get);
						StatusLine statusLine = response.getStatusLine();
						int statuscode = statusLine.getStatusCode();
						// Only 2xx codes count: 204 passes, while 304 or 500 marks the run as
						// failed, and the remaining dates are still tried.
						if(statuscode <300 && statuscode >= 200)
						{
							Log.i("Test", "upload Ok!");
							continue;
						}	
						else
						{
							Log.i("Test", "upload failed");
							uploadIsOk = false;
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						uploadIsOk = false;
					} catch (IOException e) {
						e.printStackTrace();
						uploadIsOk = false;
					}
		     	}
	     		// One failed date keeps all data and leaves the flag unset, so the next UploadData
	     		// call resends every date.
	     		if(uploadIsOk)
	     		{
	     			DataUtils.ClearData(context);
	     			DataUtils.setUploaded(context);
	     			
	     		}
	     	}
		}
	}
}
