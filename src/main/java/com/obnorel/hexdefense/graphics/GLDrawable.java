package com.obnorel.hexdefense.graphics;

import com.obnorel.hexdefense.model.Grid;

import javax.microedition.khronos.opengles.GL10;

/*A GLDrawable is an object that is associated with a 3d position on the grid*/

public interface GLDrawable 
{
	/**
	 * Draws this object at its position on the given grid.
	 */
	void draw(GL10 gl, Grid grid); 
}
