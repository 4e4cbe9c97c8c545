package com.galravo.fruitsplash;

/**
 * x and y pair: a board column and row, or a pixel position; the no-argument constructor
 * uses -1,-1.
 */
public final class GridPoint {
	public int x;
	public int y;
	
	public GridPoint() {
		this.x = -1;
		this.y = -1;
	}
	
	public GridPoint(GridPoint gp) {
		this.x = gp.x;
		this.y = gp.y;
	}
	
	public GridPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	public boolean sameAs(GridPoint other) {
		return this.x == other.x && this.y == other.y;
	}
}
