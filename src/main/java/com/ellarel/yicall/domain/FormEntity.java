package com.ellarel.yicall.domain;

import java.io.Serializable;
import java.util.List;

/**
 * An order (a row of getPagingOrder / getNotCompleteOrder, read by Gson: field names are the JSON
 * keys). Serializable: it travels in a Bundle to the order detail.
 */
public class FormEntity implements Serializable {

	private String id;
	private String code;
	private String payType;
	/** yy-MM-dd HH:mm:ss */
	private String createTime;
	/** The server's time of the answer, yyyy-MM-dd HH:mm:ss. */
	private String currTime;
	/** Minutes the order waits for payment; 0 for none. */
	private int limitTime;
	/** Computed on the client. */
	private String leftTime;
	private String reservedTime;
	private String orderType;
	private String orderStateName;
	private Status orderState;
	private Integer isRefund;
	private double refundMoney;
	private boolean isComment;
	private double totalPrice;
	private String courierPhone;
	private List<GoodEntity> goodList;

	public String getId() {
		return id;
	}
	public String getCode() {
		return code;
	}
	public String getPayType() {
		return payType;
	}
	public String getCreateTime() {
		return createTime;
	}
	public String getCurrTime() {
		return currTime;
	}
	public int getLimitTime() {
		return limitTime;
	}
	public String getLeftTime() {
		return leftTime;
	}
	public void setLeftTime(String leftTime) {
		this.leftTime = leftTime;
	}
	public String getReservedTime() {
		return reservedTime;
	}
	public String getOrderType() {
		return orderType;
	}
	public String getOrderStateName() {
		return orderStateName;
	}
	public Status getOrderState() {
		return orderState;
	}
	public Integer getIsRefund() {
		return isRefund;
	}
	public double getRefundMoney() {
		return refundMoney;
	}
	public boolean getIsComment() {
		return isComment;
	}
	public double getTotalPrice() {
		return totalPrice;
	}
	public String getCourierPhone() {
		return courierPhone;
	}
	public List<GoodEntity> getGoodList() {
		return goodList;
	}
}
