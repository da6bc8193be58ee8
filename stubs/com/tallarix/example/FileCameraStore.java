/*
 * Stand-in for the host's camera data store: FileCameraStore, one device's named stores ("setup",
 * "config", "banks", "shot", "model", "axis", ...) plus a login (username/password), kept in one
 * JSON file and written on every change, so the data survives a restart. It serves both plain and
 * secure stores; the password is kept as plain text in the file (it is a stand-in).
 *
 * Values are (de)serialised with the JsonParserUtils stand-in, also in memory: what loadStoreData
 * returns is what the file would give back after a restart (maps as Map<String,Object>, lists as
 * List<Object>, whole numbers as Integer, other numbers as Double, String, Boolean, null).
 */
package com.tallarix.example;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.equinox.security.storage.StorageException;

import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.ISecureCameraStore;
import com.tallarix.common.util.json.JsonParserUtils;

public class FileCameraStore implements ISecureCameraStore {

	private static final String KEY_STORES = "stores";
	private static final String KEY_LOGIN = "login";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_PASSWORD = "password";

	private final File file;
	private final IGenericCameraLogger log;
	private final JsonParserUtils json = JsonParserUtils.getDefault();

	/** store name -> store data (entries are usually key -> field map) */
	private final Map<String, Map<String, Object>> stores = new LinkedHashMap<>();
	private String username;
	private String password;
	private boolean dirty = false;
	private boolean closed = false;

	/**
	 * Opens the store kept in the given file, reading what it holds if it exists.
	 *
	 * @param log where to report trouble; may be null
	 */
	public FileCameraStore(File file, IGenericCameraLogger log) {
		this.file = file;
		this.log = log;
		read();
	}

	// ---------------------------------------------------------------- IGenericCameraStore

	/** Writes the file if there are unsaved changes (a failed earlier write). */
	@Override
	public synchronized boolean save() {
		if (!dirty) {
			return true;
		}
		return write();
	}

	@Override
	public synchronized boolean isDirty() {
		return dirty;
	}

	/** Forgets all data, the login included, and deletes the file. */
	@Override
	public synchronized void erase() {
		stores.clear();
		username = null;
		password = null;
		dirty = false;
		try {
			Files.deleteIfExists(file.toPath());
		} catch (IOException e) {
			error(e, "when deleting camera store file " + file);
		}
	}

	/** Saves unsaved changes; later changes are refused. */
	@Override
	public synchronized void close() {
		if (!closed) {
			save();
			closed = true;
		}
	}

	/** @return a copy of the named store, or null if nothing is stored under that name */
	@Override
	public synchronized Map<String, Object> loadStoreData(String storeName) {
		Map<String, Object> data = stores.get(storeName);
		return data == null ? null : copyMap(data);
	}

	/** Replaces the whole named store (null removes it). */
	@Override
	public synchronized void saveStoreData(String name, Map<String, Object> storeSet) {
		if (!canChange("saveStoreData " + name)) {
			return;
		}
		try {
			if (storeSet == null) {
				stores.remove(name);
			} else {
				Map<String, Object> set = new LinkedHashMap<>(storeSet);
				set.values().removeIf(v -> v == null); // a null entry is nothing to store, as in addStoreEntry
				stores.put(name, normalise(set));
			}
		} catch (RuntimeException e) {
			error(e, "when converting data for store " + name);
			return;
		}
		changed();
	}

	/** Merges the fields into the named store (created if absent); other keys are kept. */
	@Override
	public synchronized boolean updateStoreData(String storeName, Map<String, Object> fields) {
		if (!canChange("updateStoreData " + storeName)) {
			return false;
		}
		try {
			Map<String, Object> norm = normalise(fields);
			stores.computeIfAbsent(storeName, k -> new LinkedHashMap<>()).putAll(norm);
		} catch (RuntimeException e) {
			error(e, "when converting data for store " + storeName);
			return false;
		}
		return changed();
	}

	/**
	 * Sets the entry under key to the fields, replacing any entry there. Null fields (nothing to
	 * store) remove the entry.
	 */
	@Override
	public synchronized boolean addStoreEntry(String storeName, String key, Map<String, Object> fields) {
		if (!canChange("addStoreEntry " + storeName + "/" + key)) {
			return false;
		}
		if (fields == null) {
			removeEntry(storeName, key);
			return true;
		}
		try {
			Map<String, Object> norm = normalise(fields);
			stores.computeIfAbsent(storeName, k -> new LinkedHashMap<>()).put(key, norm);
		} catch (RuntimeException e) {
			error(e, "when converting data for " + storeName + "/" + key);
			return false;
		}
		return changed();
	}

	/**
	 * Merges the fields into the entry under key (keys not given keep their value); creates the
	 * entry if absent. Null fields (nothing to store) remove the entry.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public synchronized boolean updateStoreEntry(String storeName, String key, Map<String, Object> fields) {
		if (!canChange("updateStoreEntry " + storeName + "/" + key)) {
			return false;
		}
		if (fields == null) {
			removeEntry(storeName, key);
			return true;
		}
		try {
			Map<String, Object> norm = normalise(fields);
			Map<String, Object> store = stores.computeIfAbsent(storeName, k -> new LinkedHashMap<>());
			Object existing = store.get(key);
			if (existing instanceof Map) {
				((Map<String, Object>) existing).putAll(norm);
			} else {
				store.put(key, norm);
			}
		} catch (RuntimeException e) {
			error(e, "when converting data for " + storeName + "/" + key);
			return false;
		}
		return changed();
	}

	/** @return true if the entry existed and is now removed */
	@Override
	public synchronized boolean removeStoreEntry(String storeName, String key) {
		if (!canChange("removeStoreEntry " + storeName + "/" + key)) {
			return false;
		}
		return removeEntry(storeName, key);
	}

	// ---------------------------------------------------------------- ISecureCameraStore

	/** @return the stored username, or "" if none is stored */
	@Override
	public synchronized String getUsername() throws StorageException {
		return username == null ? "" : username;
	}

	/** @return the stored password, or "" if none is stored */
	@Override
	public synchronized String getPassword() throws StorageException {
		return password == null ? "" : password;
	}

	@Override
	public synchronized void setUsername(String username) throws StorageException {
		if (!canChange("setUsername")) {
			return;
		}
		this.username = username;
		changed();
	}

	@Override
	public synchronized void setPassword(String password) throws StorageException {
		if (!canChange("setPassword")) {
			return;
		}
		this.password = password;
		changed();
	}

	/** Forgets the login (username and password); the named stores are kept. */
	@Override
	public synchronized void clear() {
		if (!canChange("clear")) {
			return;
		}
		username = null;
		password = null;
		changed();
	}

	// ---------------------------------------------------------------- internals

	private boolean removeEntry(String storeName, String key) {
		Map<String, Object> store = stores.get(storeName);
		if (store == null || !store.containsKey(key)) {
			return false;
		}
		store.remove(key);
		changed();
		return true;
	}

	private boolean canChange(String what) {
		if (closed) {
			warn("Camera store " + file.getName() + " is closed: " + what + " ignored.");
			return false;
		}
		return true;
	}

	/** Marks the data changed and writes the file. */
	private boolean changed() {
		dirty = true;
		return write();
	}

	/** Copies a map the way a write and a read of the file would. */
	private Map<String, Object> normalise(Map<String, Object> map) {
		if (map == null) {
			return new LinkedHashMap<>();
		}
		return json.jsonToMap(json.serializeJSON(map, false));
	}

	@SuppressWarnings("unchecked")
	private static Object copy(Object value) {
		if (value instanceof Map) {
			return copyMap((Map<String, Object>) value);
		}
		if (value instanceof List) {
			List<Object> list = new ArrayList<>();
			for (Object o : (List<Object>) value) {
				list.add(copy(o));
			}
			return list;
		}
		return value; // String, Number, Boolean, null: immutable
	}

	private static Map<String, Object> copyMap(Map<String, Object> map) {
		Map<String, Object> out = new LinkedHashMap<>();
		for (Map.Entry<String, Object> e : map.entrySet()) {
			out.put(e.getKey(), copy(e.getValue()));
		}
		return out;
	}

	private boolean write() {
		Map<String, Object> root = new LinkedHashMap<>();
		root.put(KEY_STORES, stores);
		if (username != null || password != null) {
			Map<String, Object> login = new LinkedHashMap<>();
			login.put(KEY_USERNAME, username);
			login.put(KEY_PASSWORD, password);
			root.put(KEY_LOGIN, login);
		}
		File tmp = new File(file.getPath() + ".tmp");
		try {
			File dir = file.getAbsoluteFile().getParentFile();
			if (dir != null) {
				Files.createDirectories(dir.toPath());
			}
			Files.write(tmp.toPath(), json.serializeJSON(root, true).getBytes(StandardCharsets.UTF_8));
			try {
				Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING,
						StandardCopyOption.ATOMIC_MOVE);
			} catch (IOException e) {
				Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			dirty = false;
			return true;
		} catch (IOException | RuntimeException e) {
			error(e, "when writing camera store file " + file);
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	private void read() {
		if (!file.isFile()) {
			return;
		}
		try {
			String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			Map<String, Object> root = json.jsonToMap(text);
			Object s = root.get(KEY_STORES);
			if (s instanceof Map) {
				for (Map.Entry<String, Object> e : ((Map<String, Object>) s).entrySet()) {
					if (e.getValue() instanceof Map) {
						stores.put(e.getKey(), (Map<String, Object>) e.getValue());
					}
				}
			}
			Object l = root.get(KEY_LOGIN);
			if (l instanceof Map) {
				Map<String, Object> login = (Map<String, Object>) l;
				username = login.get(KEY_USERNAME) instanceof String ? (String) login.get(KEY_USERNAME) : null;
				password = login.get(KEY_PASSWORD) instanceof String ? (String) login.get(KEY_PASSWORD) : null;
			}
		} catch (IOException | RuntimeException e) {
			// Keep the unreadable file aside rather than overwrite it with the next change.
			File bad = new File(file.getPath() + ".bad");
			error(e, "when reading camera store file " + file + "; starting empty, old file kept as " + bad);
			stores.clear();
			username = null;
			password = null;
			if (!file.renameTo(bad)) {
				warn("Could not rename unreadable camera store file " + file);
			}
		}
	}

	private void warn(String msg) {
		if (log != null) {
			log.warn(msg);
		} else {
			System.err.println(msg);
		}
	}

	private void error(Exception e, String msg) {
		if (log != null) {
			log.exception(e, msg);
		} else {
			System.err.println(msg + ": " + e);
		}
	}
}
