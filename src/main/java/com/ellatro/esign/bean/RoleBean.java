/*
 * Holds one role as three String fields. RoleListActivity fills each of them from the roleList
 * answer and matches id against its roleid extra.
 */
package com.ellatro.esign.bean;

/**
 * One account role (level): its id, title and price. Unset fields stay null.
 */
public class RoleBean {

	private String id;
	private String title;
	/**
	 * The price stays the text the server sent.
	 */
	private String money;
	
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
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	
}
