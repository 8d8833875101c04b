/*
 * Stand-in for the device's process table, for tests and tries under Robolectric (the host).
 * Robolectric answers getProcessMemoryInfo with null and only records the last package that
 * killBackgroundProcesses (and so restartPackage) is given. This shadow answers each pid with the
 * memory that the run set for it, and a kill takes that package's processes off the running list
 * and adds their memory to the available memory.
 */
package com.torvonix.android.device;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.os.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
public class ShadowDeviceActivityManager extends ShadowActivityManager {

	private static final Map<Integer, Integer> pssKbByPid = new HashMap<Integer, Integer>();

	/** Sets the running processes, each named by its package, with its memory in kB, and the available memory in MB. */
	public void setDevice(long availableMb, Object... packageAndPssKb) {
		List<RunningAppProcessInfo> processes = new ArrayList<RunningAppProcessInfo>();
		pssKbByPid.clear();
		for (int i = 0; i < packageAndPssKb.length; i += 2) {
			RunningAppProcessInfo info = new RunningAppProcessInfo((String) packageAndPssKb[i], 1000 + i, null);
			pssKbByPid.put(info.pid, (Integer) packageAndPssKb[i + 1]);
			processes.add(info);
		}
		setProcesses(processes);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		memoryInfo.availMem = availableMb * 1024 * 1024;
		setMemoryInfo(memoryInfo);
	}

	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		Debug.MemoryInfo[] result = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			result[i] = new Debug.MemoryInfo();
			Integer pss = pssKbByPid.get(pids[i]);
			// Only otherPss is filled, and a pid never set gets 0, whereas Android measures every
			// memory field of each process.
			result[i].otherPss = pss == null ? 0 : pss;
		}
		return result;
	}

	@Implementation
	protected void killBackgroundProcesses(String packageName) {
		super.killBackgroundProcesses(packageName);
		List<RunningAppProcessInfo> running = new ArrayList<RunningAppProcessInfo>(getRunningAppProcesses());
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		getMemoryInfo(memoryInfo);
		for (RunningAppProcessInfo info : new ArrayList<RunningAppProcessInfo>(running)) {
			if (info.processName.equals(packageName)) {
				running.remove(info);
				Integer pss = pssKbByPid.remove(info.pid);
				memoryInfo.availMem += (pss == null ? 0 : pss) * 1024L;
			}
		}
		setProcesses(running);
		setMemoryInfo(memoryInfo);
	}

	@Resetter
	public static void reset() {
		ShadowActivityManager.reset();
		pssKbByPid.clear();
	}
}
