/*
 * Plain creep drawn as a red textured square that crosses a tile every 1000 ms and leaves an
 * explosion at its tile when it dies.
 */
package com.obnorel.hexdefense.model;

import com.obnorel.hexdefense.graphics.GLHelpers;
import com.obnorel.hexdefense.graphics.GLManager;
import com.obnorel.hexdefense.model.actions.ExplosionAction;

import javax.microedition.khronos.opengles.GL10;

public class RedSquareCreep extends AbstractCreep {
	private static final long serialVersionUID = 1L;
	
	public RedSquareCreep(int waveNumber)
	{
		super(waveNumber);
		millisecondsPerTile = 1000;
	}
	
	public void onDeath()
	{
		GameWorld.currentWorld.addAction(new ExplosionAction(this.tile, this.getGLPoint(), 0.7f, 1f, 0.6f, 0.1f));
	}
	
	public void draw(GL10 gl, Grid grid)
	{
		gl.glColor4f(1,1,1,1);
		grid.pushMatrixForDrawingCell(gl, tile.x, tile.y, fx, fy);
		
		// Drawn first, in untransformed cell space, so the square is layered over it where they
		// overlap.
		super.drawDamageIndicator(gl);
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		// the unit texture coordinates span the cell, so they double as the quad's vertices
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, GLHelpers.unitTexcoordsBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		
		int tex = GLManager.getInstance().textureIDForName("creepRed");
		gl.glBindTexture(GL10.GL_TEXTURE_2D, tex);
		
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		
		// Ends the cell transform pushed at the start of draw.
		gl.glPopMatrix();
	}	
}
