/*
 * Boss creep that takes no damage from minigun towers and draws a glowing core ringed by orbiting
 * point-sprite particles. The targeting callbacks keep a list of minigun bullets aimed at it, and
 * update turns that list into incomingFraction, which rises quickly while bullets are inbound and
 * decays slowly afterwards. draw reads incomingFraction to dim and enlarge the particle ring, so
 * the visual reaction only changes when update runs between frames.
 */
package com.obnorel.hexdefense.model;

import com.obnorel.hexdefense.graphics.GLHelpers;
import com.obnorel.hexdefense.graphics.GLManager;
import com.obnorel.hexdefense.model.actions.AttackAction;
import com.obnorel.hexdefense.model.actions.MinigunAttackAction;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class MinigunBossCreep extends AbstractCreep {
	private static final long serialVersionUID = 1L;
	/**
	 * Number of particles simulated and drawn; only the first particleCount x,y pairs of the
	 * arrays are used.
	 */
	public int particleCount;
	/**
	 * Particle positions as x,y pairs, relative to the centre of the creep's cell drawing.
	 */
	public float[] particlesX1Y1;
	/**
	 * Per particle: heading in radians at the even index, signed speed at the odd index; the sign
	 * sets the direction of the orbit.
	 */
	public float[] particlesRV;
	/**
	 * Reaction level in [0,1]; at 1 the inward pull on particles is gone and the ring is darkest
	 * and largest.
	 */
	public float incomingFraction;
	public boolean incomingBulletDetected;
	public ArrayList<MinigunAttackAction> incomingBullets;
	
	public MinigunBossCreep(int waveNumber)
	{
		super(waveNumber);
		particleCount = 50;
		particlesX1Y1 = new float[2*100];
		particlesRV = new float[2*100];
		incomingFraction = 0;
		millisecondsPerTile = 2500;
		wealthReward *= 7;
		incomingBullets = new ArrayList<MinigunAttackAction>();
		
		// Particles start spread around a circle, each gap dr plus up to 0.08 rad of jitter, at
		// radius 0.1 times lmod, which ranges from 0.8 to just under 3.77.
		double ar = 0.0;
		double dr = (Math.PI*2f)/(float)particleCount;
		for(int ii = 0; ii < particleCount; ii++)
		{
			double rand = ((Math.random()*10000)%100);
			double lmod = (0.8 + (0.03f*rand));
			double rmod = (rand*0.0008f);
			
			particlesX1Y1[ii*2] = (float) (Math.cos(ar)*0.1f*lmod);
			particlesX1Y1[ii*2+1] = (float) (Math.sin(ar)*0.1f*lmod);
			particlesRV[ii*2] = (float) ar;
			// Speed between 0.009 and 0.059, negated at random so particles circle both ways.
			particlesRV[ii*2+1] = 0.009f + (float)Math.random()*0.05f;
			
			if((Math.random()*1000) % 3 > 1)
				particlesRV[ii*2+1]  *= -1;
				
			ar += dr + rmod;
		}
	}
	
	public void updateGLPoint()
	{
		super.updateGLPoint();
	}
	
	public void onSpawn() { }

	public void onTargetedBy(AttackAction action)
	{
		if(action instanceof MinigunAttackAction)
		{
			incomingBullets.add((MinigunAttackAction)action);
			incomingBulletDetected = true;
		}
	}
	
	public void onUntargetedBy(AttackAction action) 
	{
		if(action instanceof MinigunAttackAction)
		{
			incomingBullets.remove(action);
		}
	}
	
	public void onDamagedBy(AbstractTower tower, float damageFraction)
	{
		// Hits from a MinigunTower are dropped here, which makes this creep immune to it.
		if(!(tower instanceof MinigunTower))
			super.onDamagedBy(tower, damageFraction);
	}
	
	public void update(double milliseconds)
	{
		// Time step measured in 40 ms frames, so 80 ms gives 2 frames and a rise of 0.2 below.
		float frames = (float) (milliseconds / 40d);
		
		super.update(milliseconds);
		
		// While the flag is set the fraction climbs 0.1 per frame to 1 and then clears the flag;
		// if bullets are still listed the next update sets it again, so the fraction holds at 1
		// until the list empties, then falls 0.01 per frame, about 100 frames from 1 to 0.
		if(incomingBulletDetected)
		{
			incomingFraction = Math.min(1.0f, incomingFraction + (0.1f*frames));
			if(incomingFraction == 1)
				incomingBulletDetected = false;
		}
		else if(incomingBullets.size() > 0)
		{
			incomingBulletDetected = true;
		}
		else
		{
			incomingFraction = Math.max(0, incomingFraction - (0.01f*frames));
		}
		
		//update particles
		
		for(int ii = 0; ii < particleCount; ii++)
		{
			float v = particlesRV[ii*2+1];
			double angle = Math.atan2(particlesX1Y1[ii*2+1], particlesX1Y1[ii*2]);
			
			// Each particle steps along its heading, minus a pull toward the centre of 0.15 times
			// (1 - incomingFraction); the heading is then reset to the tangent, so particles orbit
			// while the pull is strong.
			particlesX1Y1[ii*2] += ((Math.cos(particlesRV[ii*2])*v) - Math.cos(angle) * (0.15 - incomingFraction*0.15));
			particlesX1Y1[ii*2+1] += ((Math.sin(particlesRV[ii*2])*v) - Math.sin(angle) * (0.15 - incomingFraction*0.15));
			particlesRV[ii*2] = (float) (angle - Math.PI/2f);
		}
	}
	
	public void draw(GL10 gl, Grid grid)
	{		
		grid.pushMatrixForDrawingCell(gl, tile.x, tile.y, fx, fy);
		
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, GLHelpers.unitTexcoordsBuffer);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, GLHelpers.unitVerticiesBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		
		gl.glPushMatrix();
		gl.glTranslatef(0.5f, 0.5f, 0);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
		gl.glColor4f(1,1,1,1);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, GLManager.getInstance().textureIDForName("bloomIrregularTexture"));
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		
		//draw particles
		gl.glEnable(GL11.GL_POINT_SPRITE_OES);
		gl.glEnableClientState(GL11.GL_POINT_SPRITE_OES);
		gl.glTexEnvf(GL11.GL_POINT_SPRITE_OES, GL11.GL_COORD_REPLACE_OES, GL11.GL_TRUE);	
		
		// Colour fades from white toward black as the fraction rises: at 1, c is 0.1 and the ring
		// is also scaled by 1.3.
		float c = 1-(incomingFraction*0.9f);
		gl.glColor4f(c*0.9f,c*0.9f,c,1);
		gl.glScalef(1f + (incomingFraction*0.3f), 1f + (incomingFraction*0.3f), 1);
		gl.glPointSize(15);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, GLManager.getInstance().textureIDForName("bloomIrregularTexture"));
		ByteBuffer particlesBuffer = GLHelpers.createBufferWrapper(particlesX1Y1);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, particlesBuffer);
		// Points need no texture coordinate array because point-sprite coordinate replacement
		// supplies them; the array is enabled again afterwards for later quad drawing.
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDrawArrays(GL10.GL_POINTS, 0, particleCount);
		
		gl.glDisable(GL11.GL_POINT_SPRITE_OES);
		gl.glDisableClientState(GL11.GL_POINT_SPRITE_OES);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		// Pops the inner translate and scale so the damage indicator is drawn in plain cell space
		// before the cell transform ends.
		gl.glPopMatrix();
		
		super.drawDamageIndicator(gl);
		gl.glPopMatrix();
	}

}
