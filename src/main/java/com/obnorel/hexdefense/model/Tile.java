package com.obnorel.hexdefense.model;

import java.io.Serializable;

/**
 * Represents a single tile on the game board.
 * If the tile has a tower on it, getTower()!=null.
 * If the tile does not exist, getTileType()==INVALID_TILE.
 */
public class Tile implements Serializable
{
	/**
	 * neighbors, grid and directionalTargetTile are transient. They are not restored by
	 * deserialization.
	 */
	private final static long serialVersionUID = 1;

	public static final int NORMAL_TILE = 0;
	public static final int HEALING_TILE = 1;
	public static final int DAMAGING_TILE = 2;
	public static final int FAST_TILE = 3;
	public static final int SLOW_TILE = 4;
	public static final int DIRECTIONAL_TILE_N = 5;
	public static final int DIRECTIONAL_TILE_NE = 6;
	public static final int DIRECTIONAL_TILE_NW = 7;
	public static final int DIRECTIONAL_TILE_S = 8;
	public static final int DIRECTIONAL_TILE_SE = 9;
	public static final int DIRECTIONAL_TILE_SW = 10;
	public static final int SPAWN_TILE = 11;
	public static final int END_TILE = 12;

	public static final int INVALID_TILE = -1;

	/**
	 * Keep this updated with the number of neither NORMAL_TILE nor INVALID_TILE types.
	 */
	public static final int NUMBER_OF_SPECIAL_TYPES = 12;

	/**
	 * Slot order is: 0 = x-1 same row, 1 = x-1 diagonal, 2 = x+1 same row, 3 = x+1 diagonal, 4 =
	 * y+1, 5 = y-1. Slots with no tile hold grid.INVALID_TILE, not null.
	 */
	public transient Tile[] neighbors;

	/**
	 * Reference to where this tile lives in the world layout.
	 */
	public transient Grid grid;

	/**
	 * The tower on this tile (if one exists).
	 */
	public AbstractTower tower = null;

	public int x;

	public int y;

	/**
	 * Whatever this is set to, if it matches visitedCounter, then
	 * this tile has been visited.
	 */
	int visited;

	public int pathPriority;

	public int tileType;

	public float typeGraphicIntensity;

	/**
	 * If this tile's type is DIRECTIONAL, then directionalTargetTile is set.
	 * Otherwise, it's set to null.
	 */
	public transient Tile directionalTargetTile;

	/**
	 * The value visited is compared against.
	 */
	static int visitedCounter;

	public Tile(Grid grid, int xx, int yy, int tileType)
	{
		this(grid, xx, yy);
		this.tileType = tileType;
	}

	public Tile(Grid grid, int xx, int yy)
	{
		this.grid = grid;

		x = xx;
		y = yy;

		// Every construction resets the shared counter for all tiles. A new tile therefore reports
		// isVisited() as true until visitedCounter changes.
		visitedCounter = Integer.MIN_VALUE;
		visited = visitedCounter;
		pathPriority = -1;

		tileType = NORMAL_TILE;
		typeGraphicIntensity = 0f;
		directionalTargetTile = null;
	}

	/**
	 * Only grid, coordinates and type are copied. The tower, neighbors and pathPriority start
	 * fresh.
	 */
	public Tile(Tile other)
	{
		this(other.grid, other.x, other.y, other.tileType);
	}

	public void initializeNeighbors()
	{
		neighbors = new Tile[6];

		boolean BOTTOM_CHECK = (y > 0);
		boolean TOP_CHECK = (y < grid.height - 1);
		boolean LEFT_CHECK = (x > 0);
		boolean RIGHT_CHECK = (x < grid.width - 1);
		// Column parity picks the diagonal row: even columns use y-1, odd columns use y+1. For
		// example, at x=2, y=0 both flags are false, so the diagonal slots stay INVALID_TILE.
		boolean evenColumn = (x % 2 == 0);
		boolean EVEN = evenColumn	&& BOTTOM_CHECK;
		boolean ODD = !evenColumn	&& TOP_CHECK;

		//clear all pointers
		int i;
		for(i = 0; i < 6; i++)
			neighbors[i] = grid.INVALID_TILE;

		// Invalid tiles keep all six slots as grid.INVALID_TILE.
		if(isValid()) //we make no changes to blank tiles
		{
			if(hasDirectionalTarget())
			{
				// A direction that leaves the grid yields grid.INVALID_TILE rather than null.
				directionalTargetTile = grid.INVALID_TILE;

				for(i = 0; i < 6; i++)
					neighbors[i] = grid.INVALID_TILE;

				/*
				We need the TOP_, BOTTOM_, etc. checks because this will get initialized
				before all tiles exist.
				 */
				switch(tileType)
				{
				case DIRECTIONAL_TILE_N:
				{
					if(TOP_CHECK)
						directionalTargetTile = grid.tileGrid[x][y+1];
				}
				break;
				case DIRECTIONAL_TILE_NE:
				{
					if(RIGHT_CHECK)
					{
						if(evenColumn)
							directionalTargetTile = grid.tileGrid[x+1][y];
						else if(ODD)
							directionalTargetTile = grid.tileGrid[x+1][y+1];
					}
				}
				break;
				case DIRECTIONAL_TILE_NW:
				{
					if(LEFT_CHECK)
					{
						if(evenColumn)
							directionalTargetTile = grid.tileGrid[x-1][y];
						else if(ODD)
							directionalTargetTile = grid.tileGrid[x-1][y+1];
					}
				}
				break;
				case DIRECTIONAL_TILE_S:
				{
					if(BOTTOM_CHECK)
						directionalTargetTile = grid.tileGrid[x][y-1];
				}
				break;
				case DIRECTIONAL_TILE_SE:
				{
					if(RIGHT_CHECK)
					{
						if(EVEN)
							directionalTargetTile = grid.tileGrid[x+1][y-1];
						else if(!evenColumn)
							directionalTargetTile = grid.tileGrid[x+1][y];
					}
				}
				break;
				case DIRECTIONAL_TILE_SW:
				{
					if(LEFT_CHECK)
					{
						if(EVEN)
							directionalTargetTile = grid.tileGrid[x-1][y-1];
						else if(!evenColumn)
							directionalTargetTile = grid.tileGrid[x-1][y];
					}
				}
				break;
				default:
					break;
				}
			}

			/*
			This section checks against the edges of the grid. Anything outside of it
			should never be used.
			 */
			if(LEFT_CHECK)
			{
				neighbors[0] = grid.tileGrid[x-1][y];
				if(EVEN)
					neighbors[1] = grid.tileGrid[x-1][y-1];
				else if(ODD)
					neighbors[1] = grid.tileGrid[x-1][y+1];
			}

			if(RIGHT_CHECK)
			{
				neighbors[2] = grid.tileGrid[x+1][y];
				if(EVEN)
					neighbors[3] = grid.tileGrid[x+1][y-1];
				else if(ODD)
					neighbors[3] = grid.tileGrid[x+1][y+1];
			}

			if(TOP_CHECK)
				neighbors[4] = grid.tileGrid[x][y+1];

			if(BOTTOM_CHECK)
				neighbors[5] = grid.tileGrid[x][y-1];
		}
	}

	public boolean isValid()
	{
		return (tileType != INVALID_TILE);
	}

	public boolean hasTower()
	{
		return (tower != null);
	}

	public AbstractTower getTower()
	{
		return tower;
	}

	public void setTower(AbstractTower tower)
	{
		this.tower = tower;
	}

	/**
	 * @return True if this tile's type is DIRECTIONAL of some type.
	 */
	public boolean hasDirectionalTarget()
	{
		// This relies on the six directional constants being contiguous, 5 through 10.
		return tileType >= DIRECTIONAL_TILE_N && tileType <= DIRECTIONAL_TILE_SW;
	}

	/**
	 * @return If this tile's type is DIRECTIONAL, it returns the directionalTargetTile.
	 * Otherwise, it returns null.
	 */
	public Tile getDirectionalTarget()
	{
		return directionalTargetTile;
	}

	public int getTileType()
	{
		return tileType;
	}

	public boolean isVisited()
	{
		return visited == visitedCounter;
	}

	/**
	 * @return A Float between 0 and 1 representing the tile's balance (horizontal location)
	 * on the sound stage. 0 is leftmost and 1 is rightmost.
	 */
	public float getAudioBalance()
	{
		// x only reaches width-1, so the result never hits 1. For example, width 10 and x=9 gives
		// 0.9.
		return ((float)x)/grid.width;
	}
}
