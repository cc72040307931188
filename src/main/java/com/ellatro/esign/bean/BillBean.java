/*
 * Holds one bill-list order as plain String fields, set and read through getters and setters.
 * Nothing is parsed or checked, so prices and flags keep the server's text.
 */
package com.ellatro.esign.bean;

/**
 * One order of the bill list; price, pay type and pay flag are Strings as the server sends them.
 */
public class BillBean {

	/**
	 * As a String, an order number keeps its leading zeros and any non-digits.
	 */
	private String orderNumber;
	private String title;
	/**
	 * A price such as "12.50" stays text, so a caller that adds or compares prices must parse it
	 * first.
	 */
	private String totalPrice;
	private String payType;
	private String isPay;
	private String createTime;
	
	public String getOrderNumber() {
		return orderNumber;
	}
	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}
	public String getPayType() {
		return payType;
	}
	public void setPayType(String payType) {
		this.payType = payType;
	}
	public String getIsPay() {
		return isPay;
	}
	public void setIsPay(String isPay) {
		this.isPay = isPay;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	
}
