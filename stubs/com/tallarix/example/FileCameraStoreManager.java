/*
 * Stand-in for the host's camera store manager: FileCameraStoreManager hands each device one
 * FileCameraStore, keyed by the device's unique identifier (its "node-id" setting) and kept in
 * <folder>/<node-id>.json. The same class serves plain and secure stores.
 */
package com.tallarix.example;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import com.tallarix.camera.generic.device.IGenericCameraStore;
import com.tallarix.camera.generic.device.IGenericCameraStoreClientDevice;
import com.tallarix.camera.generic.device.IGenericCameraStoreManager;

public class FileCameraStoreManager implements IGenericCameraStoreManager {

	private final File folder;
	private final Map<String, FileCameraStore> stores = new HashMap<>();

	/** @param folder where the store files are kept (created when first written) */
	public FileCameraStoreManager(File folder) {
		this.folder = folder;
	}

	/**
	 * Returns the device's store, opening it (and reading its file) on first use. Every store is
	 * an ISecureCameraStore, so the secure flag needs no special handling.
	 */
	@Override
	public synchronized IGenericCameraStore getCameraStore(IGenericCameraStoreClientDevice cdev, boolean secure) {
		String id = cdev.getUniqueIdentifier();
		FileCameraStore store = stores.get(id);
		if (store == null) {
			store = new FileCameraStore(fileFor(id), cdev.getLogger());
			stores.put(id, store);
		}
		return store;
	}

	/**
	 * Closes and forgets the device's store; with deleteDataFlag its file is deleted too.
	 *
	 * @return true if done, or if there was no such store
	 */
	@Override
	public synchronized boolean removeCameraStore(IGenericCameraStoreClientDevice cdev, boolean deleteDataFlag) {
		String id = cdev.getUniqueIdentifier();
		FileCameraStore store = stores.remove(id);
		if (store != null) {
			if (deleteDataFlag) {
				store.erase();
			}
			store.close();
		}
		if (deleteDataFlag) {
			try {
				Files.deleteIfExists(fileFor(id).toPath());
			} catch (IOException e) {
				if (cdev.getLogger() != null) {
					cdev.getLogger().exception(e, "when deleting camera store file for " + id);
				}
				return false;
			}
		}
		return true;
	}

	/** The file of a device: <folder>/<node-id>.json, with unsafe characters %-encoded. */
	File fileFor(String id) {
		String name = (id == null || id.isEmpty()) ? "unnamed" : id;
		return new File(folder, URLEncoder.encode(name, StandardCharsets.UTF_8) + ".json");
	}
}
