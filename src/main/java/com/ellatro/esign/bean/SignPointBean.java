/*
 * Holds one sign-in point with its meeting, room and room name as String fields, set and read
 * through getters and setters.
 */
package com.ellatro.esign.bean;

/**
 * One sign-in point (check-point) of a meeting.
 */
public class SignPointBean {

	/**
	 * id names the point itself, while meetid and roomid tie it to its meeting and room.
	 */
	private String id;
	private String meetid;
	private String roomid;
	private String roomName;
	/**
	 * The point's display name, kept apart from the room name.
	 */
	private String signpoint;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	public String getRoomName() {
		return roomName;
	}
	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
	public String getSignpoint() {
		return signpoint;
	}
	public void setSignpoint(String signpoint) {
		this.signpoint = signpoint;
	}
	
}
