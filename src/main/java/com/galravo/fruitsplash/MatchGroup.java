package com.galravo.fruitsplash;

import java.util.ArrayList;

/**
 * A path of cells; cells are compared by value.
 */
public final class MatchGroup extends ArrayList<GridPoint> {
	public boolean containsPoint(GridPoint point) {
		return indexOfPoint(point) >= 0;
	}
	
	/**
	 * Linear scan with sameAs; returns the first equal cell's index, or -1 when absent.
	 */
	public int indexOfPoint(GridPoint point) {
		for (int i = 0; i < size(); ++i) {
			if (get(i).sameAs(point)) {
				return i;
			}
		}
		return -1;
	}
}
