/*
 * Re-enables the crash report activity's OK button; the upload task posts it to that button, so it
 * runs on the UI thread.
 */
package com.veldavel.xwidget_pro;

class UploadCompleteRunnable implements Runnable{
	final UploadCrashReportTask uploadTask;
	UploadCompleteRunnable(final UploadCrashReportTask uploadTask){
		this.uploadTask = uploadTask;
	}
	public void run(){
		uploadTask.activity.okButton.setEnabled(true);
	}
}//UploadCompleteRunnable
