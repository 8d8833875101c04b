/*
 * Gathers the helper logic behind killing processes: it turns running processes into
 * KillProcessItem rows with icon, label and formatted memory, and filters out system apps. It also
 * reads device memory figures and stops packages through ActivityManager.restartPackage. Protected
 * package names are kept in a files-dir file named killprocess, one name per line. getInstance
 * hands out a lazily created shared instance, and a PackageManager taken from the first Context
 * seen is cached statically for all later calls. Several methods read KillProcessActivity's static
 * protected or selected sets, and every kill method skips this app's own package.
 */
package com.torvonix.android.taskkillerwidget.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.os.Debug.MemoryInfo;
import android.util.Log;

import com.torvonix.android.taskkillerwidget.component.KillProcessActivity;
import com.torvonix.android.taskkillerwidget.component.KillProcessItem;
import com.torvonix.android.taskkillerwidget.logic.ProcessComparator;
import com.torvonix.android.widget.base.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommomUtils {

	/**
	 * Set from the first Context passed to getPackageManager and then reused whatever context
	 * later callers pass.
	 */
	private static PackageManager packageManager = null;
	/**
	 * Created on the first getInstance call and returned by every later one.
	 */
	private static CommomUtils comomUtils = null;
	
	private static PackageManager getPackageManager(Context context) {

		if (null == packageManager) {
			packageManager = context.getPackageManager();
		}
		return packageManager;
	}

	public static CommomUtils getInstance() {

		if (null == comomUtils) {
			comomUtils = new CommomUtils();
		}
		return comomUtils;
	}

	/**
	 * 读取每个进程的图标
	 * 
	 * @param context
	 * @param processInfo
	 * @return
	 */
	public Drawable getApplicationIcon(Context context, RunningAppProcessInfo processInfo) {

		String packageName = processInfo.processName;
		Drawable applicationIcon = null;
		try {
			applicationIcon = getPackageManager(context).getApplicationIcon(packageName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return applicationIcon;
	}

	/**
	 * 筛选出非系统应用程序
	 * 
	 * @param context
	 * @param processInfos
	 * @return
	 */
	public List<RunningAppProcessInfo> outOfSystemProcess(Context context, List<RunningAppProcessInfo> processInfos) {

		List<RunningAppProcessInfo> outBySystemList = new ArrayList<RunningAppProcessInfo>();
		for (RunningAppProcessInfo runningAppProcessInfo : processInfos) {
			try {
				String packageName = runningAppProcessInfo.processName;
				// Masking leaves either 0 or FLAG_SYSTEM, so the inequality keeps only apps
				// without the system flag.
				if (ApplicationInfo.FLAG_SYSTEM != (getPackageManager(context).getPackageInfo(packageName, 0).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)) {
					outBySystemList.add(runningAppProcessInfo);
				}
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return outBySystemList;
	}

	/**
	 * 获得进程的标签
	 * 
	 * @param context
	 * @param processInfo
	 * @return
	 */
	public String getApplicationLable(Context context, RunningAppProcessInfo processInfo) {

		String packsgeName = processInfo.processName;
		PackageInfo packageInfo = null;
		String applicationLabel = null;
		try {
			packageInfo = getPackageManager(context).getPackageInfo(packsgeName, 0);
			applicationLabel = getPackageManager(context).getApplicationLabel(packageInfo.applicationInfo).toString();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return applicationLabel;
	}

	/**
	 * 获取每个进程对应内存的数值
	 * 
	 * @param context
	 * @param processInfo
	 * @return
	 */
	public String getMemoryInfo(Context context, RunningAppProcessInfo processInfo) {

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		MemoryInfo[] memroyInfo = activityManager
				.getProcessMemoryInfo(new int[] { processInfo.pid });
		double memory = 0.0;
		String s = "";
		if (memroyInfo.length > 0) {
			memory = memroyInfo[0].getTotalPss() / 1024.0;
			s = String.format(context.getString(R.string.memoryinfo), memory);
		} else {
            s = context.getString(R.string.nocalcu);
		}
		return s;
	}

	/**
	 * 用于排序 
	 */
	public double getMemoryInfoForComp(Context context, RunningAppProcessInfo processInfo) {

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		MemoryInfo[] memroyInfo = activityManager
				.getProcessMemoryInfo(new int[] { processInfo.pid });
		double memory = 0.0;
		if (memroyInfo.length > 0) {
			memory = memroyInfo[0].getTotalPss() / 1024.0;
		} else {
			memory = 0.0;
		}
		return memory;
	}

	/**
     * 获取内存总量
     */
    public long getTotalMem() {
        long mTotal = 0l;
        try {
            //读取内存信息的文件
            Process process = Runtime.getRuntime().exec("cat /proc/meminfo");
            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(process.getInputStream()), 128);
                String line = br.readLine();
                Pattern p=Pattern.compile("\\d+");
                Matcher m=p.matcher(line);
                if (m.find()) {
                    mTotal = Integer.parseInt(m.group());
                } else {
                    mTotal = 0l;
                }
            } finally {
                if (br != null) {
                    br.close();
                }
                process.destroy();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mTotal;
    }
    
	
	/**
     * 获取可用内存
     */
    public double getAvailableMemory(Context context) {

        ActivityManager am = (ActivityManager) context
            .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mem);
        // availMem is in bytes, so dividing by 1024*1024 gives megabytes; for example, 536870912
        // becomes 512.0.
        double AvailableMem = mem.availMem / (1024.0 * 1024.0);
        return AvailableMem;
    }

    /**
     * 杀掉选中的程序
     * 
     * @param context
     */
    public void killSelectedProcess(Context context) {

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (String packageName : KillProcessActivity.getSelectedPackages()) {
        	if (!packageName.equals(context.getPackageName())) {
        		activityManager.restartPackage(packageName);
        	}
		}
    }
    
    /**
     * 杀掉所有未受保护的程序
     * @param context
     * @param runningAppProcessInfos
     */
    public void killAllUnProtectedProcess(Context context, List < RunningAppProcessInfo > runningAppProcessInfos) {

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Set < String > packageNames = KillProcessActivity.getProtectedPackages();
        for (RunningAppProcessInfo runningAppProcessInfo : runningAppProcessInfos) {

            if (!packageNames.contains(runningAppProcessInfo.processName)) {
            	if (!runningAppProcessInfo.processName.equals(context.getPackageName())) {
            		activityManager.restartPackage(runningAppProcessInfo.processName);
            	}
            }
        }
    }
    
    /**
     * 杀掉所有未受保护的程序
     * @param context
     * @param runningAppProcessInfos
     * @param packageNames
     */
    public void killAllUnProtectedProcess(Context context, List < RunningAppProcessInfo > runningAppProcessInfos,Set < String > packageNames) {

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (RunningAppProcessInfo runningAppProcessInfo : runningAppProcessInfos) {

            if (!packageNames.contains(runningAppProcessInfo.processName)) {
            	if (!runningAppProcessInfo.processName.equals(context.getPackageName())) {
            		activityManager.restartPackage(runningAppProcessInfo.processName);
            	}
            }
        }
    }

    /**
     * 将被保护的应用的包名写入到文件中保存起来
     */
    public void writePackageNameToFile(Context context) {

        Set < String > fileSet = readPackageNameFromFile(context);
        String path = context.getFilesDir() + "/killprocess";
        File file = new File(path);
        if (!file.exists()) {
        	try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        BufferedWriter bWriter = null;
        try {
            // The true flag opens in append mode, keeping the existing lines.
            bWriter = new BufferedWriter(new FileWriter(file, true));
            Set < String > packageSet = KillProcessActivity.getProtectedPackages();
            for (String packageName : packageSet) {
                if (!fileSet.contains(packageName)) {
                    bWriter.write(packageName);
                    bWriter.newLine();
                }
            }
            bWriter.flush();
            bWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 将被取消保护的应用的包名从文件中移除
     * @param context
     */
    public void removePackageNameFromFile(Context context,String packageName){
    	
    	String path = context.getFilesDir() + "/killprocess";
        File file = new File(path);
        if (!file.exists()) {
        	try {
				file.createNewFile();
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        
        Set < String > fileSet = readPackageNameFromFile(context);
        if(fileSet.contains(packageName)){
        	fileSet.remove(packageName);
        }
        
        BufferedWriter bWriter = null;
        try {
            // Without the append flag the file is truncated, so it ends up holding the set's names
            // in sorted order with duplicates collapsed.
            bWriter = new BufferedWriter(new FileWriter(file));
            for (String pName : fileSet) {
                bWriter.write(pName);
                bWriter.newLine();
            }
            bWriter.flush();
            bWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 从文件中读出来应用的包名
     * 
     * @param context
     * @return
     */
    public Set < String > readPackageNameFromFile(Context context) {

        String path = context.getFilesDir() + "/killprocess";
        File file = new File(path);
        Set < String > packageNames = new TreeSet < String > ();
        if (file.exists()) {
            BufferedReader bReader = null;
            try {
                bReader = new BufferedReader(new FileReader(file));
                String packageName = null;
                while ((packageName = bReader.readLine()) != null) {
                    if (!packageNames.contains(packageName)) {
                        packageNames.add(packageName);
                    }
                }
                bReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return packageNames;
    }

    /**
     * 获取当前正在运行的，同时又是受保护的进程的包名
     */
    public Set < String > choosePackageNameOfNowOn(Context context, List < RunningAppProcessInfo > runningAppProcessInfos) {

        Set < String > nowProcessNameSet = new TreeSet < String > ();
        for (RunningAppProcessInfo info : runningAppProcessInfos) {
            nowProcessNameSet.add(info.processName);
        }
        Set < String > tempSet = readPackageNameFromFile(context);
        Log.i("killprocess", "tempSet Size: " + tempSet.size());
        Set < String > packageNames = KillProcessActivity.getProtectedPackages();
        for (String packageName : packageNames) {
            if (!nowProcessNameSet.contains(packageName)) {
                tempSet.remove(packageName);
            }
        }
        return tempSet;
    }

    /**
     * 读取受保护的应用的数量
     */
    public int readProtectedProcessCount(Context context) {

        String path = context.getFilesDir() + "/killprocess";
        File file = new File(path);
        int count = 0;
        if (file.exists()) {
            BufferedReader bReader = null;
            try {
                bReader = new BufferedReader(new FileReader(file));
                while (bReader.readLine() != null) {
                    count++;
                }
                bReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Produces the same sorted, de-duplicated set as readPackageNameFromFile, empty when the file
     * is missing.
     */
    public Set < String > readPackageNameForProvider(Context context) {

        Set < String > protectedPackageNames = new TreeSet < String > ();
        String path = context.getFilesDir() + "/killprocess";
        File file = new File(path);
        if (file.exists()) {
            BufferedReader bReader = null;
            try {
                bReader = new BufferedReader(new FileReader(file));
                String protectedPackageName = null;
                while ((protectedPackageName = bReader.readLine()) != null) {
                    if (!protectedPackageNames.contains(protectedPackageName)) {
                        protectedPackageNames.add(protectedPackageName);
                    }
                }
                bReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return protectedPackageNames;
    }
    
    /**
     * 先按是否受保护、再按内存占用情况对进程进行排序
     * @param context
     * @param processInfos
     * @return
     */
	public List<KillProcessItem> sortProcessByProtected(Context context,List < KillProcessItem > processInfos) {

        Collections.sort(processInfos, new ProcessComparator(context));
        return processInfos;
    }
	
	/**
	 * Builds one item per process in input order. Icon and label are null for names that are not
	 * installed packages, and the memory text is what ProcessComparator parses when sorting.
	 */
	public List<KillProcessItem> getKillProcessItemFromRunning(Context context,List < RunningAppProcessInfo > processInfos){
		
		List<KillProcessItem> killProcessItems = new ArrayList<KillProcessItem>();
		for(RunningAppProcessInfo processInfo : processInfos){
			KillProcessItem item = new KillProcessItem();
			item.setIcon(getApplicationIcon(context, processInfo));
			item.setMemory(getMemoryInfo(context, processInfo));
			item.setProcessName(processInfo.processName);
			item.setLable(getApplicationLable(context, processInfo));
			killProcessItems.add(item);
		}
		return killProcessItems;
	}
	
}
