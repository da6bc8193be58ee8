/*
 * Stand-in for the maker's licensing service: LicenseState, the state of a checked-out licence
 * with a short readable message.
 */
package com.tallarix.licensing;

public class LicenseState {

	private final boolean valid;
	private final String shortMessage;

	LicenseState(boolean valid, String shortMessage) {
		this.valid = valid;
		this.shortMessage = shortMessage;
	}

	boolean isValid() {
		return valid;
	}

	public String getShortMessage() {
		return shortMessage;
	}

	@Override
	public String toString() {
		return shortMessage;
	}
}
