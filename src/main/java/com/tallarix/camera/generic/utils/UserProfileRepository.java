/*
 * Lazily creates a singleton holding a fixed set of user profiles, each built in the constructor
 * and looked up by name. The map is filled only during construction inside the synchronized
 * getRepository and is only read afterwards.
 */
package com.tallarix.camera.generic.utils;

import java.util.HashMap;
import java.util.Map;

public class UserProfileRepository {

	private static UserProfileRepository repository;
	
	private static final String USER_CLIENT = "Client";

	private static final String USER_AUTO = "auto";

	private static final String USER_CONSOLE = "console";
	
	private static final String DEFAULT_USER = USER_CLIENT;
	
	private final Map<String, UserProfile> users = new HashMap<String, UserProfile>();

	public static synchronized UserProfileRepository getRepository() {
		if (repository == null) {
			repository = new UserProfileRepository();
		}
		return repository;
	}
	
	private UserProfileRepository() {
		addUser(USER_CLIENT, "Client");
		addUser(USER_AUTO, "auto");
		addUser(USER_CONSOLE, "console");
	}
	
	private void addUser(String name, String password) {
		UserProfile profile = new UserProfile(name, password);
		// Keys each entry by the profile's own getName rather than by the name argument.
		users.put(profile.getName(), profile);
	}
	
	public UserProfile getUser(String name) {
		// Returns null for a name that is not registered.
		return users.get(name);
	}
	
	public UserProfile getDefaultUser() {
		// Looks up DEFAULT_USER, which equals USER_CLIENT.
		return users.get(DEFAULT_USER);
	}
}
