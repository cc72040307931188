/*
 * Carries one attendee between the server answers, ESignDBHelper and the sign-in screens as plain
 * fields with getters and setters. ScanSignActivity.toUser fills it from a server row, and
 * signForMultiple reuses other1 for the sign-in time. Nothing here validates or converts a value,
 * so each caller must agree on what a flag's text means.
 */
package com.ellatro.esign.bean;

/**
 * One attendee of a meeting, as the server and the local DB give it. The flags (ischeckin, isin,
 * isupload, umtype) are Strings as sent; only checkinStatus is an int. Unset fields stay null.
 */
public class UserBean {

	/**
	 * toUser takes this from the server's id, and fetchSignedList keeps only this field.
	 */
	private String userid;
	private String username;
	private String companyname;
	private String position;
	private String depart;
	private String mobilenum;
	private String email;
	private String headimage;
	/**
	 * This is the code the scanner looks attendees up by in the local DB, and the useridentity
	 * sent on upload.
	 */
	private String twocode;
	/**
	 * toUser fills the seat from the server's remarks field.
	 */
	private String seat;
	private String meetid;
	/**
	 * toUser fills this from the server's groupId.
	 */
	private String roomid;
	/**
	 * toUser sets "1" for signed and "0" for not yet signed.
	 */
	private String ischeckin;
	/**
	 * toUser sets "2" for attendees the server already lists as checked in and "0" for the rest.
	 */
	private String isupload;
	private String isin;
	/**
	 * toUser fills this from the server's userType.
	 */
	private String umtype;
	/**
	 * As an int, an unset bean reads 0, which toUser treats the same as not checked in.
	 */
	private int checkinStatus;
	/**
	 * Has no fixed meaning: toUser puts the group name here, or null without one, and
	 * signForMultiple puts the sign-in time here.
	 */
	private String other1;
	/**
	 * toUser fills this from the server's sid.
	 */
	private String other2;
	
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getCompanyname() {
		return companyname;
	}
	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public String getDepart() {
		return depart;
	}
	public void setDepart(String depart) {
		this.depart = depart;
	}
	public String getMobilenum() {
		return mobilenum;
	}
	public void setMobilenum(String mobilenum) {
		this.mobilenum = mobilenum;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getHeadimage() {
		return headimage;
	}
	public void setHeadimage(String headimage) {
		this.headimage = headimage;
	}
	public String getTwocode() {
		return twocode;
	}
	public void setTwocode(String twocode) {
		this.twocode = twocode;
	}
	public String getSeat() {
		return seat;
	}
	public void setSeat(String seat) {
		this.seat = seat;
	}
	public String getMeetid() {
		return meetid;
	}
	public void setMeetid(String meetid) {
		this.meetid = meetid;
	}
	public String getRoomid() {
		return roomid;
	}
	public void setRoomid(String roomid) {
		this.roomid = roomid;
	}
	public String getIscheckin() {
		return ischeckin;
	}
	public void setIscheckin(String ischeckin) {
		this.ischeckin = ischeckin;
	}
	public String getIsupload() {
		return isupload;
	}
	public void setIsupload(String isupload) {
		this.isupload = isupload;
	}
	public String getIsin() {
		return isin;
	}
	public void setIsin(String isin) {
		this.isin = isin;
	}
	public String getUmtype() {
		return umtype;
	}
	public void setUmtype(String umtype) {
		this.umtype = umtype;
	}
	public int getCheckinStatus() {
		return checkinStatus;
	}
	public void setCheckinStatus(int checkinStatus) {
		this.checkinStatus = checkinStatus;
	}
	public String getOther1() {
		return other1;
	}
	public void setOther1(String other1) {
		this.other1 = other1;
	}
	public String getOther2() {
		return other2;
	}
	public void setOther2(String other2) {
		this.other2 = other2;
	}
	
}
