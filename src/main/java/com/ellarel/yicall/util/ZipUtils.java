package com.ellarel.yicall.util;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.io.IOException;

public class ZipUtils {

	/**
	 * Extracts the whole zip into destDir and returns when done. InterruptedException: the
	 * thread was interrupted while extracting.
	 */
	public static void unZipFile(File zip, String destDir) throws ZipException, InterruptedException {
		ZipFile zipFile = new ZipFile(zip);
		try {
			zipFile.extractAll(destDir);
		} finally {
			try {
				zipFile.close();
			} catch (IOException e) {
				LogUtil.info("ZipUtils", "close: " + e);
			}
		}
		if (Thread.interrupted()) {
			throw new InterruptedException("unzip of " + zip + " interrupted");
		}
	}
}
