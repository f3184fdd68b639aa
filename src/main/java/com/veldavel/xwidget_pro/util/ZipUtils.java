/*
 * Unpacks zip archives into a directory and packs a file or directory tree into one. Extraction
 * checks every entry path against the target directory; packing walks directories recursively.
 */
package com.veldavel.xwidget_pro.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

@SuppressWarnings("unused")
public class ZipUtils
{

	/**
	 * Entries are written in archive order and existing files are overwritten. The first entry
	 * that resolves outside targetPath throws IOException, with earlier entries already written.
	 */
	public static void unzip(String srcZipFile, String targetPath) throws IOException
	{

		ZipInputStream zin = new ZipInputStream(new FileInputStream(srcZipFile));
		try
		{
		ZipEntry entry = null;
		while ((entry = zin.getNextEntry()) != null)
		{
			String entryName = entry.getName();
			if (entry.isDirectory())
			{
				// Directory entry names end in a slash, which is dropped: "a/b/" becomes "a/b".
				String dirName = entryName.substring(0, entryName.length() - 1);
				File dir = resolveEntry(targetPath, dirName);
				dir.mkdirs();
				continue;
			}
			File targetFile = resolveEntry(targetPath, entryName);
			File parentDir = new File(targetFile.getParent());
			if (!parentDir.exists())
			{
				parentDir.mkdirs();
			}
			targetFile.createNewFile();
			FileOutputStream fout = new FileOutputStream(targetFile);
			try
			{
			byte[] bytes = new byte[1024];
			int count = -1;
			while ((count = zin.read(bytes)) != -1)
			{
				fout.write(bytes, 0, count);
				fout.flush();
			}
			}
			finally
			{
				fout.close();
			}
		}
		}
		finally
		{
			zin.close();
		}
	}

	/**
	 * Accepts entryName only if its canonical path lies inside the canonical target. The trailing
	 * separator on basePath stops "/out2/x" from passing a check against "/out"; the second test
	 * lets the target itself through.
	 */
	private static File resolveEntry(String targetPath, String entryName) throws IOException
	{
		String basePath = new File(targetPath + File.separator).getCanonicalPath();
		if (!basePath.endsWith(File.separator))
		{
			basePath = basePath + File.separator;
		}
		File file = new File(targetPath + File.separator + entryName);
		String filePath = file.getCanonicalPath();
		if (!filePath.startsWith(basePath) && !(filePath + File.separator).equals(basePath))
		{
			throw new IOException("Entry is outside of the target dir: " + entryName);
		}
		return file;
	}

	@Override
	public void finalize()
	{
	}

	/**
	 * Adds root + dir under the entry name dir. A file is copied in 4096-byte blocks, and a
	 * directory recurses into each child as dir + separator + name. An empty directory gets one
	 * entry ending in a separator.
	 */
	private static void addToZip(String root, String dir, ZipOutputStream out) throws IOException
	{
		if (out == null)
		{
			return;
		}
		File subFile = new File(root + dir);
		if (subFile.isFile())
		{

			ZipEntry entry = new ZipEntry(dir);
			FileInputStream in = new FileInputStream(subFile);
			out.putNextEntry(entry);

			int count = -1;
			byte buf[] = new byte[4096];
			while ((count = in.read(buf)) != -1)
			{
				out.write(buf, 0, count);
			}
			in.close();
			out.closeEntry();
			return;
		}
		else
		{
			String[] subDirs = subFile.list();
			if (subDirs.length <= 0)
			{
				ZipEntry entry = new ZipEntry(dir + File.separator);
				out.putNextEntry(entry);
				out.closeEntry();
			}
			for (int i = 0; i < subDirs.length; i++)
			{

				addToZip(root, dir + File.separator + subDirs[i], out);
			}
		}
	}

	/**
	 * Zips root + dir with entry names starting at dir: root "/s/XWidget/" and dir "Widgets/w"
	 * give "Widgets/w/..." entries, the layout a package unpacks from into root.
	 */
	public static void zip(String root, String dir, String outPath) throws IOException
	{
		ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(outPath));
		try
		{
			addToZip(root, dir, zout);
			zout.finish();
		}
		finally
		{
			zout.close();
		}
	}

	/**
	 * Splits inPath into parent and name, so "/a/b" yields entries starting with "b".
	 */
	public static void zip(String inPath, String outPath) throws IOException
	{
		ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(outPath));
		File source = new File(inPath);
		addToZip(source.getParent() + File.separator, source.getName(), zout);
		zout.finish();
		zout.close();
	}

}
