/*
 * Plain holder with no logic beyond the two Boolean setters. When Gson fills it, field names and
 * not method names decide the JSON keys, so costPrice is read from "costPrice" whatever
 * getCostprice is called.
 */
package com.ellarel.yicall.domain;

import java.io.Serializable;
import java.util.List;

/**
 * A good, filled by Gson from the goods endpoints (field names are the JSON keys) or by hand from
 * the list maps. Serializable: orders carry their goods in a Bundle.
 */
public class GoodEntity implements Serializable {

	private String id;
	private String title;
	private String name;
	private String subTitle;
	/**
	 * Prices stay as the server's text and are not parsed here.
	 */
	private String price;
	private String img;
	private String pictureId;
	private String unit;
	/**
	 * Integer rather than int, so a missing key leaves null instead of 0.
	 */
	private Integer stock;
	private Integer quantity;
	/**
	 * Set from outside the JSON data; starts as null.
	 */
	private Integer editQuantity;
	private boolean isCollect;
	private boolean isAddCart;
	private String costPrice;
	private String description;
	private List<PriceRangeEntity> priceList;
	private String storagePath;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSubTitle() {
		return subTitle;
	}
	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getPictureId() {
		return pictureId;
	}
	public void setPictureId(String pictureId) {
		this.pictureId = pictureId;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public Integer getStock() {
		return stock;
	}
	public void setStock(Integer stock) {
		this.stock = stock;
	}
	public Integer getQuantity() {
		return quantity;
	}
	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}
	public Integer getEditQuantity() {
		return editQuantity;
	}
	public void setEditQuantity(Integer editQuantity) {
		this.editQuantity = editQuantity;
	}
	public boolean getIsCollect() {
		return isCollect;
	}
	/** null (a map without the key) reads as not collected. */
	public void setIsCollect(Boolean isCollect) {
		this.isCollect = isCollect != null && isCollect;
	}
	public boolean getIsAddCart() {
		return isAddCart;
	}
	public void setIsAddCart(Boolean isAddCart) {
		// Same rule as setIsCollect: null reads as false.
		this.isAddCart = isAddCart != null && isAddCart;
	}
	/**
	 * Accessor names differ in case from the field; code calling them must use getCostprice and
	 * setCostprice as written.
	 */
	public String getCostprice() {
		return costPrice;
	}
	public void setCostprice(String costPrice) {
		this.costPrice = costPrice;
	}
	public String getDescription() {
		return description;
	}
	/**
	 * Gson fills this as a list of PriceRangeEntity from a JSON array.
	 */
	public List<PriceRangeEntity> getPriceList() {
		return priceList;
	}
	/**
	 * Has no getter here; nothing in this class reads it back.
	 */
	public void setStoragePath(String storagePath) {
		this.storagePath = storagePath;
	}
}
