/*
 * Stand-in for the maker's licensing service: ILicenseObserver, told when a checked-out licence
 * changes state.
 */
package com.tallarix.licensing;

public interface ILicenseObserver {

	void licenseUpdated(License license);
}
