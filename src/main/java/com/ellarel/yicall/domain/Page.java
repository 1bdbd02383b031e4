package com.ellarel.yicall.domain;

/**
 * An H5 page to show, relative to the H5 root (e.g. "index.html").
 */
public class Page {

	private String fileName;

	public String getFileName() {
		return fileName;
	}
}
