/*
 * Stand-in for the maker's shared utility library: IMustBeClosed, an object holding resources
 * that its owner must release with close().
 */
package com.tallarix.common.util;

public interface IMustBeClosed {

	void close();

	boolean isClosed();
}
