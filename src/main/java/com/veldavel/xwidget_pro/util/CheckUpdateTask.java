package com.veldavel.xwidget_pro.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.veldavel.xwidget_pro.R;
import com.veldavel.xwidget_pro.UpdateDialog;
import com.veldavel.xwidget_pro.XWLib;

import org.json.JSONObject;

/**
 * Fetches update info off the UI thread. When showProgress is set it dismisses the progress
 * dialog; it then shows the update dialog, or, only when showProgress is set, posts a "no update"
 * toast.
 */
public class CheckUpdateTask extends AsyncTask<Boolean, Void, JSONObject> {

	private Context context;
	private boolean showProgress;
	ProgressDialog progressDialog;

	public CheckUpdateTask(Context context, boolean showProgress) {
		this.context = context;
		this.showProgress = showProgress;
	}

	@Override
	protected JSONObject doInBackground(Boolean... params) {
		JSONObject result = UpdateUtil.fetchUpdateInfo();
		return result;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		handleResult(result);
	}

	protected void handleResult(JSONObject result) {
		// Runs on the UI thread. A null result from a failed fetch is handled the same as "no
		// update".
		boolean updateAvailable = UpdateUtil.isUpdateAvailable(context, result);
		if (updateAvailable) {
			if (showProgress)
				progressDialog.dismiss();
			UpdateDialog dlg = new UpdateDialog(context, result);
			dlg.show();
		} else {
			if (showProgress) {
				// progressDialog is non-null here only because onPreExecute creates it whenever
				// showProgress is true.
				progressDialog.dismiss();
				XWLib x = XWLib.getInstance();
				x.mainHandler.post(new NoUpdateToast(this));
			}
		}
	}

	@Override
	protected void onPreExecute() {
		// Silent checks show no dialog, and a no-update result shows nothing at all.
		if (!showProgress)
			return;

		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.check_update));
		progressDialog
				.setOnCancelListener(new CheckUpdateCancelListener(this));
		progressDialog.show();
	}

}
