package com.galravo.fruitsplash;

/**
 * Row and column pair; the no-argument constructor uses -1,-1.
 */
public final class GridPoint {
	public int row;
	public int col;
	
	public GridPoint() {
		this.row = -1;
		this.col = -1;
	}
	
	public GridPoint(GridPoint gp) {
		this.row = gp.row;
		this.col = gp.col;
	}
	
	public GridPoint(int row, int col) {
		this.row = row;
		this.col = col;
	}
	
	public boolean sameAs(GridPoint other) {
		return this.row == other.row && this.col == other.col;
	}
}
