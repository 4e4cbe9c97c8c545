/*
 * Pairs a board cell with an integer count in two public, mutable fields.
 */
package com.galravo.fruitsplash;

public final class CellCount {
	public int count;
	public GridPoint cell;
	
	public CellCount(GridPoint cell, int count) {
		this.count = count;
		this.cell = cell;
	}
}
