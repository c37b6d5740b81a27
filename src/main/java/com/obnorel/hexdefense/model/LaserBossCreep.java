package com.obnorel.hexdefense.model;

import com.obnorel.hexdefense.graphics.GLHelpers;
import com.obnorel.hexdefense.graphics.GLManager;
import com.obnorel.hexdefense.model.actions.ExplosionAction;

import javax.microedition.khronos.opengles.GL10;

public class LaserBossCreep extends AbstractCreep {
	private static final long serialVersionUID = 1L;
	
	public float rotation;
	
	public LaserBossCreep(int waveNumber) {
		super(waveNumber);
		this.rotation = 0;
		this.millisecondsPerTile = 2500;
		// This scales the reward set by the superclass constructor, so the boss pays seven times a
		// normal creep of the same wave.
		this.wealthReward *= 7;
	}
	
	@Override
	public void updateGLPoint() {
		super.updateGLPoint();
	}

	@Override
	public void onSpawn() {
		//TODO: Make this play a zap sound effect.
		
	}
	
	@Override
	public void onDeath() {
		//TODO: Play a succession of explosions that continues after the creep has disappeared and animate it.
		GameWorld.currentWorld.addAction(new ExplosionAction(tile, getGLPoint(),
				 0.7f, 0.2f, 1.0f, 0.2f));
		
	}
	
	@Override
	public void onDamagedBy(AbstractTower tower, float damageAmount) {
		//Laser towers do no damage to this creep
		if (!(tower instanceof LaserTower)) {
			// Any tower other than a LaserTower deals damage as usual.
			super.onDamagedBy(tower, damageAmount);
		}
	}
	
	@Override
	public void update(double milliseconds) {
		super.update(milliseconds);
		// This turns 25 degrees per second, so 1000 ms adds 25. It wraps past 360 to keep the
		// angle small.
		rotation += milliseconds/40.0;
		if (rotation > 360) {
			rotation -= 360;
		}
	}
	
	@Override
	public void draw(GL10 gl, Grid grid) {
		//TODO: Hopefully this quad is convex :)
		grid.pushMatrixForDrawingCell(gl, tile.x, tile.y, fx, fy);
		
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, GLHelpers.unitTexcoordsBuffer);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, GLHelpers.unitVerticiesBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		
		//Staying focused at the center of the unit square
		gl.glPushMatrix();
		
		gl.glTranslatef(0.5f, 0.5f, 0);
		
		//Draw particle burst -- green particles
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);	//Mostly exaggerate the colors of the source to make it a bright burst
		gl.glColor4f(0, 1.0f, 0.0f, 1.0f);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, GLManager.getInstance().textureIDForName("bloomIrregularTexture"));		
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		
		//Scale down and rotate.
		gl.glScalef(0.5f, 0.5f, 0);
		
		//Draw creep picture for the body
		int tex = GLManager.getInstance().textureIDForName("creepLaserBoss");
		gl.glBindTexture(GL10.GL_TEXTURE_2D, tex);
		gl.glRotatef(rotation, 0, 0, 1);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		
		gl.glColor4f(1, 1, 1, 1);	//Reset color back to white
		// This pops the centred matrix pushed above. The final pop matches
		// pushMatrixForDrawingCell.
		gl.glPopMatrix();
		
		super.drawDamageIndicator(gl);
		
		gl.glPopMatrix();
	}

}
