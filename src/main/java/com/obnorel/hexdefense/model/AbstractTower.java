/*
 * Base for placeable towers: holds combat stats, the tile the tower sits on and a cached drawing
 * position, and draws its range ring and upgrade progress. Tuning values come from GameConstants
 * under keys prefixed with the subclass name. Dropping a tower queues a targeting action in the
 * current GameWorld. Upgrades go through a separate update action: while upgradeHandler is set, no
 * new one is queued and a progress wedge is drawn.
 */
package com.obnorel.hexdefense.model;

import com.obnorel.hexdefense.GameConstants;
import com.obnorel.hexdefense.graphics.GLDrawable;
import com.obnorel.hexdefense.graphics.GLHelpers;
import com.obnorel.hexdefense.graphics.GLPoint;
import com.obnorel.hexdefense.model.actions.AttackAction;
import com.obnorel.hexdefense.model.actions.TowerTargetAction;
import com.obnorel.hexdefense.model.actions.TowerUpdateAction;

import java.io.Serializable;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

abstract public class AbstractTower implements GLDrawable, Serializable
{
    private static final long serialVersionUID = 1L;

	public static int UPGRADE_LEVEL_COUNT = 4;

	public boolean destroyed = false;
	public boolean selected = false;

    // state
    public float attackRange;
    public float attack;
    public double attackDelay;
    public int cost;
    public int upgradeCost;

    public TowerTargetAction attackHandler;

    public int upgradeLevel;
    public TowerUpdateAction upgradeHandler;

    // other
    public Tile tile;
    public GLPoint cachedGLPoint;

    public double getConstant(String key)
    {
    	// The key is the runtime class's simple name followed by key, so a subclass named Foo
    	// asking for "Range" reads "FooRange".
    	String constantName = this.getClass().getSimpleName() + key;
    	return GameConstants.doubleForKey(constantName);
    }

    public Tile getTile()
    {
    	return tile;
    }
    public void setTile(Tile newTile)
    {
    	tile = newTile;
    	// Recomputed right away so getGLPoint reflects the new tile rather than a stale cached
    	// position.
    	cachedGLPoint = tile.grid.glPointForTile(tile, true);
    }
    public GLPoint getGLPoint()
    {
    	if(cachedGLPoint == null)
    	{
    		cachedGLPoint = tile.grid.glPointForTile(tile, true);
    	}

    	return cachedGLPoint;
    }

    public int getResaleValue()
    {
    	// Half the cost, rounded up: cost 25 gives 13.
    	return (int) Math.ceil(cost * 0.5);
    }

    public float angleToCreep(AbstractCreep creep)
    {
    	GLPoint p = creep.getGLPoint();
    	GLPoint me = getGLPoint();

    	// With the offset below, the result is the usual counter-clockwise angle from +x in
    	// radians, shifted into (π/2, 5π/2]: a creep along +x gives π/2+3π/2 = 2π, one along +y
    	// gives π+3π/2 = 5π/2.
    	final double dx = p.x - me.x;
    	final double dy = p.y - me.y;

    	// offset by three quarters of a turn
    	return (float) (Math.atan2(dx, -dy) + 3*Math.PI/2);
    }

    // ---------------------------------------------------
    // drawing stuff

    public void drawSelectionRing(GL10 gl, boolean showActionIcons)
    {
    	gl.glDisable(GL10.GL_TEXTURE_2D);
    	gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

    	// render the ring
    	gl.glColor4f(1.0f, 1.0f, 1.0f, 0.6f);
    	gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    	gl.glVertexPointer(2, GL10.GL_FLOAT, 0, GLHelpers.unitCircleVerticiesBuffer);
    	GLPoint me = getGLPoint();
    	gl.glPushMatrix();
    	gl.glTranslatef(me.x, me.y, 0.0f);
    	// Scaling the unit circle by attackRange makes the drawn radius equal the tower's range.
    	gl.glScalef(this.attackRange, this.attackRange, 1);
    	// The outline uses vertices 1 to 50, skipping vertex 0, which the filled fan below starts
    	// from.
    	gl.glDrawArrays(GL10.GL_LINE_LOOP, 1, 50);
    	// render the inside of the ring
    	gl.glColor4f(1.0f, 1.0f, 1.0f, 0.15f);
    	gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 52);
    	gl.glPopMatrix();

    	// render a highlight over the tower's cell
		tile.grid.applyTransformsForDrawingCell(gl, tile.x, tile.y);
		// Scaling and then translating places the unit circle at (0.5, 0.5) with radius 0.5 in the
		// cell's coordinates.
		gl.glScalef(0.5f, 0.5f, 1);
		gl.glTranslatef(1.0f, 1.0f, 0.0f);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glColor4f(0.7f, 0.9f, 1.0f, 0.15f);
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 52);
		gl.glPopMatrix();
    }

    // -----------------------------------------------------
    // lifecycle stuff, triggered by GameWorld
    public void onDropped()
    {
    	// The handler is kept on the tower as well as queued in the world, so the tower can reach
    	// its own targeting action.
    	attackHandler = new TowerTargetAction(this);
    	GameWorld.currentWorld.addAction(attackHandler);
    }

    public void onUpgrade()
    {
    	// Nothing is queued while upgradeHandler is non-null, so repeated calls don't stack update
    	// actions.
    	if(!isUpgrading())
    		GameWorld.currentWorld.addAction(new TowerUpdateAction(this, 5));
    }

    public boolean isUpgrading()
    {
    	return upgradeHandler != null;
    }

    public void drawUpgradeProgressIndicator(GL10 gl)
    {
    	if(upgradeHandler != null)
    	{
    		GLPoint p = getGLPoint();
    		gl.glPushMatrix();
    		gl.glTranslatef(p.x, p.y, 0f);
    		gl.glScalef(0.85f, 0.85f, 1f);
    		// render the vertex buffer that has been generated for the indicator
	        // based on the progress (one prebuilt buffer per progress step)
	        int progressSteps = GLHelpers.progressResolution;
	        // Maps progress to a prebuilt buffer index clamped to [0, steps-1]: with 20 steps,
	        // progress 0.5 gives 10, and progress 1.0 gives 20, which is clamped to 19.
	        int progressIndex = Math.max(0, Math.min(progressSteps-1, Math.round(upgradeHandler.progress * progressSteps)));

	        ByteBuffer indicator = GLHelpers.progressIndicatorBuffers.get(progressIndex);
	        int indicatorPointCount = GLHelpers.progressIndicatorPointCounts.get(progressIndex);
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

			// draw the progress wedge
			gl.glLineWidth(1);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 0.6f);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, indicator);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, indicatorPointCount);

			// switch back to default state
			gl.glEnable(GL10.GL_TEXTURE_2D);
			// Restores texturing, the texcoord array and the white color that other draws expect.
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			gl.glPopMatrix();
    	}
    }

    // -------------------------------------------------------------------
    // abstract methods to be implemented for all tower types
    public abstract void onFire(AbstractCreep target);
    public abstract void onAim(AbstractCreep target);
    public abstract void disposeAttackAction(AttackAction action);

    public abstract void onUpgradeComplete();
}
