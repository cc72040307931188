package com.ellatro.esign.bean;

/**
 * One participant of the participant list; checkstatu is the check-in state as an int.
 */
public class UserManage {

	private String userid;
	private String name;
	private String phonenum;
	private String position;
	private String headimage;
	private int checkstatu;
	
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhonenum() {
		return phonenum;
	}
	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public String getHeadimage() {
		return headimage;
	}
	public void setHeadimage(String headimage) {
		this.headimage = headimage;
	}
	public int getCheckstatu() {
		return checkstatu;
	}
	public void setCheckstatu(int checkstatu) {
		this.checkstatu = checkstatu;
	}
	
}
