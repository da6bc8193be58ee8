/*
 * Stand-in for the maker's shared utility library: NamedChoice, one (int value, display name)
 * entry of a choice list.
 */
package com.tallarix.common.util;

public class NamedChoice {

	private final int value;
	private final String name;

	public NamedChoice(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return value + "=" + name;
	}
}
