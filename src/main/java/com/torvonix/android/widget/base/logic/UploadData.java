/*
 * Gives ClockDataUploader a URI prefix field and a per-date URL method.
 */
package com.torvonix.android.widget.base.logic;

public class UploadData 
{
	public String URI = "http://stats.example?p=";
	public String makeUploadURL(String date)
	{
		return null;
	}
}
