/*
 * Answers questions about the device and its installed packages, and can launch APK installation
 * or delete a downloaded file. isChinese maps the default locale to the LANGUAGE_ constants that
 * DataUtils.getUrl switches on. writeIsInstalledZDboxToFile and IsDZDboxThroughtWidget share one
 * flag in the "wifi_pref" preferences, and the writer must run first for the reader to ever return
 * 1.
 */
package com.torvonix.android.widget.base.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class InformationAndInstallUtils {


    /**
     * isChinese returns these codes, and DataUtils.getUrl picks its page by them.
     */
    public static final int LANGUAGE_EN = 0;
    public static final int LANGUAGE_ZH = 1;
    public static final int LANGUAGE_TW = 2;

    /** 返回国家代码.
     * @return
     */
    public static String getCountryCode() {  //公共的
        Locale defaultLocal = Locale.getDefault();
        String countryCode = defaultLocal.getCountry();
        return countryCode;
    }

    /**返回版本号
     * @param context
     * @param packageName
     * @return
     */
    public static String getSWVersionName(Context context,String packageName) {
        PackageManager manager = context.getPackageManager();
        // This stays null when the package is absent, unlike DataUtils.getVersion, which yields
        // the text "null".
        String version = null ;
        PackageInfo info;
        try {

            info = manager.getPackageInfo(packageName, 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version ;
    }


    /**返回型号
     * @return
     */
    public static String getPhoneModel() {
    	return Build.MODEL;
    }


    /**
     * 依赖当前的包名去判断是否有安装
     */
    public static int isIstalledPackageName(Context context,String packagename) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            info = null;
        }
        // Returns 1 if installed and 0 if not, the same encoding that writeIsInstalledZDboxToFile
        // stores.
        return info == null ? 0 : 1;
    }

    /**把判断的是否安装中写到sharepreference里面去.
     * @param flag
     */
    public static void writeIsInstalledZDboxToFile(Context context,int flag) {
        SharedPreferences prefFile=context.getSharedPreferences("wifi_pref",
                Context.MODE_PRIVATE);
        prefFile.edit().putInt(DataUtils.KEY_ISINSTALLED_ZDBOX, flag).commit();
    }

    /**
     * 是否通过widget下载的.
     */
    public static int IsDZDboxThroughtWidget(Context context) {
        SharedPreferences prefFile=context.getSharedPreferences("wifi_pref",
                Context.MODE_PRIVATE);
        // A value of -1 means no flag was ever written. Only a stored 0 combined with the package
        // being present now returns 1; a stored 1 or -1 gives 0.
        int firstIsDownload = prefFile.getInt(DataUtils.KEY_ISINSTALLED_ZDBOX,  -1);
        int nowIsDownload = InformationAndInstallUtils.isIstalledPackageName(context,"com.torvonix.android.toolbox");
        if (firstIsDownload == 0 && nowIsDownload == 1) {
            return 1;
        } else {
            return 0;
        }
    }


    public static String getROMVersion() {
        return Build.BOARD;
    }

    /**
     * return int systemVersion
     */
    public static int getSystemVersion() {    //手机android系统的版本.
        return Build.VERSION.SDK_INT;
    }

public static void install(String downPath, String apkname, Context ctx) {
	File file=new File(downPath, apkname);
    if(file.exists()) {
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    // NEW_TASK lets a non-Activity context start the installer. A missing file makes the
	    // method do nothing.
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
	    ctx.startActivity(intent);
    }
}

public static int isChinese() {
    Locale locale = Locale.getDefault();
    // Lowercased locale text such as "zh_CN" matches the first test. Any other Chinese locale,
    // like "zh_TW" or "zh_HK", falls to the second, and everything else is English.
    if (locale.toString().toLowerCase().contains("zh_cn")) {
        return LANGUAGE_ZH;
    } else if (locale.toString().toLowerCase().contains("zh")) {
        return LANGUAGE_TW;
    }
    return LANGUAGE_EN;
}

    /**判断SDCARD是否存在，
     * @return   	true 存在
     * return 		 false 不存在
     */
    public static boolean isSdcardExist()
    {
        // MEDIA_MOUNTED means mounted with read and write access, so read-only media gives false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      return true ;
      }
      else {
        return false;
    }
    }

public static void deleteFile(String downPath, String apkname) {
	File file=new File(downPath, apkname);
    if(file.exists()) {
       file.delete();
    }

}
}
