/*
 * Stand-in for the maker's licence key model: LicenseDescriptor, the feature id and readable
 * description sent along with a licence checkout.
 */
package com.tallarix.keys.core.model;

public class LicenseDescriptor {

	private final long featureId;
	private final String description;

	public LicenseDescriptor(long featureId, String description) {
		this.featureId = featureId;
		this.description = description;
	}

	@Override
	public String toString() {
		return featureId + " (" + description + ")";
	}
}
