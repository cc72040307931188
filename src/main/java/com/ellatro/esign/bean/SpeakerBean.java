/*
 * Holds one speaker's id, name, company, position and head image as Strings with getters and
 * setters only.
 */
package com.ellatro.esign.bean;

/**
 * One speaker of a meeting.
 */
public class SpeakerBean {

	private String id;
	private String name;
	private String company;
	private String position;
	/**
	 * The head image value is stored as sent, and loading the image is left to the screen.
	 */
	private String headimage;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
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
	
}
