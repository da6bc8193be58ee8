/*
 * Stand-in for the maker's licensing service: LicensingManager. There is no licence server here,
 * so every checkout is refused: the License returned is never valid. There is no key, switch or
 * setting that makes it valid.
 */
package com.tallarix.licensing;

import com.tallarix.keys.core.model.LicenseDescriptor;

public class LicensingManager {

	public static final String REFUSED_MESSAGE = "No licence server: checkout refused";

	private static final LicensingManager DEFAULT = new LicensingManager();

	private LicensingManager() {
	}

	public static LicensingManager getDefault() {
		return DEFAULT;
	}

	/** Nothing to wait for: the stand-in is ready at once. */
	public boolean isInitialized() {
		return true;
	}

	/** Returns at once (see isInitialized). */
	public void waitForInitialization() {
	}

	/**
	 * Asks for the licence of a feature. Always refused.
	 *
	 * @param observer told of later changes (there are none: the refusal is final)
	 * @return a licence that is not valid, with a short message saying why
	 */
	public License checkout(long featureId, ILicenseObserver observer, LicenseDescriptor descriptor) {
		License license = new License(featureId, descriptor, new LicenseState(REFUSED_MESSAGE));
		license.addObserver(observer);
		return license;
	}
}
