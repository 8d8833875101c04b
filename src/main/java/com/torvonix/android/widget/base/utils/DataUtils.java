/*
 * Keeps the widget's small persistent state in two places. The first is a private preferences file
 * named "wifi_pref", holding counters, flags, the last upload day, the flashlight type and a UUID
 * built from phone IDs. The second is a per-variant text file under the app's files directory,
 * where each event is appended as a "yyyy-MM-dd,key" line. The file path and the software ID both
 * index Const arrays with WidgetUtils.getProperWidget, so each widget variant uses its own file.
 * writeToFile appends the lines that readFromFile counts and readContainedDate groups by day, and
 * setUploaded pairs with readIsUploaded to gate uploads to once per calendar day.
 */
package com.torvonix.android.widget.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.torvonix.android.widget.base.R;
import com.torvonix.android.widget.base.consts.Const;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class DataUtils{

    /**
     * The keys below are short codes stored in "wifi_pref". ClearData resets the two cancel-wifi
     * keys to 0.
     */
    public static final String KEY_CANCEL_WIFI_TIMES=        "cwt";    //记录取消wifi的次数.和提示的选择.
    public static final String KEY_CANCEL_WIFI_EXIT=        "cwe";

    public static final String KEY_ISINSTALLED_ZDBOX=       "ifib";
    public static final String KEY_FIRST_TIME_DOWNLOAD=     "itb";
    public static final String KEY_FLASH_TYPE=              "ft";
    public static final String KEY_UUID=                    "uuid";


    /**
     * 用于确定文件最后一次更新统计的时间
     */
    public static final String KEY_DATE_LASTUPDATE=         "lastupdatedate";


    /** 删除统计文件并清零取消wifi的记录 */
    public static void ClearData(Context context){
        // String concatenation adds no separator, so the Const.PATH_ARRAY entry must supply any
        // leading slash. The same expression is repeated in the file methods below and must stay
        // identical so that they all address one file.
        String path=context.getFilesDir()+Const.PATH_ARRAY[WidgetUtils.getProperWidget(context)];

        File file=new File(path);
        if(file.exists()) {
            // The delete result is only logged, and the preference reset below runs whether or not
            // the file was removed.
            boolean b=file.delete();
            Log.i("Test","file delete?: "+ b);
        }
        DataUtils.writeIntToPrefFile(context,KEY_CANCEL_WIFI_EXIT,0);
        DataUtils.writeIntToPrefFile(context,KEY_CANCEL_WIFI_TIMES,0);
    }

    /**返回的是是否已经上传成功了的结果.
     * @param context
     * @return
     */
    public static boolean readIsUploaded(Context context){
        // A missing key yields -1, which never equals getNowDate, so the result stays false until
        // setUploaded has run on the current day.
        SharedPreferences prefFile=context.getSharedPreferences("wifi_pref",
                Context.MODE_PRIVATE);

        int date = prefFile.getInt(KEY_DATE_LASTUPDATE, -1);
        Log.i("Test","last upload date: "+date);

        return date==getNowDate();
    }


    /**获得当前的年份和年的第几天(年份*1000+第几天).
     * @return
     */
    public static int getNowDate() {
        Calendar c = Calendar.getInstance();
        long millis = System.currentTimeMillis();
        c.setTimeInMillis(millis);

        // Encodes the local day as year*1000 plus day of year, so day 45 gives year*1000+45.
        // Because day of year never exceeds 366, the values rise from day to day, even across a
        // year end.
        int date=c.get(Calendar.YEAR)*1000+c.get(Calendar.DAY_OF_YEAR);
        return date;
    }

    /**是否已经上传
     * @param context
     */
    public static void setUploaded(Context context){

        SharedPreferences prefFile=context.getSharedPreferences("wifi_pref",
                Context.MODE_PRIVATE);

        prefFile.edit().putInt(KEY_DATE_LASTUPDATE,getNowDate()).commit();
    }

    /**返回格式化后的当前日期(yyyy-MM-dd)
     * @return
     */
    private static String getNowDateFormated() {
        Calendar c = Calendar.getInstance();
        long millis = c.getTimeInMillis();
        Date date=new Date(millis);
        // The fields are zero-padded, so these strings sort in date order as plain text, and
        // readContainedDate's TreeSet returns days chronologically.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date_formated = sDateFormat.format(date);    //格式转换
        return date_formated;
    }

    /**写入的是以前的文件信息, 临时的用来做以前数据保存的.
     * @param context
     * @param keyName
     */
    public static void writeToFile(Context context,String keyName) {
        String path=context.getFilesDir()+Const.PATH_ARRAY[WidgetUtils.getProperWidget(context)];
        File file=new File(path);
        // A failed create is only printed; FileWriter in append mode opens or creates the file
        // itself, so the append below still runs.
        if(!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        try {
            //由于是只做追加, 所以不需要保存全部数据.
            BufferedWriter writer = new BufferedWriter(new FileWriter(file,true));// 是典型的处理流类，功能是缓冲输出流。
            // Each event becomes one "date,key" line. The readers split on commas and compare
            // strings[0] and strings[1], so a key containing a comma would not match.
            writer.append(getNowDateFormated()+","+keyName);
            writer.newLine();// 换行
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /*处理以前的统计数据,*************************************************************************************************************/


    /**从文件中读取数据
     * @param selectedDate
     * @param keyName
     * @return
     */
    public static int readFromFile(Context context,String selectedDate,String keyName) {
        String path=context.getFilesDir()+Const.PATH_ARRAY[WidgetUtils.getProperWidget(context)];
        File file=new File(path);
        // A missing file is created empty and 0 is returned without reading, which callers cannot
        // tell apart from a file with no matching lines.
        if(!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
        }else{
            try {
                BufferedReader bReader=new BufferedReader(
                        new FileReader(file));
                int readCount = readCount(bReader, selectedDate, keyName);
                return readCount;
            } catch (FileNotFoundException e) {
            }
        }
        return 0;
    }

    /**读列表,读出来是弄到一个set里面,
     * @param context
     */
    public static Set<String> readContainedDate(Context context) {
        String path=context.getFilesDir()+Const.PATH_ARRAY[WidgetUtils.getProperWidget(context)];
        File file=new File(path);
        // A missing file is created and null is returned rather than an empty set, and read errors
        // also end in null, so callers must check for null.
        if(!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            try {
                BufferedReader bReader=new BufferedReader(
                        new FileReader(file));
                String line;
                Set<String> set = new TreeSet<String>();
                try {
                    while((line = bReader.readLine()) != null){
                        String[] strings = line.split(",");

                        // The contains check only limits logging to one entry per day, since add
                        // alone already drops duplicates; three lines for one day and one for
                        // another give a two-element set.
                        if (!set.contains(strings[0])) {
                            set.add(strings[0]);
                            Log.i("Test","selectedDate: "+strings[0]);
                        }
                    }
                    bReader.close();
                    return set;
                }catch (IOException e) {

                }
            }catch (FileNotFoundException e) {
            }
        }
        return null;
    }

    private static int readCount(BufferedReader reader,String selectedDate,String keyName){
        String line;
        int count=0;
        // 统计指定日期和键名的记录条数.
        try {
            while ((line = reader.readLine()) != null) {
                String[] strings = line.split(",");
                // Both fields must match exactly. For example, lines "d,a", "d,b", "d,a" with
                // selectedDate d and keyName a count 2.
                if(strings[0].equals(selectedDate)&&strings[1].equals(keyName)) {
                    count++;
                }
            }
            // The reader is closed only on this path; after an IOException the partial count is
            // returned and the reader stays open.
            reader.close();
            //显示  日期 ,是 什么功能的值   , 值的大小.
            Log.i("Test","selectedDate: "+selectedDate+keyName+" count: "+count);
            return count;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return count;
    }
    /**历史统计数据的处理*************************************************************/


    /** 存储在sharedPreferance里面的UUID
     * @param context
     * @return
     */
    public static String readUUIDFromFile(Context context) {
        SharedPreferences prefFile=context.getSharedPreferences("wifi_pref",
                Context.MODE_PRIVATE);
        // The default argument is evaluated before the lookup, so getUUID queries the phone and
        // rewrites the stored UUID on every call, even when one is already saved.
        return prefFile.getString(KEY_UUID, getUUID(context));
    }

    public static int readIntFromPrefFile(Context context,String key) {
        SharedPreferences prefFile=context.getSharedPreferences("wifi_pref",
                Context.MODE_PRIVATE);
        // Absent keys read as 0, the same value ClearData writes, so a cleared counter and a
        // never-set one look alike.
        int count = prefFile.getInt(key, 0);
        return count;
    }


    /** UUID, 由设备ID和IMSI拼接而成, 并保存到sharedPreferance里.
     */
    public static String getUUID(Context context) {
        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Reading the device and subscriber IDs needs the phone-state permission. A null from
        // either is replaced by the constant below, so both parts of the concatenation are always
        // present.
        String deviceID = tManager.getDeviceId();
        if (deviceID == null) {
            deviceID = "000000000000000";  //长度为15
        }
        String IMSI = tManager.getSubscriberId();
        if (IMSI == null) {
            IMSI = "000000000000000";     //长度为15
        }

        // The UUID is the plain concatenation of the two values and is saved under KEY_UUID each
        // time this runs.
        String uuid = deviceID + IMSI;
        writeUUIDToFile(context, KEY_UUID, uuid);
        return uuid ;
    }


    public static void writeIntToPrefFile(Context context,String keyName,int data) {

        SharedPreferences prefFile=context.getSharedPreferences("wifi_pref",
                Context.MODE_PRIVATE);
        prefFile.edit().putInt(keyName, data).commit();
    }

    public static void writeUUIDToFile(Context context,String keyName,String uuid) {
        SharedPreferences prefFile=context.getSharedPreferences("wifi_pref",
                Context.MODE_PRIVATE);
        prefFile.edit().putString(keyName, uuid).commit();

    }
    /*****************************************************************************************************
     * 从shareprefance里面读或者写东西.
     * @param context
     */
    public static boolean isContain(Context context,String keyName){
        SharedPreferences prefFile=context.getSharedPreferences("wifi_pref",
                Context.MODE_PRIVATE);
        return prefFile.contains(keyName);
    }

    public static void removeFromFile(Context context,String keyName){
        SharedPreferences prefFile=context.getSharedPreferences("wifi_pref",
                Context.MODE_PRIVATE);
        prefFile.edit().remove(keyName).commit();
    }



    public static String getCountryCode() {
        Locale defaultLocal = Locale.getDefault();
        String countryCode = defaultLocal.getCountry();
        return countryCode;
    }

    /**
     * @return  当前默认的语言代码
     */
    public static String getLanguageCode() {
        Locale defaultLocal = Locale.getDefault();
        String languageCode = defaultLocal.getLanguage();
        return languageCode;
    }


    /**
     * 返回当前的ID值.
     */
    
    public static int GetSoftWareID(Context context) {
        // This uses the same index as the stats file path, so the ID always belongs to the variant
        // detected from the package name.
        return Const.SOFTWARE_VALUE_ARRAY[WidgetUtils.getProperWidget(context)];
    }

    /**
     * @return  3010000001
     */
    public static String GetTONGDAOVALUE() {    //不需要修改的
      return "3010000001";
    }

    /**返回的就是具体的apk的值
     * @return
     */
    public static String getChannel(Context context){
        return context.getString(R.string.channel);
    }

    /**
    * @return 版本号
    */
   public static String getVersion(Context context) {
       // The default is the four-letter text "null", not a null reference, so a failed lookup
       // still yields printable text in the URLs below.
       String version="null";
       try {
           PackageManager manager = context.getPackageManager();
           PackageInfo info;
           info = manager.getPackageInfo(context.getPackageName(), 0);

           version = info.versionName;
       } catch (PackageManager.NameNotFoundException e) {
    }
    return version;
   }

   /**
    * 从shareprefence中读取手电筒的类型然后返回该值.
    *
    * @return
    */
   public static String readFlashlightType(Context context) {
       SharedPreferences prefFile=context.getSharedPreferences("wifi_pref",
               Context.MODE_PRIVATE);
       return prefFile.getString(KEY_FLASH_TYPE, "no_suit");
   }

   /**把值写到shareprefence中去.
    * @param flashType
    */
   public static void writeFlashlightType(Context context,String flashType) {
       SharedPreferences prefFile=context.getSharedPreferences("wifi_pref",
               Context.MODE_PRIVATE);
       prefFile.edit().putString(KEY_FLASH_TYPE, flashType).commit();
   }

    /**获得到最新的链接的方法.
     * @param context
     * @return
     */
    public static String getUrl(Context context) {
        // The English page is both the starting value and the default branch, so any result of
        // isChinese other than ZH or TW keeps it.
        String rootUrl = "https://www.vendor.example/mobile/web/index_en.html";
        switch (InformationAndInstallUtils.isChinese()) {
            case InformationAndInstallUtils.LANGUAGE_EN:
                rootUrl = "https://www.vendor.example/mobile/web/index_en.html";
                break;
            case InformationAndInstallUtils.LANGUAGE_ZH:
                rootUrl = "https://www.vendor.example/mobile/web/index_cn.html";
                break;
            case InformationAndInstallUtils.LANGUAGE_TW:
                rootUrl = "https://www.vendor.example/mobile/web/index_tw.html";
                break;
            default:
                break;
        }
        // Pairs are joined with "&&" and the values are appended without URL encoding. getUUID
        // runs here too, so building a URL also rewrites the stored UUID.
        String url = rootUrl
                +"?page_ver=2&&appName="
                +WidgetUtils.getProperAppName(context)
                +"&&sid=" + GetSoftWareID(context)
                +"&&local_lang=" + getLanguageCode()
                +"&&channel=" +  getChannel(context)
                +"&&ver=" + getVersion(context)
                +"&&uuid=" + getUUID(context);
        return url;
    }

    /**
     * @param url
     * @param context
     * 添加必要的链接.
     * @return
     */
    public static String addParams(String url, Context context) {
        // This starts with "&" instead of "?", so url must already carry a query string; otherwise
        // these parameters land in the path.
        String resultUrl = url
        +"&page_ver=2&&appName="
        +WidgetUtils.getProperAppName(context)
        +"&&sid=" + GetSoftWareID(context)
        +"&&local_lang=" + getLanguageCode()
        +"&&channel=" +  getChannel(context)
        +"&&ver=" + getVersion(context)
        +"&&uuid=" + getUUID(context);
        return resultUrl;
    }
}
