/*
 * Submits a crash report as a background task behind a progress dialog. onPreExecute shows the
 * dialog. doInBackground returns the text that formatReport builds from the activity's fields.
 * onPostExecute dismisses the dialog and removes the stored crash_exception preference whatever
 * the outcome. On success it toasts and finishes the activity; on failure it toasts and turns the
 * OK button back on.
 */
package com.veldavel.xwidget_pro;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

class UploadCrashReportTask extends AsyncTask{
	final CrashReportActivity activity;
	ProgressDialog progressDialog;
	
	UploadCrashReportTask(final CrashReportActivity activity){
		this.activity = activity;
	}

	
	protected String uploadCrashReport(String... param){
		String msg = CrashReportActivity.formatReport(activity.deviceModel, activity.appVersion, activity.osVersion,activity.extraMessage, activity.email,activity.reportText);
	    return msg;
	}
	
	protected void handleUploadResult(String result){
		progressDialog.dismiss();	
		Log.d("Crash","upload file return code:"+result);
		com.veldavel.xwidget_pro.util.PrefsHelper.remove(null, activity, "crash_exception");
		// Success means the trimmed result contains a 1 anywhere, so "1" and "10" both pass and
		// null fails.
		if(result !=null && result.trim().indexOf("1") >=0){
			XWLib.postToast("Submit Success!");		
			activity.finish();
		}else{
			XWLib.postToast("Submit Failed!");
			activity.okButton.post(new UploadCompleteRunnable(this));
		}
		return;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return uploadCrashReport((String[]) params);
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
		progressDialog.cancel();
	}
	@Override
	protected void onPostExecute(Object result) {
		handleUploadResult((String) result);
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog exists only after this runs, and both handleUploadResult and onCancelled
		// depend on it.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		
	}//onPreExecute	
}//UploadCrashReportTask
