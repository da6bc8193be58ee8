package com.tallarix.camera.generic.utils;

/**
 * A user that may log in on a Furio command channel: a name and its password.
 */
public class UserProfile {

	private final String name;
	private final String password;

	public UserProfile(String name, String password) {
		this.name = name;
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}

	public boolean checkPassword(String password) {
		return this.password.equals(password);
	}
}
