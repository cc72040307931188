/*
 * Carries one meeting of the list between the parsing code and the screens as plain String fields
 * with getters and setters. No value is checked or converted here.
 */
package com.ellatro.esign.bean;

/**
 * One meeting of the manager's list. The user count is a String, and may be the text "null".
 */
public class MeetBean {

	/**
	 * meetid and meetcode are separate fields, and nothing here links one to the other.
	 */
	private String meetid;
	private String title;
	/**
	 * The start time is kept as text; no date is parsed here.
	 */
	private String begintime;
	private String address;
	private String headimage;
	/**
	 * Parsing this count needs a guard, because Integer.parseInt("null") throws
	 * NumberFormatException.
	 */
	private String userCount;
	private String meetcode;
	private String meetContent;
	/**
	 * The url is stored as given; nothing here checks its form.
	 */
	private String url;
	private String identity;
	private String mark;
	
	public String getMeetid() {
		return meetid;
	}
	public void setMeetid(String meetid) {
		this.meetid = meetid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getBegintime() {
		return begintime;
	}
	public void setBegintime(String begintime) {
		this.begintime = begintime;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getHeadimage() {
		return headimage;
	}
	public void setHeadimage(String headimage) {
		this.headimage = headimage;
	}
	public String getUserCount() {
		return userCount;
	}
	public void setUserCount(String userCount) {
		this.userCount = userCount;
	}
	public String getMeetcode() {
		return meetcode;
	}
	public void setMeetcode(String meetcode) {
		this.meetcode = meetcode;
	}
	public String getMeetContent() {
		return meetContent;
	}
	public void setMeetContent(String meetContent) {
		this.meetContent = meetContent;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getIdentity() {
		return identity;
	}
	public void setIdentity(String identity) {
		this.identity = identity;
	}
	public String getMark() {
		return mark;
	}
	public void setMark(String mark) {
		this.mark = mark;
	}
	
}
