/*
 * Read-only holder of the newest app version: its version numbers, notes, download URL and force
 * flag. With no setters or constructor, its fields can only be filled by field-level
 * deserialization.
 */
package com.ellarel.yicall.domain.entities;

/**
 * The newest app version (getNewApp).
 */
public class NewApkResultEntity {

	private int versions;
	private int leastVersion;
	private String description;
	private String downloadUrl;
	private boolean isForce;

	public int getVersions() {
		return versions;
	}
	public int getLeastVersion() {
		return leastVersion;
	}
	public String getDescription() {
		return description;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public boolean isIsForce() {
		return isForce;
	}
}
