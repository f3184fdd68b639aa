package com.veldavel.xwidget_pro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ConcurrentModificationException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** What the tests share: waiting on the main looper, and widget folders and packages as a user has them. */
public final class TestSupport {
	public interface Condition {
		boolean holds() throws Exception;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, its clock 20 ms on a step, until the condition holds, for at most 30 s. */
	public static void await(String what, Condition condition) {
		long end = System.currentTimeMillis() + 30_000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				try {
					if (condition.holds())
						return;
				} catch (ConcurrentModificationException e) {
					// the app's worker was changing what the condition reads: read it again
				}
				if (System.currentTimeMillis() > end)
					throw new AssertionError("timed out waiting for " + what);
				Thread.sleep(10);
			}
		} catch (RuntimeException | Error e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static void write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String header(String name, String author, String description, int category) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<xwidget version=\"1.0\"><info><displayName>" + name
				+ "</displayName><authorName>" + author + "</authorName><description>" + description
				+ "</description><category>" + category + "</category><mainSrc>main.xul</mainSrc></info></xwidget>\n";
	}

	/** A widget folder under the external storage, as a user has it after an install. */
	public static File widgetFolder(String folder, String name, int category, String layout) throws IOException {
		File dir = new File(XWLib.getWidgetsDirectory() + folder);
		write(new File(dir, "widget.xwl"), header(name, "Ann", name + " is a test widget", category));
		write(new File(dir, "main.xul"), layout);
		return dir;
	}

	/** A widget package (.xwp): widget.xwl, main.xul and Icon.png under Widgets/FOLDER/. */
	public static void writePackage(File f, String folder, String title, String author, String description,
			int category, String layout) throws IOException {
		f.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
			zip.putNextEntry(new ZipEntry("Widgets/" + folder + "/widget.xwl"));
			zip.write(header(title, author, description, category).getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("Widgets/" + folder + "/main.xul"));
			zip.write(layout.getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("Widgets/" + folder + "/Icon.png"));
			zip.write(Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png")));
		}
	}
}
