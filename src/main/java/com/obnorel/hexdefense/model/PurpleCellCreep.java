/*
 * Creep that splits on death: a full cell spawns two smaller, faster children at its tile that
 * head for the same target and never split again. Every cell has half the health the base
 * constructor gives, and the texture shows whether it still holds creeps.
 */
package com.obnorel.hexdefense.model;

import com.obnorel.hexdefense.graphics.GLHelpers;
import com.obnorel.hexdefense.graphics.GLManager;
import com.obnorel.hexdefense.model.actions.ExplosionAction;

import javax.microedition.khronos.opengles.GL10;

public class PurpleCellCreep extends AbstractCreep
{
	private static final long serialVersionUID = 1L;
	private double rotation;
	private boolean containsCreeps;

	public PurpleCellCreep(int waveNumber)
	{
		super(waveNumber);
		rotation = 0;
		maxHealth /= 2;
		health = maxHealth;
		millisecondsPerTile = 1700;
		this.containsCreeps = true;
	}

	/**
	 * Child constructor: starts from a fresh cell of the parent's wave, so its health derives from
	 * that base, not from the parent's remaining health.
	 */
	public PurpleCellCreep(PurpleCellCreep parent)
	{
		this(parent.waveNumber);
		setTile(parent.tile);
		wealthReward /= 2;
		// Child health is 0.6 of the base plus or minus a twelfth; a base of 100 gives 51 to 68
		// after truncation.
		maxHealth = (int) (maxHealth * 0.6f - maxHealth / 12f + (maxHealth / 6f * Math.random()));
		millisecondsPerTile = 1000;
		health = maxHealth;

		this.targetFx = parent.targetFx;
		this.targetFy = parent.targetFy;
		rotation = Math.random() * 360f;
		containsCreeps = false;
	}
	
	public void onDeath()
	{
		GameWorld gw = GameWorld.currentWorld;
		if(containsCreeps)
		{
			for(int ii = 0; ii < 2; ii++)
			{
				gw.addCreep(new PurpleCellCreep(this));
			}			
			gw.addAction(new ExplosionAction(this.tile, this.getGLPoint(), 0.9f, 0.9f, 0.3f, 0.9f));
		}
		else
		{
			gw.addAction(new ExplosionAction(this.tile, this.getGLPoint(), 0.4f, 0.9f, 0.3f, 0.9f));
		}
	}

	public void draw(GL10 gl, Grid grid)
	{
		int tex;
		
		if(containsCreeps)
			tex = GLManager.getInstance().textureIDForName("creepPurple");
		else
			tex = GLManager.getInstance().textureIDForName("creepPurpleSplit");

		grid.pushMatrixForDrawingCell(gl, tile.x, tile.y, fx, fy);
		// Drawn before the translate, scale and rotate, so the damage indicator does not turn or
		// shrink with the cell.
		super.drawDamageIndicator(gl);

		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, GLHelpers.unitTexcoordsBuffer);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, GLHelpers.unitVerticiesBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glColor4f(1, 1, 1, 1);
		gl.glTranslatef(0.5f, 0.5f, 0);
		gl.glScalef(0.5f, 0.5f, 1);
		gl.glRotatef((float)rotation, 0, 0, 1);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, tex);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
	}
}
