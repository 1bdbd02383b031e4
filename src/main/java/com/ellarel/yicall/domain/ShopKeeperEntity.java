package com.ellarel.yicall.domain;

/**
 * The night shop's settings (getNightShopConfig).
 */
public class ShopKeeperEntity {

	private String shopName;
	private String phone;
	private String welcome;
	/** Hours the night shop stays open after the day's endTime. */
	private double hours;

	public String getShopName() {
		return shopName;
	}
	public String getPhone() {
		return phone;
	}
	public String getWelcome() {
		return welcome;
	}
	public Double getHours() {
		return hours;
	}
}
