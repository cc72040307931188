/*
 * Holds one recharge package as plain String fields with getters and setters.
 */
package com.ellatro.esign.bean;

/**
 * One recharge package: price and the SMS and e-mail counts it buys, all Strings.
 */
public class PackageBean {

	private String id;
	private String content;
	/**
	 * price, smsnum and emailnum stay text, so a caller that adds or sorts them must parse them
	 * first. As Strings, "10" sorts before "9".
	 */
	private String price;
	private String smsnum;
	private String emailnum;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getSmsnum() {
		return smsnum;
	}
	public void setSmsnum(String smsnum) {
		this.smsnum = smsnum;
	}
	public String getEmailnum() {
		return emailnum;
	}
	public void setEmailnum(String emailnum) {
		this.emailnum = emailnum;
	}
	
}
