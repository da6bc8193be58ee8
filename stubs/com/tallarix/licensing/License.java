/*
 * Stand-in for the maker's licensing service: License, the result of a checkout. This stand-in
 * has no licence server, so every licence it gives out is refused (never valid).
 */
package com.tallarix.licensing;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.tallarix.keys.core.model.LicenseDescriptor;

public class License {

	private final long featureId;
	private final LicenseDescriptor descriptor;
	private final LicenseState state;
	private final List<ILicenseObserver> observers = new CopyOnWriteArrayList<>();

	License(long featureId, LicenseDescriptor descriptor, LicenseState state) {
		this.featureId = featureId;
		this.descriptor = descriptor;
		this.state = state;
	}

	@Override
	public String toString() {
		return "License[feature " + featureId + ", " + descriptor + ": " + state.getShortMessage() + "]";
	}

	public boolean isValidLicense() {
		return false;
	}

	public LicenseState getLicenseState() {
		return state;
	}

	void addObserver(ILicenseObserver observer) {
		if (observer != null) {
			observers.add(observer);
		}
	}

	/** Stops telling the observer of changes to this licence. */
	public void removeObserver(ILicenseObserver observer) {
		observers.remove(observer);
	}
}
