/*
 * Stand-in for the maker's licensing service: LicenseState, the state of a checked-out licence
 * with a short readable message.
 */
package com.tallarix.licensing;

public class LicenseState {

	private final String shortMessage;

	LicenseState(String shortMessage) {
		this.shortMessage = shortMessage;
	}

	public String getShortMessage() {
		return shortMessage;
	}

	@Override
	public String toString() {
		return shortMessage;
	}
}
