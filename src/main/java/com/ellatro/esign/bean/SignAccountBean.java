/*
 * Holds a sign-in point with its account and password as plain Strings, with getters and setters
 * only.
 */
package com.ellatro.esign.bean;

/**
 * One sign-in worker account: the sign-in point with its account and password.
 */
public class SignAccountBean {

	/**
	 * The point is held as text; nothing here ties it to a SignPointBean.
	 */
	private String point;
	private String account;
	private String password;
	
	public String getPoint() {
		return point;
	}
	public void setPoint(String point) {
		this.point = point;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	
}
