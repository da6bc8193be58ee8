/*
 * Stand-in for the maker's shared tally library: ITallyListener, told of tally changes for the
 * tally id it registered with TallyService.
 */
package com.tallarix.common.tally;

public interface ITallyListener {

	void tallyUpdate(TallyEvent event);
}
