/*
 * A creep that moves at 700 ms per tile, spawns an explosion action at its tile when it dies, and
 * draws a textured quad turned to face its target direction.
 */
package com.obnorel.hexdefense.model;

import com.obnorel.hexdefense.graphics.GLHelpers;
import com.obnorel.hexdefense.graphics.GLManager;
import com.obnorel.hexdefense.model.actions.ExplosionAction;

import javax.microedition.khronos.opengles.GL10;

public class YellowTriangleCreep extends AbstractCreep
{
	private static final long serialVersionUID = 1L;

	public YellowTriangleCreep(int waveNumber)
	{
		super(waveNumber);
		millisecondsPerTile = 700f;
	}
	
	@Override
	public void onDeath()
	{
		GameWorld.currentWorld.addAction(new ExplosionAction(this.tile, this.getGLPoint(), 0.7f, 1.0f, 1.0f, 0.2f));
	}
	
	@Override
	public void draw(GL10 gl, Grid grid)
	{
		// atan2 gives radians in (-π, π]; with targetFx=0 and targetFy=1 it gives π/2, which is 90
		// degrees after the conversion below.
		double rotation = Math.atan2(this.targetFy, this.targetFx);
		
		grid.pushMatrixForDrawingCell(gl, this.tile.x, this.tile.y, this.fx, this.fy);
			
			int id = GLManager.getInstance().textureIDForName("creepYellow");
			
			super.drawDamageIndicator(gl);
			
			//vertex point arrays for triangle
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, GLHelpers.unitTexcoordsBuffer);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, GLHelpers.unitVerticiesBuffer);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			
			gl.glColor4f(1f, 1f, 1f, 1f);
			// Moves to the cell centre and halves the quad, so that it rotates about its own
			// middle.
			gl.glTranslatef(0.5f, 0.5f, 0f);
			gl.glScalef(0.5f, 0.5f, 1f);
			gl.glRotatef((float)(rotation * 180 / Math.PI), 0f, 0f, 1f);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, id);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			
		// Balances the matrix set up by pushMatrixForDrawingCell.
		gl.glPopMatrix();
	}

}
