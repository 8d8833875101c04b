/*
 * Builds the upload address for one day's report. Version, device, install and protection details
 * are joined with per-day counters read for the given date into one '|'-separated key=value
 * string. That string is URL-encoded as UTF-8 and appended to the inherited URI.
 */
package com.torvonix.android.taskkillerwidget.logic;

import android.content.Context;

import com.torvonix.android.taskkillerwidget.utils.CommomUtils;
import com.torvonix.android.widget.base.logic.UploadData;
import com.torvonix.android.widget.base.utils.DataUtils;
import com.torvonix.android.widget.base.utils.InformationAndInstallUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UploadTaskKillerData extends UploadData{

	/**
	 * Kept from construction and used for every lookup in makeUploadURL.
	 */
	private Context context;
	public UploadTaskKillerData(Context context) {
		this.context = context;
	}
	
	@Override
	public String makeUploadURL(String date) {
		
		final String wv = "wv="+InformationAndInstallUtils.getSWVersionName(context, context.getPackageName());
		final String uuid = "|uuid="+DataUtils.readUUIDFromFile(context);
		final String s = "|s="+DataUtils.GetSoftWareID(context);
		final String c = "|c="+DataUtils.getCountryCode();
		final String ch = "|ch="+DataUtils.GetTONGDAOVALUE();
		final String pm = "|pm="+InformationAndInstallUtils.getPhoneModel();
		final String sv = "|sv="+InformationAndInstallUtils.getSystemVersion();
		final String rv = "|rv="+InformationAndInstallUtils.getROMVersion();
		// The value is whatever isIstalledPackageName returns for this fixed package name,
		// appended as text.
		final String iib = "|iib="+InformationAndInstallUtils.isIstalledPackageName(context, "com.torvonix.android.toolbox");
		final String itb = "|itb="+InformationAndInstallUtils.IsDZDboxThroughtWidget(context);
		// Counts lines in the protected-package file, so duplicate or blank lines are counted too.
		final String pac = "|pac="+CommomUtils.getInstance().readProtectedProcessCount(context);
		// The counters from here to wts are each read by the date argument together with their own
		// key, so the date must match the one they were stored under.
		final String ckc = "|ckc="+DataUtils.readFromFile(context,date,"ckc");
		final String ctc = "|ctc="+DataUtils.readFromFile(context,date,"ctc");
		final String csc = "|csc="+DataUtils.readFromFile(context,date,"csc");
		final String cac = "|cac="+DataUtils.readFromFile(context,date,"cac");
		final String clc = "|clc="+DataUtils.readFromFile(context,date,"clc");
		final String cmc = "|cmc="+DataUtils.readFromFile(context,date,"cmc");
		final String fcc = "|fcc="+DataUtils.readFromFile(context,date,"fcc");
		final String wts = "|wts="+DataUtils.readFromFile(context,date,"wts");
		
		// Only the first pair lacks a leading '|', giving "wv=...|uuid=...|s=...". Encoding the
		// whole string turns each '|' into %7C and each '=' into %3D.
		String canshu = wv+uuid+s+c+ch+pm+sv+rv+iib+itb+pac+ckc+ctc+csc+cac+clc+cmc+fcc+wts;
		String urlPost;
		try {
			urlPost =URI+URLEncoder.encode(canshu, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			urlPost = URI;
		}  
		return urlPost;
	}

}
