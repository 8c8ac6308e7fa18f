/*
 * Runs one round of a side-scrolling level drawn through the MIDP Graphics API. The constructor
 * loads the level's row table, tile bytes and images. paint is the per-frame entry: it applies
 * pending removals, ticks energy, calls update to turn key state into speed and scroll, draws the
 * background, level tiles and items, then runs updateItems to set the player onto the ground
 * height from computeY. handleKey only sets flags and speed that the next paint consumes. Tile
 * bytes carry bit flags (0x40, 0x20, 0x10, 0x08, and negative for gaps) that findRowStart,
 * initSlots, computeY and drawLevel decode in matching ways, while static flags let other classes
 * request redraws and removals that paint applies.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScene {
	//tile strips in the sprite sheet: top, height, bottom
	final int[][] rowBounds		   = {{0, 12, 12}, {12, 30, 42}, {42, 10, 52}, {59, 31, 90}, {134, 47, 180}};
	/**
	 * Strips used as sizeTable in level 2: six rows, each 15 pixels high.
	 */
	final int[][] levelRowBounds   = {{0, 15, 15}, {15, 15, 30}, {30, 15, 45}, {45, 15, 60}, {60, 15, 75}, {75, 15, 90}};
	//ground height profile of level 2 tiles, ten steps across a tile
	final byte[][] groundProfile	   = {{0, 0, 0, 0, 0, 0, 0, 0, 3, 6}, {8, 8, 12, 7, 2, 2, 2, 2, 8, 8},
									  {8, 6, 4, 1, 0, 0, 1, 1, 2, 1}, {0, 1, 1, 1, 1, 2, 2, 2, 2, 2},
									  {3, 4, 4, 4, 5, 6, 7, 7, 7, 8}, {8, 9, 10, 11, 11, 9, 6, 4, 2, 1}};
	/**
	 * Chosen by the constructor and indexed by tile type; [1] is the clip height and [2] offsets
	 * the sheet. For {12, 30, 42}, the clip spans screenHeight-30 to screenHeight and the sheet is
	 * drawn at screenHeight-42, so sheet rows 12 to 41 show.
	 */
	int[][] sizeTable;
	//strip drawn below the ground line: top, height, bottom
	final int[] overlayRow 		   = {52, 7, 59};
	final int maxY				   = 31;
	final byte layerCount		   = 2;
	final int skyHeight			   = 20;
	/**
	 * Clip width of every drawn tile and the margin past the right edge that drawLevel fills. With
	 * tileSize 31, each clip reaches 4 pixels into the next tile, which is drawn afterwards.
	 */
	final int itemWidth			   = 35;
	final int itemSpacing		   = 5;
	/**
	 * Y of the background image and height of the sky fill; 50 in level 4.
	 */
	int groundY				   = 24;
	final int screenHeight		   = Util.screenHeight - 3;
	final int horizonY		       = 56;
	final int floorY			   = 62;
	//position of ground (excluding animation), differs from level to level
	int baseY;
	/**
	 * computeY subtracts this from a moving slot's screen y, so a y measured from screenHeight
	 * becomes a ground height measured from horizonY, matching the other raised tiles.
	 */
	final int ceilingOffset	       = screenHeight - horizonY;
	/**
	 * Ground y of block type 3 and start of the type 4 slope; the climb check in update also uses
	 * it as bandHeight - 50 = -14.
	 */
	final int bandHeight		   = 36;
	final int bandCount		   = 4;
	/**
	 * Top of the sky fill and the upper turning point of moving slots.
	 */
	final int horizonTop		   = Hud.getHeight();
	//tile width
	int tileSize;
	
	/**
	 * The first paint after the intro draws the full HUD background instead of the incremental
	 * HUD.
	 */
	boolean needsInit;
	
	
	int levelNumber;
	int areaNumber;
	//for base levels 1 - 4
	Image backgroundImage;
	//level tiles
	Image spriteSheet;
	/**
	 * Sixteen slots, where null means free; indices match itemColumns and itemOffsets.
	 */
	Entity[] items;
	/**
	 * Up to three projectiles created by spawnEffect.
	 */
	Entity[] effects						 = new Entity[3];
	//column of each item
	int[] itemColumns;
	/**
	 * Pixel offset of each item inside its column, computed as tileSize times tenths from
	 * levelRows.
	 */
	int[] itemOffsets;
	PlayerSprite player;
	int backgroundHeight;
	int figure;
	
	/**
	 * Each row holds the column, the entity type (0 marks an area start, 19 a bonus), a value
	 * whose negative sign marks the item as touched, and an offset in tenths of a tile.
	 */
	byte[][] levelRows;
	
	/**
	 * Set first in release; paint checks it after player.draw so the overlay pass does not run on
	 * released images.
	 */
	boolean disposed						 = false;
	
	//alternate tile types of special rows, per level
	final byte[][] animationTable 		  = {{}, {}, {},
									  {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
									  {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, -1, 2, -1, 16, -1, 16, -1, 49, -1, 51, -1, 49, -1, 51, -1, 49, -1,
									   17, 49, 2, 2, 2, 2, 2, 2, 2, -1, 17, -1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2}};
	//color in background of levels 1 - 5
	final int[] skyColors 		   = {12706041, 12706041, 13209, 12375548, 10257977};
	/**
	 * Indexed by levelNumber - 1, like skyColors.
	 */
	final int[] groundColors		   = {3368550, 13550468, 3355494, 8487296, 10257977};
	//tile data of the level
	byte[] levelData;
	//moving tiles: column, y position and direction
	int[] slotX 						= null;
	/**
	 * Allocated by initSlots; drawLevel fills one entry the first time it reaches each moving
	 * column.
	 */
	int[] slotY 						= null;
	/**
	 * True while the slot moves up (y decreasing).
	 */
	boolean[] slotFlags 				= null;


	//game logic variables
	boolean scrolled 					= false;
	int playerNumber;
	/**
	 * Held by the right, 6 and 3 keys; update then raises the speed by one every third frame.
	 */
	static boolean fastScroll		   = false;
	boolean backward;
	boolean jumping;
	boolean unusedFlag;
	/**
	 * True while up or down is held at an exit; update then changes scrollOffset instead of speed.
	 */
	static boolean paused			   = false;
	/**
	 * Set by the climb keys; updateItems clears it once the player is off the exit.
	 */
	boolean pressed;
	/**
	 * +3 moves the climb view down and -3 moves it up.
	 */
	int scrollDirection;
	//x position of the leftmost visible column
	int scrollPos 				= 0;
	//x position of the background image
	int backgroundX;
	//current horizontal movement speed
	byte speedLevel;
	//delay variables
	byte beatTimer 					= 2;
	/**
	 * A jump lasts jumpTimer + 1 updates: 4 gives five frames, because jumping ends only when the
	 * counter drops below zero.
	 */
	byte jumpTimer				   = 3;
	byte savedSpeed;
	//y position where the jump started
	int jumpStartY;
	/**
	 * Taken from the player's bounds; it is the tolerance for drops, walls and jump landings in
	 * updateItems.
	 */
	int playerHeight;
	/**
	 * Starts true so the wall check in updateItems spares the first frame; cleared on the first
	 * normal landing.
	 */
	boolean landed				   = true;
	//first visible column
	int columnIndex				   = 0;
	int unusedInt				   = 0;
	/**
	 * Column of the last type 19 entry spawned; a drop or wall at this column does not lose the
	 * player.
	 */
	int bonusIndex;
	
	/**
	 * Written by setPendingRemoval and applied once at the start of the next paint; a second call
	 * in one frame overwrites the first.
	 */
	static int pendingRemoveSlot	  = -1;
	static int pendingRemoveEffect	  = -1;
	static boolean removalPending	  = false;
	
	//last column items were spawned for
	int lastSpawnIndex				= 0;
	//next entry of levelRows to spawn
	int nextItemIndex				  = 0;
	//delay between two effects
	int cooldown					  = 4;
	//last column that advanced the entity offset
	int lastAdvanced				  = 0;
	//how many special blocks ever spawned
	int slotCount					  = 0;
	/**
	 * Cleared at the start of each drawLevel and set when a 0x08 tile is drawn, so it stays true
	 * for the rest of that frame's tiles.
	 */
	boolean hasSpecial				  = false;
	//column where the special row starts
	int rowOffset	  = 0;
	//background scroll step
	int moveStep			  = 1;
	//vertical offset while climbing
	static int scrollOffset				= 0;

	//used to trigger draw operations that can only occur within game tick
	static boolean redrawRequested		= false;
	static boolean fullRedrawRequested	= false;
	//frames until the next energy tick
	byte frameCounter				  = 8;
	//intro variables
	byte introFrames				  = 16;
	/**
	 * paint shows the intro card for 17 frames (16 down to -1), and handleKey ignores all keys
	 * meanwhile.
	 */
	boolean inIntro				  = true;
	
	/**
	 * Either flag makes paint call clearRound and draw nothing else.
	 */
	boolean stopRequested;
	boolean finished;
	
	boolean saveRequested;
	//set by Entity when the player is hurt
	int nextState;
	
	/**
	 * Drawn centred over the scene every frame while non-null.
	 */
	String message;

	/**
	 * Only levels 5 and up create it; it draws their background in place of backgroundImage.
	 */
	Lane lane;

	//clean up all used resources
	final void release() {
		// Set before the images are dropped, because paint tests it after player.draw.
		disposed = true;
		player.releaseImage();
		player 	= null;
		spriteSheet = null;
		backgroundImage = null;
		itemColumns 		= null;
		effects	 		= null;
		items		 	= null;
		levelData 		= null;
		itemOffsets 		= null;
		// Null in levels below 5, which never create it.
		if (lane != null) {
			lane.image = null;
			lane = null;
		}
		
		System.gc();
	}

	//game constructor
	public GameScene(int playerNumber, int levelNumber, int startArea, int figure) {
		// Must be loaded before findRowStart, which walks it.
		levelRows = GameState.canvas.loadTable(levelNumber);
		// scrollOffset is static, so a value left by a previous round would otherwise carry over.
		this.scrollOffset = 0;
		if (levelNumber == 4) {
			groundY = 50;
		}
		this.playerNumber = playerNumber;
		this.levelNumber = levelNumber;
		Entity.idCounter = startArea;
		items		   	 = new Entity[16];
		itemColumns = new int[items.length];
		itemOffsets	= new int[items.length];
		Entity.resetCounter();
		levelData = GameState.canvas.findDataSection("data" + levelNumber);
		// Level 2 uses 15-pixel strips, a 35-pixel tile that matches itemWidth, and floorY as its
		// ground line; other levels use 31-pixel tiles on horizonY.
		if (levelNumber == 2) {
			sizeTable = levelRowBounds;
			tileSize = 35;
			baseY = floorY;
		}
		else {
			sizeTable = rowBounds;
			baseY = horizonY;
			tileSize = 31;
		}
		this.figure = figure;
		player = new PlayerSprite(figure);
		playerHeight = player.getBounds()[3];
		this.areaNumber = startArea;
		// Levels 1 to 4 use one background image; later levels draw a Lane with no image height.
		if (levelNumber < 5) {
			backgroundImage  = Util.loadImage("/res/b/l" + levelNumber);
			backgroundHeight = backgroundImage.getHeight();
		}
		else{
			lane = new Lane(5);
			backgroundHeight = 0;
		}
		spriteSheet  = Util.loadImage("/res/b/e" + levelNumber);
		speedLevel = 0;
		fastScroll = false;
		paused		  = false;
		
		// Areas are numbered from 1 and rows from 0, so area 1 returns the first start entry. This
		// also sets nextItemIndex so that items of earlier areas are never spawned.
		columnIndex = findRowStart(startArea - 1);

		// Needs columnIndex from the line above, since only moving tiles from the start column
		// onwards are counted.
		initSlots(columnIndex);

		unusedInt = 0;
		Hud.setColor(skyColors[levelNumber - 1]);
		needsInit = true;
	}
	

	//find column to start with
	int findRowStart(int rowNumber) {
		// Walks the entries of levelRows; the byte of levelData at the same index sets rowOffset
		// (0x40 flag) or, in level 5, hides the lane (negative byte). Each entry whose type is 0
		// counts as an area start. Example: rowNumber 2 returns the column of the third start
		// entry. If too few starts exist, it returns 0 and leaves nextItemIndex unchanged.
		int rowsFound = 0;
		for (int entry = 0; entry < levelRows.length; entry++) {
			// The sign test is needed because negative bytes such as -1 have bit 0x40 set too.
			if ( (levelData[entry] & 0x40) != 0 && levelData[entry] > -1) {
				rowOffset = entry % Util.screenWidth;
			}
			else if (levelNumber == 5 && levelData[entry] < 0) {
				lane.hideFive = true;
			}
			//is entry at the start of a row?
			if (levelRows[entry][1] == 0) {
				//has the desired row number been reached?
				if (rowsFound++ == rowNumber) {
					nextItemIndex = entry;
					return levelRows[entry][0];
				}
			}
		}
		return 0;
	}

	void initSlots(int start) {
		// Counts the bytes with bit 0x20 from start to the end and sizes the three slot arrays to
		// that count; negative bytes such as -1 also carry that bit and are counted.
		int count = 0;
		for (int index = start; index < levelData.length; index++) {
			if ( (levelData[index] & 0x20) != 0) {
				count ++;
			}
			if ( (levelData[index] & 8) != 0) {
				hasSpecial = true;
			}
		}
		slotX = new int[count];
		slotY		 = new int[count];
		slotFlags = new boolean[count];
	}

	public void handleKey(int key, boolean down) {
		// Releases are dropped too, so a key held through the intro stays unset until it is
		// pressed again.
		if (inIntro) {
			return;
		}
		switch (key) {
			case Util.KEY_SOFT_RIGHT:
				//back to menu
				GameState.returnToMenu();
				break;
			case Util.KEY_GAME_FIRE:
			case Canvas.KEY_NUM5:
				// Shots need bonus bit 2; spawnEffect may still refuse because of cooldown, while
				// the sound plays in either case.
				if (down && (GameState.bonusBits() & 2) != 0) {
					spawnEffect();
					SoundPlayer.playShotSound();
				}
				break;
			//fast forward
			case Util.KEY_GAME_RIGHT:
			case Canvas.KEY_NUM6:
				fastScroll = down;
				break;
			//rewind
			case Util.KEY_GAME_LEFT:
			case Canvas.KEY_NUM4:
				// Rewind cancels fast forward; update then brakes and may reverse.
				backward = down;
				fastScroll = false;
				break;
			case Util.KEY_GAME_DOWN:
			case Canvas.KEY_NUM8:
				// At an exit, paused follows the key, so releasing it ends the climb; speed drops
				// to 0 and scrollDirection +3 moves the view down.
				if (!jumping && PlayerSprite.exitReached) {
					if (down && !paused) {
						player.startClimb();
					}
					speedLevel = 0;
					pressed = true;
					paused = down;
					scrollDirection = 3;
				}
				break;
			case Util.KEY_GAME_UP:
			case Canvas.KEY_NUM2:
				if (!jumping && PlayerSprite.exitReached) {
					if (down && !paused) {
						player.startClimb();
					}
					speedLevel = 0;
					pressed = true;
					paused = down;
					scrollDirection = -3;
					// This break only leaves the case at an exit; otherwise up falls through to a
					// jump.
					break;
				}
				//jump, longer when moving
				if (down && !jumping) {
					// A standing jump lasts 4 ticks; a moving jump lasts 6 and doubles the speed
					// with a minimum of 3: speed 1 gives 6 and speed 4 gives 8. startSlide gets
					// the doubled value, and the next update clamps the speed to 4.
					jumpStartY = player.getPosY();
					jumping = true;
					jumpTimer = 4;
					if (speedLevel > 0) {
						jumpTimer = 6;
						savedSpeed = speedLevel;
						if (speedLevel < 3) {
							speedLevel = 3;
						}
						speedLevel *= 2;
					}
					player.startSlide(speedLevel);
					SoundPlayer.playJumpSound();
				}
				break;
			case Canvas.KEY_NUM3:
				fastScroll = down;
				// Forward jump: the speed is doubled with a minimum of 2, so speed 0 becomes 4,
				// and fast scroll is held alongside.
				if (down && !jumping && !paused) {
					jumpStartY = player.getPosY();
					jumping = true;
					jumpTimer = 6;
					savedSpeed = speedLevel;
					if (speedLevel < 2) {
						speedLevel = 2;
					}
					speedLevel *= 2;
					player.startSlide(speedLevel);
					SoundPlayer.playJumpSound();
				}
				break;
			default:
				break;
		}
	}
	
	//main game update method
	void update() {
		// Undoes the doubling from a jump before the speed is used.
		if (speedLevel > 4) {
			speedLevel = 4;
		}
		// inWater is cleared at the end of update, so this cap holds only while something sets it
		// again before the next update.
		if (player.inWater && speedLevel > 1) {
			speedLevel 	 = 1;
		}
		// Climbing moves scrollOffset by 3 per frame. Moving down stops once posY passes baseY,
		// and moving up stops once posY reaches -14 (bandHeight - 50).
		if (paused && PlayerSprite.exitReached) {
			int posY = player.getPosY();
			if (posY <= baseY || scrollDirection < 0) {
				if (posY > bandHeight - 50 || scrollDirection > 0) {
					scrollOffset += scrollDirection;
				}
			}
		}
		else {
			if (jumping && --jumpTimer < 0) {
				jumping = false;
			}
			// With beatTimer reset to 2, the speed rises by one every third frame until it reaches
			// 4.
			if (fastScroll) {
				if (--beatTimer < 0) {
					beatTimer = 2;
					if (speedLevel < 4) {
						speedLevel ++;
					}
				}
			}
			else if (!fastScroll && !backward) {
				// Coasting: the speed falls by 2 every second frame down to 0, or only down to 2
				// while invincible.
				if (--beatTimer < 0) {
					beatTimer = 1;
					speedLevel -= 2;
					if (PlayerSprite.invincible) {
						//slowest allowed speed is 2
						if (speedLevel < 2) {
							speedLevel = 2;
						}
					}
					else {
						if (speedLevel < 0) {
							speedLevel = 0;
						}
					}
				}
			}
			if (backward && --beatTimer < 0) {
				beatTimer = 1;
				speedLevel -= 2;
				if (PlayerSprite.invincible && speedLevel < 2) {
					speedLevel = 2;
				}
				// Reverse speed -1 is allowed only when the leftmost column sits more than 4
				// pixels off screen; otherwise the speed stops at 0. Invincibility still floors it
				// at 2.
				if (speedLevel < 0 && scrollPos >= -4) {
					speedLevel = 0;
				}
				else if (speedLevel < -1) {
					speedLevel = -1;
				}
			}
		}
		player.setState(speedLevel);
		int playerX = player.getPosX();
		int shift = 0;
		//scroll on when the player is past the first fifth of the screen
		if (playerX > Util.screenWidth / 5) {
			shift -= 2;
			scrollPos -= 2;
			backgroundX -= moveStep;
		}
		if (playerX < Util.screenWidth / 2 && !backward) {
			shift += speedLevel;
		}
		player.posX += shift;
		scrollPos -= speedLevel;
		// Parallax at half the speed; speed 1 is special-cased because 1 * 1 / 2 truncates to 0.
		if (speedLevel == 1) {
			backgroundX -= moveStep;
		}
		else {
			backgroundX -= speedLevel * moveStep / 2;
		}
		player.inWater = false;
	}
	
	void updateItems() {
		int playerX = player.getPosX();
		//find column under the player and the offset within it
		int currentRow = 0;
		int currentColumn  = 0;
		int next = scrollPos;
		int index = columnIndex;
		while (index < levelData.length) {
			if (levelData[index] < 0) {
				next = next + 20;
			}
			else {
				next = next + tileSize;
			}
			if (next > playerX) {
				currentRow	 = index;
				currentColumn   = tileSize - (next - playerX);
				break;
			}
			index++;
		}
		// Cleared every frame and set again below only when the alternate height applies.
		PlayerSprite.frozen = false;
		int targetY = positionOf(currentRow, currentColumn);
		if (PlayerSprite.exitReached) {
			targetY += scrollOffset;
		}
		else if (pressed) {
			scrollOffset = 0;
			if (speedLevel > 0) {
				targetY = positionOf(currentRow + 1, 1);
				currentRow ++;
				hasSpecial = true;
			}
		}
		int playerY = player.getPosY();
		// On a fixed 0x08 tile, animationTable's height replaces the plain one when the player
		// stands more than half its height below it, or when the plain height is more than half
		// its height above the jump start.
		if (hasSpecial && (levelData[currentRow] & 8) != 0 && (levelData[currentRow] & 0x20) == 0) {
			if (!jumping && playerY > targetY + playerHeight / 2) {
				targetY =  computeY(currentRow, currentColumn, true);
				PlayerSprite.frozen = true;
				System.out.println("foo_1");
			}
			else if (jumpStartY - targetY > playerHeight / 2 && jumping) {
				targetY =  computeY(currentRow, currentColumn, true);
				PlayerSprite.frozen = true;
				System.out.println("foo_2");
			}
			if (targetY == baseY) {
				PlayerSprite.frozen = true;
			}
		}
		if (pressed && speedLevel > 0) {
			currentRow --;
		}

		//normal movement phase
		if ( !jumping && !paused ) {
			// A drop deeper than the player height loses the player, except at the bonus column,
			// where scrollOffset absorbs the drop so the player keeps its screen y.
			if (targetY > playerY + playerHeight) {
				if (!PlayerSprite.exitReached && !pressed) {
					if (bonusIndex != currentRow) {
						player.setPosY(-1);
						return;
					}
					else{
						if (!PlayerSprite.exitReached) {
							//keep player in constant screen y position
							scrollOffset =  playerY - targetY;
							targetY = playerY;
						}
						
					}
				}
			}
			else if (playerY > targetY + playerHeight / 2 && !landed) {
				if (!PlayerSprite.exitReached && bonusIndex != currentRow) {
					player.setPosY(-1);
					return;
				}
			}
			else{
				landed = false;
			}
		}
		else if (!paused) {
			//jump phase
			if (jumpStartY - targetY > playerHeight) {
				player.setPosY(-1);
				return;
			}
			if (targetY - jumpStartY > playerHeight) {
				player.setPosY(-1);
				return;
			}
		}
		if (!PlayerSprite.exitReached) {
			pressed = false;
		}
		player.setPosY(targetY);
		// When the next column is a gap (-1), the height two columns ahead goes to the player; the
		// bound check keeps currentRow + 2 inside levelData.
		if ( (currentRow < levelData.length - 2) && levelData[currentRow + 1] == -1) {
			player.setOffset(positionOf(currentRow + 2, 0));
		}
	}

	/**
	 * Steps back one column when an entity's offset turns negative and stores the corrected pair
	 * on the entity. Example: column 5, offset -4, tileSize 31 gives column 4, offset 27. Only one
	 * step is taken.
	 */
	int resolvePosition(int column, int offset, Entity entity) {
		if (offset < 0) {
			--column;
			entity.pathColumn = column;
			offset += this.tileSize;
			entity.pathOffset = offset;
		}

		return this.positionOf(column, offset);
	}

	int positionOf(int column, int offset) {
		return computeY(column, offset, false);
	}

	//ground y at an offset within a column
	int computeY(int column, int offset, boolean animate) {
		int blockType = levelData[column];
		if ( (blockType & 0x40) != 0) {
			// A negative byte such as -1 also has 0x40 set and becomes -65, which still returns -1
			// below outside level 2.
			blockType = blockType - 64;
		}
		if (animate) {
			blockType = animationTable[levelNumber - 1][column - rowOffset];

		}
		if (levelNumber == 2) {
			// Ten profile steps across the tile: offset 34 * 10 / 35 = 9, while offset 35 gives 10
			// and is clamped to 9.
			int step = offset * 10 / this.tileSize;
			if (step > 9) {
				step = 9;
			}

			return this.baseY - this.groundProfile[blockType][step];
		}
		if (blockType == 3) {
			return this.bandHeight;
		}
		else if (blockType == 4) {
			// Slope rise for the column offset. Example: tileSize 31 and strip height 30 give
			// offset 31 → 31 * 30 / 64 = 14. The 100000 factors cancel, so the result equals
			// offset * 30 / 64 in integer division.
			return this.bandHeight + offset * this.sizeTable[1][1] * 100000 / ((this.tileSize + 33) * 100000);
		}
		else if (blockType == 1) {
			return this.baseY - offset * this.sizeTable[1][1] * 100000 / ((this.tileSize + 33) * 100000);
		}
		else if (blockType < 0) {
			return -1;
		}
		if ( (blockType & 0x10) != 0) {
			if ( (blockType & 0x20) != 0) {
				// If no slot holds this column yet, the search falls through to the raised-tile
				// formula below.
				for (int slot = 0; slot < this.slotX.length; ++slot) {
					if (this.slotX[slot] == column) {
						return this.slotY[slot] - this.ceilingOffset;
					}
				}
			}
			else if ( (blockType & 8) != 0) {
				return this.baseY - (blockType - 24) * 5;
			}

			return this.baseY - (blockType - 16) * 5;
		}
		else if ( (blockType & 8) != 0) {
			return this.baseY - (blockType - 8) * 5;
		}
		return this.baseY;
	}

	/**
	 * Returns the first null index, or -1 when every slot is taken.
	 */
	int findFreeSlot(Entity[] array) {
		for (int index = 0; index < array.length; index++) {
			if (array[index] == null) {
				return index;
			}
		}
		return -1;
	}

	void spawnItem(final int row, final int column) {
		// A type 19 entry records its column so updateItems spares the player there.
		if (levelRows[row][1] == 19) {
			bonusIndex = levelRows[row][0];
		}
		final int slot = findFreeSlot(items);
		// When all sixteen slots are taken, the entry is dropped after a log line, while spawnUpTo
		// still counts it as spawned.
		if (slot < 0) {
			System.out.println("VERDAMMTE SCHEISSE, Items-Array in Class Game zu klein");
			return;
		}
		// The entity is placed one column left of the drawn column passed in by spawnUpTo.
		final int itemColumn = column - 1;
		// Tenths of a tile: 5 with tileSize 31 gives offset 15.
		itemOffsets[slot] = tileSize * levelRows[row][3] / 10;
		items[slot] = new Entity(levelRows[row][1], positionOf(itemColumn, itemOffsets[slot]), levelRows[row][2], tileSize, 20, itemColumn, itemOffsets[slot], slot, this);
		if (levelRows[row][2] < 0) {
			items[slot].touched = true;
		}
		itemColumns[slot] = itemColumn;
	}

	void removeAt(Entity[] array, int index) {
		// The null check makes a repeated removal of the same index do nothing.
		if (array[index] != null) {
			array[index] = null;
			if (array == items) {
				// -1 keeps removeByColumn from matching the freed slot again.
				itemColumns[index] = -1;
			}
		}
	}
	
	/**
	 * Removes every item recorded at the column that just left the screen.
	 */
	void removeByColumn(final int column) {
		for (int i = 0; i < items.length; i++) {
			if (itemColumns[i] == column) {
				removeAt(items, i);
			}
		}
	}
	
	/**
	 * Static so entities can request a removal while drawItems is looping; paint applies it at the
	 * start of the next frame, outside those loops.
	 */
	static void setPendingRemoval(int slot, boolean isItem) {
		removalPending = true;
		if (isItem) {
			pendingRemoveSlot = slot;
		}
		else {
			pendingRemoveEffect = slot;
		}
	}

	void spawnUpTo(int column) {
		// levelRows entries must be ordered by column. Every entry left of column is spawned once;
		// the loop ends after the last entry.
		for (int row = nextItemIndex; row < levelRows.length && column > levelRows[row][0]; row++) {
			spawnItem(row, column);
			nextItemIndex++;
		}
		// Recording the column keeps drawLevel from calling this again for it.
		lastSpawnIndex = column;
	}

	void drawItems(Graphics gfx) {
		int playerX = player.getPosX();
		// Cleared before the collision loop, so it stays true only if a touch in this frame sets
		// it again; updateItems reads it after this method.
		PlayerSprite.exitReached = false;
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null) {
				// World x counts every column as tileSize from column 0, so subtracting
				// columnIndex * tileSize and adding scrollPos gives screen x.
				int entityX = scrollPos - columnIndex * tileSize + items[i].getWorldX();
				// Horizontal range check against the player; overlaps then tests only y. Bonus
				// items are marked dead on touch and skip drawing in that frame.
				if (entityX + items[i].drawOffsetX < playerX + 4 && entityX + items[i].drawOffsetX > playerX - 24 && !items[i].isDead()) {
					int[] entityBounds = items[i].getBounds();
					if (entityBounds == null) {
						items[i].drawScrolling(gfx, entityX);
						continue;
					}
					//normal collision check
					if (overlaps(player.getBounds(), entityBounds)) {
						items[i].onPlayerTouch(player);
						if (items[i].isBonus()) {
							items[i].markDead();
							continue;
						}
					}
				}
				items[i].drawScrolling(gfx, entityX);
			}
		}
		for (int i = 0; i < effects.length; i++) {
			if (effects[i] != null) {
				effects[i].glideToTarget(gfx);
			}
		}
	}



	
	void drawItemsOverlay(Graphics gfx) {
		// items is null after release.
		if (items == null) {
			return;
		}
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null) {
				int offsetX = scrollPos - columnIndex * tileSize;
				items[i].drawOverlay(gfx, offsetX);
			}
		}
	}

	/**
	 * Tests only y (index 1) and height (index 3). The object's band runs from y - h / 2 to y + h:
	 * an object at y 60 with h 8 covers 56 to 68, so a player at y 40 with h 10 (bottom 50)
	 * misses.
	 */
	boolean overlaps(int[] player, int[] obj) {
		if (player[1] + player[3] < obj[1] - obj[3] / 2) {
			return false;
		}
		if (player[1] > obj[1] + obj[3]) {
			return false;
		}
		return true;
	}

	void spawnEffect() {
		// paint counts cooldown down to 0, so at most one shot starts every five frames; a full
		// effects array still uses up the cooldown.
		if (cooldown > 0) {
			return;
		}
		cooldown = 5;
		Entity target = findNextItem(player.getPosX());
		int slot = findFreeSlot(effects);
		if (slot > -1) {
			effects[slot] = new Entity(slot, player.getBounds(), target, this);
			player.startGlide();
		}
	}

	//find next (x pos) target for effect
	Entity findNextItem(int minX) {
		// Picks the item with the smallest non-negative draw x right of minX, with 2000000 as the
		// start value; null when none qualifies.
		int found = -1;
		int nearestX = 2000000;
		for (int index = 0; index < items.length; index++) {
			if (items[index] != null) {
				int drawX = items[index].getDrawX();
				if (drawX > -1 && drawX < nearestX && drawX > minX) {
					found = index;
					nearestX = drawX;
				}
			}
		}
		if (found > -1) {
			return items[found];
		}
		return null;
	}
	
	/**
	 * Called when a 20-pixel gap column scrolls off; it passes tileSize - 20, the gap between the
	 * width drawItems assumes and the gap's real width.
	 */
	void advanceItems() {
		for (int index = 0; index < items.length; index++) {
			if (items[index] != null) {
				items[index].advanceX(tileSize - 20);
			}
		}
	}
	
	void drawLevel(Graphics gfx) {
		// In level 5 the lane is shown again while the first visible column is below 40.
		if (levelNumber == 5 && columnIndex < 40) {
			lane.hideFive = false;
		}
		hasSpecial = false;
		//is leftmost column fully hidden?
		if (scrollPos < -2 * tileSize - 4) {
			if (levelData[columnIndex] == -1) {
				scrollPos += 20;
				Entity.addGlobalOffset(-1);
				advanceItems();
			}
			else {
				scrollPos += tileSize;
			}
			removeByColumn(columnIndex);
			scrolled = true;
			columnIndex ++;
		}
		int pixelX = scrollPos;
		int index = columnIndex;
		//loop until enough is drawn
		for (;;) {
			int upwardShift;
			// Stops once past the right edge plus one clip width, or at the end of the data.
			if (pixelX >= Util.screenWidth + itemWidth) {
				break;
			}
			//reached data end?
			if (index >= levelData.length) {
				break;
			}
			// Gap columns draw nothing and take 20 pixels; each raises the global entity offset
			// only once, tracked by lastAdvanced.
			if (levelData[index] < 0) {
				pixelX += 20;
				if (index > lastAdvanced) {
					Entity.addGlobalOffset(1);
					lastAdvanced = index;
				}
				if (index > lastSpawnIndex) {
					spawnUpTo(index);
				}
				if (levelNumber == 5) {
					lane.hideFive = true;
				}
			}
			else {
				// Raised tiles: flags 0x08 and 0x40 are stripped first, so 0x59 (89) becomes 17,
				// one 5-pixel step up.
				if ( (levelData[index] & 0x10) != 0) {
					byte blockType = levelData[index];
					if ( (blockType & 8) != 0) {
						blockType -= 8;
						hasSpecial = true;
					}
					if ( (blockType & 0x40) != 0 && blockType > -1) {
						blockType -= 64;
						rowOffset = index;
					}
					//check if block is slot
					if ( (blockType & 0x20) != 0) {
						// Records a slot only the first time the column appears, because spawnUpTo
						// further down moves lastSpawnIndex to this index. Values 48 and 49 start
						// moving up.
						if (index > lastSpawnIndex) {
							slotY[slotCount] = screenHeight - (blockType - 48) * 5;
							if (blockType - 48 < 2) {
								slotFlags[slotCount] = true;
							}
							else{
								slotFlags[slotCount] = false;							
							}
							slotX[slotCount++] = index;
						}
						// Each frame the slot moves 2 pixels and reverses below screenHeight or
						// above horizonTop plus strip 0's height plus 2.
						for (int slot = 0; slot < slotX.length; ++slot) {
							//find slot at current column
							if (index == slotX[slot]) {
								if (slotFlags[slot]) {
									slotY[slot] -= 2;
								}
								else {
									slotY[slot] += 2;
								}
								if (slotY[slot] > screenHeight || slotY[slot] < horizonTop + sizeTable[0][1] + 2) {
									slotFlags[slot] = !slotFlags[slot];
								}
								gfx.setClip(pixelX, slotY[slot] - sizeTable[0][1], itemWidth, sizeTable[0][1]);
								gfx.drawImage(spriteSheet, pixelX, slotY[slot] - sizeTable[0][2], 0);
								break;
							}
						}
					}
					else {
						// Strip 0 is drawn 5 pixels higher per step: 19 gives 15 pixels.
						upwardShift = screenHeight - (blockType - 16) * 5;
						gfx.setClip(pixelX, upwardShift - sizeTable[0][1], itemWidth, sizeTable[0][1]);
						gfx.drawImage(spriteSheet, pixelX, upwardShift - sizeTable[0][2], 0);
						// hasSpecial stays set for the rest of the frame, so this tile and later
						// raised tiles also draw their animationTable tile on top.
						if (hasSpecial) {
							byte nextBlock = animationTable[levelNumber - 1][index - rowOffset];
							if ( (nextBlock & 0x10) != 0) {
								upwardShift = screenHeight - (nextBlock - 16) * 5;
								gfx.setClip(pixelX, upwardShift - sizeTable[0][1], itemWidth, sizeTable[0][1]);
								gfx.drawImage(spriteSheet, pixelX, upwardShift - sizeTable[0][2], 0);
							}
							else if (nextBlock > 0) {
								gfx.setClip(pixelX, screenHeight - sizeTable[nextBlock][1], itemWidth, sizeTable[nextBlock][1]);
								gfx.drawImage(spriteSheet, pixelX, screenHeight - sizeTable[nextBlock][2], 0);

								gfx.setClip(pixelX, screenHeight, itemWidth, overlayRow[1]);
								gfx.drawImage(spriteSheet, pixelX, screenHeight - overlayRow[0], 0);
							}
						}
					}
				}
				else {
					//plain tile
					gfx.setClip(pixelX, screenHeight - sizeTable[levelData[index]][1], itemWidth, sizeTable[levelData[index]][1]);
					gfx.drawImage(spriteSheet, pixelX, screenHeight - sizeTable[levelData[index]][2], 0);
					if (levelNumber != 2) {
						gfx.setClip(pixelX, screenHeight, itemWidth, overlayRow[1]);
						gfx.drawImage(spriteSheet, pixelX, screenHeight - overlayRow[0], 0);
					}
				}
				pixelX += tileSize;
				if (index > lastSpawnIndex) {
					spawnUpTo(index);
				}
			}
			++index;
		}
	}

	void drawBackground(Graphics gfx) {
		if (levelNumber == 5) {
			// Level 5 wraps its lane at twice the screen width and doubles its step after column
			// 66.
			if (backgroundX < Util.screenWidth * -2) {
				backgroundX += Util.screenWidth * 2;
			}
			if (columnIndex > 66) {
				moveStep = 2;
			}
			else {
				moveStep = 1;
			}
			lane.drawItems(gfx, backgroundX);
			return;
		}
		int width = backgroundImage.getWidth();
		// The image wraps once fully off the left; up to three copies fill the row. Example: width
		// 100, screen 128, x -30 draws at -30, 70 and 170.
		if (backgroundX < width * -1) {
			backgroundX += width; 
		}
		gfx.drawImage(backgroundImage, backgroundX, groundY, 0);
		if (backgroundX < 0) {
			gfx.drawImage(backgroundImage, backgroundX + width, groundY, 0);
		}
		if (backgroundX + width < Util.screenWidth) {
			gfx.drawImage(backgroundImage, backgroundX + width * 2, groundY, 0);
		}
	}

	/**
	 * Both flags are consumed by the next paint, which hands them to the HUD.
	 */
	static void requestRedraw() {
		redrawRequested = true;
	}
	
	static void requestFullRedraw() {
		fullRedrawRequested = true;
		redrawRequested = true;
	}

	public static void drawGameOver(Graphics gfx) {
		gfx.setColor(0);
		gfx.setFont(Util.getSmallBoldFont());
		gfx.setClip(0, 0, Util.screenWidth, Util.screenHeight);
		gfx.fillRect(0, 0, Util.screenWidth, Util.screenHeight);
		gfx.setColor(13369497);
		gfx.drawString("- GAME OVER -", Util.screenWidth / 2, 4, Graphics.HCENTER | Graphics.TOP);
		gfx.drawString("CONTINUE?", Util.screenWidth / 2, 18, Graphics.HCENTER | Graphics.TOP);
		gfx.drawString("-> press 1", Util.screenWidth / 2, 29, Graphics.HCENTER | Graphics.TOP);
		gfx.drawString("START NEW GAME?", Util.screenWidth / 2, 42, Graphics.HCENTER | Graphics.TOP);
		gfx.drawString("-> press 9", Util.screenWidth / 2, 53, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * scores holds three values, shown in order under the three labels.
	 */
	public static void drawScore(Graphics gfx, int[] scores, boolean gameOver) {
		gfx.setColor(0);
		gfx.setFont(Util.getSmallBoldFont());
		gfx.setClip(0, 0, Util.screenWidth, Util.screenHeight);
		gfx.fillRect(0, 0, Util.screenWidth, Util.screenHeight);
		gfx.setColor(13369497);
		gfx.drawString(gameOver ? "GAME OVER" : "", Util.screenWidth / 2, Util.screenHeight / 2 - 22, Graphics.HCENTER | Graphics.TOP);
		gfx.drawString("Player " + (GameState.turnIndex() + 1), Util.screenWidth / 2, Util.screenHeight / 2 - 11, Graphics.HCENTER | Graphics.TOP);
		gfx.drawString("Punkte: " + scores[0], Util.screenWidth / 2, Util.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
		gfx.drawString("Bonus: " + scores[1], Util.screenWidth / 2, Util.screenHeight / 2 + 11, Graphics.HCENTER | Graphics.TOP);
		gfx.drawString("Gesamt: " + scores[2], Util.screenWidth / 2, Util.screenHeight / 2 + 22, Graphics.HCENTER | Graphics.TOP);
	}

	void setStopped() {
		stopRequested = true;
	}
	
	void setFinished() {
		finished = true;
	}

	public void paint(Graphics gfx) {
		// Ends the round here; nothing else in the frame runs.
		if (stopRequested || finished) {
			GameState.canvas.clearRound();
			return;
		}
		if (--cooldown < 0) {
			cooldown = 0;
		}
		if (inIntro) {
			if (--introFrames < 0) {
				inIntro = false;
			}
			gfx.setColor(0);
			gfx.setFont(Util.getSmallBoldFont());
			gfx.setClip(0, 0, Util.screenWidth, Util.screenHeight);
			gfx.fillRect(0, 0, Util.screenWidth, Util.screenHeight);
			gfx.setColor(13369497);
			gfx.drawString("Player " + playerNumber, Util.screenWidth / 2, Util.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
			gfx.drawString("Level " + levelNumber, Util.screenWidth / 2, Util.screenHeight / 2 + 11, Graphics.HCENTER | Graphics.TOP);
			gfx.drawString("Area " + areaNumber, Util.screenWidth / 2, Util.screenHeight / 2 + 22, Graphics.HCENTER | Graphics.TOP);
			return;
		}
		if (removalPending) {
			removalPending = false;
			if (pendingRemoveSlot > -1) {
				removeAt(items, pendingRemoveSlot);
				pendingRemoveSlot = -1;
			}
			if (pendingRemoveEffect > -1) {
				removeAt(effects, pendingRemoveEffect);
				pendingRemoveEffect = -1;
			}
		}
		// Energy drops by 1 and the HUD is redrawn after the first 9 frames, then every 11.
		if (--frameCounter < 0) {
			redrawRequested = true;
			frameCounter = 10;
			GameState.addEnergy(-1);
		}

		if (needsInit) {
			needsInit = false;
			Hud.markReady();
			Hud.drawBackground(gfx);
		}
		else{
			if (redrawRequested || fullRedrawRequested) {
				Hud.drawHudAll(gfx, redrawRequested, fullRedrawRequested);
				redrawRequested = false;
				fullRedrawRequested = false;
			}
		}
		// Runs before drawing so the new scroll position shows in this frame.
		update();
		gfx.setClip(0, 0, Util.screenWidth, Util.screenHeight);
		gfx.setColor(skyColors[levelNumber - 1]);
		gfx.fillRect(0, horizonTop, Util.screenWidth, groundY);
		gfx.setColor(groundColors[levelNumber - 1]);
		// Fills the area below the background image with the ground color.
		gfx.fillRect(0, groundY + backgroundHeight, Util.screenWidth, Util.screenHeight);
		drawBackground(gfx);
		drawLevel(gfx);
		// Must precede updateItems, which reads the exitReached flag that this call refreshes.
		drawItems(gfx);
		updateItems();
		player.draw(gfx);
		
		if (disposed) {
			//prevent access on disposed images
			return;
		}
		
		drawItemsOverlay(gfx);
		// Handled after drawing so the level advances only at the end of a frame.
		if (saveRequested) {
			saveRequested = false;
			GameState.advanceUnderlevel();
		}
		if (message != null) {
			gfx.setColor(13369497);
			gfx.setFont(Util.getSmallBoldFont());
			gfx.setClip(0, 0, Util.screenWidth, Util.screenHeight);
			gfx.drawString(message, Util.screenWidth / 2, Util.screenHeight / 2, Graphics.HCENTER | Graphics.BOTTOM);
		}
	}

	void requestSave() {
		saveRequested = true;
	}

	public void setMessage(String text) {
		// Showing a message also makes the player attempt a bounce.
		message = text;
		player.tryBounce();
	}
}
