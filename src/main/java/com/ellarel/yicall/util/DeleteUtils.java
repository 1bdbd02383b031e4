package com.ellarel.yicall.util;

import java.io.File;

public class DeleteUtils {

	/** Deletes the directory and all in it; true if it is gone (or never was). */
	public static boolean deleteDirectory(String dirPath) {
		return delete(new File(dirPath));
	}

	/** Deletes one file; true if it is gone (or never was). */
	public static boolean deleteFile(String path) {
		File file = new File(path);
		return !file.exists() || file.delete();
	}

	private static boolean delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return !file.exists() || file.delete();
	}
}
