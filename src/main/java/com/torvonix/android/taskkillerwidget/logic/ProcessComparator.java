/*
 * Orders kill-list items so that those whose process name is in KillProcessActivity's protected
 * set come first. Within each group, items with larger memory figures come before smaller ones.
 */
package com.torvonix.android.taskkillerwidget.logic;

import android.content.Context;

import com.torvonix.android.taskkillerwidget.component.KillProcessActivity;
import com.torvonix.android.taskkillerwidget.component.KillProcessItem;

import java.util.Comparator;

public class ProcessComparator implements Comparator<KillProcessItem> {

	/**
	 * The context is not kept or used; the comparator holds no state of its own.
	 */
	public ProcessComparator(Context context) {
	}

	@Override
	public int compare(KillProcessItem object1, KillProcessItem object2) {
		
		boolean obj1IsProtected = KillProcessActivity.getProtectedPackages().contains(object1.getProcessName());
		boolean obj2IsProtected = KillProcessActivity.getProtectedPackages().contains(object2.getProcessName());
		// For example, a protected item against an unprotected one returns -1, so the protected
		// one sorts ahead whatever their memory.
		if (obj1IsProtected) {
			return obj2IsProtected ? compareByMemory(object1, object2) : -1;
		} else {
			return obj2IsProtected ? 1 : compareByMemory(object1, object2);
		}
	}
	
	/**
	 * Reads the text between the first and second ':' of each memory string as a number. For
	 * example, values 12.5 and 30.0 give 1, placing the 30.0 item first.
	 */
	private int compareByMemory(KillProcessItem object1, KillProcessItem object2) {
		
		String object1MemorySize = object1.getMemory();
		String object2MemorySize = object2.getMemory();
		String[] object1MemoryArray = object1MemorySize.split(":");
		String[] object2MemoryArray = object2MemorySize.split(":");
		
		double memory1 = 0;
		double memory2 = 0;
		try {
			memory1 = Double.valueOf(object1MemoryArray[1]);
			memory2 = Double.valueOf(object2MemoryArray[1]);
		} catch (NumberFormatException e) {
			memory1=0d;
		}
		return memory1 < memory2 ? 1 : memory1 == memory2 ? 0 : -1;
	}
}
