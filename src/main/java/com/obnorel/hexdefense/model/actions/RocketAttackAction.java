/*
 * Flies a homing rocket from a rocket tower, steering toward a creep each tick and searching for a
 * new one when its target dies. initialize sets the tower, target and heading and must run before
 * onStart. onStart resets age, position and speed and registers with the target. performAction
 * retargets, blends the heading toward the target, records trail points and moves the rocket. The
 * flight ends within 0.07 of a living target on both axes or after 2000 ms. onFinish damages a
 * living target, spawns an explosion and plays a hit sound.
 */
package com.obnorel.hexdefense.model.actions;

import com.obnorel.hexdefense.R;
import com.obnorel.hexdefense.SoundManager;
import com.obnorel.hexdefense.graphics.GLHelpers;
import com.obnorel.hexdefense.graphics.GLManager;
import com.obnorel.hexdefense.graphics.GLPoint;
import com.obnorel.hexdefense.graphics.GLRect;
import com.obnorel.hexdefense.model.AbstractCreep;
import com.obnorel.hexdefense.model.GameWorld;
import com.obnorel.hexdefense.model.Grid;
import com.obnorel.hexdefense.model.RocketTower;
import com.obnorel.hexdefense.model.Tile;

import javax.microedition.khronos.opengles.GL10;

public class RocketAttackAction extends AttackAction {
	
	private static final long serialVersionUID = 1L;
	public int rocketAge;
	double rocketAngle;
	/**
	 * Rocket lifetime in ms.
	 */
	final int rocketDeathAge = 2000;
	/**
	 * Age at the last target search, used to throttle searches while the rocket has no target.
	 */
	int rocketLastTargetingAge;
	Boolean rocketNearTarget;
	public GLPoint rocketPoint;
	float rocketVelocity;
	final int trailMaxLength = 10;
	/**
	 * Ring buffer of past positions. trailFirst is the oldest entry and trailLast the next write
	 * slot. One slot always stays unused, so at most 9 points are held.
	 */
	GLPoint[] trail = new GLPoint[trailMaxLength];
	int trailFirst = 0;
	int trailLast = 0;

	public RocketAttackAction()
	{
		
	}

	public void initialize(RocketTower rocketTower,AbstractCreep creep, double launchAngle) {
		this.tower = rocketTower;
		this.target = creep;
		trailFirst = 0;
		trailLast = 0;
		// The heading is stored so that adding 3π/2 gives the angle used with cos and sin for
		// movement. Subtracting 3π/2 from the turret angle converts it to that convention.
		this.rocketAngle = ((RocketTower)tower).turretAngle - 3*Math.PI/2  + launchAngle;
	}

	protected void onStart() {
		this.rocketAge = 0;
		this.rocketPoint = new GLPoint(tower.getGLPoint());
		this.rocketVelocity = 0.001f;
		this.rocketNearTarget = false;
		// Registration happens here, not in initialize, so the target must be non-null when the
		// action starts.
		this.target.onTargetedBy(this);
		SoundManager.playSound(R.raw.sf_rocket_launch,0.3f, this.tower.tile.getAudioBalance());
	}

	protected void performAction(double milliseconds) {
		
		this.rocketAge += milliseconds;
		//the target is dead,find a new one
		boolean shouldFindTarget = false;
		// A dead target is released and a search is forced on this same tick.
		if(this.target != null && this.target.health<=0)
		{
			this.target.onUntargetedBy(this);
			this.target = null;
			shouldFindTarget = true;
		}
		
		//see if it is appropriate to find a new target
		if(this.target == null && this.rocketAge-this.rocketLastTargetingAge  > 300)
			shouldFindTarget = true;
		
		//find a new target
		if(shouldFindTarget)
		{
			float range = tower.attackRange;
			// The search box is centred on the rocket, not the tower.
			GLRect rect = new GLRect(rocketPoint.x - range, rocketPoint.y - range, 2.0f*range, 2.0f*range);
			// Only creeps at a distance from 0.1 up to (but not including) 1 from the rocket can
			// be chosen, even if they lie inside the box.
			double nearestDistance = 1;
			double minimumDistance = 0.1;
			AbstractCreep nearestCreep = null;
			GameWorld gw = GameWorld.currentWorld;
			
			for(int index = 0; index<gw.creeps.size(); index++)
			{
				AbstractCreep c = gw.creeps.get(index);
				GLPoint creepPoint = c.getGLPoint();
				if(rect.containsPoint(creepPoint))
				{
					double distance = Math.sqrt(Math.pow((creepPoint.x-rocketPoint.x),2)+Math.pow((creepPoint.y-rocketPoint.y), 2));
					if(distance < nearestDistance && distance >= minimumDistance)
					{
						nearestCreep = c;
						nearestDistance = distance;
					}
				}
			}
			// The timestamp is updated even when nothing is found, so the next search waits
			// another 300 ms.
			this.rocketLastTargetingAge = this.rocketAge;
			if(nearestCreep != null)
			{
				this.target = nearestCreep;
				this.target.onTargetedBy(this);
			}
		}
		
		
		if(this.target != null)
		{
			//Steer the rocket towards the target
			
			GLPoint p = this.target.getGLPoint();
			
			double dx = p.x-this.rocketPoint.x;
			double dy = p.y-this.rocketPoint.y;
			// atan2(dx, −dy) gives the target bearing in the same convention as rocketAngle, so
			// adding 3π/2 points straight at the target.
			double r = Math.atan2(dx, -dy);
			
			//Coterminal
			if(Math.abs(this.rocketAngle-r) > Math.PI)
			{
				if(this.rocketAngle > r)
					r += 2*Math.PI;
				else
					r -= 2*Math.PI;
			}
			
			// The blend weight is 0.0044 per ms. A 16 ms tick closes about 7% of the angle gap.
			double desiredValueInfluence = 0.0044*milliseconds;
			this.rocketAngle = (1.0-desiredValueInfluence)*this.rocketAngle+(desiredValueInfluence)*r;
			
			if(Math.abs(dx) < 0.07 && Math.abs(dy) < 0.07)
			{
				if(this.target != null && this.target.health>0)
				{
					this.rocketNearTarget = true;
				}
			}
			// Wrapping keeps the heading within about ±π, so the coterminal check above stays
			// valid on the next tick.
			if(this.rocketAngle > Math.PI)
				this.rocketAngle-=2*Math.PI;
			if(this.rocketAngle < -Math.PI)
				this.rocketAngle+=2*Math.PI;
		}
		
		
		//update trail
		if(trail [trailLast] == null)
			trail[trailLast] = new GLPoint();
		
		trail[trailLast].x = this.rocketPoint.x;
		trail[trailLast].y = this.rocketPoint.y;
		trailLast = (trailLast+1)%trailMaxLength;
		// When the buffer fills, the oldest point is dropped.
		if(trailLast == trailFirst)
			trailFirst = (trailFirst+1)%trailMaxLength;
		

		
		//Translate the coordinates based on the rotation of the rocket
		this.rocketPoint.x += Math.cos(rocketAngle+3*Math.PI/2)*rocketVelocity*milliseconds;
		// Speed stays at 0.001 units per ms, so a 16 ms tick moves the rocket 0.016 units.
		this.rocketPoint.y += Math.sin(rocketAngle+3*Math.PI/2)*rocketVelocity*milliseconds;

		
	}

	protected boolean evaluateFinishCondition() {
		return rocketNearTarget||rocketAge > rocketDeathAge;
	}

	protected void onFinish() {
		// Only a living target takes damage. A rocket that times out still explodes where it is.
		if(this.target != null && this.target.health>0)
		{
			this.target.onDamagedBy(this.tower, 1);
			this.target.onUntargetedBy(this);
		}
		Tile t = GameWorld.currentWorld.grid.tileForGLPoint(this.rocketPoint);
		ExplosionAction a = new ExplosionAction(t,this.rocketPoint,0.3f,1.0f,0.2f,0.2f);
		GameWorld.currentWorld.addAction(a);
		SoundManager.playSound(R.raw.sf_rocket_hit, 1, this.tower.tile.getAudioBalance());
	}
	
	public void draw(GL10 gl, Grid grid)
	{
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, GLHelpers.unitTexcoordsBuffer);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, GLHelpers.unitTexcoordsBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);


		gl.glColor4f(1, 1, 1, 1);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		gl.glPushMatrix();
		gl.glTranslatef(rocketPoint.x, rocketPoint.y, 0);
		gl.glScalef(grid.cellScale*0.5f, grid.cellScale*0.5f, 1);
		// Converts the stored heading back to the movement direction in degrees.
		gl.glRotatef((float) ((3*Math.PI/2+rocketAngle)* (180f/Math.PI)),0,0,1);
		gl.glTranslatef(-0.5f, -0.5f, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, GLManager.getInstance().textureIDForName("rocket"));
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
		
		int index = trailFirst;
		// At most 7 trail points are drawn, starting from the oldest. Alpha rises by 0.14 per
		// point, so the oldest is invisible and the seventh is at 0.84.
		int remainingToDraw = 7;
		float alpha = 0;
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		GameWorld gw = GameWorld.currentWorld;
		if(gw.graphicsQuality == GameWorld.GraphicsLevel.HIGH) {
			while(index != trailLast && trail[index] != null && remainingToDraw!=0)
			{
				gl.glPushMatrix();
				gl.glTranslatef(trail[index].x, trail[index].y, 0);
				gl.glScalef(grid.cellScale*0.5f, grid.cellScale*0.5f, 1);
				gl.glTranslatef(-0.5f, -0.5f, 0);
				gl.glColor4f(1, 1, 1, alpha);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, GLManager.getInstance().textureIDForName("rocketBloom"));
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
				gl.glPopMatrix();
				index = (index+1)%trailMaxLength;
				remainingToDraw--;
				alpha+=7f/50f;
			}

			// A flicker value in the range 0.2 to 0.99, derived from age and angle. After 285 ms
			// it fades linearly, reaching zero at 570 ms. At age 427.5 it is halved.
			float bloomAlpha = (float)((rocketAge*Math.abs(rocketAngle)*10000)%80)/100f+0.2f;
			if(rocketAge > 285)
				bloomAlpha*=Math.max(0, 1-((rocketAge-285)/285f));
			if(bloomAlpha > 0)
			{
				gl.glPushMatrix();
				gl.glTranslatef(rocketPoint.x, rocketPoint.y, 0);
				gl.glScalef(2f*grid.cellScale, 2f*grid.cellScale, 1);
				gl.glTranslatef(-0.5f, -0.5f, 0);
				gl.glColor4f(1, 1, 1, bloomAlpha);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, GLManager.getInstance().textureIDForName("rocketBloom"));
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
				gl.glPopMatrix();
			}
		}
		
		// Colour is reset to opaque white for the draw calls that follow.
		gl.glColor4f(1, 1, 1, 1);
	}

}
