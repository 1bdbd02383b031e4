/*
 * Plain bean for one points-log line; every field is a String, so dates and amounts stay as the
 * server's text, and newIntegral can be set but has no getter.
 */
package com.ellarel.yicall.domain;

/**
 * One line of the points log (queryPoints).
 */
public class Integral {

	private String newIntegral;
	private String countLog;
	private String type;
	private String createDate;

	public void setNewIntegral(String newIntegral) {
		this.newIntegral = newIntegral;
	}
	public String getCountLog() {
		return countLog;
	}
	public void setCountLog(String countLog) {
		this.countLog = countLog;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
