/*
 * Runs a tile-based shooter on a 120 x 146 screen as a state machine: run calls the update handler
 * for the current state (0 intro, 1 menu setup, 2 menus and score table, 4 game start, 5 play),
 * and run2 calls the matching paint handler. During play, updateGame calls the wave check, player,
 * segment and enemy updates, and each of them edits two tile grids. baseMap holds the static
 * tiles, and map is baseMap plus segment and HUD tiles. paintFrame repaints only the cells whose
 * map tile differs from drawnMap or that markRect flagged, and then draws the sprites. High scores
 * survive between runs as a 36-byte record.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class CentipedeGame extends Game {

	/**
	 * Last score and lives written into the HUD tiles; -1 forces updateHud to rewrite them.
	 */
	int shownScore;
	int shownLives;
	/**
	 * Nonzero while paused: updateGame then only watches the pause and quit keys, and paintFrame
	 * overlays the paused text.
	 */
	int paused = 0;
	// The play field is a 26 x 30 grid of 5x5 tiles.
	byte[] drawnMap;
	/**
	 * Tiles to show this frame: baseMap plus segment tiles, HUD digits and life icons.
	 */
	byte[] map;
	/**
	 * Static tiles with no segments on them; map cells are restored from here when a segment
	 * leaves and after a round reset.
	 */
	byte[] baseMap;
	/**
	 * Per-cell forced-redraw marks, set even when map equals drawnMap, so cells under moving
	 * sprites are repainted.
	 */
	byte[] dirty;
	int extraValue;
	int extraState;
	/**
	 * Bit 1 is set by markRect and markAllDirty and cleared by redrawDirty; markAllDirty also sets
	 * bit 2.
	 */
	int dirtyFlags;
	/**
	 * Segment slots are parallel arrays indexed 0..13; a slot is in use while segTimer is 0 or
	 * more and free at -1. Positions are map column and row.
	 */
	byte[] segX = new byte[14];
	byte[] segY = new byte[14];
	byte[] segTimer = new byte[14];
	/**
	 * Frames between steps, reloaded into segTimer each time it reaches zero.
	 */
	byte[] segDelay = new byte[14];
	/**
	 * Direction 0 moves one column left per step and 1 moves one column right; it also picks the
	 * head or body tile.
	 */
	byte[] segDir = new byte[14];
	byte[] segPrevDir = new byte[14];
	/**
	 * Position and direction before the last step; a follower copies its leader's values, so a
	 * chain trails one step behind its head.
	 */
	byte[] segPrevX = new byte[14];
	byte[] segPrevY = new byte[14];
	/**
	 * Slot this one follows: -1 for a head that steers itself, -2 for a slot cleared by initSnake.
	 */
	byte[] segLeader = new byte[14];
	/**
	 * Bit 1: has passed its first timer expiry and can be hit; 2: drawn as a head; 4: climbing; 8:
	 * made by respawnSegment; 0x10: dropping a row per step; 0x20: respawn pending on the next
	 * upward turn.
	 */
	byte[] segFlags = new byte[14];
	/**
	 * Map cell last written with this segment's tile, or -1; moveAll restores it from baseMap
	 * before moving.
	 */
	short[] segCell = new short[14];
	/**
	 * Number of chained slots built by initSnake; the places from here up to slot 12 become lone
	 * heads.
	 */
	int segmentCount;
	/**
	 * First tile of each direction's animation; moveAll adds 0..3, so every segment tile is 32 or
	 * more, which is the test used for hits and deaths.
	 */
	byte[] bodyTiles = new byte[]{56, 48, 52, 60};
	byte[] headTiles = new byte[]{40, 32, 36, 44};
	int spareCounter;
	/**
	 * Step delay for chained segments; updateSpawns sets 3 on even waves and 2 otherwise.
	 */
	byte segSpeed = 2;
	int animFrame = 0;
	int lives;
	// Player position in 8.8 fixed point.
	int playerX;
	int playerY;
	/**
	 * Shot position in screen pixels; a shotY of -1 means no shot is in flight.
	 */
	int shotX;
	int shotY;
	/**
	 * Frames left until the round resets after a death; while it is nonzero the player is neither
	 * moved nor drawn.
	 */
	int deathTimer;
	/**
	 * Set to 1 by resetRound when lives run out; openHighScores then tries to rank the score.
	 */
	int gameOver = 0;
	int resultFlag = 0;
	String[] menuItems;
	/**
	 * Layout table: [0] item count, [1] vertical offset, then four shorts per item (action, x, y,
	 * flags). Flag 8 marks a selectable item.
	 */
	short[] menuLayout;
	int menuCount;
	int menuSelection;
	int menuDelay = 0;
	int blinkTimer;
	int clearScreen;
	int[] highScores = new int[5];
	char[][] highScoreNames = new char[5][3];
	/**
	 * Table row being named during name entry.
	 */
	int newScoreIndex;
	int showTable;
	/**
	 * 1 selects the menu or help text, 2 the high score table, 3 name entry; it picks both the
	 * update and the paint handler.
	 */
	int menuMode;
	int loadScoresFlag = 1;
	int nameCursor;
	int letterIndex;
	int nameEntryBottom;
	String[] helpLines;
	int helpTop;
	int helpEnd;
	/**
	 * Three enemy slots: 0 idle, 128 erased and freed on the next update, any other value active;
	 * for enemy 2, bit 2 means it entered from the right.
	 */
	int[] enemyState = new int[3];
	/**
	 * Enemy 0 uses it as its x step per frame, enemy 1 as its y step, and enemy 2 as a direction
	 * code 0..7, clockwise from straight up, 2 px per axis.
	 */
	int[] enemyMotion = new int[3];
	int[] enemyX = new int[3];
	int[] enemyY = new int[3];
	int[] enemyFrame = new int[3];
	int[] enemyBaseFrame = new int[3];
	int[] enemyAnim = new int[3];
	int scorpionTimer;
	int spiderTimer;
	int fleaTimer;
	/**
	 * Frames until enemy 2 picks a new direction.
	 */
	int spiderTurnTimer;

	/**
	 * Builds a fresh field: 30 random placements of tile 4 (repeats and the cleared rows can lower
	 * the count), clear top two rows and row 28, a solid row 29 and solid columns 0 and 25.
	 */
	void initMap() {
		this.drawnMap = new byte[780];
		this.map = new byte[780];
		this.dirty = new byte[780];
		this.baseMap = new byte[780];
		for (int i = 0; i < 780; i++) {
			this.drawnMap[i] = 0;
		}
		for (int i = 0; i < 30; i++) {
			this.drawnMap[nextRandom() % 780] = 4;
		}
		// Keep the two HUD rows and the player's bottom row free.
		for (int i = 0; i < 26; i++) {
			this.drawnMap[i] = 0;
			this.drawnMap[26 + i] = 0;
			this.drawnMap[728 + i] = 0;
		}
		// Row 29 and the side columns stay solid, so the player and the heads stop at the edges;
		// redrawDirty never draws them.
		for (int i = 0; i < 26; i++) {
			this.drawnMap[i + 754] = 4;
		}
		for (int i = 0; i < 30; i++) {
			this.drawnMap[i * 26] = 4;
			this.drawnMap[25 + i * 26] = 4;
		}
		// All three grids start equal, so markAllDirty is what forces the first full draw.
		for (int i = 0; i < 780; i++) {
			this.baseMap[i] = this.map[i] = this.drawnMap[i];
		}
		markAllDirty();
	}

	public void clearMap() {
		this.drawnMap = null;
	}

	public void markAllDirty() {
		for (int i = 0; i < 780; i++) {
			this.dirty[i] |= 1;
		}
		this.dirtyFlags |= 3;
	}

	/**
	 * Converts a pixel rectangle to the tiles it touches and sets their dirty bytes to 3. Example:
	 * x 7, y 3, width 5, height 7 gives spanX 7, rounded to 12, and spanY 10, so 2 x 2 cells
	 * starting at row 0, column 2 after the column shift.
	 */
	public void markRect(int x, int y, int width, int height) {
		try {
			if (x > 120) {
				return;
			}
			if (y > 149) {
				return;
			}
			// Height is trimmed to end at y 149; width gets no matching trim on the right.
			if (y + height > 149) {
				height -= y + height - 149;
			}
			if (x < 0) {
				width -= 0 - x;
				if (width <= 0) {
					return;
				}
				x = 0;
			}
			if (y < 0) {
				height -= 0 - y;
				if (height <= 0) {
					return;
				}
				y = 0;
			}
			// Adding the offset within the first tile and then rounding up gives the number of
			// tiles the span touches.
			int spanX = width + x % 5;
			int spanY = height + y % 5;
			if (spanX % 5 != 0) {
				spanX += 5;
			}
			if (spanY % 5 != 0) {
				spanY += 5;
			}
			int cols = spanX / 5;
			int rows = spanY / 5;
			int col = x / 5;
			int row = y / 5;
			int endRow = row + rows;
			// Screen column c is map column c + 1, because redrawDirty skips map column 0.
			col++;
			this.dirtyFlags |= 1;
			for (; row != endRow; row++) {
				int cell = row * 26 + col;
				// Only the first cell of each row is compared with 780; an index error from a
				// later write is absorbed by the catch, keeping the marks already made.
				if (cell > 780) {
					return;
				}
				for (int n = cols; n > 0; n--) {
					this.dirty[cell++] = 3;
				}
			}
			return;
		} catch (Exception e) {
		}
	}

	/**
	 * Walks screen rows 0..28 and columns 0..23 from map cell 1, skipping the two edge columns at
	 * each row end. A redraw draws the whole tile sheet under a 5 x 5 clip, shifted so that sheet
	 * column (tile & 15) and sheet row (tile >> 4) land in place. Example: tile 40 sits at sheet x
	 * 40, y 10.
	 */
	public void redrawDirty() {
		int cell = 1;
		this.dirtyFlags &= ~1;
		for (int row = 0; row < 29; row++) {
			for (int col = 0; col < 24; col++) {
				if (this.map[cell] == this.drawnMap[cell] && this.dirty[cell] == 0) {
					cell++;
				} else {
					this.drawnMap[cell] = this.map[cell];
					byte tile = this.drawnMap[cell];
					int tileX = (tile & 0xf) * 5;
					int tileY = (tile >> 4) * 5;
					Game.graphics.setClip(col * 5, row * 5, 5, 5);
					Game.graphics.drawImage(Game.sprites[1].image, col * 5 - tileX, row * 5 - tileY, Graphics.TOP | Graphics.LEFT);
					this.dirty[cell++] = 0;
				}
			}
			cell += 2;
		}
		// Resets the clip to the full play area for the sprites drawn next.
		Game.graphics.setClip(0, 0, 120, 146);
	}

	// Writes the value as digit tiles; the last two digits are always shown.
	final void drawNumber(int value, int col, int row) {
		// Six digit places, divisor 100000 down to 1, each written as tile 18 + digit; skipped
		// leading zeros leave the old tile. Example: 5 at column 1 skips four places, then writes
		// tile 18 at cell 5 and tile 23 at cell 6, showing 05.
		int digits = 0;
		int divisor = 100000;
		int cell = col + row * 26;
		while (divisor != 0) {
			if (divisor == 10) {
				digits++;
			}
			int digit = value / divisor;
			value %= divisor;
			divisor /= 10;
			if (digit != 0) {
				digits++;
			}
			if (digits != 0) {
				this.map[cell] = (byte) (18 + digit);
			}
			cell++;
		}
	}

	/**
	 * Runs when the death delay ends. Each tile 1..3 or 5..8 in the field is turned back to 4 for
	 * 5 points, flashing tile 28 with two blocking 150 ms repaints per cell; deathTimer stays 1
	 * meanwhile, so drawCursor hides the player.
	 */
	final void resetRound() {
		this.deathTimer = 1;
		for (int col = 1; col < 25; col++) {
			for (int row = 1; row < 29; row++) {
				int cell = row * 26 + col;
				switch (this.baseMap[cell]) {
					case 1:
					case 2:
					case 3:
					case 5:
					case 6:
					case 7:
					case 8:
						{
							onCellEvent(1, 0);
							Game.score += 5;
							updateHud();
							this.baseMap[cell] = 28;
							this.map[cell] = 28;
							Game.canvas.repaintNow();
							Game.sleep(150);
							this.baseMap[cell] = 4;
							this.map[cell] = 4;
							Game.canvas.repaintNow();
							Game.sleep(150);
							break;
						}
					default:
						break;
				}
			}
		}
		// Copying baseMap over map wipes every segment tile before updatePlayer calls initSnake.
		for (int i = 0; i < 780; i++) {
			this.map[i] = this.baseMap[i];
		}
		markRect(this.playerX >> 8, (this.playerY >> 8) - 2, 7, 12);
		this.shownScore = -1;
		this.shownLives = -1;
		Game.canvas.repaintNow();
		// Lives below zero end the game: state 1 opens the menus with gameOver set, so
		// openHighScores ranks the score.
		if (this.lives < 0) {
			this.gameOver = 1;
			this.resultFlag = 0;
			Game.state = 1;
		} else {
			this.deathTimer = 0;
		}
	}

	public void onMessage(String str, int i) {
	}

	/**
	 * Called with 0 when a shot is fired, 1 when something is hit or rewarded, 2 when the player
	 * dies; the body here does nothing.
	 */
	public void onCellEvent(int i, int i2) {
	}

	/**
	 * Loads the image into sprite slot 63 and switches to state 13, so run2 paints it through
	 * paintLoading. After the repaint it restores the state and frees the slot. Game.sprites must
	 * already exist.
	 */
	public void showSplash(String str) {
		int previousState = Game.state;
		Game.sprites[63] = new Sprite(str);
		Game.state = 13;
		Game.canvas.repaintNow();
		Game.sleep(10);
		Game.state = previousState;
		Game.sprites[63] = null;
		System.gc();
		Game.sleep(10);
	}

	public final void paintLoading() {
		Game.graphics.setClip(0, 0, 120, 146);
		Game.graphics.setColor(0);
		if (Game.sprites != null && Game.sprites[63] != null) {
			Game.graphics.setClip(0, 0, 120, 146);
			Game.sprites[63].drawAt(0, 0);
		}
	}

	public CentipedeGame() {
		Game.state = 0;
	}

	public static void unloadImages() {
		for (int i = 0; i < Game.sprites.length; i++) {
			if (Game.sprites[i] != null) {
				Game.sprites[i] = null;
			}
		}
		System.gc();
	}

	/**
	 * Returns the application property as an int, or defaultVal if it is absent; a non-numeric
	 * value makes Integer.parseInt throw NumberFormatException.
	 */
	public static int readIntProperty(String name, int defaultVal) {
		String valStr = ((MIDlet) Game.app).getAppProperty(name);
		if (valStr == null) {
			return defaultVal;
		}
		return Integer.parseInt(valStr);
	}

	/**
	 * State 0 handler: creates the 64-slot sprite array that showSplash needs, shows three images
	 * for about a second each, then moves to state 1.
	 */
	public final void showIntro() {
		Game.storage.setFileName(Game.storageName);
		Game.sprites = new Sprite[64];
		Game.canvas.repaintNow();
		Game.sleep(10);
		showSplash("/m720/ifone_120x130");
		Game.sleep(1000);
		showSplash("/m720/atari_120x130");
		Game.sleep(1000);
		showSplash("/m720/splash_120x130");
		Game.sleep(1000);
		Game.state = 1;
	}

	/**
	 * State 4 handler: loads the game graphics, builds the field and the first wave, resets score,
	 * lives and timers, and enters state 5. Slot 1 must hold the tile sheet that redrawDirty draws
	 * from.
	 */
	public final void startGame() {
		this.paused = 0;
		unloadImages();
		// Time stamps keep only the low 28 bits of the clock.
		startTime = System.currentTimeMillis() & 0xfffffffL;
		lastTime = startTime;
		Game.storage.readResource("/m720/sprites.dat", Sprite.frameData);
		Game.sprites[1] = new Sprite("/m720/tiles_big");
		Game.sprites[0] = new Sprite("/m720/CENTIPEDE_0");
		Sprite.setFrameData((byte[]) null);
		// resetPlayer(0) gives 3 lives and a score of 0.
		initMap();
		initSnake(0);
		resetPlayer(0);
		resetEnemies(0);
		this.shownScore = -1;
		this.shownLives = -1;
		wave = 0;
		Game.nextLifeScore = 10000;
		// -1 marks an explosion slot idle.
		for (int i = 0; i < 4; i++) {
			Game.explosionTimers[i] = -1;
		}
		System.gc();
		Game.state = 5;
		Game.app.setSoftKeys(32);
	}

	final void updateSpawns() {
		// An active explosion marks its 8 x 8 area each frame. On passing below zero it goes to -2
		// for one more mark, so its last image is erased, and then to -1.
		for (int i = 0; i < 4; i++) {
			if (Game.explosionTimers[i] >= 0) {
				markRect(Game.explosionX[i], Game.explosionY[i], 8, 8);
				Game.explosionTimers[i]--;
				if (Game.explosionTimers[i] < 0) {
					Game.explosionTimers[i] = -2;
				}
			} else if (Game.explosionTimers[i] == -2) {
				markRect(Game.explosionX[i], Game.explosionY[i], 8, 8);
				Game.explosionTimers[i] = -1;
			}
		}
		// The loop stops at the first live slot; finding none means the wave is cleared.
		int alive = 0;
		for (int i = 0; i < 14; i++) {
			if (this.segTimer[i] >= 0) {
				alive++;
				break;
			}
		}
		if (alive == 0) {
			wave++;
			// Example from 13 chained: wave 1 keeps speed 2; wave 2 sets speed 3 with 12 chained,
			// so initSnake adds one lone head; wave 3 returns to speed 2.
			if (this.segmentCount > 1) {
				if ((wave & 1) == 0) {
					this.segSpeed = 3;
					this.segmentCount--;
				} else {
					this.segSpeed = 2;
				}
			} else {
				this.segSpeed = 2;
			}
			// initSnake(1) keeps segmentCount, and resetPlayer(2) keeps the player in place and
			// clears the shot.
			initSnake(1);
			resetPlayer(2);
		}
	}

	/**
	 * State 5 handler, run once per frame, granting at most one extra life per 10000 points per
	 * call. updatePlayer can mark an enemy 128 before updateEnemies erases it, so a hit enemy is
	 * never painted again.
	 */
	final void updateGame() {
		if (this.paused == 0) {
			if (Game.score >= Game.nextLifeScore) {
				this.lives++;
				Game.nextLifeScore += 10000;
			}
			updateSpawns();
			updatePlayer();
			moveAll();
			updateEnemies();
			updateHud();
			if ((Game.keys & 0x10000) != 0) {
				this.paused = 1;
				Game.keys = 0;
			}
		} else {
			if ((Game.keys & 0x10000) != 0) {
				this.paused = 0;
				Game.keys = 0;
				// Repaints the whole field to erase the paused text.
				markAllDirty();
			}
			// Quitting while paused goes to state 1 with gameOver 0, so the score is not ranked.
			if ((Game.keys & 0x20000) != 0) {
				this.paused = 0;
				Game.state = 1;
				this.gameOver = 0;
				Game.keys = 0;
				Game.app.setKeyMask(65535);
			}
		}
	}

	/**
	 * Score digits start at row 0, column 1; life icons (tile 17) start at cell 8, at most five,
	 * and then 8 - lives cells are cleared. Example: lives 3 gives icons at 8..10 and blanks at
	 * 11..15; lives -1 gives blanks at 8..16.
	 */
	final void updateHud() {
		if (this.shownScore != Game.score) {
			drawNumber(Game.score, 1, 0);
			this.shownScore = Game.score;
		}
		if (this.shownLives != this.lives) {
			int lives = this.lives;
			if (lives > 5) {
				lives = 5;
			}
			int cell = 8;
			if (lives < 0) {
				lives = 0;
			}
			while (lives != 0) {
				this.map[cell] = 17;
				lives--;
				cell++;
			}
			int blanks = 8 - this.lives;
			while (blanks > 0) {
				this.map[cell] = 0;
				blanks--;
				cell++;
			}
		}
		Game.sceneIndex = 0;
	}

	/**
	 * Paint step for state 5: optional full clear, changed tiles, enemies, player and shot,
	 * explosions, then the paused text over everything. The key mask and soft keys are set every
	 * frame from the pause state.
	 */
	public final void paintFrame() {
		byte[] buffer = new byte[10];
		Sprite.setViewport(0, 0, 120, 146);
		Game.graphics.setClip(0, 0, 120, 146);
		if (this.clearScreen != 0) {
			this.clearScreen = 0;
			Game.graphics.setColor(0);
			Game.graphics.fillRect(0, 0, 120, 146);
		}
		redrawDirty();
		paintEnemies();
		drawCursor();
		Game.drawExplosions();
		if (this.paused != 0) {
			Font defaultFont = Font.getDefaultFont();
			int height = defaultFont.getHeight();
			int stringWidth = defaultFont.stringWidth(Texts.pausedText);
			defaultFont.stringWidth(Texts.softLabel16);
			Game.graphics.drawString(Texts.pausedText, (120 - stringWidth) / 2, (146 - height) / 2, Graphics.TOP | Graphics.LEFT);
			Game.app.setKeyMask(65511);
			Game.app.setSoftKeys(24);
		} else {
			Game.app.setKeyMask(65503);
			Game.app.setSoftKeys(32);
		}
	}

	/**
	 * Clears the screen and, for error code 1, prints errorMessage or a fixed fallback text.
	 */
	public final void paintError() {
		Game.graphics.setClip(0, 0, 120, 146);
		Game.graphics.setColor(0);
		Game.graphics.fillRect(0, 0, 120, 146);
		switch (Game.errorCode) {
			case 1:
				Game.graphics.setColor(0xFFFFFF);
				if (Game.errorMessage != null) {
					Game.graphics.drawString(Game.errorMessage, 10, 10, Graphics.TOP | Graphics.LEFT);
					break;
				}
				Game.graphics.drawString("Load Error", 10, 10, Graphics.TOP | Graphics.LEFT);
				break;
			default:
				break;
		}
	}

	/**
	 * Repeats while a handler changes the state, so a chain finishes in one call. Example: state 4
	 * runs startGame, the state becomes 5, and updateGame runs too; the loop ends when a handler
	 * leaves the state unchanged, or at once for a state without a case.
	 */
	public final void run() {
		int i = -1;
		while (i != Game.state) {
			i = Game.state;
			switch (Game.state) {
				case 0:
					showIntro();
					break;
				case 1:
					openHighScores();
					break;
				case 2:
					updateSubState();
					break;
				case 4:
					startGame();
					break;
				case 5:
					updateGame();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Paint dispatch, separate from run; only states 2, 5 and 13 draw anything.
	 */
	public final void run2() {
		switch (Game.state) {
			case 2:
				paintSubState();
				break;
			case 5:
				paintFrame();
				break;
			case 13:
				paintLoading();
				break;
			default:
				break;
		}
	}

	/**
	 * Makes the lowest free slot among 0..12 a lone head at the given tile, with a random
	 * direction, a first step after 1..10 frames and then a step every 2 frames. Returns the slot,
	 * or -1 when all 13 are busy; slot 13 is never chosen here.
	 */
	final int spawnEntity(int x, int y) {
		for (int i = 0; i < 13; i++) {
			if (this.segTimer[i] < 0) {
				this.segX[i] = (byte) x;
				this.segY[i] = (byte) y;
				this.segCell[i] = -1;
				this.segLeader[i] = -1;
				this.segDir[i] = (byte) (nextRandom() & 1);
				this.segPrevX[i] = (byte) x;
				this.segPrevY[i] = 0;
				this.segFlags[i] = 2;
				this.segTimer[i] = (byte) (nextRandom() % 10 + 1);
				this.segDelay[i] = 2;
				return i;
			}
		}
		return -1;
	}

	/**
	 * Called as a climbing head turns with a respawn pending. First tries a new head at map column
	 * 0 or 25, rows 22..25. With no free slot, and unless bit 8 is set, it finds from seg upward a
	 * slot not followed by the next one, frees it and spawns a reversed replacement on that spot.
	 */
	final void respawnSegment(int seg) {
		int x = nextRandom() & 1;
		if (x != 0) {
			x = 25;
		}
		if (spawnEntity(x, 25 - nextRandom() % 4) >= 0) {
			return;
		}
		if ((this.segFlags[seg] & 8) != 0) {
			return;
		}
		do {
			if (this.segLeader[seg + 1] != seg) {
				this.segTimer[seg] = -1;
				short cell = this.segCell[seg];
				byte px = this.segX[seg];
				byte py = this.segY[seg];
				byte pdir = this.segDir[seg];
				int index = spawnEntity(px, py);
				this.segTimer[index] = 1;
				this.segFlags[index] |= 8;
				this.segDir[index] = (byte) (pdir ^ 1);
				// If spawnEntity reused the freed slot, it set segCell to -1; writing the saved
				// cell back lets moveAll restore the base tile under it.
				this.segCell[seg] = (short) cell;
				return;
			}
		} while (++seg != 14);
	}

	/**
	 * Type 0 starts a new game with 13 chained slots; other types keep segmentCount.
	 */
	final void initSnake(int type) {
		if (type == 0) {
			this.segmentCount = 13;
		}
		this.animFrame = 0;
		for (int i = 0; i < 14; i++) {
			this.segFlags[i] = 0;
			this.segTimer[i] = -1;
			this.segDelay[i] = -1;
			this.segLeader[i] = -2;
		}
		int section = 0;
		// Chained slots start on column 15 of row 1, each following the previous slot. Timers are
		// staggered by segSpeed, so slot i first moves one step later than slot i - 1; with speed
		// 2 they read 2, 4, 6 and so on.
		for (int i = 0; i < this.segmentCount; i++) {
			this.segX[i] = 15;
			this.segY[i] = 1;
			this.segCell[i] = -1;
			this.segLeader[i] = (byte) (i - 1);
			this.segDir[i] = 1;
			this.segPrevDir[i] = 1;
			this.segPrevX[i] = 15;
			this.segPrevY[i] = 0;
			this.segFlags[i] = 0;
			this.segTimer[i] = (byte) (this.segSpeed * section + 2);
			this.segDelay[i] = this.segSpeed;
			section++;
		}
		this.segFlags[0] = 2;
		this.segTimer[0] = 2;
		this.segLeader[0] = -1;
		// Unused chained places up to slot 12 become lone heads at random columns 1..24 of row 1.
		for (int i = this.segmentCount; i < 13; i++) {
			spawnEntity(nextRandom() % 24 + 1, 1);
		}
	}

	// Handles a head running into an obstacle: drop a row and turn around.
	final void turnSegment(int seg, int dx, int dy) {
		// x, y is the cell the head tried to enter; the head has not moved yet, and back is one
		// column against dx.
		int x = this.segX[seg] + dx;
		int y = this.segY[seg] + dy;
		int cell = y * 26 + x;
		byte tile = this.map[cell];
		if (tile != 0) {
			int back = -dx;
			int next = cell - dx;
			this.segDir[seg] ^= 1;
			// Tiles 5..8 make the head dive: it steps one column back and one row down, and
			// moveAll keeps dropping it each step until row 28.
			if (tile >= 5 && tile <= 8) {
				this.segFlags[seg] |= 0x10;
				this.segX[seg] += back;
				this.segY[seg]++;
				return;
			}
			// Without bit 4 the head drops a row, and reaching row 28 sets bits 4 and 0x20, so it
			// climbs and respawns on its next turn. With bit 4 it rises a row and goes downward
			// again from row 21.
			if ((this.segFlags[seg] & 4) == 0) {
				next += 26;
				this.segY[seg]++;
				if (this.segY[seg] >= 28) {
					this.segFlags[seg] ^= 0x24;
				}
			} else {
				if ((this.segFlags[seg] & 0x20) != 0) {
					respawnSegment(seg);
					this.segFlags[seg] &= ~0x20;
				}
				next -= 26;
				this.segY[seg]--;
				if (this.segY[seg] <= 21) {
					this.segFlags[seg] ^= 4;
				}
			}
			// next is the head's own column in the new row. If it is free, the head stays, turning
			// back when the cell beside it is blocked; otherwise it shifts to the first free side,
			// or back by one if both sides are blocked.
			if (this.map[next] == 0) {
				if (this.map[next + back] != 0) {
					this.segDir[seg] ^= 1;
				}
				return;
			}
			if (this.map[next + back] == 0) {
				this.segX[seg] += back;
				return;
			}
			if (this.map[next - back] == 0) {
				this.segX[seg] -= back;
				return;
			}
			this.segX[seg] += back;
		}
	}

	/**
	 * Each slot's first timer expiry only sets bit 1; later expiries move it. A head steps one
	 * column in segDir or calls turnSegment when blocked, and a follower takes its leader's
	 * previous position and direction. Leaders have lower indexes, so their saved position is
	 * already from this frame.
	 */
	final void moveAll() {
		for (int i = 0; i < 14; i++) {
			if (this.segTimer[i] >= 0) {
				this.segTimer[i]--;
				if (this.segTimer[i] == 0) {
					this.segTimer[i] = this.segDelay[i];
					if ((this.segFlags[i] & 1) == 0) {
						this.segFlags[i] |= 1;
					} else {
						this.segPrevX[i] = this.segX[i];
						this.segPrevY[i] = this.segY[i];
						short cell = this.segCell[i];
						// The old cell gets its base tile back before the segment moves.
						if (cell != -1) {
							this.map[cell] = this.baseMap[cell];
						}
						if (this.segLeader[i] == -1) {
							// A diving head zigzags one column and drops one row per step until
							// row 28.
							if ((this.segFlags[i] & 0x10) != 0) {
								if (this.segDir[i] == 0) {
									this.segX[i]++;
								} else {
									this.segX[i]--;
								}
								this.segDir[i] ^= 1;
								this.segY[i]++;
								if (this.segY[i] == 28) {
									this.segFlags[i] &= ~0x10;
								}
							} else {
								switch (this.segDir[i]) {
									case 0:
										{
											int x = this.segX[i] - 1;
											if (x >= 0) {
												int target = this.segY[i] * 26 + x;
												if (this.map[target] == 0) {
													this.segX[i]--;
													break;
												}
											}
											turnSegment(i, -1, 0);
											break;
										}
									case 1:
										{
											int x = this.segX[i] + 1;
											if (x >= 0) {
												int target = this.segY[i] * 26 + x;
												if (this.map[target] == 0) {
													this.segX[i]++;
													break;
												}
											}
											turnSegment(i, 1, 0);
											break;
										}
									default:
										break;
								}
							}
						}
						this.segPrevDir[i] = this.segDir[i];
						if (this.segLeader[i] != -1) {
							byte leader = this.segLeader[i];
							this.segX[i] = this.segPrevX[leader];
							this.segY[i] = this.segPrevY[leader];
							this.segDir[i] = this.segPrevDir[leader];
						}
					}
				}
			}
		}
		// animFrame advances once per slot and wraps at 8, so neighbours show different frames,
		// and the 14 increments per frame move the start by 6. Example: a head with direction 1
		// and animFrame 5 gets tile 32 + 2 = 34.
		for (int i = 0; i < 14; i++) {
			if (this.segTimer[i] >= 0) {
				int tile;
				if ((this.segFlags[i] & 2) != 0) {
					tile = this.headTiles[this.segDir[i]] + (this.animFrame >> 1);
				} else {
					tile = this.bodyTiles[this.segDir[i]] + (this.animFrame >> 1);
				}
				int cell = this.segY[i] * 26 + this.segX[i];
				this.segCell[i] = (short) cell;
				this.map[cell] = (byte) tile;
			}
			this.animFrame++;
			this.animFrame &= 7;
		}
	}

	/**
	 * Mode 0 starts a new game with 3 lives and score 0. Modes 0 and 1 put the player at pixel 60,
	 * 140 in 8.8 units, and mode 2 keeps the position. Every mode clears the death timer and the
	 * shot.
	 */
	final void resetPlayer(int mode) {
		if (mode == 0) {
			this.lives = 3;
			Game.score = 0;
		}
		if (mode != 2) {
			this.playerX = 15360;
			this.playerY = 35840;
		}
		this.deathTimer = 0;
		this.shotX = -1;
		this.shotY = -1;
	}

	/**
	 * Starts an explosion at the player and a 20-frame death delay counted by updatePlayer, and
	 * takes a life; resetRound later checks for game over.
	 */
	final void loseLife() {
		onCellEvent(2, 0);
		Game.addSlot(this.playerX >> 8, this.playerY >> 8);
		this.deathTimer = 20;
		this.lives--;
	}

	/**
	 * Finds a slot with bit 1 on the hit cell, clears the cell and puts tile 4 on the side it was
	 * heading if that cell lies above row 28. Heads score 100, body parts 10. If the next slot
	 * followed it, that slot becomes a head facing toward the killed one, or direction 0 when the
	 * columns are equal.
	 */
	final void killSegment(int cell) {
		onCellEvent(1, 0);
		for (int i = 0; i < 14; i++) {
			if ((this.segFlags[i] & 1) != 0 && this.segX[i] + this.segY[i] * 26 == cell) {
				this.baseMap[cell] = 0;
				this.map[cell] = 0;
				if (this.segDir[i] == 1) {
					if (cell + 1 < 728) {
						this.baseMap[cell + 1] = 4;
						this.map[cell + 1] = 4;
					}
				} else if (cell - 1 < 728) {
					this.baseMap[cell - 1] = 4;
					this.map[cell - 1] = 4;
				}
				if (this.segLeader[i] == -1) {
					Game.score += 100;
				} else {
					Game.score += 10;
				}
				this.segFlags[i] = 0;
				this.segTimer[i] = -1;
				if (this.segLeader[i + 1] == i) {
					int next = i + 1;
					this.segLeader[next] = -1;
					this.segFlags[next] |= 2;
					if (this.segX[i] > this.segX[next]) {
						this.segDir[next] = 1;
					} else if (this.segX[i] < this.segX[next]) {
						this.segDir[next] = 0;
					} else {
						this.segDir[next] = 0;
					}
					return;
				}
				return;
			}
		}
	}

	final void checkCollisions() {
		int playerYPos = this.playerY >> 8;
		int playerXPos = this.playerX >> 8;
		// 1280 units is one 5-pixel tile, and 1 is added for the map column shift. Example: 15360,
		// 35840 is pixel 60, 140, so cell 28 * 26 + 12 + 1 = 741. The right, lower and diagonal
		// cells are checked only when not tile-aligned.
		int cellIndex = this.playerY / 1280 * 26 + this.playerX / 1280 + 1;
		if (this.map[cellIndex] >= 32) {
			loseLife();
			return;
		}
		int xOffset = playerXPos % 5;
		int yOffset = playerYPos % 5;
		if (xOffset != 0 && this.map[cellIndex + 1] >= 32) {
			loseLife();
			return;
		}
		if (yOffset != 0 && this.map[cellIndex + 26] >= 32) {
			loseLife();
			return;
		}
		if (yOffset != 0 && xOffset != 0 && this.map[cellIndex + 26 + 1] >= 32) {
			loseLife();
			return;
		}
		// An enemy collides when the centre offsets are under 6 horizontally and 4 vertically; it
		// is set to 128 and freed on the next update.
		for (int i = 0; i < 3; i++) {
			if (this.enemyState[i] != 0) {
				int dx = this.enemyX[i] + 4 - ((this.playerX >> 8) + 2);
				int dy = this.enemyY[i] + 2 - ((this.playerY >> 8) + 2);
				if (dx < 0) {
					dx = -dx;
				}
				if (dy < 0) {
					dy = -dy;
				}
				if (dx < 6 && dy < 4) {
					this.enemyState[i] = 128;
					loseLife();
				}
			}
		}
	}

	/**
	 * During the death delay it only counts down, and at zero it resets the round, segments,
	 * player and enemies. Otherwise it moves the player, moves or fires the shot, checks
	 * collisions, then resolves shot hits on tiles and enemies.
	 */
	final void updatePlayer() {
		if (this.deathTimer != 0) {
			this.deathTimer--;
			if (this.deathTimer == 0) {
				resetRound();
				initSnake(1);
				resetPlayer(1);
				resetEnemies(1);
			}
			return;
		}
		// Marks the old sprite area before moving; with no shot out the sprite is 7 tall and 2
		// pixels higher.
		if (this.shotY == -1) {
			markRect(this.playerX >> 8, (this.playerY >> 8) - 2, 5, 7);
		} else {
			markRect(this.playerX >> 8, this.playerY >> 8, 5, 5);
		}
		// A move is 640 units, half a tile, so the player is aligned every other step. Blocking is
		// tested only when aligned on that axis, against baseMap, so segments never block.
		// Example: up at y 28160 (row 22) checks cell - 25, and also cell - 24 when x is between
		// tiles.
		if ((Game.keys & 1) != 0) {
			int blocked = 0;
			if (this.playerY % 1280 == 0) {
				int cell = this.playerY / 1280 * 26 + this.playerX / 1280;
				int tiles = this.baseMap[cell - 25];
				if (this.playerX % 1280 != 0) {
					tiles |= this.baseMap[cell - 24];
				}
				if (tiles != 0) {
					blocked = 1;
				}
			}
			// Vertical travel is limited to pixels 105..140, rows 21..28.
			if (blocked == 0 && this.playerY > 26880) {
				this.playerY -= 640;
			}
		}
		if ((Game.keys & 2) != 0) {
			int blocked = 0;
			if (this.playerY % 1280 == 0) {
				int cell = this.playerY / 1280 * 26 + this.playerX / 1280;
				int tiles = this.baseMap[cell + 27];
				if (this.playerX % 1280 != 0) {
					tiles |= this.baseMap[cell + 28];
				}
				if (tiles != 0) {
					blocked = 1;
				}
			}
			if (blocked == 0 && this.playerY < 35840) {
				this.playerY += 640;
			}
		}
		if ((Game.keys & 4) != 0) {
			int blocked = 0;
			if (this.playerX % 1280 == 0) {
				int cell = this.playerY / 1280 * 26 + this.playerX / 1280;
				int tiles = this.baseMap[cell];
				if (this.playerY % 1280 != 0) {
					tiles |= this.baseMap[cell + 26];
				}
				if (tiles != 0) {
					blocked = 1;
				}
			}
			if (blocked == 0 && this.playerX > 0) {
				this.playerX -= 640;
			}
		}
		if ((Game.keys & 8) != 0) {
			int blocked = 0;
			if (this.playerX % 1280 == 0) {
				int cell = this.playerY / 1280 * 26 + this.playerX / 1280;
				int tiles = this.baseMap[cell + 2];
				if (this.playerY % 1280 != 0) {
					tiles |= this.baseMap[cell + 2 + 26];
				}
				if (tiles != 0) {
					blocked = 1;
				}
			}
			// Horizontal travel is limited to pixels 0..115.
			if (blocked == 0 && this.playerX < 29440) {
				this.playerX += 640;
			}
		}
		// The shot climbs 9 pixels a frame and clears above the screen; a new one starts 2 pixels
		// above and 2 right of the player's corner only when no shot is out.
		if (this.shotY != -1) {
			markRect(this.shotX, this.shotY, 1, 6);
			this.shotY -= 9;
			if (this.shotY < 0) {
				this.shotY = -1;
			}
		} else if ((Game.keys & 0x10) != 0) {
			onCellEvent(0, 0);
			this.shotY = (this.playerY >> 8) - 2;
			this.shotX = (this.playerX >> 8) + 2;
		}
		checkCollisions();
		// The shot moves more than a tile per frame, so the row below its tip is checked first,
		// then its own row. Tiles 4..1 and 8..5 lose one level per hit, the last level giving 1
		// point; any hit sets step to 2 and ends the loop.
		if (this.shotY != -1) {
			int cell = this.shotY / 5 * 26 + this.shotX / 5 + 1;
			cell += 26;
			for (int step = 0; step < 2; step++) {
				// Row 29 and below are never hit.
				if (cell < 754) {
					byte tile = this.map[cell];
					if (tile != 0) {
						switch (tile) {
							case 1:
								Game.score++;
								this.baseMap[cell] = 0;
								this.map[cell] = 0;
								this.shotY = -1;
								step = 2;
								break;
							case 2:
								this.baseMap[cell] = 1;
								this.map[cell] = 1;
								this.shotY = -1;
								step = 2;
								break;
							case 3:
								this.baseMap[cell] = 2;
								this.map[cell] = 2;
								this.shotY = -1;
								step = 2;
								break;
							case 4:
								this.baseMap[cell] = 3;
								this.map[cell] = 3;
								this.shotY = -1;
								step = 2;
								break;
							case 5:
								Game.score++;
								this.baseMap[cell] = 0;
								this.map[cell] = 0;
								this.shotY = -1;
								step = 2;
								break;
							case 6:
								this.baseMap[cell] = 5;
								this.map[cell] = 5;
								this.shotY = -1;
								step = 2;
								break;
							case 7:
								this.baseMap[cell] = 6;
								this.map[cell] = 6;
								this.shotY = -1;
								step = 2;
								break;
							case 8:
								this.baseMap[cell] = 7;
								this.map[cell] = 7;
								this.shotY = -1;
								step = 2;
								break;
							default:
								if (tile >= 32) {
									killSegment(cell);
									this.shotY = -1;
									step = 2;
								}
								break;
						}
					}
				}
				cell -= 26;
			}
		}
		if (this.shotY != -1) {
			// Enemy hits compare the enemy centre with the shot centre, within 8 by 11 pixels.
			for (int i = 0; i < 3; i++) {
				if (this.enemyState[i] != 0) {
					int dx = this.enemyX[i] + 8 - this.shotX;
					int dy = this.enemyY[i] + 8 - (this.shotY + 4);
					if (dx < 0) {
						dx = -dx;
					}
					if (dy < 0) {
						dy = -dy;
					}
					if (dx < 8 && dy < 11) {
						// Enemy 1 falling at speed 4 survives its first hit and speeds up to 6;
						// only a second hit removes it and scores.
						if (i == 1) {
							if (this.enemyMotion[1] == 4) {
								this.enemyMotion[1] = 6;
							} else {
								this.enemyState[i] = 128;
							}
						} else {
							this.enemyState[i] = 128;
						}
						switch (i) {
							case 0:
								onCellEvent(1, 0);
								Game.addSlot(this.enemyX[i], this.enemyY[i]);
								Game.score += 1000;
								break;
							case 1:
								onCellEvent(1, 0);
								Game.addSlot(this.enemyX[i], this.enemyY[i]);
								if (this.enemyState[i] == 128) {
									Game.score += 200;
								}
								break;
							case 2:
								{
									onCellEvent(1, 0);
									Game.addSlot(this.enemyX[i], this.enemyY[i]);
									// Lower is worth more: a bottom edge past 127 gives 900, past
									// 112 gives 600, else 300. Example: y 125 gives a bottom of
									// 133, so 900 points.
									int bottom = this.enemyY[i] + 8;
									if (bottom > 127) {
										Game.score += 900;
										break;
									}
									if (bottom > 112) {
										Game.score += 600;
										break;
									}
									Game.score += 300;
									break;
								}
							default:
								break;
						}
						this.shotY = -1;
					}
				}
			}
		}
	}

	/**
	 * Hidden during the death delay. With no shot, frame 1 is drawn 2 pixels higher; with a shot,
	 * a 6-pixel white line and frame 0 are drawn.
	 */
	final void drawCursor() {
		if (this.deathTimer != 0) {
			return;
		}
		if (this.shotY == -1) {
			Sprite.drawFrame(this.playerX >> 8, (this.playerY >> 8) - 2, 1, 0);
		} else {
			Game.graphics.setClip(0, 0, 120, 146);
			Game.graphics.setColor(0xFFFFFF);
			Game.graphics.drawLine(this.shotX, this.shotY, this.shotX, this.shotY + 5);
			Sprite.drawFrame(this.playerX >> 8, this.playerY >> 8, 0, 0);
		}
	}

	/**
	 * State 1 handler: while loadScoresFlag is set it writes defaults (5000 down to 3800 in steps
	 * of 300) and then loads the stored table. After a game over, a ranking score is inserted,
	 * lower rows shift down, and name entry starts.
	 */
	public final void openHighScores() {
		this.showTable = 1;
		if (this.loadScoresFlag != 0) {
			for (int i = 0; i < 5; i++) {
				this.highScoreNames[i][0] = 'S';
				this.highScoreNames[i][1] = 'I';
				this.highScoreNames[i][2] = 'M';
				this.highScores[i] = 5000 - i * 300;
			}
			loadScores();
		}
		this.menuItems = Texts.mainMenuItems;
		this.menuLayout = Texts.mainMenuLayout;
		this.menuSelection = 0;
		this.menuDelay = 0;
		this.menuMode = 1;
		this.blinkTimer = Texts.blinkPeriod;
		Game.sprites[0] = new Sprite("/m720/feback");
		Game.state = 2;
		if (this.gameOver == 1) {
			int rank;
			// The first row the score beats strictly is its rank, so a tie ranks below the stored
			// score. Example: 4500 against 5000, 4700, 4400 gives rank 2.
			for (rank = 0; rank < 5 && Game.score <= this.highScores[rank]; rank++) {
			}
			if (rank < 5) {
				this.menuMode = 3;
				this.newScoreIndex = rank;
				for (int k = 4; k >= this.newScoreIndex + 1; k--) {
					this.highScores[k] = this.highScores[k - 1];
					this.highScoreNames[k][0] = this.highScoreNames[k - 1][0];
					this.highScoreNames[k][1] = this.highScoreNames[k - 1][1];
					this.highScoreNames[k][2] = this.highScoreNames[k - 1][2];
				}
				this.highScores[this.newScoreIndex] = Game.score;
				// Placeholder name: nameChars character 1, then character 0 twice; letterIndex 1
				// matches the first place.
				this.highScoreNames[this.newScoreIndex][2] = this.highScoreNames[this.newScoreIndex][1] = Texts.nameChars.charAt(0);
				this.highScoreNames[this.newScoreIndex][0] = Texts.nameChars.charAt(1);
				this.nameCursor = 0;
				this.letterIndex = 1;
			}
		}
		Game.app.setKeyMask(65535);
	}

	/**
	 * Runs item i's action. Flag 0x20 opens a submenu, or the help text for action 2. Action 1
	 * starts a game, 4 exits, 8 and 12 open two-choice menus preset to the current setting, 9, 10,
	 * 13 and 14 set it and return to options, and 11 shows the table.
	 */
	final void selectMenuItem(int i) {
		Game.app.setKeyMask(65535);
		short s = this.menuLayout[2 + i * 4 + 0];
		if ((this.menuLayout[2 + i * 4 + 3] & 0x20) != 0) {
			if (s == 2) {
				this.helpLines = Texts.helpText;
				this.helpEnd = 0;
				this.helpTop = 0;
			} else {
				this.menuItems = Texts.subMenuItems[s];
				this.menuLayout = Texts.subMenuLayouts[s];
				this.menuSelection = -1;
			}
		} else {
			switch (s) {
				case 1:
					Game.state = 4;
					this.clearScreen = 1;
					unloadImages();
					this.menuItems = null;
					this.menuLayout = null;
					return;
				case 4:
					((MIDlet) Game.app).notifyDestroyed();
					return;
				case 8:
					this.menuItems = Texts.toggleMenuItems;
					this.menuLayout = Texts.toggleMenuLayout;
					if (Game.initialized) {
						this.menuSelection = 1;
						break;
					}
					this.menuSelection = 2;
					break;
				case 9:
					this.menuItems = Texts.optionsMenuItems;
					this.menuLayout = Texts.optionsMenuLayout;
					Game.initialized = true;
					this.menuSelection = -1;
					break;
				case 10:
					this.menuItems = Texts.optionsMenuItems;
					this.menuLayout = Texts.optionsMenuLayout;
					Game.initialized = false;
					this.menuSelection = -1;
					break;
				case 11:
					this.menuMode = 2;
					Game.keys = 0;
					this.showTable = 1;
					break;
				case 12:
					this.menuItems = Texts.switchMenuItems;
					this.menuLayout = Texts.switchMenuLayout;
					if (Game.active) {
						this.menuSelection = 1;
						break;
					}
					this.menuSelection = 2;
					break;
				case 13:
					this.menuItems = Texts.optionsMenuItems;
					this.menuLayout = Texts.optionsMenuLayout;
					Game.active = true;
					this.menuSelection = -1;
					break;
				case 14:
					this.menuItems = Texts.optionsMenuItems;
					this.menuLayout = Texts.optionsMenuLayout;
					Game.active = false;
					this.menuSelection = -1;
					break;
				default:
					break;
			}
		}
		// A new menu picks the last item with flag 0x40, else the first item with flag 8, else
		// item 0.
		if (this.menuSelection == -1) {
			this.menuCount = this.menuLayout[0];
			this.menuSelection = -1;
			for (int k = 0; k < this.menuCount; k++) {
				if ((this.menuLayout[2 + k * 4 + 3] & 0x40) != 0) {
					this.menuSelection = k;
				}
			}
			if (this.menuSelection == -1) {
				this.menuSelection = 0;
				do {
					if (this.menuSelection >= this.menuCount || (this.menuLayout[2 + this.menuSelection * 4 + 3] & 8) != 0) {
						return;
					}
					this.menuSelection++;
				} while (this.menuSelection != this.menuCount);
				this.menuSelection = 0;
				System.out.println("Cant find selectable");
			}
		}
	}

	/**
	 * Open help text takes all input. Otherwise up and down move to the nearest item with flag 8,
	 * waiting 3 frames before the next move; select runs the item, and back runs the last item
	 * with flag 0x80.
	 */
	public final void updateMenu() {
		if (this.helpLines != null) {
			updateHelpScroll();
			this.menuDelay = 0;
		} else {
			int s = Game.keys;
			short m = this.menuLayout[0];
			short f = this.menuLayout[2 + this.menuSelection * 4 + 3];
			if (this.menuDelay != 0) {
				this.menuDelay--;
				return;
			}
			// Items with flag 0x10 take up and down from the 4 and 8 key bits instead.
			if ((f & 0x10) != 0) {
				s &= ~3;
				if ((s & 4) != 0) {
					s |= 1;
				}
				if ((s & 8) != 0) {
					s |= 2;
				}
			}
			up: {
				if ((s & 1) != 0) {
					s &= ~1;
					this.menuDelay = 3;
					int k = this.menuSelection;
					do {
						if (this.menuSelection <= 0) {
							break up;
						}
						this.menuSelection--;
						if ((this.menuLayout[2 + this.menuSelection * 4 + 3] & 8) != 0) {
							break up;
						}
					} while (this.menuSelection != 0);
					// With no selectable item in that direction, the old selection stays.
					this.menuSelection = k;
				}
			}
			down: {
				if ((s & 2) != 0) {
					s &= ~2;
					this.menuDelay = 3;
					int k = this.menuSelection;
					do {
						if (this.menuSelection >= m - 1) {
							break down;
						}
						this.menuSelection++;
						if ((this.menuLayout[2 + this.menuSelection * 4 + 3] & 8) != 0) {
							break down;
						}
					} while (this.menuSelection != m - 1);
					this.menuSelection = k;
				}
			}
			if ((s & 0x10000) != 0) {
				Game.keys &= ~0x10010;
				this.menuDelay = 0;
				selectMenuItem(this.menuSelection);
			}
			if ((s & 0x20000) != 0) {
				Game.keys &= ~0x20000;
				int k;
				for (k = m - 1; k >= 0 && (this.menuLayout[2 + k * 4 + 3] & 0x80) == 0; k--) {
				}
				if (k >= 0) {
					selectMenuItem(k);
					this.menuDelay = 0;
				}
			}
		}
	}

	/**
	 * blinkTimer runs from 2 * blinkPeriod down to 0; values above blinkPeriod pick blinkColor and
	 * the rest highlightColor. Input then goes to the handler for menuMode.
	 */
	public final void updateSubState() {
		this.blinkTimer--;
		if (this.blinkTimer < 0) {
			this.blinkTimer = Texts.blinkPeriod * 2;
		}
		switch (this.menuMode) {
			case 1:
				updateMenu();
				break;
			case 2:
				updateHelp();
				break;
			case 3:
				updateNameEntry();
				break;
			default:
				break;
		}
	}

	/**
	 * Draws items from last to first with a 2-pixel black shadow. Flag 1 centres an item, flag 2
	 * adds its index times the font height to y, and flag 4 drops the vertical offset. Items whose
	 * text is a soft-key label, matched by reference, set soft key bits instead of being drawn;
	 * setSoftKeys runs for every item, so item 0's value is set last.
	 */
	final void drawMenu() {
		if (this.helpLines == null) {
			int k = this.menuLayout[0] - 1;
			short n = this.menuLayout[1];
			Font normalFont = Font.getDefaultFont();
			Font highlightFont = Font.getDefaultFont();
			int textHeight = normalFont.getHeight();
			int totalHeight = k * textHeight;
			int defaultColor = Texts.textColor;
			int highlightColor;
			if (this.blinkTimer > Texts.blinkPeriod) {
				highlightColor = Texts.blinkColor;
			} else {
				highlightColor = Texts.highlightColor;
			}
			for (; k >= 0; k--) {
				short offset = n;
				Font currentFont;
				int currentColor;
				if (this.menuSelection == k) {
					currentFont = highlightFont;
					currentColor = highlightColor;
				} else {
					currentFont = normalFont;
					currentColor = defaultColor;
				}
				String btnText = this.menuItems[k];
				int softKeys = 0;
				if (btnText == Texts.softLabel1) {
					softKeys |= 1;
				}
				if (btnText == Texts.softLabel2) {
					softKeys |= 2;
				}
				if (btnText == Texts.softLabel4) {
					softKeys |= 4;
				}
				if (btnText == Texts.softLabel8) {
					softKeys |= 8;
				}
				if (btnText == Texts.softLabel16) {
					softKeys |= 0x10;
				}
				if (btnText == Texts.softLabel64) {
					softKeys |= 0x40;
				}
				Game.app.setSoftKeys(softKeys);
				if (softKeys == 0) {
					int textWidth = currentFont.stringWidth(btnText);
					int x = this.menuLayout[2 + k * 4 + 1];
					int y = this.menuLayout[2 + k * 4 + 2];
					short flags = this.menuLayout[2 + k * 4 + 3];
					if ((flags & 1) != 0) {
						x += (120 - textWidth) / 2;
					}
					if ((flags & 2) != 0) {
						y += textHeight * k;
					}
					if ((flags & 4) != 0) {
						offset = 0;
					}
					int drawY = y + offset;
					// Item 0 without flag 8 is drawn in the highlight colour.
					if (k == 0 && (this.menuLayout[2 + k * 4 + 3] & 8) == 0) {
						currentColor = Texts.highlightColor;
					}
					Game.graphics.setColor(0);
					Game.graphics.drawString(btnText, x + 2, drawY + 2, Graphics.TOP | Graphics.LEFT);
					Game.graphics.setColor(currentColor);
					Game.graphics.drawString(btnText, x, drawY, Graphics.TOP | Graphics.LEFT);
				}
			}
			return;
		}
		paintHelp();
	}

	/**
	 * Menu mode draws the background image, or plain black while help is open.
	 */
	public final void paintSubState() {
		Game.graphics.setClip(0, 0, 120, 146);
		Game.graphics.setColor(0xFFFFFF);
		switch (this.menuMode) {
			case 1:
				if (this.helpLines == null) {
					Game.sprites[0].drawAt(0, 0);
				} else {
					Game.graphics.setColor(0);
					Game.graphics.fillRect(0, 0, 120, 146);
					Game.graphics.setColor(0xFFFFFF);
				}
				drawMenu();
				break;
			case 2:
				paintHighScores();
				break;
			case 3:
				paintNameEntry();
				break;
			default:
				break;
		}
	}

	/**
	 * Back from the table returns to the options menu, or to the main menu after a game, and
	 * clears gameOver.
	 */
	public final void updateHelp() {
		if ((Game.keys & 0x20000) != 0) {
			this.menuMode = 1;
			Game.keys = 0;
			if (this.gameOver == 0) {
				this.menuItems = Texts.optionsMenuItems;
				this.menuLayout = Texts.optionsMenuLayout;
			} else {
				this.menuItems = Texts.mainMenuItems;
				this.menuLayout = Texts.mainMenuLayout;
			}
			this.menuSelection = 0;
			this.gameOver = 0;
			Game.app.setKeyMask(65535);
		}
	}

	/**
	 * Draws a black copy offset by 2, 2 under a white copy.
	 */
	public final void drawShadowText(String s, int x, int y) {
		Game.graphics.setColor(0);
		Game.graphics.drawString(s, x + 2, y + 2, Graphics.TOP | Graphics.LEFT);
		Game.graphics.setColor(0xFFFFFF);
		Game.graphics.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws the table only while showTable is 1: rank, score and three-letter name per row, one
	 * font height apart. The soft keys depend on whether a game just ended.
	 */
	public final void paintHighScores() {
		Font normalFont = Font.getDefaultFont();
		int textHeight = normalFont.getHeight();
		if (this.showTable == 1) {
			Game.graphics.setColor(Texts.highlightColor);
			Game.sprites[0].drawAt(0, 0);
			int textWidth = normalFont.stringWidth(Texts.highScoresTitle);
			Game.graphics.drawString(Texts.highScoresTitle, (120 - textWidth) / 2, Texts.titleY, Graphics.TOP | Graphics.LEFT);
			Game.graphics.setColor(Texts.textColor);
			int y = Texts.tableY;
			for (int k = 0; k < 5; k++) {
				drawShadowText(Texts.rankLabels[k], Texts.rankX, y);
				drawShadowText(Integer.toString(this.highScores[k]), Texts.scoreX, y);
				drawShadowText(new String(this.highScoreNames[k]), Texts.nameX, y);
				y += textHeight;
			}
		}
		int j = this.blinkTimer > Texts.blinkPeriod ? Texts.blinkColor : Texts.highlightColor;
		if (this.gameOver != 0) {
			Game.app.setSoftKeys(2);
		} else {
			Game.app.setSoftKeys(4);
		}
	}

	/**
	 * The 2 key bit steps back through nameChars and the 1 key bit steps forward, both wrapping,
	 * and the current letter is written at the cursor every frame. After the third letter the
	 * table is saved and shown. Back resets the current place to character 0 and the previous
	 * place to character 1.
	 */
	public final void updateNameEntry() {
		int l = Texts.nameChars.length();
		if ((Game.keys & 2) != 0) {
			Game.keys &= ~2;
			this.letterIndex--;
			if (this.letterIndex < 0) {
				this.letterIndex = l - 1;
			}
		}
		if ((Game.keys & 1) != 0) {
			Game.keys &= ~1;
			this.letterIndex++;
			if (this.letterIndex == l) {
				this.letterIndex = 0;
			}
		}
		this.highScoreNames[this.newScoreIndex][this.nameCursor] = Texts.nameChars.charAt(this.letterIndex);
		if ((Game.keys & 0x10000) != 0) {
			Game.keys &= ~0x10010;
			this.letterIndex = 1;
			this.nameCursor++;
			if (this.nameCursor == 3) {
				this.menuMode = 2;
				Game.keys = 0;
				saveScores();
				Game.app.setKeyMask(65535);
			}
		}
		if ((Game.keys & 0x20000) != 0) {
			Game.keys &= ~0x20000;
			if (this.nameCursor > 0) {
				this.highScoreNames[this.newScoreIndex][this.nameCursor] = Texts.nameChars.charAt(0);
				this.nameCursor--;
				this.highScoreNames[this.newScoreIndex][this.nameCursor] = Texts.nameChars.charAt(1);
				this.letterIndex = 1;
			}
		}
	}

	/**
	 * Draws the three letters centred, spaced by a third of the width of six A characters, each
	 * with a shadow and an underline; the cursor letter uses the blinking colour.
	 */
	public final void paintNameEntry() {
		Font normalFont = Font.getDefaultFont();
		int textHeight = normalFont.getHeight() - 2;
		Game.graphics.setClip(0, 0, 120, 146);
		Game.sprites[0].drawAt(0, 0);
		if (this.showTable == 1) {
			Game.sprites[0].drawAt(0, 0);
			int titleWidth = normalFont.stringWidth(Texts.newHighScoreTitle);
			drawShadowText(Texts.newHighScoreTitle, (120 - titleWidth) / 2, Texts.titleY - 5);
			int y = Texts.tableY - 15;
			for (int k = 0; k < Texts.nameEntryLines.length; k++) {
				drawShadowText(Texts.nameEntryLines[k], 3, y);
				y += textHeight;
			}
			this.nameEntryBottom = y;
			Game.app.setSoftKeys(129);
		}
		int ch;
		if (this.blinkTimer > Texts.blinkPeriod) {
			ch = Texts.blinkColor;
		} else {
			ch = Texts.highlightColor;
		}
		int width = normalFont.stringWidth("AAAAAA");
		int x = (120 - width) / 2;
		int k = width / 3;
		for (int n = 0; n < 3; n++) {
			Game.graphics.setColor(0);
			Game.graphics.drawChar(this.highScoreNames[this.newScoreIndex][n], x + 2, Texts.nameEntryY + 2, Graphics.TOP | Graphics.LEFT);
			int xx = x + 2 - k / 8;
			Game.graphics.drawLine(xx, Texts.nameEntryY + textHeight + 5, xx + k / 2 + k / 8, Texts.nameEntryY + textHeight + 5);
			if (this.nameCursor == n) {
				Game.graphics.setColor(ch);
			} else {
				Game.graphics.setColor(0xFFFFFF);
			}
			Game.graphics.drawChar(this.highScoreNames[this.newScoreIndex][n], x, Texts.nameEntryY, Graphics.TOP | Graphics.LEFT);
			Game.graphics.setColor(0xFFFFFF);
			Game.graphics.drawLine(xx - 2, Texts.nameEntryY + textHeight + 3, xx - 2 + k / 2 + k / 8, Texts.nameEntryY + textHeight + 3);
			x += k;
		}
	}

	/**
	 * Record layout: version byte 1, then per row three name bytes and the score as 4 bytes, low
	 * byte first, for 1 + 5 * 7 = 36 bytes. Example: 5000 is 0x1388, stored 0x88, 0x13, 0, 0. Name
	 * characters keep only their low 8 bits.
	 */
	public final int saveScores() {
		byte[] buf = new byte[1024];
		int i = 0;
		buf[i++] = 1;
		for (int k = 0; k < 5; k++) {
			buf[i++] = (byte) this.highScoreNames[k][0];
			buf[i++] = (byte) this.highScoreNames[k][1];
			buf[i++] = (byte) this.highScoreNames[k][2];
			buf[i++] = (byte) (this.highScores[k] & 0xff);
			buf[i++] = (byte) (this.highScores[k] >> 8 & 0xff);
			buf[i++] = (byte) (this.highScores[k] >> 16 & 0xff);
			buf[i++] = (byte) (this.highScores[k] >> 24 & 0xff);
		}
		return Game.storage.writeRecord("hs.dat", buf, 36);
	}

	/**
	 * Reverses saveScores. A negative read result is returned as is, and a version byte other than
	 * 1 gives -3; in both cases the table is left untouched.
	 */
	public final int loadScores() {
		byte[] buf = new byte[1024];
		int retval = Game.storage.readRecord("hs.dat", buf);
		if (retval < 0) {
			return retval;
		}
		int i = 0;
		if (buf[i++] != 1) {
			return -3;
		}
		for (int k = 0; k < 5; k++) {
			this.highScoreNames[k][0] = (char) buf[i++];
			this.highScoreNames[k][1] = (char) buf[i++];
			this.highScoreNames[k][2] = (char) buf[i++];
			this.highScores[k] = buf[i++] & 0xff;
			this.highScores[k] |= (buf[i++] & 0xff) << 8;
			this.highScores[k] |= (buf[i++] & 0xff) << 16;
			this.highScores[k] |= (buf[i++] & 0xff) << 24;
		}
		return 0;
	}

	/**
	 * Draws lines from helpTop while another one fits above pixel 146 and leaves helpEnd at the
	 * first undrawn line, which updateHelpScroll uses as the next page.
	 */
	public void paintHelp() {
		if (this.helpLines != null) {
			Font defaultFont = Font.getDefaultFont();
			Game.graphics.setColor(0xFFFFFF);
			int textHeight = defaultFont.getHeight();
			int y = 0;
			int clipY = 146;
			this.helpEnd = this.helpTop;
			while (y + textHeight < clipY && this.helpEnd < this.helpLines.length) {
				Game.graphics.drawString(this.helpLines[this.helpEnd], 0, y, Graphics.TOP | Graphics.LEFT);
				y += textHeight;
				this.helpEnd++;
			}
			Game.app.setKeyMask(65467);
			if (this.helpEnd < this.helpLines.length) {
				Game.app.setSoftKeys(64);
			} else {
				Game.app.setKeyMask(64);
			}
			Game.app.setSoftKeys(4);
		}
	}

	/**
	 * Select pages forward only while lines remain; back closes the help, so the menu is drawn
	 * again.
	 */
	public void updateHelpScroll() {
		if (this.helpLines != null) {
			if ((Game.keys & 0x10000) != 0 && this.helpEnd < this.helpLines.length) {
				Game.keys &= ~0x10000;
				this.helpTop = this.helpEnd;
			}
			if ((Game.keys & 0x20000) != 0) {
				Game.keys &= ~0x20000;
				this.helpLines = null;
				Game.app.setKeyMask(65535);
			}
		}
	}

	/**
	 * Type 0 clears all enemies; other types mark the active ones 128 so their areas are erased on
	 * the next update. New delays are 100..199 for spiderTimer, 200..399 for scorpionTimer and
	 * 40..139 for fleaTimer.
	 */
	final void resetEnemies(int type) {
		if (type != 0) {
			for (int i = 0; i < 3; i++) {
				if (this.enemyState[i] != 0) {
					this.enemyState[i] = 128;
				}
			}
		} else {
			this.enemyState[0] = 0;
			this.enemyState[1] = 0;
			this.enemyState[2] = 0;
		}
		this.spiderTimer = nextRandom() % 100 + 100;
		this.scorpionTimer = nextRandom() % 200 + 200;
		this.fleaTimer = nextRandom() % 100 + 40;
		this.enemyAnim[0] = 0;
		this.enemyAnim[1] = 0;
		this.enemyAnim[2] = 0;
	}

	final void updateEnemies() {
		// Enemy 0 crosses sideways and poisons mushrooms.
		if (this.enemyState[0] == 128) {
			markRect(this.enemyX[0], this.enemyY[0], 10, 5);
			this.enemyState[0] = 0;
		} else if (this.enemyState[0] != 0) {
			markRect(this.enemyX[0], this.enemyY[0], 10, 5);
			this.enemyAnim[0]++;
			this.enemyAnim[0] &= 3;
			this.enemyFrame[0] = this.enemyBaseFrame[0] + (this.enemyAnim[0] >> 1 & 1);
			// Moves 2 pixels a frame. Tiles 1..4 under it turn to 8 in baseMap, and in map only
			// where no segment covers the cell.
			this.enemyX[0] += this.enemyMotion[0];
			int col = this.enemyX[0] / 5;
			if (col >= 1 && col <= 23) {
				int cell = this.enemyY[0] / 5 * 26 + col + 1;
				switch (this.baseMap[cell]) {
					case 1:
					case 2:
					case 3:
					case 4:
						if (this.baseMap[cell] == this.map[cell]) {
							this.map[cell] = 8;
						}
						this.baseMap[cell] = 8;
						break;
					default:
						break;
				}
			}
			if (this.enemyX[0] > 120 || this.enemyX[0] < -16) {
				this.enemyState[0] = 0;
			}
		} else if (wave > 3) {
			this.scorpionTimer--;
			if (this.scorpionTimer == 0) {
				this.scorpionTimer = nextRandom() % 200 + 100;
				this.enemyState[0] = 1;
				this.enemyMotion[0] = nextRandom() & 1;
				if (this.enemyMotion[0] == 0) {
					this.enemyMotion[0] = 2;
					this.enemyX[0] = -16;
					this.enemyBaseFrame[0] = 7;
					this.enemyFrame[0] = 7;
				} else {
					this.enemyMotion[0] = -2;
					this.enemyX[0] = 120;
					this.enemyBaseFrame[0] = 5;
					this.enemyFrame[0] = 5;
				}
				this.enemyAnim[0] = 0;
				this.enemyY[0] = 2 + nextRandom() % 15 * 5;
			}
		}
		// Enemy 1 drops down and plants mushrooms.
		if (this.enemyState[1] == 128) {
			markRect(this.enemyX[1], this.enemyY[1], 6, 6);
			this.enemyState[1] = 0;
		} else if (this.enemyState[1] != 0) {
			markRect(this.enemyX[1], this.enemyY[1], 6, 6);
			this.enemyAnim[1]++;
			this.enemyAnim[1] &= 3;
			this.enemyFrame[1] = this.enemyBaseFrame[1] + (this.enemyAnim[1] >> 1 & 1);
			// Falls 4 or 6 pixels a frame; above row 28, each empty cell it passes has a
			// one-in-four chance of getting tile 4.
			this.enemyY[1] += this.enemyMotion[1];
			int row = this.enemyY[1] / 5;
			if (row >= 2 && row <= 30) {
				int cell = row * 26 + this.enemyX[1] / 5 + 1;
				if ((nextRandom() & 3) == 3 && row < 28 && this.baseMap[cell] == 0) {
					if (this.baseMap[cell] == this.map[cell]) {
						this.map[cell] = 4;
					}
					this.baseMap[cell] = 4;
				}
			}
			if (this.enemyY[1] > 146) {
				this.enemyState[1] = 0;
			}
		} else if (wave > 3) {
			// Counts non-empty base tiles in rows 20..28, columns 1..24, starting at cell 521;
			// fewer than 6 lets fleaTimer run.
			int count = 0;
			int cell = 521;
			for (int row = 9; row > 0; row--) {
				for (int col = 24; col > 0; col--) {
					if (this.baseMap[cell++] != 0) {
						count++;
					}
				}
				cell += 2;
			}
			if (count < 6) {
				this.fleaTimer--;
				if (this.fleaTimer == 0) {
					this.fleaTimer = nextRandom() % 100 + 1;
					this.enemyState[1] = 1;
					this.enemyMotion[1] = 4;
					this.enemyY[1] = -16;
					this.enemyX[1] = (1 + nextRandom() % 24) * 5;
					this.enemyBaseFrame[1] = 9;
					this.enemyFrame[1] = 9;
				}
			}
		}
		// Enemy 2 zigzags through the player area and eats mushrooms.
		if (this.enemyState[2] == 128) {
			markRect(this.enemyX[2], this.enemyY[2], 10, 5);
			this.enemyState[2] = 0;
		} else if (this.enemyState[2] != 0) {
			markRect(this.enemyX[2], this.enemyY[2], 10, 5);
			this.enemyAnim[2]++;
			this.enemyAnim[2] %= 6;
			this.enemyFrame[2] = this.enemyBaseFrame[2] + (this.enemyAnim[2] >> 1);
			// Diagonal directions fall through into their second axis.
			switch (this.enemyMotion[2]) {
				case 7:
					this.enemyX[2] -= 2;
				case 0:
					this.enemyY[2] -= 2;
					break;
				case 1:
					this.enemyY[2] -= 2;
				case 2:
					this.enemyX[2] += 2;
					break;
				case 3:
					this.enemyX[2] += 2;
				case 4:
					this.enemyY[2] += 2;
					break;
				case 5:
					this.enemyY[2] += 2;
				case 6:
					this.enemyX[2] -= 2;
					break;
				default:
					break;
			}
			// Heading upward above y 96, or downward below y 138, forces a turn this frame.
			if (this.enemyY[2] < 96) {
				switch (this.enemyMotion[2]) {
					case 0:
					case 1:
					case 7:
						this.spiderTurnTimer = 1;
						break;
					default:
						break;
				}
			}
			if (this.enemyY[2] > 138) {
				switch (this.enemyMotion[2]) {
					case 3:
					case 4:
					case 5:
						this.spiderTurnTimer = 1;
						break;
					default:
						break;
				}
			}
			this.spiderTurnTimer--;
			// Every 10 frames a pick 0..4 maps to a direction: from the right (bit 2) to up,
			// up-left, left, down-left or down; from the left to up, up-right, right, down-right
			// or down. Upward picks become sideways above y 96, downward picks become up below
			// 138, and a pick equal to the current direction is advanced and mapped again.
			if (this.spiderTurnTimer == 0) {
				this.spiderTurnTimer = 10;
				int chosen = 0;
				int nd = nextRandom() % 5;
				while (chosen == 0) {
					if ((this.enemyState[2] & 2) != 0) {
						switch (nd) {
							case 0:
								nd = 0;
								if (this.enemyY[2] < 96) {
									nd = 6;
								}
								break;
							case 1:
								nd = 7;
								if (this.enemyY[2] < 96) {
									nd = 6;
								}
								break;
							case 2:
								nd = 6;
								break;
							case 3:
								nd = 5;
								if (this.enemyY[2] > 138) {
									nd = 0;
								}
								break;
							case 4:
								nd = 4;
								if (this.enemyY[2] > 138) {
									nd = 0;
								}
								break;
							default:
								break;
						}
					} else {
						switch (nd) {
							case 0:
								nd = 0;
								if (this.enemyY[2] < 96) {
									nd = 2;
								}
								break;
							case 1:
								nd = 1;
								if (this.enemyY[2] < 96) {
									nd = 2;
								}
								break;
							case 2:
								nd = 2;
								break;
							case 3:
								nd = 3;
								if (this.enemyY[2] > 138) {
									nd = 0;
								}
								break;
							case 4:
								nd = 4;
								if (this.enemyY[2] > 138) {
									nd = 0;
								}
								break;
							default:
								break;
						}
					}
					if (nd == this.enemyMotion[2]) {
						if (++nd == 5) {
							nd = 0;
						}
						continue;
					}
					this.enemyMotion[2] = nd;
					chosen++;
				}
			}
			// Any tile 1..8 under its centre above row 28 is removed from baseMap, and from map
			// where no segment covers it.
			int col = (this.enemyX[2] + 8) / 5;
			if (col >= 1 && col <= 23) {
				int row = (this.enemyY[2] + 8) / 5;
				if (row < 28) {
					int cell = row * 26 + col + 1;
					switch (this.baseMap[cell]) {
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
							if (this.baseMap[cell] == this.map[cell]) {
								this.map[cell] = 0;
							}
							this.baseMap[cell] = 0;
							break;
						default:
							break;
					}
				}
			}
			if (this.enemyX[2] > 120 || this.enemyX[2] < -16) {
				this.enemyState[2] = 0;
			}
		} else if (wave > 0) {
			this.spiderTimer--;
			if (this.spiderTimer == 0) {
				this.spiderTimer = nextRandom() % 100 + 40;
				this.enemyState[2] = 1;
				this.enemyY[2] = 110;
				this.spiderTurnTimer = 10;
				if ((nextRandom() & 1) == 0) {
					this.enemyState[2] |= 2;
					this.enemyMotion[2] = 6;
					this.enemyX[2] = 120;
				} else {
					this.enemyMotion[2] = 2;
					this.enemyX[2] = -16;
				}
				this.enemyBaseFrame[2] = 2;
				this.enemyFrame[2] = 2;
			}
		}
	}

	/**
	 * Draws each non-idle enemy's current frame at its pixel position.
	 */
	final void paintEnemies() {
		for (int i = 0; i < 3; i++) {
			if (this.enemyState[i] != 0) {
				Sprite.drawFrame(this.enemyX[i], this.enemyY[i], this.enemyFrame[i], 0);
			}
		}
	}
}
