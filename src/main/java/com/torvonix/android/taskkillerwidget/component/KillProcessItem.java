/*
 * Holds the data for one list row: the icon, process name, label and memory text that
 * KillProcessAdapter shows. Every field starts null and is filled through setters; the process
 * name is the key matched against the selected packages.
 */
package com.torvonix.android.taskkillerwidget.component;

import android.graphics.drawable.Drawable;

public class KillProcessItem {
	
	private Drawable icon = null;
	private String processName = null;	
	private String memory = null;
	private String lable = null;	
	
	public void setMemory(String memory) {
		this.memory = memory;
	}
	public String getMemory() {
		return memory;
	}	
	public void setProcessName(String processName) {
		this.processName = processName;
	}	
	public String getProcessName() {
		return processName;
	}
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	public Drawable getIcon() {
		return icon;
	}
	
	
	public void setLable(String lable) {
		this.lable = lable;
	}
	public String getLable() {
		return lable;
	}
}
