/*
 * Mutable bean with three string fields, each read or replaced directly by its getter and setter;
 * count is stored as a String, not a number.
 */
package com.ellatro.esign.bean;

public class StatChildBean {

	private String signtime;
	private String count;
	private String timeaddress;
	
	public String getSigntime() {
		return signtime;
	}
	public void setSigntime(String signtime) {
		this.signtime = signtime;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getTimeaddress() {
		return timeaddress;
	}
	public void setTimeaddress(String timeaddress) {
		this.timeaddress = timeaddress;
	}
	
}
