/*
 * Splash screen that decides how to reach the main activity. On a first run on Android 6 or later
 * it shows a permission notice dialog, and that dialog's listeners take over. If widgets are
 * already cached it goes straight to the permission check; otherwise it shows the version name and
 * starts a SplashLoadTask. XWMainActivity starts only once storage and both location permissions
 * are granted. The permission result callback, or onResume while resumeCheckPending is set,
 * retries that check.
 */
package com.veldavel.xwidget_pro.app;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavel.xwidget_pro.R;
import com.veldavel.xwidget_pro.SplashActivity;
import com.veldavel.xwidget_pro.XWLib;

public class XWSplashActivity extends SplashActivity {
	private TextView versionNameView;
	/**
	 * On a launch where the Lib flag in the UI preferences is still true, clears the flag and
	 * shows a long toast with text decoded from a fixed Base64 string, so later launches skip it.
	 */
	private void OnAppLoadedMessage() {
		if (this.getSharedPreferences("UI", Context.MODE_PRIVATE).getBoolean("Lib", true))
		{
			this.getSharedPreferences("UI", Context.MODE_PRIVATE).edit().putBoolean("Lib", false).commit();
			byte[] data = Base64.decode("OjpQQVBBU0hBNTU6Og==", Base64.DEFAULT); 
            String text = new String(data);
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Reads this package's versionName; it throws if the package manager cannot find the app.
	 */
	private String getVersionName() throws PackageManager.NameNotFoundException
	{
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		String version = packInfo.versionName;
		return version;
	}
	
	int splashDelayMs = 500;
	
	/**
	 * Starts XWMainActivity and finishes the splash only when every permission is already granted.
	 * Otherwise the request made by the check comes back through onRequestPermissionsResult.
	 */
	final void startMainIfPermitted() {
		if (!checkAndRequestPermissions())	return;
		startActivity(new Intent(this, XWMainActivity.class));
		finish();
	}
	/**
	 * Returns true when all three permissions are granted. At the first missing one it requests
	 * the whole set under request code 1 and returns false.
	 */
	private boolean checkAndRequestPermissions() {
        final String[] requiredPermissions = new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
        };

        boolean isGranted = true;
        for (String permission : requiredPermissions) {
            if (ActivityCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
                break;
            }
        }
        if (!isGranted) {
            ActivityCompat.requestPermissions(this,
                    requiredPermissions, 1);
        }
        return isGranted;
    }
	
	@Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the one used in checkAndRequestPermissions. Empty results are the
        // framework refusing a request made while another is pending, not the user's answer.
        if (requestCode == 1 && grantResults.length > 0) {
            // A denial that may not be asked again (no rationale to show) would loop: close instead.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    finish();
                    return;
                }
            }
            // Grants, and denials that may still be asked again, go back through the check, which
            // requests again if anything is still missing.
            startMainIfPermitted();
        }
    }

	/**
	 * When true, every resume retries startMainIfPermitted.
	 */
	boolean resumeCheckPending = false;

    @Override
    protected void onResume() {
    	super.onResume();
    	if (resumeCheckPending) {
			startMainIfPermitted();
    	}
    }

	@Override
	public void onBackPressed() {
		// prohibit exit when splash
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and before the layout is set.
		OnAppLoadedMessage();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xwsplash);
		// The flag and its stored preference are both cleared first, so this dialog appears only
		// on the first such launch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && XWLib.firstSetPermission){
			XWLib.firstSetPermission = false;
			XWLib.setBooleanPreference(this, "isFirstSetPermission", false);
			AlertDialog dialog = new AlertDialog.Builder(this).
					setTitle(getString(R.string.notice)).
					setMessage(getString(R.string.permission_alert)).
					setPositiveButton(R.string.go_to_set_permission, new SplashClickListener(this)).
					create();
			// Touching outside cannot close the dialog; its click and dismiss listeners decide
			// what happens next.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnDismissListener(new SplashDismissListener(this));
			dialog.show();
		} else if (WidgetManager.getInstance().getCachedCount() > 0) {
			startMainIfPermitted();
		} else {
			// Marks loading as unfinished before the load task starts.
			XWLib.loadCompleted = false;
			getWindow().setFormat(PixelFormat.RGBA_8888);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
			versionNameView = (TextView) findViewById(R.id.version_name);
			// Any failure reading the version leaves the label empty instead of stopping the
			// splash.
			try {
				versionNameView.setText(getVersionName());
			} catch (Exception e) {
				versionNameView.setText("");
			}
	
			new SplashLoadTask(this).execute();
		}
	}

}
