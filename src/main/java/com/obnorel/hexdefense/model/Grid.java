/*
 * Holds the board's tiles and serves three jobs: a breadth-first path map giving each tile its
 * step count to the end tile, a check that a new tower still leaves the spawn tile connected to
 * the end, and mapping and drawing the board with OpenGL ES. Columns sit three quarters of a cell
 * apart and alternate by half a row in height, which getDistance, glPointForGridXY, tileForGLXY
 * and the filler-point builder all encode. setTileGrid must run before setDisplaySize, which sizes
 * the layout and builds the path map, textures, mesh and special-tile list that draw reads every
 * frame. Both searches share the tiles' visited stamps and pathPriority through BFSQueue.
 */
package com.obnorel.hexdefense.model;

import com.obnorel.hexdefense.graphics.GLHelpers;
import com.obnorel.hexdefense.graphics.GLManager;
import com.obnorel.hexdefense.graphics.GLPoint;
import com.obnorel.hexdefense.model.actions.DrawableAction;
import com.obnorel.hexdefense.model.actions.ExplosionAction;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Transient fields are not restored by deserialization; refreshTransientMembers rebuilds the
 * sentinel tile, tile back-references and queues, while the GL buffers come back only when
 * setDisplaySize runs again.
 */
public class Grid implements Serializable {
	private static final long serialVersionUID = 1L;
        
        /**
         * Indexed [x][y] with x below width and y below height; every loop here assumes all
         * entries are non-null.
         */
        public Tile[][] tileGrid;
        /**
         * Set by setTileGrid to the last SPAWN_TILE met scanning x then y; the tower check stops
         * when it is reached and draw places the progress indicator on it.
         */
        public Tile spawnPoint;
        /**
         * Set the same way from END_TILE; it is the root of both searches, so setDisplaySize and
         * isTowerPlacementValid need it non-null.
         */
        public Tile endPoint;
        /**
         * Sentinel returned by tileForGLXY for points off the board, so callers get a tile rather
         * than null.
         */
        public transient Tile INVALID_TILE = new Tile(this, -15, -15, -1);
	/**
	 * Number of background texture repeats across the screen, used as the mesh's largest texture
	 * coordinates.
	 */
	public float texturesHigh;
	public float texturesWide;
	/**
	 * Size of one cell in GL units; cells are drawn as unit quads scaled by this value.
	 */
	public float cellScale;
	public float aspectRatio;
	/**
	 * Progress of the next spawn, mapped by draw onto one of the progress-indicator frames.
	 */
	public float spawnFraction;
	/**
	 * Texture IDs indexed directly by tile type; slot 0 stays unused.
	 */
	private int[] specialTileTextures;
	private ArrayList<Tile> specialTiles;
	/**
	 * Screen size in cells, including cells outside the board; these defaults are replaced by
	 * setDisplaySize.
	 */
	int cellsWide = 12;
	int cellsHigh = 19;
	/**
	 * Screen cell where board column 0 and row 0 sit; glPointForGridXY adds these, so callers pass
	 * board coordinates.
	 */
	int cellOffsetX;
	int cellOffsetY;
	float cellPointSize;
	float cellPointSizeMax;
	public final float xOffsetOfCellWithinTexture = -.078125f;
	/**
	 * Must be even because the mesh builder fills two rows per pass. With 10, each pass writes 11
	 * columns times 4 floats twice, 88 floats, and 5 passes give the 440 floats these arrays hold,
	 * 220 vertices.
	 */
	final int meshSubdivisions = 10;
	/**
	 * Native copies of meshVerts and meshTcs handed to OpenGL, rebuilt by
	 * createStandardMeshAndVertexBuffers.
	 */
	transient ByteBuffer meshVertsBuffer;
	transient ByteBuffer meshTcsBuffer;
	float[] meshVerts = new float[meshSubdivisions / 2 * (meshSubdivisions + 1) * 4 * 2];// interleaved x,y pairs
	float[] meshTcs = new float[meshSubdivisions / 2 * (meshSubdivisions + 1) * 4 * 2];// interleaved s,t pairs
        /**
         * Rewritten on frames where explosions distort the background; starts from meshTcs for the
         * first explosion and accumulates the rest.
         */
        float[] meshDeformedTcs = new float[meshSubdivisions / 2 * (meshSubdivisions + 1) * 4 * 2];// working memory for deformation
	/**
	 * Centers of the dark filler cells outside the board plus invalid board tiles; filledCellCount
	 * is the number of points actually written.
	 */
	transient ByteBuffer filledCellPointsBuffer;
	transient int filledCellCount;
        
        public final int width;
        public final int height;
        
        /**
         * Two separate ring buffers so the tower check and the path map keep their own storage;
         * both still bump the shared visited counter.
         */
        private transient BFSQueue pathFindingQueue;
        private transient BFSQueue towerValidityQueue;
	
	/**
	 * width and height are assigned first because each BFSQueue sizes its array from them when it
	 * is created.
	 */
	public Grid(int w, int h) {
                this.width = w;
                this.height = h;
                pathFindingQueue = new BFSQueue();
                towerValidityQueue = new BFSQueue();
	}
	
	/**
	 * Each tile's neighbors are initialized as it is scanned, so the array must cover width by
	 * height.
	 */
	public void setTileGrid(Tile[][] _tileGrid) {
		this.tileGrid = _tileGrid;
                for(int i = 0; i < width; i++)
			for(int j = 0; j < height; j++){
				tileGrid[i][j].initializeNeighbors();
                                if(tileGrid[i][j].tileType == Tile.SPAWN_TILE)// spawn point
                                        spawnPoint = tileGrid[i][j];
                                if(tileGrid[i][j].tileType == Tile.END_TILE)// end point
                                        endPoint = tileGrid[i][j];
                        }
	}
	
	
	
	/**
	 * All grid back-references are restored in one full pass before the neighbor pass begins, so
	 * no tile initializes its neighbors while others still lack their grid.
	 */
	void refreshTransientMembers() {
		INVALID_TILE = new Tile(this, -15, -15, -1);
                for(int i = 0; i < width; i++)
			for(int j = 0; j < height; j++)
				tileGrid[i][j].grid = this;
                for(int i = 0; i < width; i++)
			for(int j = 0; j < height; j++)
				tileGrid[i][j].initializeNeighbors();
		pathFindingQueue = new BFSQueue();
                towerValidityQueue = new BFSQueue();
	}
	
        /**
         * Example: 480 by 854 gives aspect 1.779, so 12 columns; cellsHigh is int(12 × 1.779 ×
         * 0.75) = 16, texturesWide 6, texturesHigh 8.006, cellScale 1/6 × 4/3 = 0.222 and
         * cellPointSize max(40, 53) = 53. Aspects below 1.6 get 14 columns.
         */
        public void setDisplaySize(int displayWidth, int displayHeight) {
                //set the grid width/height based on the aspect ratio
		float _aspectRatio = (float)displayHeight / displayWidth;
		
		//less tall screens get 14 columns instead of 12
		cellsWide = 12;
		if(_aspectRatio < 1.6) {
			cellsWide = 14;
		}
		cellsHigh = (int) (cellsWide * _aspectRatio * .75f);
		// For a 10-wide, 14-high board on that screen, cellOffsetX is 1 and cellOffsetY is (16 −
		// 14) / 2 + 1 = 2; the division is integer, so Math.ceil receives a whole number.
		cellOffsetX = (cellsWide - width) / 2;
		cellOffsetY = (int)Math.ceil(((cellsHigh - height) / 2)) + 1;
		// Integer division: 12 or 14 columns give 6 or 7.
		texturesWide = cellsWide / 2;
		
		texturesHigh = cellsWide * _aspectRatio * .75f / 2f;
		// Columns advance by three quarters of a cell, so cellsWide × 0.75 × cellScale spans the
		// 2-unit screen width: 12 × 0.75 × 0.222 = 2.
		cellScale = 1f / texturesWide * (64f / 48f);
		aspectRatio = _aspectRatio;
		cellPointSize = Math.max(displayWidth / cellsWide, displayHeight / cellsHigh);
		
                // Order matters: the path map needs endPoint, the texture map needs GLManager's
                // textures, and the mesh builder reads the sizes computed just above.
                createPathMapping(endPoint);
		createSpecialTileTextureMap();
		createStandardMeshAndVertexBuffers();
		// Rebuilt on every call with every tile whose type is neither NORMAL_TILE nor
		// INVALID_TILE.
		specialTiles = new ArrayList<Tile>();
		for(int x = 0; x < width; x++)
			for(int y = 0; y < height; y++) {
				int type = tileGrid[x][y].tileType;
				if(type != Tile.NORMAL_TILE && type != Tile.INVALID_TILE) {// 0 is variable, -1 is invalid
					specialTiles.add(tileGrid[x][y]);
				}
			}
        }
	
	/**
	 * Returns {x, y, fx, fy}: x is the column difference times 3/4, y the whole-row difference,
	 * and fy a half row that appears only between columns of different parity; fx is always 0.
	 * From (2,3) to (3,3): x 0.75, y 0, fy 0.5. From (3,3) to (2,5): x −0.75, y 2 − 1 = 1, fy 0.5.
	 * From (2,3) to (3,1): y −2 + 1 = −1, fy −0.5.
	 */
	public float[] getDistance(Tile source, Tile target) {
                
		float x, y, fx, fy;//whole and fractional
		
		x = (target.x - source.x) * 3f / 4f;
		fx = 0;
		boolean sourceX_even =  source.x % 2 == 0;
		if((source.x + target.x) % 2 == 0) {
			y = (target.y - source.y);
			fy = 0;
		} else {
			boolean even_to_odd = sourceX_even;
			if(target.y == source.y) {
				y = 0;
				fy = even_to_odd? .5f : -.5f;
			} else {
				// Going up from an odd column or down from an even one, the whole-row count moves
				// one step toward zero; the other two cases keep the full difference and add the
				// half row.
				int y_modifier = even_to_odd? 0 : 1;
				int y_sign;
				if(target.y > source.y) {
					y_modifier += 0;
					y_sign = 1;
				} else {
					y_modifier += -1;
					y_sign = -1;
				}
				y = (target.y - source.y) - y_modifier;
				fy = .5f * y_sign;
			}
		}
		
		return new float[]{x, y, fx, fy};
	}
        
        /**
         * Breadth-first search from endPoint with the candidate tile treated as blocked, returning
         * true as soon as spawnPoint appears among a reached tile's neighbors. Spawn, end,
         * occupied and non-normal tiles are refused outright. A neighbor with a directional target
         * is entered only from that target, as in createPathMapping.
         */
        public boolean isTowerPlacementValid(Tile towerPlacement) {
		
		if(towerPlacement == spawnPoint || towerPlacement == endPoint || towerPlacement.hasTower())
			return false;
		
		if(towerPlacement.tileType == Tile.NORMAL_TILE) {// variable 
			towerValidityQueue.reset();
			Tile cur = endPoint;
			towerValidityQueue.push(cur);
			cur.pathPriority = 0;
			
			while(!towerValidityQueue.isEmpty()) {
				Tile neighbor;
				cur = towerValidityQueue.pop();
				Tile[] neighbors = cur.neighbors;
				int numNeighbors = neighbors.length;
				for(int i = 0; i < numNeighbors; i++) {
					neighbor = neighbors[i];
					// Tested before validity and towers, so the spawn tile counts as reached
					// without ever being pushed.
					if(neighbor == spawnPoint)
						return true;
					if(neighbor.isValid()) {
						if(!neighbor.isVisited()) {// has not been visited
							// push stamps the tile visited, so each tile is queued at most once
							// per search.
							if(!neighbor.hasTower() && neighbor != towerPlacement && (!neighbor.hasDirectionalTarget() || neighbor.getDirectionalTarget() == cur))// then enqueue
								towerValidityQueue.push(neighbor);
						}
					}
				}
			}
			// Every tile reachable without crossing the candidate was expanded and none touched
			// the spawn tile.
			return false;// queue emptied, failed to get to start tile
		}
		return false;// non-variable tiles can't take towers
	}
	
	/**
	 * Public entry for recomputing the path map, for example after towers change.
	 */
	public void updatePathMapping() {
		createPathMapping(endPoint);
	}
	
        /**
         * pathPriority becomes the breadth-first step count from rootTile: the root 0, its
         * reachable neighbors 1, theirs 2. A directional tile gets its priority only from its
         * target. Tiles holding a tower receive a priority but are never pushed, so they are
         * neither expanded nor stamped visited.
         */
        private void createPathMapping(Tile rootTile) {
		pathFindingQueue.reset();
		Tile cur = rootTile;
		pathFindingQueue.push(cur);	
		cur.pathPriority = 0;
		
		while(!pathFindingQueue.isEmpty()) {
			cur = pathFindingQueue.pop();
			Tile[] neighbors = cur.neighbors;
			int numNeighbors = neighbors.length;
			for(int i = 0; i < numNeighbors; i++) {
				Tile neighbor = neighbors[i];
				if(neighbor.isValid() && (!neighbor.hasDirectionalTarget() || neighbor.getDirectionalTarget() == cur)) {// valid tile + (neutral or correct directional target)
					if(!neighbor.isVisited()) {// has not been visited
						if(!neighbor.hasTower())
							pathFindingQueue.push(neighbor);
						neighbor.pathPriority = cur.pathPriority + 1;
					}
				}
			}
		}
		// Every tile the search left unvisited, tower tiles included, gets width × height + 1,
		// above any step count the search can produce.
		for(int i = 0; i < width; i++)
			for(int j = 0; j < height; j++) {
                                if(tileGrid[i][j].isVisited() == false)
                                        tileGrid[i][j].pathPriority = width * height + 1;
			}
	}
        
	/**
	 * Thirteen slots cover types up to 12; the loop loads textures named specialTile1 upward, so
	 * NUMBER_OF_SPECIAL_TYPES must not exceed 12, and draw indexes this array by tileType.
	 */
	public void createSpecialTileTextureMap() {
		specialTileTextures = new int[10 + 2 + 1];// indexed by tile type 1-12, including spawn/exit
		for(int ii = 1; ii <= Tile.NUMBER_OF_SPECIAL_TYPES; ii++) {
			int tex = GLManager.getInstance().textureIDForName("specialTile" + ii);
			specialTileTextures[ii] = tex;
		}
	}
        
        /**
         * Builds a background mesh of meshSubdivisions by meshSubdivisions quads spanning x −1 to
         * 1 and y −aspectRatio to aspectRatio, then the point list for filler cells. With zero
         * cell counts it returns early and the buffers stay as they were.
         */
        public void createStandardMeshAndVertexBuffers() {
		if(cellsWide == 0 || cellsHigh == 0) return;
		int count = 0;
		{
			// Texture coordinates run 0 to texturesWide and 0 to texturesHigh, so one mesh spans
			// many repeats of the grid texture.
			float vyinc = 2f * aspectRatio / meshSubdivisions;// inc is one subdivision
			float tincx = (texturesWide / meshSubdivisions);
			float tincy = (texturesHigh / meshSubdivisions);
			// One serpentine triangle strip: the left-to-right pass emits bottom then top vertices
			// of row y, the reversed pass top then bottom of the next row, so the strip turns
			// without breaking.
			for(int y = 0; y < meshSubdivisions; y++) {
				for(int x = 0; x <= meshSubdivisions; x++) {
					meshTcs[count] = x * tincx;
					meshVerts[count++] = -1 + (x * (2f / meshSubdivisions));
					meshTcs[count] = y * tincy;
					meshVerts[count++] = -aspectRatio + (y * vyinc);
					meshTcs[count] = (x) * tincx;
					meshVerts[count++] = -1 + (x * (2f / meshSubdivisions));
					meshTcs[count] = (y * tincy) + tincy;
					meshVerts[count++] = -aspectRatio + (y * vyinc) + vyinc;
				}
				// Together with the loop's own increment, each outer iteration consumes two rows.
				y++;
				for(int x = meshSubdivisions; x >= 0; x--) {
					meshTcs[count] = x * tincx;
					meshVerts[count++] = -1 + (x * (2f / meshSubdivisions));
					meshTcs[count] = (y * tincy) + tincy;
					meshVerts[count++] = -aspectRatio + (y * vyinc) + vyinc;
					meshTcs[count] = x * tincx;
					meshVerts[count++] = -1 + (x * (2f / meshSubdivisions));
					meshTcs[count] = y * tincy;
					meshVerts[count++] = -aspectRatio + (y * vyinc);
				}
			}
			meshVertsBuffer = GLHelpers.createBufferWrapper(meshVerts);
			meshTcsBuffer = GLHelpers.createBufferWrapper(meshTcs);
		}
		//points vertices
		{
			// Invalid board tiles are drawn as filler too, so the array is sized for a screen grid
			// two cells larger each way, minus the board, plus those tiles.
			int invalidTileCount = 0;
			for(int x = 0; x < width; x++)
				for(int y = 0; y < height; y++) {
					if(tileGrid[x][y].tileType == Tile.INVALID_TILE)
						invalidTileCount++;
				}
			float filledPoints[] = new float[(((cellsWide + 2) * (cellsHigh + 2)) - (width * height) + invalidTileCount) * 2];
                        int ii = 0;
                        // Columns step by three quarters of a cell and rows by a full cell;
                        // xoffset and yoffset shift every point by a fixed fraction of a cell
                        // because sprites are centered on their vertex.
                        float sx = cellScale * 48f / 64f;
                        float sy = cellScale;
                        float xoffset = .578125f * sx;
                        float yoffset = .5f * sy;
                        float ymax = 1 * aspectRatio;
                        float _x;
                        
                        // Rows above the board, from the top screen row down to the row just past
                        // the board.
                        for(int y = cellsHigh; y >= cellOffsetY + height; y--)
                                for(int x = cellOffsetX; x <= cellOffsetX + width; x++) {
                                        // The clamps keep points from going past the left edge or
                                        // the top of the screen.
                                        filledPoints[ii]   = Math.max(-1, -1 + (x * sx) + xoffset);
                                        filledPoints[ii+1] = Math.min(ymax, -1 * aspectRatio + (y * sy) + yoffset);
                                        // (x + cellOffsetX) has the parity of the board column x −
                                        // cellOffsetX, so this half-cell drop matches
                                        // glPointForGridXY.
                                        if((x + cellOffsetX) % 2 == 0) filledPoints[ii+1] -= 1 * sy / 2;
                                        ii += 2;
                                }
                        // Columns left and right of the board, across every screen row.
                        for(int y = cellsHigh; y >= 0; y--) {
                                for(int x = -1; x < cellOffsetX; x++) {
                                        filledPoints[ii]   = Math.max(-1, -1 + (x * sx) + xoffset);
                                        filledPoints[ii+1] = Math.min(ymax, -1 * aspectRatio + (y * sy) + yoffset);
                                        if((x + cellOffsetX) % 2 == 0) filledPoints[ii+1] -= 1 * sy / 2;
                                        ii += 2;
                                }
                                for(int x = cellOffsetX + width; x <= cellsWide; x++) {
                                        filledPoints[ii]   = Math.max(-1, -1 + (x * sx) + xoffset);
                                        filledPoints[ii+1] = Math.min(ymax, -1 * aspectRatio + (y * sy) + yoffset);
                                        if((x + cellOffsetX) % 2 == 0) filledPoints[ii+1] -= 1 * sy / 2;
                                        ii += 2;
                                }
                        }
                        // Rows below the board.
                        for(int y = 0; y < cellOffsetY; y++)
                                for(int x = cellOffsetX; x <= cellOffsetX + width; x++) {
                                        filledPoints[ii]   = Math.max(-1, -1 + (x * sx) + xoffset);
                                        filledPoints[ii+1] = Math.min(ymax, -1 * aspectRatio + (y * sy) + yoffset);
                                        if((x + cellOffsetX) % 2 == 0) filledPoints[ii+1] -= 1 * sy / 2;
                                        ii += 2;
                                }
                        
                        // Invalid board tiles at their screen cell; _x − cellOffsetX is the board
                        // column, giving the same parity rule.
                        for(int x = 0; x < width; x++)
                                for(int y = 0; y < height; y++) {
                                        if(tileGrid[x][y].tileType == Tile.INVALID_TILE) {
                                                int yy = y + cellOffsetY;// screen level y
                                                _x = x + cellOffsetX;
                                                filledPoints[ii]  = (-1 + (_x * sx) + xoffset);
                                                filledPoints[ii+1] = (-aspectRatio + (yy * sy) + yoffset);
                                                if((_x - cellOffsetX) % 2 == 0) filledPoints[ii+1] -= 1 * sy / 2;
                                                ii += 2;
                                        }
                                }
                        
			filledCellPointsBuffer = GLHelpers.createBufferWrapper(filledPoints);
			// Counts the points actually written, not the array length.
			filledCellCount = ii / 2;
		}
	}
        /**
         * Draws the background mesh, filler cells, special tiles and spawn progress indicator in
         * that order, each with its own GL state, and ends with prepareForDrawCell so the
         * unit-quad pointers, dark-cell texture and premultiplied blend stay bound for whatever
         * draws next.
         */
        public void draw(GL10 gl, GameWorld world) {	
		//points
		int maxPointSize[] = new int[1];
		// Queried each frame; it decides below whether filler cells can be point sprites.
		gl.glGetIntegerv(GL11.GL_POINT_SIZE_MAX, maxPointSize, 0);
		cellPointSizeMax = maxPointSize[0];
		
		//look up grid texture
		int t = GLManager.getInstance().textureIDForName("gridTexture");
		
		//draw grid background
		gl.glBindTexture(GL10.GL_TEXTURE_2D, t);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glColor4f(1, 1, 1, 1);
		gl.glDisable(GL10.GL_BLEND);
		gl.glVertexPointer (2, GL10.GL_FLOAT, 0, meshVertsBuffer); // draw grid background
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                int deformationsApplied = 0;
                boolean deformedTcsReset = false;
                // Only on HIGH quality, scanning from the end of the action list backward and
                // stopping after five explosions with grid impact; the exact-class test skips
                // subclasses.
                if(world.graphicsQuality ==  GameWorld.GraphicsLevel.HIGH) {
                        ArrayList<DrawableAction> actions = world.drawableActions;
                        for(int e = actions.size() - 1; e >= 0; e--) {
                                if(actions.get(e).getClass() == ExplosionAction.class) {
                                        ExplosionAction explosion = (ExplosionAction)actions.get(e);
                                        if(explosion.hasGridImpact) {
                                                for(int i = 0; i < meshTcs.length; i+=2) {
                                                        float x = meshVerts[i];
                                                        float y = meshVerts[i + 1];

                                                        float dx = explosion.glPosition.x - x;
                                                        float dy = explosion.glPosition.y - y;
                                                        // d is the squared distance in GL units. Up to 0.03
                                                        // it is used as is; beyond, it becomes −max(0, 0.5 −
                                                        // (d − 0.03)), for example −0.49 at 0.04 and 0 from
                                                        // 0.53 on.
                                                        double d = dx * dx + dy * dy;
                                                        // atan2(dx, dy) makes sin(o) and cos(o) the x and y
                                                        // parts of the unit vector toward the explosion, so
                                                        // the offset runs along that line.
                                                        double o = Math.atan2(dx, dy);
                                                        
                                                        if(d > .03)
                                                                d = -Math.max(0, .5 - (d - .03));
                                                        
                                                        // Only the first applied explosion copies the base
                                                        // coordinates; later ones add onto already distorted
                                                        // values.
                                                        if(!deformedTcsReset) {
                                                                meshDeformedTcs[i] = meshTcs[i];
                                                                meshDeformedTcs[i + 1] = meshTcs[i + 1];
                                                        }

                                                        double clampedExponentialDecay = Math.min(.5f, explosion.intensity * explosion.intensity);
                                                        // Strength follows sin(burstStep / 7 × π), zero at
                                                        // steps 0 and 7 and largest at 3.5, times intensity
                                                        // squared capped at 0.5; intensity 0.5 at step 3.5
                                                        // gives −0.25.
                                                        double distortionAmount = -Math.sin(((explosion.burstStep / 7.0)) * Math.PI) * clampedExponentialDecay;
                                                        meshDeformedTcs[i] += Math.sin(o) * d * distortionAmount;
                                                        meshDeformedTcs[i + 1] += Math.cos(o) * d * distortionAmount;
                                                }
                                                deformationsApplied += 1;
                                                deformedTcsReset = true;
                                                if(deformationsApplied == 5) break;
                                        }
                                }
                                
                        }
                }
                if(deformationsApplied > 0) {
                        // The distorted coordinates are wrapped into a new buffer on each frame
                        // they are used.
                        gl.glTexCoordPointer (2, GL10.GL_FLOAT, 0, GLHelpers.createBufferWrapper(meshDeformedTcs));
                } else {
                        gl.glTexCoordPointer (2, GL10.GL_FLOAT, 0, meshTcsBuffer);
                }
		// When cellOffsetX is even the background is shifted down half a cell for the strip and
		// back afterwards, so the texture lines up with the column parity.
		if(cellOffsetX % 2 == 0) {
			gl.glTranslatef(0, -cellScale / 2f, 0);
		}
		gl.glEnableClientState (GL10.GL_TEXTURE_COORD_ARRAY);
		// 10 / 2 × 11 × 4 = 220 vertices, the whole strip.
		gl.glDrawArrays (GL10.GL_TRIANGLE_STRIP, 0, (meshSubdivisions) / 2 * (meshSubdivisions + 1) * 4);
		if(cellOffsetX % 2 == 0) {
			gl.glTranslatef(0, cellScale / 2f, 0);
		}
		
                //////begin drawing predominantly background cells////////////
		gl.glEnable(GL10.GL_BLEND);
		// Additive blending for the filler layer.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
		prepareForDrawCell(gl);
		// Point sprites draw every filler cell in one call when the hardware allows points as
		// large as cellPointSize; COORD_REPLACE gives each sprite the full texture. Otherwise each
		// cell is a scaled unit quad, and every applyTransformsForDrawingCell push is matched by a
		// glPopMatrix.
		if(cellPointSizeMax >= cellPointSize) {
			gl.glEnable(GL11.GL_POINT_SPRITE_OES);
			gl.glEnableClientState(GL11.GL_POINT_SPRITE_OES);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glPointSize(cellPointSize);
			gl.glTexEnvf(GL11.GL_POINT_SPRITE_OES, GL11.GL_COORD_REPLACE_OES, GL10.GL_TRUE);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, filledCellPointsBuffer);
			gl.glDrawArrays(GL10.GL_POINTS, 0, filledCellCount);
			
			gl.glDisable(GL11.GL_POINT_SPRITE_OES);
		} else {
                        prepareForDrawCell(gl);
                        int x;
                        for(x = 0; x < width; x++)
                            for(int y = 0; y < height; y++) {
                                    if(tileGrid[x][y].tileType == Tile.INVALID_TILE) {
                                            applyTransformsForDrawingCell(gl, x, y);
                                            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
                                            gl.glPopMatrix();
                                    }
                            }
                        int y;
                        // Screen cells become board coordinates by subtracting the offsets, which
                        // glPointForGridXY adds back; these loops reach one cell past each screen
                        // edge.
                        for(x = -1; x <= cellsWide; x++) {
                            for(y = -1; y < cellOffsetY; y++) {
                                    applyTransformsForDrawingCell(gl, x - cellOffsetX, y - cellOffsetY);
                                    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
                                    gl.glPopMatrix();
                            }
                            for(y = cellOffsetY + height; y <= cellsHigh + 1; y++) {
                                    applyTransformsForDrawingCell(gl, x - cellOffsetX, y - cellOffsetY);
                                    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
                                    gl.glPopMatrix();
                            }
                        }
                            for(y = cellOffsetY; y < cellOffsetY + height; y++) {
                                for(x = -1; x < cellOffsetX; x++) {
                                        applyTransformsForDrawingCell(gl, x - cellOffsetX, y - cellOffsetY);
                                        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
                                        gl.glPopMatrix();
                                }
                                for(x = cellOffsetX + width; x <= cellsWide +1; x++) {
                                        applyTransformsForDrawingCell(gl, x - cellOffsetX, y - cellOffsetY);
                                        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
                                        gl.glPopMatrix();
                                }
                            }
		}
                /////////end drawing cells////////////
                
		//now draw special tiles
                
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		prepareForDrawCell(gl);
		// Brightness is 0.65 + 1.4 × typeGraphicIntensity, so intensity 0.25 gives 1.0; the
		// intensity is cleared after drawing, so it shows only on frames where something sets it
		// again.
		for(int ii = 0; ii < specialTiles.size(); ii++) {
			Tile ti = specialTiles.get(ii);
			
			float ta = 0.65f + (ti.typeGraphicIntensity * 1.4f);
			gl.glColor4f(ta,ta,ta,ta);// more white => more brightness
			gl.glBindTexture(GL10.GL_TEXTURE_2D, specialTileTextures[ti.tileType]);
			applyTransformsForDrawingCell(gl, ti.x, ti.y);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glPopMatrix();
			ti.typeGraphicIntensity = 0;
		}
		
		//draw progress indicator for spawn point
		int frames = GLHelpers.progressResolution;
		// spawnFraction picks a frame clamped into range; with 20 frames, 0.5 gives 10, 1.0 gives
		// 20 clamped to 19, and negatives give 0.
		int frame = Math.max(0, Math.min(frames - 1, Math.round(spawnFraction * frames)));
		ByteBuffer indicator = GLHelpers.progressIndicatorBuffers.get(frame);
		int indicatorPointCount = GLHelpers.progressIndicatorPointCounts.get(frame);
		
		GLPoint glp = glPointForTile(spawnPoint, true);
		
		// The push and pop keep the spawn-cell translation from leaking into later drawing.
		gl.glPushMatrix();
		gl.glColor4f (1, 1, 1, 1);
		gl.glTranslatef(glp.x, glp.y, 0);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc (GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		gl.glLineWidth(1);
		gl.glColor4f(1, 1, 1, .4f);		
		gl.glVertexPointer (2, GL10.GL_FLOAT, 0, indicator); 
		// The fan is untextured, so texture coordinates are turned off for it and restored after.
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, indicatorPointCount);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glColor4f (1, 1, 1, 1);
		gl.glPopMatrix();
                
		prepareForDrawCell(gl);
	}
	
	/**
	 * The same buffer serves as positions and texture coordinates, so each vertex's position
	 * equals its texture coordinate; callers draw 4 vertices from it per cell after
	 * applyTransformsForDrawingCell.
	 */
	public void prepareForDrawCell(GL10 gl) {
		gl.glTexCoordPointer (2, GL10.GL_FLOAT, 0, GLHelpers.unitTexcoordsBuffer);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		gl.glVertexPointer (2, GL10.GL_FLOAT, 0, GLHelpers.unitTexcoordsBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		
		gl.glColor4f(1, 1, 1, 1);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, GLManager.getInstance().textureIDForName("darkCellTexture"));
	}
        
        /**
         * Angle-free form; the caller must pop the matrix it pushes.
         */
        public void applyTransformsForDrawingCell(GL10 gl, int x, int y) {
		applyTransformsForDrawingCell(gl, x, y, 0);
	}
        
        /**
         * Pushes a matrix the caller must pop, moves to the cell's corner point and scales the
         * unit quad by cellScale; a nonzero angle in degrees rotates about the quad center (0.5,
         * 0.5).
         */
        public void applyTransformsForDrawingCell(GL10 gl, int x, int y, float angle) {
		GLPoint glp = glPointForGridXY(x, y);
		gl.glPushMatrix();
		gl.glTranslatef(glp.x, glp.y, 0);
		gl.glScalef(cellScale, cellScale, 1);
		if(angle != 0) {
			gl.glTranslatef(0.5f, 0.5f, 0);
			gl.glRotatef(angle, 0, 0, 1);
			gl.glTranslatef(-0.5f, -0.5f, 0);
		}
	}
        
        /**
         * Offsets are in cells, multiplied by cellScale before the translation; the caller pops
         * the matrix.
         */
        public void pushMatrixForDrawingCell(GL10 gl, int x, int y, float offsetX, float offsetY) {
		GLPoint glp = glPointForGridXY(x, y);
		glp.x += cellScale * offsetX;
		glp.y += cellScale * offsetY;
		gl.glPushMatrix();
		gl.glTranslatef(glp.x, glp.y, 0);
		gl.glScalef(cellScale, cellScale, 1);
	}
        
        /**
         * For a centered point x moves 0.65625 of a column, and the fractional x stops
         * glPointForGridXY's half-row drop; even columns keep y and odd ones add half a row.
         * Either way the center lies half a row above the corner point the non-centered call
         * returns.
         */
        public GLPoint glPointForTile(Tile t, boolean centeredOnCell) {
		if(centeredOnCell) {
			if(Math.floor(t.x / 2) * 2 == t.x) {
				return glPointForGridXY(t.x + .65625f, t.y);
			} else {
				return glPointForGridXY(t.x + .65625f, t.y + .5f);
			}
		} else {
			return glPointForGridXY(t.x, t.y);
		}
	}
        
        /**
         * With cellScale 0.222, sx is 0.1667, and screen column 3 gives (3 − 0.078125) × 0.1667 −
         * 1 ≈ −0.513. Because x already includes the offset, cellOffsetX + x has the parity of the
         * board column, and even board columns drop half a row.
         */
        public GLPoint glPointForGridXY(float x, float y) {
		x += cellOffsetX;
		y += cellOffsetY;
		float sx = cellScale * 48f / 64f;
		float sy = cellScale;
		GLPoint glp = new GLPoint();
		glp.x = ((x + xOffsetOfCellWithinTexture) * sx - 1);
		glp.y = (-aspectRatio + (y * sy) + 0f);
		if(Math.floor((cellOffsetX + x) / 2f) * 2 == (cellOffsetX + x)) {
			glp.y -= 1f * sy / 2f;
		}
		return glp;
	}
	
	public Tile tileForGLPoint(GLPoint p) {
		return tileForGLXY(p.x, p.y);
	}
	
	/**
	 * Reverses the column step to a fractional screen column, rounds it and removes cellOffsetX,
	 * shifts y by half a row when that fraction is not an exact even number, in a direction set by
	 * cellOffsetX's parity, then takes the row as height − floor(_y) − 2. Points off the board
	 * give INVALID_TILE.
	 */
	public Tile tileForGLXY(float x, float y) {
		float sx = cellScale * 48f / 64f;
		float sy = cellScale;
		
		float _x = ((((x + 1) - xOffsetOfCellWithinTexture) / (sx)) - .5f);
		int xx = Math.round(_x) - cellOffsetX;
		
		if(cellOffsetX % 2 == 0) {
			if(Math.floor(_x / 2f) * 2 != (_x)) { 
				y += -1f * sy / 2f;
			}
		} else {
			if(Math.floor(_x / 2f) * 2 != (_x)) { 
				y += 1f * sy / 2f;
			}
		}
		
		float _y = ((y + 1) / (sy));
		int yy = (int) (height - Math.floor(_y) - 2);
		
		return gridPointIsWithinBoard(xx, yy) ? tileGrid[xx][yy] : INVALID_TILE;
	}
	
	private boolean gridPointIsWithinBoard(int x, int y) {
		return  x >= 0 && x < width &&
			y >= 0 && y < height;
	}

    /**
     * Fixed ring buffer of width × height slots, taken from the grid when the queue is created.
     * reset empties it and increments the static Tile.visitedCounter, so every earlier visited
     * stamp goes stale without touching the tiles; push stamps each tile with the current counter.
     */
    private class BFSQueue implements Serializable {
        private static final long serialVersionUID = 1L;
        private final int qMaxSize = Grid.this.width * Grid.this.height;
        private int qFirst, qLast;
        private Tile[] queue = new Tile[qMaxSize];

        BFSQueue() {

        }

        void reset() {
            Tile.visitedCounter++;
            // qFirst one past qLast is the empty state: size gives 0 − 1 + 1 = 0.
            qFirst = 1;
            qLast = 0;//make queue empty
        }

        /**
         * No capacity check; callers push each tile at most once per search.
         */
        void push(Tile tile) {
            if (qLast == qMaxSize - 1)
                qLast = 0;
            else
                qLast++;
            queue[qLast] = tile;
            tile.visited = Tile.visitedCounter;
        }

        /**
         * No empty check; callers test isEmpty first.
         */
        Tile pop() {
            Tile retVal = queue[qFirst];
            if (qFirst == qMaxSize - 1)
                qFirst = 0;
            else
                qFirst++;
            return retVal;
        }

        /**
         * Handles the wrap: with 4 slots, qFirst 3 and qLast 1 gives 4 − 3 + 1 + 1 = 3 items;
         * qLast at the last slot with qFirst 0 is the empty state after wrapping.
         */
        int size() {
            return (qLast == qMaxSize - 1 && qFirst == 0) ? 0 : //queue empty
                    ((qLast >= qFirst - 1) ? (qLast - qFirst + 1) : (qMaxSize - qFirst + qLast + 1)); //normal figure
        }

        boolean isEmpty() {
            return (size() == 0);
        }
    }

}
