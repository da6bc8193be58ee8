/*
 * Stand-in for the maker's shared tally library: TallyEventTSL5, a tally event as carried by the
 * TSL 5 tally protocol, addressed by screen (unused here, -1 for none) and tally id.
 */
package com.tallarix.common.tally;

public class TallyEventTSL5 extends TallyEvent {

	/** An event with every lamp off. */
	public TallyEventTSL5(int screen, int id) {
		this(screen, id, false, false);
	}

	/** An event with red and green set the same on the left and right lamps. */
	public TallyEventTSL5(int screen, int id, boolean red, boolean green) {
		super(id, red, red, green, green);
	}
}
