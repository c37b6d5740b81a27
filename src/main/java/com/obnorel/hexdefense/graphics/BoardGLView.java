package com.obnorel.hexdefense.graphics;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.obnorel.hexdefense.GameRenderer;
import com.obnorel.hexdefense.R;
import com.obnorel.hexdefense.SoundManager;
import com.obnorel.hexdefense.model.GameWorld;
import com.obnorel.hexdefense.model.LaserTower;
import com.obnorel.hexdefense.model.MinigunTower;
import com.obnorel.hexdefense.model.RocketTower;
import com.obnorel.hexdefense.model.ShockwaveTower;
import com.obnorel.hexdefense.model.Tile;

import javax.microedition.khronos.egl.EGL10;

/**
 * Touches are copied and handled on the GL thread, so model changes happen in order with
 * rendering.
 */
public class BoardGLView extends GLSurfaceView implements View.OnTouchListener
{
	public GameWorld model;
	private GameRenderer renderer;
	
	public BoardGLView(Context context, GameWorld m)
	{
		super(context);
		
		model = m;
		
		//create a new renderer
		renderer = new GameRenderer(model, this);
		
		//set up the view
		setOnTouchListener(this);
		setRenderer(renderer);
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		requestRender();
	}
	
	public void setGameWorld(GameWorld game)
	{
		model = game;
	}
	
	public boolean onTouch (View v, MotionEvent event) 
	{
		// The framework may recycle the event after onTouch returns, and the runnable runs later,
		// so it works on a copy.
		final MotionEvent e = MotionEvent.obtain(event);
		if(e.getAction() == MotionEvent.ACTION_DOWN)
			Log.d("TowerDefense", "Top Level Got Began");
			
		queueEvent(new Runnable()
		{
			public void run()
			{
				// process e on the GL thread
				if(e.getAction() == MotionEvent.ACTION_DOWN)
					touchBegan(e);
				else if(e.getAction() == MotionEvent.ACTION_MOVE)
					touchMoved(e);
				else
					touchEnded(e);	
			}
		});
		requestRender();
		// Consumes every touch so that move and up events keep arriving.
		return(true);
	}
	
	public void touchBegan(MotionEvent event)
	{
		//find the location of the click
		float x = event.getRawX();
		float y = event.getRawY();
		
		// The tower bar takes the bottom 13% of the backing height.
		float footerHeight = renderer.backingHeight * 0.13f;
		
		// The top 1/13 of the height and the rightmost quarter of the width form the speed toggle.
		// 3 - speed swaps 1 and 2.
		if(y < (renderer.backingHeight / 13) && x > (renderer.backingWidth * .75f))
		{
			//flip between 1 and 2
			model.worldSpeed = 3 - model.worldSpeed;
		}
		else if(y > (renderer.backingHeight - footerHeight) && model.lives > 0)
		{
			//the user is pressing inside one of the tower slots
			if(model.selectedTower == null)
			{
				//which button?
				float towerBarWidth = footerHeight * model.towerTypeCount;
				//find the actual leftmost pixel of the button
				float offset = (renderer.backingWidth - towerBarWidth) / 2;
				// Example: backing 480x800 gives footer 104, and 4 types give a bar 416 wide at
				// offset 32. x = 150 gives floor(118/104) = 1. floor keeps taps left of the bar
				// negative.
				int buttonIndex = (int)Math.floor((x - offset) / (footerHeight));
				
				Tile gp = tileForEvent(event, true);
				
				if(gp != null && model.draggingTower == null && buttonIndex >= 0 && buttonIndex < model.towerTypeCount)
				{
					//create a new tower of the type specified by the button
					if(buttonIndex == 0 && model.wealth >= MinigunTower.COST)
						model.draggingTower = new MinigunTower();
					else if(buttonIndex == 1 && model.wealth >= LaserTower.COST)
						model.draggingTower = new LaserTower();
					else if(buttonIndex == 2 && model.wealth >= RocketTower.COST)
						model.draggingTower = new RocketTower();
					else if(buttonIndex == 3 && model.wealth >= ShockwaveTower.COST)
						model.draggingTower = new ShockwaveTower();
					
					//dragging has begun
					if(model.draggingTower != null)
					{
						model.onTowerDeselect();
						model.draggingTower.setTile(gp);
						model.draggingSpotValid = model.grid.isTowerPlacementValid(gp);
						//play an appropriate sound
						SoundManager.playSound(R.raw.sf_tower_pickup, 0.5f);
					}
				}
			}
			else
			{
				// With a tower selected, the footer splits into quarters: 0 sells, 3 upgrades, 1
				// and 2 deselect.
				float buttonWidth = renderer.backingWidth / 4f; 
				int buttonIndex = (int)Math.floor(x / buttonWidth);
				
				//figure out which button they clicked in a tower selected state
				if(buttonIndex == 0)
				{
					//sell
					model.onTowerSell();
				}
				else if(buttonIndex == 3)
				{
					//upgrade 
					//will fail if the tower has reached max upgrade level
					model.onTowerUpgrade();
				}
				else
				{
					//deselect all towers
					model.onTowerDeselect();
				}
			}
		}
	}
	
	public void touchMoved(MotionEvent event)
	{
		
		if(model.draggingTower != null)
		{
			Tile eventTile = tileForEvent(event, true);
			// Placement validity is only recomputed when the tile under the drag changes.
			if(eventTile != model.draggingTower.tile)
			{
				model.draggingTower.setTile(eventTile);
				model.draggingSpotValid = model.grid.isTowerPlacementValid(eventTile);
			}
		}	
	}
	
	public void touchEnded(MotionEvent event)
	{
		float footerHeight = renderer.backingHeight * 0.13f;
		boolean clickIsInGridArea = event.getRawY() < (renderer.backingHeight - footerHeight);
		if(model.draggingTower != null)
		{
			// Uses the same vertical offset as the drag, so the tower lands on the tile shown
			// during dragging.
			Tile t = tileForEvent(event, true);
			//must be a valid location
			if(t.isValid() && model.grid.isTowerPlacementValid(t))
			{
				//place the item
				model.onTowerDrop(t);
			}
			//drag and drop is now over, regardless of success
			model.draggingTower = null;
		}
		else if(clickIsInGridArea)
		{
			// Taps use no offset, so they select what is directly under the finger.
			Tile t = tileForEvent(event, false);
			
			GLPoint clickPoint = GLPointForEvent(event, false);
			
			if(t == model.grid.spawnPoint)
			{
				model.onSpawnPointTap();
			}	
			else 
			{
				// On an empty tile, the tower on one of the six neighbours that sits closest to
				// the tap point is selected. The start distance of 10000 is larger than any real
				// one.
				if(t.hasTower() == false)
				{
					//iterate through neighbors to find an eligible tower
					//we'll just do this by distance, though this may not be ideal
					if(t.neighbors != null)
					{
						Tile[] neighbors = t.neighbors;
						Tile nearest = null;
						double nearestDist = 10000;
						for(int ii = 0;ii < 6;ii++)
						{
							if(neighbors[ii].hasTower())
							{
								//measure the distance
								GLPoint p = neighbors[ii].getTower().getGLPoint();
								float dx = clickPoint.x - p.x;
								float dy = clickPoint.y - p.y;
								double dist = Math.sqrt( Math.pow(dx, 2) + Math.pow(dy, 2) );
								if(dist < nearestDist)
								{
									nearestDist = dist;
									nearest = neighbors[ii];
								}
							}	
						}
						//if we've found a better tower, choose it to be selected
						if(nearest != null)
						{
							t = nearest;
						}
					}	
				}
			
				if(t.hasTower())
				{
					model.onTowerTap(t.getTower());
				}
				else
				{
					model.onTowerDeselect();
				}
			}	
			
		}
		
	}

	/**
	 * 16-bit depth buffer. EGL_NONE ends the attribute list.
	 */
	public int[] getOptimalOpenGLConfiguration()
	{
		return new int[]{
			EGL10.EGL_DEPTH_SIZE, 16,
			EGL10.EGL_NONE
			};
	}
	
	/**
	 * Example: rawX 240 on a 480 backing maps to 0, then to -0.078125. rawY 600 on 800 maps to 0.5
	 * before the aspect scaling.
	 */
	public GLPoint GLPointForEvent(MotionEvent event, boolean includeVerticalOffset)
	{
		GLPoint p = new GLPoint();
		//remap from the backing width to a normalized screen width (-1 to 1)
		p.x = ( (event.getRawX() / renderer.backingWidth) * 2) - 1f;
		
		//keep in mind our grid is an edge width of 1, and indexed from 0 to 1
		//this means our midpoint for the grid coordinates is not in it's normalized
		//screen space center point
		
		//translate to the gridspace center point (it's leftmost point)
		p.x += model.grid.xOffsetOfCellWithinTexture;
		
		//remap from the backing height to a normalized screen height (-1 to 1)
		p.y = ( (event.getRawY() / renderer.backingHeight) * 2) - 1f;
		
		//aspect ratio correct y
		p.y = p.y * model.grid.aspectRatio;
		
		if(includeVerticalOffset)
		{
			//add in a vertical 'drag' term so that the player can see the tile area
			p.y -= 0.3f;
		}
		
		return p;
	}
	
	public Tile tileForEvent(MotionEvent event, boolean includeVerticalOffset)
	{
		return model.grid.tileForGLPoint(GLPointForEvent(event, includeVerticalOffset));
	}
}
