/*
 * Detects which widget variant is running from its package name and offers small helpers: the
 * variant's app name, opening a store search or a fallback web page, deriving APK names from
 * download URLs, and toasts. The index from getProperWidget is the one DataUtils uses with Const
 * arrays for file paths and IDs, so all callers agree on the variant.
 */
package com.torvonix.android.widget.base.utils;

import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.torvonix.android.widget.base.activity.WebViewActivity;
import com.torvonix.android.widget.base.consts.Const;

import java.util.List;

//简单封装到所有界面都可以用的工具类
public class WidgetUtils {

    public static int getProperWidget(Context context) {
        String packageName = context.getPackageName().toLowerCase();
        // The tests run in the order flashlight, task killer, wifi, and the first substring match
        // wins. Any unmatched package also maps to WIFI, so the result is always one of the three
        // constants.
        if (packageName.contains(Const.PACKAGENAME_ARRAY[Const.PACKAGE_FLASHLIGHT])) {
            return Const.PACKAGE_FLASHLIGHT;
        } else if (packageName.contains(Const.PACKAGENAME_ARRAY[Const.PACKAGE_TASKKILL])) {
            return Const.PACKAGE_TASKKILL;
        } else if (packageName.contains(Const.PACKAGENAME_ARRAY[Const.PACKAGE_WIFI])) {
            return Const.PACKAGE_WIFI;
        } else {
            return Const.PACKAGE_WIFI;
        }
    }

    /**返回包名对应的APPName.
     * @param context
     * @return
     */
    public static String getProperAppName(Context context) {
        // The empty string is returned only if getProperWidget yields a value outside the three
        // cases.
        String result = "";
        switch (getProperWidget(context)) {
            case Const.PACKAGE_FLASHLIGHT:
                result = "flashlight_widget";
                break;
            case Const.PACKAGE_TASKKILL:
                result = "taskiller_widget";
                break;
            case Const.PACKAGE_WIFI:
                result = "wifi_widget";
                break;
            default:
                break;
        }
        return result;
    }

    private static boolean isGooglePlayAvailable(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        // The result depends on the store package being installed and getAccounts listing at least
        // one account of any type.
        if (InformationAndInstallUtils.isIstalledPackageName(context, "com.android.vending") == 1
                && accountManager.getAccountsByType("com.google") != null
                && accountManager.getAccounts().length > 0) {
            return true;
        }
        return false;
    }

    public static void startMoreIntent(Context context) {
        String searchKeyword = "AppVendor";
        Intent intent = null;
        if (isGooglePlayAvailable(context)) {
            String webSite = "http://market.android.com/search?q=" + searchKeyword;
            intent = getGoogleMarket(context, "com.android.vending", webSite);
        }
        // Falls back to the in-app WebViewActivity when the store is unavailable or no store
        // activity handles the search URL.
        if (intent == null) {
            intent = new Intent();
            intent.setClass(context, WebViewActivity.class);

        }
        context.startActivity(intent);
    }

    /**
     * 返回由指定包名的应用打开uri的Intent, 找不到则返回null.
     * @param packageName
     * @param uri
     * @return
     */
    private static Intent getGoogleMarket(Context context, String packageName, String uri) {
        if (packageName == null) return null;
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
        // MATCH_DEFAULT_ONLY limits the results to activities that accept CATEGORY_DEFAULT, the
        // only ones an implicit startActivity could choose.
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities
                (intent, PackageManager.MATCH_DEFAULT_ONLY);
        if ((resolveInfos != null) && (resolveInfos.size() > 0)) {
            for (ResolveInfo resolveInfo : resolveInfos) {
                if (resolveInfo.activityInfo.packageName.equals(packageName)) {
                    ComponentName componentName =
                            new ComponentName(resolveInfo.activityInfo.packageName,
                                    resolveInfo.activityInfo.name);
                    // Pinning the component sends the intent straight to the matched package, so
                    // no chooser or other app opens it.
                    intent.setComponent(componentName);
                    return intent;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * 从Url中的name参数解析出来名字, 如没有,则赋值为zdtool.
     * @param urlStr
     * @return
     */
    public static String getNameFromUrl(String urlStr) {
        Uri uri = Uri.parse(urlStr);
        String name = uri.getQueryParameter("name");
        // For example, "...?name=tool" gives "tool", while a URL without a name parameter gives
        // "zdtool"; getApkNameFromUrl then appends ".apk".
        if (name == null) {
            name = "zdtool";
        }
        return name;
    }

    public static String getApkNameFromUrl(String urlStr) {
        return  getNameFromUrl(urlStr) + ".apk";
    }

    public static void showToast(Context context, String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }
}
