/*
 * Stand-in for the maker's shared tally library: TallyEvent, the lamp state (red/green, left/right)
 * of one tally id.
 */
package com.tallarix.common.tally;

public abstract class TallyEvent {

	private final int id;
	private final boolean redLeft;
	private final boolean redRight;
	private final boolean greenLeft;
	private final boolean greenRight;

	protected TallyEvent(int id, boolean redLeft, boolean redRight, boolean greenLeft, boolean greenRight) {
		this.id = id;
		this.redLeft = redLeft;
		this.redRight = redRight;
		this.greenLeft = greenLeft;
		this.greenRight = greenRight;
	}

	/** @return the tally id the event is for */
	public int getId() {
		return id;
	}

	public boolean isRedLeft() {
		return redLeft;
	}

	public boolean isRedRight() {
		return redRight;
	}

	public boolean isGreenLeft() {
		return greenLeft;
	}

	public boolean isGreenRight() {
		return greenRight;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[id=" + id + " red=" + redLeft + "/" + redRight
				+ " green=" + greenLeft + "/" + greenRight + "]";
	}
}
