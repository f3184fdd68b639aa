package com.veldavel.xwidget_pro;

import android.app.ActivityManager;
import android.os.Environment;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Before each test's application (XWLib, from the manifest) is created, the host is given what a
 * device has when an app starts: memory available (Robolectric reports none, and XWLib sizes its
 * bitmap cache from it) and external storage mounted. Unless a test points the server setting at
 * its stand-in, the app's fixed addresses go to a closed port on this machine. Registered in
 * META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin.
 */
public class DeviceStatePlugin implements TestEnvironmentLifecyclePlugin {
	@Override
	public void onSetupApplicationState() {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 512L << 20;
		memory.totalMem = 2048L << 20;
		ReflectionHelpers.setStaticField(ShadowActivityManager.class, "memoryInfo", memory);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (System.getProperty("xwidget.server") == null)
			System.setProperty("xwidget.server", "http://127.0.0.1:9");
	}
}
