/*
 * Holds one statistics row as four String fields. The same class serves rows by address and rows
 * by time, so the fields of the other kind stay null.
 */
package com.ellatro.esign.bean;

/**
 * One row of the sign-in statistics, by address (room) or by time. The count is a String and may be
 * the text "null".
 */
public class StatBean {

	private String address;
	private String roomName;
	/**
	 * Summing counts needs a guard, because Integer.parseInt("null") throws NumberFormatException.
	 */
	private String signCount;
	private String signtime;
	
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getRoomName() {
		return roomName;
	}
	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
	public String getSignCount() {
		return signCount;
	}
	public void setSignCount(String signCount) {
		this.signCount = signCount;
	}
	public String getSigntime() {
		return signtime;
	}
	public void setSigntime(String signtime) {
		this.signtime = signtime;
	}
	
}
