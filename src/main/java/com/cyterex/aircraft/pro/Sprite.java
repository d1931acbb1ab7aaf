/*
 * Base scene item holding its context, a column and row, a visibility flag and a z depth of -1 by
 * default; update and draw do nothing until a subclass overrides them.
 */
package com.cyterex.aircraft.pro;

import javax.microedition.khronos.opengles.GL10;

public class Sprite {
	protected AircraftContext context;
	protected int column, row;
	private boolean visible = true;
	protected float depth = -1;
	
	public Sprite(AircraftContext ctx, int column, int row) {
		this.context = ctx;
		this.column = column;
		this.row = row;
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public float getDepth() {
		return depth;
	}
	
	public void setDepth(float depth) {
		this.depth = depth;
	}
	
    public void update(long frames) {
    }
    
    public void draw(GL10 gl) {
    }
}
