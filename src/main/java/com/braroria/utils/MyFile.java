/*
 * File helpers over java.io.File for existence checks, folder creation, deletion, copying single
 * files, folder trees and assets, moving files and reading whole files. copyFile and copyAssets
 * stream through writeFile, which creates the parent folders and closes the output. Each of those
 * callers closes its own input through closeStream. copyFolder recurses into subfolders and calls
 * copyFile for each file. Errors surface in different ways: the copies return false, copyAssets
 * only logs, and moveFile and readFile throw.
 */
package com.braroria.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件操作类
 */
public class MyFile {

	private MyFile() {
	}

	/**
	 * 文件是否存在
	 */
	public static boolean isExistFile(String filePath) {
		// isFile is false for a directory as well as for a missing path, so a folder path returns
		// false here.
		return new File(filePath).isFile();
	}

	/**
	 * 文件夹是否存在
	 */
	public static boolean isExistPath(String path) {
		return new File(path).isDirectory();
	}

	/**
	 * 创建文件夹，上级文件夹不存在时一并创建
	 */
	public static void createDirectory(String path) {
		new File(path).mkdirs();
	}

	/**
	 * 删除文件
	 */
	public static void deleteFile(String filePath) {
		new File(filePath).delete();
	}

	/**
	 * 复制文件，目标文件的上级文件夹不存在时一并创建
	 * @param srcFile 源文件
	 * @param destFile 目标文件
	 * @return 成功返回true
	 */
	public static boolean copyFile(String srcFile, String destFile) {
		InputStream in = null;
		try {
			in = new FileInputStream(srcFile);
			// A missing source throws FileNotFoundException, which is an IOException, so it
			// returns false like any other copy error.
			writeFile(in, new File(destFile));
			return true;
		} catch (IOException ex) {
			MyLog.e("复制文件失败，原因：" + ex.getMessage());
			return false;
		} finally {
			closeStream(in);
		}
	}

	/**
	 * 复制文件夹下的全部内容（含子文件夹）到目标文件夹
	 * @param srcDir 源文件夹
	 * @param destDir 目标文件夹，不存在时创建
	 * @return 全部成功返回true
	 */
	public static boolean copyFolder(String srcDir, String destDir) {
		File dest = new File(destDir);
		// The destination is created before the source is listed, so an absent source still leaves
		// an empty destination folder behind while the method returns false.
		dest.mkdirs();
		File[] files = new File(srcDir).listFiles();
		if (files == null) {
			return false;
		}
		boolean result = true;
		for (File file : files) {
			String target = new File(dest, file.getName()).getPath();
			if (file.isDirectory()) {
				// The copy call comes before && result so that one failed entry does not
				// short-circuit the copies of the rest; result only records that something failed.
				result = copyFolder(file.getPath(), target) && result;
			} else {
				result = copyFile(file.getPath(), target) && result;
			}
		}
		return result;
	}

	/**
	 * 移动文件，失败时抛出 RuntimeException
	 */
	public static void moveFile(String srcFile, String destFile) {
		// renameTo reports failure only by returning false, and this turns that into an unchecked
		// exception that callers are not forced to catch.
		if (!new File(srcFile).renameTo(new File(destFile))) {
			throw new RuntimeException("移动文件失败：" + srcFile + " -> " + destFile);
		}
	}

	/**
	 * 把 assets 中的文件复制到目标文件夹，文件夹不存在时创建
	 * @param assetName assets 中的文件名
	 * @param destDir 目标文件夹（以"/"结尾）
	 */
	public static void copyAssets(String assetName, String destDir) {
		InputStream in = null;
		try {
			in = MyApp.getContext().getAssets().open(assetName);
			// File(destDir, assetName) joins the two parts, so the trailing slash is optional. Any
			// subfolders in assetName are created by writeFile.
			writeFile(in, new File(destDir, assetName));
		} catch (IOException ex) {
			MyLog.e("复制文件" + assetName + "失败，原因：" + ex.getMessage());
		} finally {
			closeStream(in);
		}
	}

	/**
	 * 读取文件全部内容
	 */
	public static byte[] readFile(String filePath) throws IOException {
		InputStream in = new FileInputStream(filePath);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * 取文件夹下一级子文件夹的名称
	 * @return 文件夹不存在时返回null
	 */
	public static String[] getFirstChildDirs(String path) {
		// listFiles returns null when the path is not a readable directory, and that null is
		// passed on; an existing folder with no subfolders gives an empty array.
		File[] files = new File(path).listFiles();
		if (files == null) {
			return null;
		}
		List<String> dirs = new ArrayList<String>();
		for (File file : files) {
			if (file.isDirectory()) {
				dirs.add(file.getName());
			}
		}
		return dirs.toArray(new String[dirs.size()]);
	}

	/**
	 * 把输入流写入文件，上级文件夹不存在时创建
	 */
	private static void writeFile(InputStream in, File destFile) throws IOException {
		File parent = destFile.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		OutputStream out = new FileOutputStream(destFile);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			out.close();
		}
	}

	/**
	 * 关闭输入流
	 */
	private static void closeStream(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException ex) {
				MyLog.e("关闭文件失败，原因：" + ex.getMessage());
			}
		}
	}
}
