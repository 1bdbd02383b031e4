/*
 * Holds one delivery address as plain fields with a getter and setter for each, so it can be
 * filled field by field and passed between screens. The only accessor with logic is setIsDefault,
 * which turns a missing value into false.
 */
package com.ellarel.yicall.domain;

import java.io.Serializable;

/**
 * A delivery address of the buyer (getDeliveryAddress). Serializable: it travels in a Bundle.
 */
public class UserEntity implements Serializable {

	private String id;
	private String firstName;
	private String phone;
	private String companyId;
	private String companyName;
	private String areaId;
	private String areaName;
	private String areaAddressId;
	private String areaAddressName;
	private String address;
	/**
	 * This is a primitive, so an address counts as not default until setIsDefault is given true,
	 * and getIsDefault never returns null.
	 */
	private boolean isDefault;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getCompanyId() {
		return companyId;
	}
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getAreaId() {
		return areaId;
	}
	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}
	public String getAreaName() {
		return areaName;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	public String getAreaAddressId() {
		return areaAddressId;
	}
	public void setAreaAddressId(String areaAddressId) {
		this.areaAddressId = areaAddressId;
	}
	public String getAreaAddressName() {
		return areaAddressName;
	}
	public void setAreaAddressName(String areaAddressName) {
		this.areaAddressName = areaAddressName;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public boolean getIsDefault() {
		return isDefault;
	}
	/** null (a map without the key) reads as not default. */
	public void setIsDefault(Boolean isDefault) {
		// The null test short-circuits before unboxing, so a null argument stores false instead of
		// throwing. For example, null gives false, FALSE gives false and TRUE gives true.
		this.isDefault = isDefault != null && isDefault;
	}
}
