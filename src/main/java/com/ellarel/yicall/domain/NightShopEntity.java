/*
 * Plain holder with no logic. Gson fills it through the implicit no-argument constructor, so field
 * initializers run before the JSON is applied, and a key missing from the answer keeps its Java
 * default. Integer fields stay null when missing.
 */
package com.ellarel.yicall.domain;

/**
 * A night-shop cart line (nightShopService getShopCart, read by Gson: field names are the JSON
 * keys) and a night goods row.
 */
public class NightShopEntity {

	private String id;
	private String goodsId;
	private String goodsTitle;
	private String name;
	private String subTitle;
	private String price;
	/**
	 * Only count and editQuantity among the numbers can be changed after reading.
	 */
	private Integer count;
	private Integer stock;
	private String unit;
	private String pictureId;
	private String buildingId;
	/** Lines arrive checked unless the server says otherwise. */
	private boolean isChecked = true;
	private Integer editQuantity;
	/**
	 * Starts false and can only be written here, through setAddCart.
	 */
	private boolean addCart;

	public String getId() {
		return id;
	}
	public String getGoodsId() {
		return goodsId;
	}
	public String getGoodsTitle() {
		return goodsTitle;
	}
	public String getName() {
		return name;
	}
	public String getSubTitle() {
		return subTitle;
	}
	public String getPrice() {
		return price;
	}
	public Integer getCount() {
		return count;
	}
	public void setCount(Integer count) {
		this.count = count;
	}
	public Integer getStock() {
		return stock;
	}
	public String getUnit() {
		return unit;
	}
	public String getPictureId() {
		return pictureId;
	}
	public String getBuildingId() {
		return buildingId;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public Integer getEditQuantity() {
		return editQuantity;
	}
	public void setEditQuantity(Integer editQuantity) {
		this.editQuantity = editQuantity;
	}
	public void setAddCart(boolean addCart) {
		this.addCart = addCart;
	}
}
