package com.ellarel.yicall.domain.entities;

/**
 * Whether a newer H5 zip exists (getNewAppHtmlUrl); zipFile is its URL.
 */
public class NewHtmlResultEntity {

	private boolean isHasNew;
	private boolean isForceUpdate;
	private String zipFile;

	public boolean isIsHasNew() {
		return isHasNew;
	}
	public boolean isIsForceUpdate() {
		return isForceUpdate;
	}
	public String getZipFile() {
		return zipFile;
	}

	@Override
	public String toString() {
		return "NewHtmlResultEntity{isHasNew=" + isHasNew + ", isForceUpdate=" + isForceUpdate + ", zipFile=" + zipFile + "}";
	}
}
