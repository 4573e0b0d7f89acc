/*
 * Mutable doctor record with public fields. The five-argument constructor fills the core fields
 * and leaves hosName, title, title2 and onLine null.
 */
package com.valdavel.doctorQH.model;

/**
 * A doctor row. avatarId -1 means no drawable; doctorId holds the AnyChat user id as a string
 * once getDoctor has matched the entry.
 */
public class RomateClinicDoctor {
	public RomateClinicDoctor() {

	}

	public RomateClinicDoctor(String avatar, int avatarId, String doctorId, String name, String description) {
		this.avatar = avatar;
		this.avatarId = avatarId;
		this.doctorId = doctorId;
		this.name = name;
		this.description = description;
	}

	public String avatar;
	/**
	 * The initializer runs before either constructor body, so the no-arg constructor keeps -1 and
	 * the other constructor overwrites it.
	 */
	public int avatarId = -1;
	public String doctorId;
	public String name;
	public String description;
	public String hosName;
	public String title;
	public String title2;
	public String onLine;
}
