/*
 * Shared constants for the widget app: log-upload parameter keys, the channel value, Flurry event
 * labels and keys, and download targets for three widgets. The int codes PACKAGE_FLASHLIGHT,
 * PACKAGE_TASKKILL and PACKAGE_WIFI (0, 1, 2) index the parallel arrays PACKAGENAME_ARRAY,
 * PATH_ARRAY, URL_ARRAY and FLURRY_KEY_ARRAY. The entries in those arrays must therefore stay in
 * flashlight, task-kill, wifi order. Every field, FILEDIR included, is fixed once when the class
 * is first loaded.
 */
package com.torvonix.android.widget.base.consts;

import android.os.Environment;

public class Const {
	
	/**
	 * The standard Android package MIME type, used for an intent whose data is a downloaded
	 * package file.
	 */
	public static final String APK_MIMETYPE="application/vnd.android.package-archive";
	public static final String FILENAME="zdbox_latest.apk";
	
	/**
	 * Index into the per-widget arrays below; for example URL_ARRAY[PACKAGE_WIFI] is WIFI_URL and
	 * PATH_ARRAY[PACKAGE_WIFI] is WIFI_PATH.
	 */
	public static final int PACKAGE_FLASHLIGHT = 0;
	public static final int PACKAGE_TASKKILL = 1;
	public static final int PACKAGE_WIFI = 2;
	
	/**
	 * Private names used only to fill PACKAGENAME_ARRAY at the matching positions.
	 */
	private static final String FLASHLIGHT = "flashlight";
	private static final String TASKKILL = "taskill";
	private static final String WIFI = "wifi";
	
	/**
	 * Read from Environment during class initialisation, so a storage change after that is not
	 * reflected. Each PATH_ARRAY entry begins with a slash, so concatenating one onto this root
	 * gives a path without a doubled or missing separator.
	 */
	public static final String FILEDIR = Environment.getExternalStorageDirectory().getPath();
	
	public static final String TONGDAO = "ch";
	
	public static final String COUNTRY_CODE="c";
	public static final String LANGUAGE_CODE="lg";
	public static final String SOFTWARE_ID="s";
	
	
	public static final String UUID="uuid";
	public static final String PHONEMODEL = "pm";
	public static final String ROMVERSION = "rv";
	public static final String SYSTEMVERSION = "sv";
	
	public static final String PROTECTEDAPPCOUNT = "pac";
	public static final String CLICKKPWIDGETCOUNT = "ckc";
	public static final String CLICKKPTEXTCOUNT = "ctc";
	public static final String CLICKKILLALLCOUNT = "cac";
	public static final String CLICKLOADZDBOXCOUNT = "clc";
	public static final String CLICKLOADMORECOUNT = "cmc";
	public static final String CLICKSELECTEKILLCOUNT = "csc";
	public static final String CLICKSETTINGCOUNT = "csc";
	public static final String BEFOREWIFICONNECTED = "bwc";
	public static final String CONECTEDWIFITIME = "cwt";
	public static final String CONECTEDWIFIEFFECT = "cwe";
	public static final String BEFOREWIFION = "bwo";
	public static final String CLICKFLASHLIGHTCOUNT = "cfc";
	public static final String CLICKWIFIWIDGETCOUNT = "cwc";
	public static final String FREELOADZDBOXCLCIKCOUNT = "fcc";
	public static final String WANTTOSEECLICKCOUNT = "wts";
	public static final String WIDGETVERSION = "wv";
	
	public static final String ISINSTALLEDZDBOX = "iib";
	public static final String ISFIRSTINSTALLZDBOX = "ifib";
	public static final String ISTHROUGHTWIDGETISTALLEDBOX = "itb";
	public static final String LASTUPLOADDATE = "lastupdatedate";
	public static final String FLASHLIGHTTYPE = "ft";
	/** 日志上传，是否下载手机号模板，1是下载，0是未下载 **/
	public static final String COLCK_ISDOWNLOAD = "cl";
	/** 日志上传，模板是否启用，1是启用，0是未启用 **/
	public static final String CLOCK_IS_USED="cu";
	/** 日志上传，是否下载宝石挂件，1是下载，0是未下载 **/
	public static final String BAOSHI_DOWNLOAD="bl";
	/** 日志上传，宝石挂件是否启用，1是启用，0是未启用 **/
	public static final String BAOSHI_IS_USED = "bu";
	/** 日志上传，是否展示广告，1是展示，0是未展示 **/
	public final static String AD_IS_LOAD = "al";
	/** 日志上传，首次打开小部件是否有弹出模板下载 1是上传，0是未上传 **/
	public final static String COLCK_OPEN_DOWNLOD = "co";
	/** 日志上传，首次打开小部件是否有弹出宝石下载 1是上传，0是未上传 **/
	public static final String BAOSHI_OPEN_DOWNLOAD="bo";
	/** 日志上传，首次打开小部件是否有展示广告，1是打开，0是未打开 **/
	public static final String AD_OPEN = "ao";
	/** 日志上传，首次打开小部件 1是打开，0是未打开 **/
	public static final String WIDGET_OPEN= "wo";
	/** 渠道号 **/
	public static final String TONGDAO_VALUE = "3010000001";
	
	public static final int[] SOFTWARE_VALUE_ARRAY = {3004,3003,3002};
	
	private static final String FLASHLIGHT_PATH = "/flashlightdata";
	private static final String TASKKILL_PATH = "/kpdata";
	private static final String WIFI_PATH = "/wifidata";
	public static final String PREFERENCE_NAME = "wifi_pref";
	public static final String GOOGLE_PLAY_PACKAGENAME = "com.android.vending";
	/**
	 * Both toolbox package-name constants hold the same string, so a lookup gets the same result
	 * with either one.
	 */
	public static final String TOOLBOXPACKAGENAME = "com.torvonix.android.toolbox";
	public static final String ZDBOXPACKAGENAME = "com.torvonix.android.toolbox";
	public static final String[] PACKAGENAME_ARRAY = { FLASHLIGHT, TASKKILL,
			WIFI };
	public static final String APPNAME_FLASHLIGHT = "flashlight_widget";
	public static final String APPNAME_TASKKILL = "taskiller_widget";
	public static final String APPNAME_WIFI = "wifi_widget";
	public static final String FLASHLIGHT_URL = "https://download.appvendor.example/zdbox/zdbox_latest_self_flashlight.apk?name=正点工具箱";
	public static final String TASKKILL_URL = "https://download.appvendor.example/zdbox/zdbox_latest_self_taskkiller.apk?name=正点工具箱";
	public static final String WIFI_URL = "https://download.appvendor.example/zdbox/zdbox_latest_self_wifi.apk?name=正点工具箱";
	/**
	 * Each path pairs with the download URL at the same index in URL_ARRAY.
	 */
	public static final String[] PATH_ARRAY = { FLASHLIGHT_PATH, TASKKILL_PATH,
		        WIFI_PATH };
	public static final String[] URL_ARRAY = { FLASHLIGHT_URL, TASKKILL_URL,
			    WIFI_URL };
	
	/** flurry factor **/
	public static final long FLURRY_DELAY=1000*60*2;
	/**
	 * Changing one of these event or parameter strings makes Flurry treat it as a new event name
	 * rather than renaming the old one.
	 */
	public static final String FLURRY_REPORT_DIALOG_POPUP = "推荐弹窗";
	public static final String FLURRY_REPORT_BEHAVIOR="行为";
	public static final String FLURRY_REPORT_DIALOG_BEHAVIOR="添加插件行为";
	public static final String FLURRY_REPORT_DIALOG_FREE_CLICKED="点击试一试";
	public static final String FLURRY_REPORT_MAIN_ACTIVITY_BEHAVIOR="主界面行为";
	public static final String FLURRY_REPORT_MAIN_ACTIVITY_INSTALL_CLICKED="安装意愿";
	public static final String FLURRY_REPORT_MAIN_PARAMETER_MORE_CLICKED="更多应用";
	public static final String FLURRY_REPORT_MAIN_PARAMETER_DOWNLOAD_CLICKED="免费下载工具箱";

	/** flurry key factor **/
	public static final String FLURRY_KEY_FLASHLIGHT="YOUR_FLURRY_KEY_FLASHLIGHT";
	public static final String FLURRY_KEY_KILLPROCESS="YOUR_FLURRY_KEY_KILLPROCESS";
	public static final String FLURRY_KEY_WIFI="YOUR_FLURRY_KEY_WIFI";
	/**
	 * Indexed by the PACKAGE_* codes, so each widget reports under its own Flurry key.
	 */
	public static final String[] FLURRY_KEY_ARRAY={FLURRY_KEY_FLASHLIGHT,FLURRY_KEY_KILLPROCESS,FLURRY_KEY_WIFI};
	
	
	public static final String ZDWORKNAME="AppVendor";
	
	/**
	 * The three more-apps pages differ only in their language suffix: cn, tw or en.
	 */
	public static final String ZH_MORE_URL="http://www.appvendor.example/mobile/web/index_cn.html";
	public static final String TW_MORE_URL="http://www.appvendor.example/mobile/web/index_tw.html";
	public static final String EN_MORE_URL="http://www.appvendor.example/mobile/web/index_en.html";
}
