/*
 * Lets the user send a crash or feedback report. The setContentView call in onCreate triggers
 * onContentChanged, which binds the views and fills in the model, version and saved email. The OK
 * button reads the fields, and sendReport starts an UploadCrashReportTask, while formatReport and
 * getParam build and post the form. Preferences carry state across runs: "report_email" keeps the
 * last non-empty email, "crashreporter" is written false on every stop, and "crash_exception" is
 * cleared on destroy.
 */
package com.veldavel.xwidget_pro;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.veldavel.xwidget_pro.util.HttpUtils;
import com.veldavel.xwidget_pro.util.PrefsHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class CrashReportActivity extends Activity implements View.OnClickListener {
 protected EditText editEmail, editModel, editReport;
 CheckBox reportCheckBox;
 View okButton;
 String email, appVersion, deviceModel, osVersion, extraMessage;
 String reportText;
 /**
  * At most one upload is kept here; sendReport replaces it and the back key cancels it.
  */
 AsyncTask sendTask;

 /** The crash-report address; the server setting (HttpUtils.serverUrl) may point it elsewhere. */
 static final String REPORT_URL = "http://android.vendor.example/crashreport";

 /**
  * Posts the report's fields as a form to REPORT_URL and returns the server's answer ("1" means
  * taken), or null when it cannot be reached.
  */
 public static String formatReport(String model, String appVersion, String os, String phone, String email, String description) {
  // Six pairs are joined by '&'; for example, os "8.1 beta" becomes os=8.1+beta because URLEncoder
  // turns spaces into '+'.
  String form = getParam("model", model) + "&" + getParam("appVersion", appVersion) + "&" + getParam("os", os)
    + "&" + getParam("phone", phone) + "&" + getParam("email", email) + "&" + getParam("description", description);
  HttpURLConnection conn = null;
  try {
   conn = (HttpURLConnection) new URL(HttpUtils.serverUrl(REPORT_URL)).openConnection();
   conn.setConnectTimeout(30 * 1000);
   conn.setRequestMethod("POST");
   conn.setDoOutput(true);
   conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
   // The body is written in full and closed before the response stream is opened, which marks the
   // request as complete.
   OutputStream out = conn.getOutputStream();
   try {
    out.write(form.getBytes("UTF-8"));
   } finally {
    out.close();
   }
   InputStream in = conn.getInputStream();
   try {
    return new String(HttpUtils.readAll(in), "UTF-8");
   } finally {
    in.close();
   }
  } catch (IOException e) {
   e.printStackTrace();
   return null;
  } finally {
   if (conn != null) {
    conn.disconnect();
   }
  }
 }

 /** One form pair, name=value, URL-encoded; a null name or value counts as empty. */
 public static String getParam(String param, String value) {
  try {
   return URLEncoder.encode(param == null ? "" : param, "UTF-8") + "=" + URLEncoder.encode(value == null ? "" : value, "UTF-8");
  } catch (UnsupportedEncodingException e) {
   return null;
  }
 }

 public void sendReport() {

  // A still-running earlier upload is cancelled with interruption before a new one is created, so
  // two reports are not sent at once.
  if (sendTask != null) {
   AsyncTask.Status status = sendTask.getStatus();
   if (status == AsyncTask.Status.RUNNING) {
    sendTask.cancel(true);
   }
  }
  sendTask = new UploadCrashReportTask(this);

  try {
   sendTask.execute(new String[0]);
  } catch (Exception e) {
   okButton.setEnabled(true);
   e.printStackTrace();
  }
 }

 @Override
 public void onClick(View v) {
  if (v.getId() == R.id.button_ok) {
   email = editEmail.getText().toString().trim();
   reportText = editReport.getText().toString();
   // An empty email does not overwrite the one saved earlier.
   if (email.length() > 0) {
    PrefsHelper.putString(this, "report_email", email);
   }

   sendReport();
   (v).setEnabled(false);
  }
 }

 @Override
 public void onContentChanged() {
  super.onContentChanged();
  okButton = findViewById(R.id.button_ok);
  okButton.setOnClickListener(this);

  reportCheckBox = (CheckBox) findViewById(R.id.cbReport);

  // The checkbox is hidden when the intent asks for a plain report, and again below when no "e"
  // exception text was passed.
  if (getIntent().getBooleanExtra("report", false)) {
   reportCheckBox.setVisibility(View.GONE);
  }

  // Checked means the reporter is off; the preference defaults to true, so the box starts
  // unchecked when nothing is stored.
  reportCheckBox.setChecked(!PrefsHelper.getBoolean(this, "crashreporter", true));
  reportCheckBox.setOnCheckedChangeListener(new CrashReportToggleListener(this));

  try {
   // If the package lookup fails, appVersion stays null.
   appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
  } catch (PackageManager.NameNotFoundException e) {
  }

  deviceModel = android.os.Build.MODEL;
  osVersion = android.os.Build.VERSION.RELEASE;
  extraMessage = getIntent().getStringExtra("e");

  if (extraMessage == null) {
   reportCheckBox.setVisibility(View.GONE);
  }

  editEmail = (EditText) findViewById(R.id.editEmail);
  editModel = (EditText) findViewById(R.id.editModel);
  editReport = (EditText) findViewById(R.id.editReport);

  if (deviceModel != null) {
   // Shown read-only as model-release; for example, MODEL "X1" and release "8.1" give "X1-8.1".
   editModel.setText(deviceModel + "-" + osVersion);
   editModel.setEnabled(false);
  }

  editEmail.setText(PrefsHelper.getString(this, "report_email", ""));

 }

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.activity_crash_report);

 }

 @Override
 protected void onDestroy() {
  PrefsHelper.putString(this, "crash_exception", null);
  super.onDestroy();
 }

 @Override
 public boolean onKeyDown(int keyCode, KeyEvent event) {
  if (keyCode == KeyEvent.KEYCODE_BACK) {
   if (sendTask != null) {
    // Back cancels a pending upload, then still falls through to the default handling.
    if (!sendTask.isCancelled()) {
     sendTask.cancel(true);
    }
   }
  }
  return super.onKeyDown(keyCode, event);
 }

 @Override
 protected void onStart() {
  super.onStart();

 }

 @Override
 protected void onStop() {
  super.onStop();
  // Every stop, including leaving for another screen, writes false here.
  PrefsHelper.putBoolean(this, "crashreporter", false);
 }
}
