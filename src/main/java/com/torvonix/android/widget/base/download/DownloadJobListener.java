/*
 * Callbacks that a DownloadJob fires when it starts, makes progress and ends.
 */
package com.torvonix.android.widget.base.download;

public interface DownloadJobListener {
	
	public void setShowDialog(boolean isShowDialog);
	
	public void downloadStart(DownloadJob job);
	
	public void downloadProceed(DownloadJob job);
	
	public void downloadEnd(DownloadJob job);
	
}
