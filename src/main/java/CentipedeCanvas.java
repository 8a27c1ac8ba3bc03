import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that runs the whole game. Objects live in fixed pools of 10 segments, 3 enemy
 * slots and 30 mushrooms, reused through their alive and active flags.
 */
public class CentipedeCanvas extends FullCanvas {
	private static Random rng = new Random(System.currentTimeMillis());
	//position in the high score table reached by the score, -1 if none
	public int highScoreIndex = -1;
	public boolean resuming = false;
	public int savedState = 0;
//game variables
	public long lastFrameTime;
	public long lastFireTime = 0;
	public boolean introWaiting = true;
	public long levelStartTime;
	public long deathTime;

	public int rowHeight = 0;
	public int screenWidth = getWidth();
	public int screenHeight = getHeight();

	public int groundY = screenHeight - 2 - 7;

	public int playerMinY = 0;
	public final int STATE_IDLE = 0;
	public final int STATE_PLAY = 1;
	public final int STATE_INTRO = 2;
	public final int STATE_GAME_OVER = 3;
	public final int STATE_LEVEL_CLEAR = 4;
	//state stuff
	public int gameState = STATE_INTRO;
	public boolean paused = false;
	public boolean redrawAll = true;
	public boolean drawLives = true;
	public boolean messageChanged = true;
	public boolean needsPaint = false;


	//fonts and messages
	private Font font;
	public String message = null;
	public int textY = 0;
	public int score = 0;
	public boolean keyUp = false;//up key state
	public boolean moveDown = false;//down key state
	public boolean moveLeft = false;//left key state
	public boolean moveRight = false;//right key state
	public boolean keyFire = false;//fire key state
	public int introPhase = 0;
	public int level = 0;
	public int lives = 0;
	private boolean introDone = true;
	
	//images
	public Image[] mushroomImages;
	public Image bodyImage;
	public Image headImage;
	public Image deathImage;
	public Image[] fleaImages;
	public Image[] spiderImages;
	public int headWidth = 0;
	public int headHeight = 0;
//player
	public int playerX = 0;
	public int playerY = 0;
	public int prevPlayerX = 0;
	public int prevPlayerY = 0;
	public boolean shipActive = false;
	public int moveStep = 0;
	public boolean shotActive = false;
	public boolean shotFired = false;
	public int shotX = 0;
	public int shotY = 0;
	public int shotStartX = 0;
	public int shotStartY = 0;
	public int shotWidth = 0;
	public int shotHeight = 0;
	public int shotSpeed = 0;

	/**
	 * One centipede body part, linked by index. nextIndex points to the part behind (-1 at the
	 * tail), and leaderIndex to the part in front (-1 for a head).
	 */
	public class Segment {
		public int x = 0;
		public int y = 0;
		public int prevX = 0;
		public int prevY = 0;
		public int climbY = 0;
		public int frame = 0;
		public int nextIndex = 0;
		public int leaderIndex = 0;//segment it follows
		public int speedStep = 0;
		public int horizontalMoves = 0;
		public int direction = 0;
		public int turnDir = 0;
		public int targetIndex = 0;
		public int historyCount = 0;
		public int historyRead = 0;
		public int pendingSteps = 0;
		public boolean isTurning = false;
		public boolean hasFallen = false;
		public int[] history;
		public boolean alive = false;
		public boolean justChanged = false;
		public boolean isHead = false;
		public boolean falling = false;
		public boolean atBottom = false;
		public boolean stuck = false;
		public int bottomLimit = 0;
		Segment(){
			history = new int[HISTORY_SIZE];
		}
	}
	public class Enemy {
		public int x = 0;
		public int y = 0;
		public int prevX = 0;
		public int prevY = 0;
		public int width = 0;
		public int height = 0;
		public int climbLimit = 0;
		public int limitX = 0;
		public int frame = 0;
		public int speed = 0;
		public int moveKind = 0;
		public boolean active = false;
		public boolean done = false;
		public int kind = 0;
		public int steps = 0;
		public int stepCount = 0;
		public int direction = 0;
		public long lastSpawn = 0;
	}
	public final int MAX_SEGMENTS = 10;
	public final int HISTORY_SIZE = 15;
	public final int startDelay = 0;
	/**
	 * Segment directions: 0 is left, 1 right, 2 down and 3 up.
	 */
	public final int DIRECTION_DOWN = 2;
	public final int DIRECTION_UP = 3;
	public Segment[] segments;
	public Enemy[] enemies;
	public boolean segmentsDirty = false;
	public int respawnFlag = 0;
	public int segmentCount = 0;
	public int segmentWidth = 0;
	public int segmentHeight = 0;
	public final int MAX_OBJECTS = 30;
	public boolean mushroomsDirty = false;
	public int[] mushroomX;
	public int[] mushroomY;
	public int mushroomWidth = 0;
	public int mushroomHeight = 0;
	public int mushroomCount = 0;
	public int[] mushroomHp;
	public boolean[] mushroomAlive;
	public int[] redrawQueue;
	public int redrawCount = 0;
	public boolean fullRedraw = true;
	public boolean playerDead = false;
	public int pauseTicks = 0;
	public int centipedeLength = 0;
	public int levelSpeedStep = 0;
	public int initialLength = 4;
	public int FLEA_KIND = 0;
	public int SPIDER_KIND = 1;
	public int enemySpeed = 1;
	public int frameCounter = 0;
	public int initialDelay = 1;
	public int MOVE_UP = 2;
	public int MOVE_DOWN = 3;
	public int MOVE_ZIG_UP = 4;
	public int MOVE_ZIG_DOWN = 5;
	public boolean introPlayed = true;
	public boolean enabled = true;

	public CentipedeCanvas() {
		segments = new Segment[MAX_SEGMENTS];
		for (int i=0;i<MAX_SEGMENTS;i++){
			segments[i] = new Segment();
		}
		enemies = new Enemy[3];
		for (int i=0;i<3;i++){
			enemies[i] = new Enemy();
		}
		mushroomX = new int[MAX_OBJECTS];
		mushroomY = new int[MAX_OBJECTS];
		mushroomHp = new int[MAX_OBJECTS];
		mushroomAlive = new boolean[MAX_OBJECTS];
		redrawQueue = new int[MAX_OBJECTS];
		mushroomImages = new Image[4];
		fleaImages = new Image[2];
		spiderImages = new Image[2];
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		loadImages();
		segmentWidth = bodyImage.getWidth();
		segmentHeight = bodyImage.getHeight();
		rowHeight = segmentHeight;
		// Segments count as inside the player zone from here down. On a 128-pixel screen with
		// 7-pixel segments, this is 128 - 2 - 21 = 105.
		playerMinY = (screenHeight - 2 - (3 * segmentHeight));
		headWidth = headImage.getWidth();
		headHeight = headImage.getHeight();
		moveStep = 3;
		shotWidth = 1;
		shotHeight = 5;
		shotSpeed = 5;
		// Two pixels wider than the image, so collisions and erasing use a box wider than what is
		// drawn.
		mushroomWidth = mushroomImages[0].getWidth() + 2;
		mushroomHeight = mushroomImages[0].getHeight();
		textY = screenHeight / 2; 
	}

	public void loadImages() {
		// Load failures are ignored here. The constructor reads sizes from bodyImage, headImage
		// and mushroomImages[0] right after, so those must load.
		try{ 
			// Colour images are used on displays with more than two colours, and monochrome images
			// otherwise.
			if (Centipede.display.numColors() > 2){
			deathImage = Image.createImage("/colour/death.png");
			mushroomImages[3] = Image.createImage("/colour/mushroom.png");
			mushroomImages[2] = Image.createImage("/colour/mushroom2.png");
			mushroomImages[1] = Image.createImage("/colour/mushroom3.png");
			mushroomImages[0] = Image.createImage("/colour/mushroom4.png");
			bodyImage = Image.createImage("/colour/centibody.png");
			headImage = Image.createImage("/colour/snake.png");
			fleaImages[0] = Image.createImage("/colour/flea1.png");
			fleaImages[1] = Image.createImage("/colour/flea2.png");
			spiderImages[0] = Image.createImage("/colour/spider1.png");
			spiderImages[1] = Image.createImage("/colour/spider2.png");
			} else {
				deathImage = Image.createImage("/death.png");
				mushroomImages[3] = Image.createImage("/mushroom.png");
				mushroomImages[2] = Image.createImage("/mushroom2.png");
				mushroomImages[1] = Image.createImage("/mushroom3.png");
				mushroomImages[0] = Image.createImage("/mushroom4.png");
				bodyImage = Image.createImage("/centibody.png");
				headImage = Image.createImage("/snake.png");
				fleaImages[0] = Image.createImage("/flea1.png");
				fleaImages[1] = Image.createImage("/flea2.png");
				spiderImages[0] = Image.createImage("/spider1.png");
				spiderImages[1] = Image.createImage("/spider2.png");
			}
		} catch (Exception e) {
		}

	}
	/*
	 *  paints the graphics, called by repaint()
	 */
	public void paint(Graphics g) {
		if (paused) {
			redrawAll = true;
			needsPaint = true;
			drawLives = true;
		}
		if (needsPaint) {
			if (redrawAll) {
				g.setColor(0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				//full redraw
				redrawAll = false;
				fullRedraw = true;

			}
			if (messageChanged) {
				g.setColor(0);
				g.fillRect(1, textY, screenWidth - 3, 30);
				messageChanged = false;
			}
			fullRedraw = false;
			g.setColor(0x000000);//black
			String scoreStr = Integer.toString(score);
			g.fillRect(1, 1, g.getFont().stringWidth(scoreStr),
					g.getFont().getHeight());
			g.fillRect(0, 0, screenWidth, 7);
			g.setColor(0xffffff);//white
			g.drawString(scoreStr, 1, 1, Graphics.TOP | Graphics.LEFT);
			if (drawLives) {
				for (int l = 0; l < lives; l++) {
					// Icons run right to left from the screen edge. With 7-pixel heads on a
					// 128-pixel screen, life 0 goes at 121 and life 1 at 114.
					g.drawImage(headImage, screenWidth - (headImage.getWidth() * (l+1)),
							1, Graphics.TOP | Graphics.LEFT);
				}
			}
			if (shipActive || playerDead) {
				g.setColor(0);
				g.fillRect(playerX, playerY, 8, 8);
				g.fillRect(prevPlayerX, prevPlayerY, headWidth, headHeight);
			}
			//erase mushrooms
			if (mushroomsDirty) {
				g.setColor(0);
				for (int l = 0; l < redrawCount; l++) {
					g.fillRect(
							mushroomX[redrawQueue[l]],
							mushroomY[redrawQueue[l]],
							mushroomWidth,
							mushroomHeight); 


				}
			}
			//erase segments
			if (segmentsDirty) {
				g.setColor(0);
				for (int s = 0; s < MAX_SEGMENTS; s++) {
					if (segments[s].alive) {
						// The dots drawn at x - 1, y - 1, x + 5 and y + 5 lie outside the body
						// image, so the erase rectangle grows by one pixel on every side.
						g.fillRect(segments[s].prevX - 1, segments[s].prevY - 1, segmentWidth + 2, segmentHeight + 2);
						// A destroyed segment stays alive until this erase. It is dropped only
						// after its old rectangle is cleared. If destroySegment cleared alive
						// itself, the segment would never be erased from the screen.
						if (segments[s].justChanged) {
							segments[s].alive = false;
						}
						segments[s].justChanged = false;
					}
				}
			}
			// shotStart holds the shot's position from before its last move, copied there by
			// moveShot, so this rectangle covers the old image.
			if (shotActive && gameState == STATE_PLAY) {
				g.fillRect(shotStartX, shotStartY, shotWidth, shotHeight);
			}
			// All erasing is done before any drawing, so one object's erase rectangle cannot wipe
			// another object's fresh image.
			if (mushroomsDirty) {
				for (int l = 0; l < redrawCount; l++) {
					//redraw the queued mushrooms that are still alive
					int q = redrawQueue[l];
					if (mushroomAlive[q]) {
						// mushroomHp counts down from 4 to 1 and selects image hp - 1. A fresh
						// mushroom shows mushroomImages[3], and one a single hit from removal
						// shows [0].
						g.drawImage(mushroomImages[mushroomHp[q] - 1],
								mushroomX[q],
								mushroomY[q],
								Graphics.TOP | Graphics.LEFT); 

					}
				}
				mushroomsDirty = false;
				redrawCount = 0;
			}
			//draw mushrooms
			for (int s = 0; s < MAX_OBJECTS; s++) {
				if (mushroomAlive[s]) {
					g.drawImage(mushroomImages[mushroomHp[s] - 1],
							mushroomX[s],
							mushroomY[s],
							Graphics.TOP | Graphics.LEFT);
				}
			}

			// Forced on, so the segments are drawn every frame. The erase above has already used
			// the value that moveSegments left.
			segmentsDirty = true;
			if (segmentsDirty || paused) {
				//draw segments
				for (int s = 0; s < MAX_SEGMENTS; s++) {
					if (segments[s].alive) {
						int m = segments[s].frame;
						if (segments[s].direction == DIRECTION_DOWN ||
								segments[s].direction == DIRECTION_UP) { //moving vertically uses frame 7
							m = 7;
						}

						g.drawImage(bodyImage, segments[s].x, segments[s].y,
								Graphics.TOP | Graphics.LEFT);
						g.setColor(0xffffff);
						if (m < 7) { //draw the white dots in the body for different frames
							if (m > 3) {
								// Frames 0 to 6 put the dots at offsets 0,1,2,3,2,1,0. Frame 4
								// becomes 2, 5 becomes 1 and 6 becomes 0, so the dots rock back
								// and forth.
								m -= (m - 3) * 2; //frames 4-6 move the dots back
							}
							g.fillRect(segments[s].x + 1 + m,
									segments[s].y - 1, 1, 1); //top
							g.fillRect(segments[s].x + 1 + m,
									segments[s].y + 5, 1, 1);
						} else { 
							//dots on the sides when the segment moves vertically
							g.fillRect(segments[s].x - 1,
									segments[s].y + 4, 1, 1);
							g.fillRect(segments[s].x + 5,
									segments[s].y + 4, 1, 1);
						}
					}
				}
				//draw the pair of eyes for the head
				for (int s = 0; s < MAX_SEGMENTS; s++) {
					if (segments[s].alive && segments[s].isHead) {
						g.setColor(0x000000);
						// The eyes sit on the side the head faces: left column when moving left
						// (0), right column when moving right (1), top row when moving up (3),
						// bottom row when moving down (2).
						if (segments[s].direction == 0) {
							g.fillRect(segments[s].x + 1,
									segments[s].y + 1, 1, 1);
							g.fillRect(segments[s].x + 1,
									segments[s].y + 3, 1, 1);
						} else if (segments[s].direction == 1) {
							g.fillRect(segments[s].x + 3,
									segments[s].y + 1, 1, 1);
							g.fillRect(segments[s].x + 3,
									segments[s].y + 3, 1, 1);
						} else if (segments[s].direction == 3) {
							g.fillRect(segments[s].x + 1,
									segments[s].y + 1, 1, 1);
							g.fillRect(segments[s].x + 3,
									segments[s].y + 1, 1, 1);
						} else if (segments[s].direction == 2) {
							g.fillRect(segments[s].x + 1,
									segments[s].y + 3, 1, 1);
							g.fillRect(segments[s].x + 3,
									segments[s].y + 3, 1, 1);
						}
					}
				}
				segmentsDirty = false;
			} //segments dirty
			g.setColor(0xffffff);
			if (shotFired && shotActive && gameState == STATE_PLAY) {
				g.fillRect(shotX, shotY, shotWidth, shotHeight);
			}
			if (shipActive) {
				g.drawImage(headImage, playerX, playerY, Graphics.TOP | Graphics.LEFT);
			} else if (playerDead) {
				g.drawImage(deathImage, playerX, playerY, Graphics.TOP | Graphics.LEFT);
			}
			//draw enemies (fleas, spiders)
			drawEnemies(g);
			if (message != null) {
				drawMessage(g);
			}
			needsPaint = false;
		}
	} //paint()

	/**
	 * Draws a message on the screen
	 */
	private void drawMessage(Graphics g) {
		int dx = ((screenWidth / 2) - (font.stringWidth(message) / 2) - 7);
		g.setColor(0xffffff);
		g.setFont(font);
		g.drawString(message, dx, textY, Graphics.TOP | Graphics.LEFT);
	} //drawMessage

	/**
	 * Method that encloses the main loop
	 */
	public void runGameLoop(){
		Centipede.display.setCurrent(this);
		//not resuming means the game has just started
		if (!resuming) {
			startGame();
		}
		else {
			resuming = false;
			needsPaint = false;
			// Continues in the state that pauseGame saved instead of starting a new game.
			gameState = savedState;
		}
		redrawAll = true;
		// State values: 0 leaves the loop, 1 is play, 2 the level intro, 3 game over, and 4 level
		// clear. The loop ends only once gameOver or pauseGame sets STATE_IDLE.
		while (gameState != STATE_IDLE) {
			if (paused) {
				// Clearing needsPaint while paused keeps the loop turning. paint sets needsPaint
				// again by itself, because paused forces a full redraw.
				needsPaint = false;
			}
			long actionTime = System.currentTimeMillis();
			// While needsPaint is still set, paint has not run for the last frame. The loop spins
			// here without updating, so the game logic never gets more than one frame ahead of the
			// screen.
			if (!needsPaint) {
				lastFrameTime = System.currentTimeMillis();
				if (gameState == STATE_PLAY) {
					if (!paused) {
						updatePlayer(true);
					} else {
						redrawAll = true;
					}
				} else if (gameState == STATE_INTRO) {
					if (!paused) {
						redrawAll = true;
						updateScene(0);
					}
				} else if (gameState == STATE_GAME_OVER) {
					if (!paused) {
						redrawAll = true;
						updateScene(1);
					}
				} else if (gameState == STATE_LEVEL_CLEAR && !paused) {
					redrawAll = true;
					updateScene(2);
					updatePlayer(false);
				}
				needsPaint = true;
				repaint();
				//busy-wait until the frame has lasted 66 ms
				while ((actionTime - lastFrameTime) < 66) {
					actionTime = System.currentTimeMillis();
				}
			}
		} //while game state
	}

	/**
	 * Ends the game and picks the next menu state
	 *  */
	public void gameOver() {
			if (qualifiesForHighScore()) {
				Centipede.state = Centipede.STATE_NAME_ENTRY;
			} else {
				Centipede.state = Centipede.STATE_SPLASH;
			}
		// The menu state is set first and depends only on whether the score enters the table. This
		// line then ends the game loop.
		gameState = STATE_IDLE;
		paused = false;
		resuming = false;
	}

	/**
	 * Stops the game loop and brings up the pause menu
	 */
	public void pauseGame() {
		// STATE_IDLE makes runGameLoop return. resuming makes the next runGameLoop restore
		// savedState.
		savedState = gameState;
		gameState = STATE_IDLE;
		Centipede.state = Centipede.STATE_MENU;
		resuming = true;
		showPauseMenu(true);
	}

	/**
	 * Shows the pause message on isPause==true, otherwise makes this canvas current
	 */
	public void showPauseMenu(boolean isPause) {
		if (isPause) {
			message = Labels.pausedLabel;
			messageChanged = true;
			paused = true;
		} else {
			Centipede.display.setCurrent(this);
		}
	}

	/**
	 * Checks whether the score reaches any position of the high score table
	 */
	public boolean qualifiesForHighScore() {
		highScoreIndex = -1;
		for (int i = 0; i < SplashCanvas.MAX_ENTRIES; i++) {
			int check = Centipede.splashCanvas.readScore(i);
			// Positions are read from 0 upward, and the first one the score equals or beats is
			// taken. A tie therefore ranks above the existing entry.
			if (score >= check) {
				//first position whose score is not higher
				highScoreIndex = i;
				break;
			}
		}
		if (highScoreIndex != -1) {
			return true;
		}
		return false;
	}

	/**
	 * When a key is pressed, translates it to action.
	 * The left soft key pauses the game, the right soft key toggles the pause message
	 */
	public void keyPressed(int keycode) {
		int gameAction = 0;
		try {
			// getGameAction throws IllegalArgumentException for a code that is not a valid key.
			// The catch swallows it, and the soft key checks below are then not reached.
			gameAction = getGameAction(keycode);          	
			if (gameAction == UP) {
				keyUp = true;
			}
			if (gameAction == FIRE) {
				keyFire = true;
			}
			if (gameAction == LEFT) {
				moveLeft = true;
			}
			if (gameAction == RIGHT) {
				moveRight = true;
			}
			if (gameAction == DOWN) {
				moveDown = true;
			}
			if (keycode == -6) {
				pauseGame();
			}
			if (keycode == -7){
				if(paused){
					paused = false;
					message = null;
					messageChanged = true;
				} else {
					paused = true;
					message = Labels.pausedLabel;
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * when a key is released, translates it to action
	 */
	public void keyReleased(int keycode) {
		int gameAction = getGameAction(keycode);
		if (gameAction == UP) {
			keyUp = false;
		}
		if (gameAction == FIRE) {
			keyFire = false;
		}
		if (gameAction == LEFT) {
			moveLeft = false;
		}
		if (gameAction == RIGHT) {
			moveRight = false;
		}
		if (gameAction == DOWN) {
			moveDown = false;
		}
	}

	/**
	 * Runs the level intro (0), game over (1) and level clear (2) sequences
	 */
	public void updateScene(int scene) {
		if (scene == 0) {
			// The intro lasts about 4 s. The level label shows for 1 s, then a blank for 1 s, then
			// the get-ready label for 1 s, then another blank for 1 s, and then the round starts.
			// Each wait restarts levelStartTime.
			if (introWaiting) {
				if (introPhase == 0) {
					StringBuffer buffer = new StringBuffer(64);
					buffer.insert(0, Labels.levelLabel);
					buffer.append(' ');
					// Levels count from 0, so level 0 is shown as 1.
					buffer.append(level + 1);
					message = buffer.toString();
					introPhase++;
					levelStartTime = System.currentTimeMillis();
				}
				if ((System.currentTimeMillis() - levelStartTime) > 1000) {
					if (introPhase == 1) {//clear message
						messageChanged = true;
						message = null;
						levelStartTime = System.currentTimeMillis();
						introPhase = 2;
					} else if (introPhase == 2) {
						introWaiting = false;
						levelStartTime = System.currentTimeMillis();
						introPhase = 0;
					}
				}

			} else {
				if (introPhase == 0) {
					message = Labels.getReadyLabel;
					introPhase++;
					levelStartTime = System.currentTimeMillis();
				}
				if ((System.currentTimeMillis() - levelStartTime) > 1000) {
					if (introPhase == 1) {
						messageChanged = true;
						message = null;
						levelStartTime = System.currentTimeMillis();
						introPhase = 2;
					} else if (introPhase == 2) {
						levelStartTime = System.currentTimeMillis();
						introPhase = 0;

						// startRound sets gameState back to STATE_INTRO, so play must be switched
						// on after it, not before.
						startRound();
						gameState = STATE_PLAY;
						levelStartTime = System.currentTimeMillis();
					}
				}

			}

		} else if (scene == 1) {

			// Shown every frame until 2 s have passed since the last life was lost, which is when
			// movePlayer set levelStartTime.
			message = Labels.gameOverLabel;
			if ((System.currentTimeMillis() - levelStartTime) > 2000) {
				message = null;
				messageChanged = true;

				gameOver();
			}

		} else if (scene == 2) {

			// nextLevel set levelStartTime, so this message stays for 2 s before the next level's
			// intro.
			message = Labels.levelClearLabel;
			if ((System.currentTimeMillis() - levelStartTime) > 2000) {
				resetSegments();
				clearShot();
				resetEnemies();

				message = null;
				messageChanged = true;
				gameState = STATE_INTRO;
				introWaiting = true;
				introPhase = 0;

			}

		}

	}
	/**
	 * Adds the number of points to the user score
	 */
	public void addScore(int points) {
		score += points;
	}

	/**
	 * Starts a new game
	 * */
	public void startGame()  {
		centipedeLength = 5;
		levelSpeedStep = 2;
		lives = 3;
		level = 0;
		// hideNotify pauses the canvas whenever another screen replaces it, also after a game
		// over, so a new game starts unpaused.
		paused = false;
		needsPaint = false;
		redrawAll = true;
		introDone = false;
		clearObjects();
		gameState = STATE_INTRO;
		introWaiting = true;
		introPhase = 0;
		score = 0;
		drawLives = true;

		scatterMushrooms(20);
	}
	/**
	 * Brings up the next level after all snake segments have been killed
	 * */
	public void nextLevel() {
		shipActive = false; //hides the player's ship
		// The centipede is a head plus centipedeLength - 1 followers. Wrapping above 10 keeps it
		// within the 10-slot pool. Each wrap adds one pixel per frame through levelSpeedStep.
		// Levels 0 to 5 use lengths 5 to 10, and level 6 goes back to 5 segments moving 3 pixels
		// a frame.
		centipedeLength++;
		if (centipedeLength > 10) {
			centipedeLength = 5;
			levelSpeedStep++;
		}
		redrawAll = true;
		introWaiting = true;
		level++;
		gameState = STATE_LEVEL_CLEAR;
		levelStartTime = System.currentTimeMillis();
		// gameOver runs after gameState has been set here, so its STATE_IDLE wins. This happens
		// after the thirtieth cleared level.
		if (level >= 30) {
			gameOver();
		}


	}

	/**
	 * Clears the mushrooms before a new game
	 *  */
	public void clearObjects() {
		clearMushrooms();

		introWaiting = true;

	}

	/**
	 * Starts a new round:
	 * resets enemies, segments and the shot, spawns a new centipede and places the player
	 */
	public void startRound() {
		resetEnemies();
		resetSegments();
		clearShot();
		respawnFlag = 1;

		// The head starts at x 85 on the second row, heading right, with leaderIndex -1. Its
		// followers are spawned one segment width apart to its left.
		linkSegmentsFrom(spawnSegment(85, rowHeight, centipedeLength - 1, 1, true, 0, levelSpeedStep, -1), false);
		setPlayerPos(screenWidth / 2 - headWidth / 2, screenHeight - headHeight);
		//full redraw
		redrawAll = true;
		gameState = STATE_INTRO;
		introWaiting = true;
		levelStartTime = System.currentTimeMillis();
	}

	/**
	 * Places the player at a point and clears the shot
	 */
	public void setPlayerPos(int posX, int posY) {
		playerX = posX;
		this.playerY = posY;
		prevPlayerX = posX;
		this.prevPlayerY = posY;
		shipActive = true;
		shotX = 0;
		shotY = 0;
		shotFired = false;
	}

	/* The player was hit by a segment or an enemy.
	 */
	public void killPlayer() {
		playerDead = true;
		shipActive = false;
		clearShot();
		pauseTicks = 0;
		deathTime = System.currentTimeMillis();
	}

	/**
	 * Moves the player by the pressed keys and fires,
	 * or handles the end of the death animation
	 */
	public void movePlayer(int moveSpeed) {
		if (!playerDead && shipActive) {
			// The previous position is taken once per frame. Both the erase in paint and the
			// push-back in clampToMushrooms see where the ship stood when the frame began.
			prevPlayerX = playerX;
			prevPlayerY = playerY;
			// Moves in moveSpeed sub-steps of moveStep pixels, which is 2 × 3 = 6 pixels per frame
			// here. Mushrooms and segments are tested after every sub-step.
			for (int i = 0; i < moveSpeed; i++) {
				if (moveLeft) {
					playerX -= moveStep;
					if (playerX < 0) {
						playerX = 0;
					}
				}
				if (moveRight) {
					playerX += moveStep;
					if ((playerX + headWidth) > screenWidth) {
						playerX = screenWidth - headWidth;
					}
				}
				if (keyUp) {
					playerY -= moveStep;
					// The ship may rise to three segment rows above the bottom, which is 107 in
					// the example above and 2 pixels lower than playerMinY.
					if (playerY < (screenHeight - (segmentHeight * 3))) {
						playerY = (screenHeight - (segmentHeight * 3));
					}
				}
				if (moveDown) {
					playerY += moveStep;
					if ((playerY + headHeight) > screenHeight) {
						playerY = screenHeight - headHeight;
					}
				}
				// At most one shot flies at a time. Holding fire still restarts the 300 ms wait
				// each time it runs out, even while a shot is in flight.
				if (keyFire && (System.currentTimeMillis() - lastFireTime) > 300) {
					lastFireTime = System.currentTimeMillis();
					if (!shotFired) {
						shotFired = true;
						shotActive = true;
						// The shot starts at the ship's horizontal centre, shotHeight pixels below
						// its top.
						shotX = playerX + headWidth / 2;
						shotY = playerY + shotHeight;
						shotStartX = shotX;
						shotStartY = shotY;
					}
				}
				//collision with mushrooms
				clampToMushrooms();
				//collision with the centipede
				checkPlayerHitsSegment();
			}
		} else if (playerDead) {
			pauseTicks++;
			// The death image stays for 1 s. Then one life is spent, followed by the game over
			// scene if none are left, or otherwise by the intro of the same level.
			if ((System.currentTimeMillis() - deathTime) > 1000) {
				lives--;
				if (lives == 0) {
					gameState = STATE_GAME_OVER;
				} else {
					gameState = STATE_INTRO;
				}
				levelStartTime = System.currentTimeMillis();
				playerDead = false;
				redrawAll = true;

				needsPaint = true;
				drawLives = true;
				resetSegments();
				resetEnemies();
				clearShot();
			}
		}
	}
	/**
	 * Handles collisions of the player ship with any mushrooms
	 */
	public void clampToMushrooms() {
		for (int m = 0; m < MAX_OBJECTS; m++) {
			boolean hit = false;
			if (mushroomAlive[m]) {
				if ((playerX >= mushroomX[m])
						&& (playerX <= mushroomX[m] + mushroomWidth)) {
					if (playerY >= mushroomY[m]
					&& playerY <= (mushroomY[m] + mushroomHeight)) {
						hit = true;
					} else if ((playerY
							+ headHeight) >= mushroomY[m]
							&& (playerY + headHeight) <= (mushroomY[m] + mushroomHeight)) {
						hit = true;
					}
				} else if (((playerX + headWidth) >= mushroomX[m])
						&& ((playerX + headWidth) <= (mushroomX[m] + mushroomWidth))) {
					if (playerY >= mushroomY[m]
					&& playerY <= (mushroomY[m] + mushroomHeight)) {
						hit = true;
					} else if (((playerY + headHeight) >= mushroomY[m])
							&& ((playerY + headHeight) <= (mushroomY[m] + mushroomHeight))) {
						hit = true;
					}
				}
				if (hit) {
					//push the player back to the side it came from
					if ((prevPlayerX + headWidth) <= mushroomX[m]) {
						playerX = mushroomX[m] - headWidth;
					} else if (prevPlayerX >= (mushroomX[m] + mushroomWidth)) {
						playerX = mushroomX[m] + mushroomWidth;
					} else if ((prevPlayerY
							+ headHeight) <= mushroomY[m]) {
						playerY = mushroomY[m] - headHeight;
					} else if (prevPlayerY >= (mushroomY[m] + mushroomHeight)) {
						playerY = mushroomY[m] + mushroomHeight;
					}
				}
			}
		}
	}

	public void checkPlayerHitsSegment() {
		for (int s = 0; s < MAX_SEGMENTS; s++) {
			boolean hit = false;
			if (segments[s].alive) {
				if (playerX >= segments[s].x
				&& playerX <= segments[s].x + segmentWidth) {
					if (playerY >= segments[s].y
					&& playerY <= segments[s].y + segmentHeight - 1) {
						hit = true; //intersection
					} else if ((playerY + headHeight) >= segments[s].y
							&& (playerY + headHeight) <= segments[s].y + segmentHeight - 1) {
						hit = true;
					}
				} else if ((playerX + headWidth) >= segments[s].x
						&& (playerX + headWidth) <= segments[s].x + segmentWidth) {
					if (playerY >= segments[s].y
					&& playerY <= segments[s].y + segmentHeight - 1) {
						hit = true;
					} else if ((playerY + headHeight) >= segments[s].y
							&& (playerY + headHeight) <= segments[s].y + segmentHeight - 1) {
						hit = true;
					}
				}

				if (hit) {
					killPlayer();
				}
			}
		}
	}

	/**
	 * Removes the shot from the screen */
	public void clearShot() {
		shotFired = false;
	}

	/**
	 * Checks the shot for hits and moves it up
	 * */
	public void moveShot() {
		if (!shotFired) {
			return;
		}
		checkShotHits();
		shotActive = true;
		// Keeps the position from before this move so paint can erase it.
		shotStartY = shotY;
		shotY -= shotSpeed;
		// The shot is dropped once it is entirely above the screen.
		if (shotY < -shotHeight) {
			shotFired = false;
		}
	}

	/**
	 * Returns the index of the segment hit by the shot, searching the chain from startIndex, or -1
	 */
	public int findSegmentAt(int startIndex) {
		if (shotX >= segments[startIndex].x
		&& shotX <= segments[startIndex].x + segmentWidth) {
			//top
			if (shotY >= segments[startIndex].y
			&& shotY <= segments[startIndex].y + segmentHeight) {
				return startIndex;
			} else if ((shotY + shotHeight) >= segments[startIndex].y
					&& ((shotY + shotHeight) <= segments[startIndex].y + segmentHeight)) {
				return startIndex;
			}
		}
		// The recursion depth is at most the chain length, which is bounded by MAX_SEGMENTS.
		if (segments[startIndex].nextIndex != -1) {
			//next
			int result = findSegmentAt(segments[startIndex].nextIndex);
			if (result != -1) {
				return result;
			}
		}
		return -1;
	}

	/**
	 * Checks whether the shot has collided with any objects
	 * */
	public void checkShotHits() {
		boolean hit = false;
		// Only the first hit each frame is handled, and it uses up the shot. Enemies are tested
		// first, then centipedes, then mushrooms.
		for (int e = 0; e < 3; e++) {
			hit = false;
			if (enemies[e].active) {
				if (shotX >= enemies[e].x
				&& shotX <= enemies[e].x + enemies[e].width) {
					if (shotY >= enemies[e].y
					&& shotY <= enemies[e].y + enemies[e].height) {
						hit = true;
					} else if ((shotY + shotHeight) >= enemies[e].y
							&& (shotY + shotHeight) <= enemies[e].y + enemies[e].height) {
						hit = true;
					}
				}
				if (hit) {
					shotFired = false;
					if (enemies[e].kind == FLEA_KIND) {
						addScore(100);
					} else if (enemies[e].kind == SPIDER_KIND) {
						addScore(150);
					}
					// paint erases and deactivates a done enemy. updateEnemies stops moving it at
					// once.
					enemies[e].done = true;

					return;
				}
			}
		}
		//segments
		for (int i = 0; i < MAX_SEGMENTS; i++) {
			if (segments[i].isHead) {
				// The chain search starts only at heads whose bottom is not above the shot.
				// findSegmentAt then walks that head's followers.
				if (shotY <= (segments[i].y + segmentHeight - 2)) {
					//find the segment we've just hit
					int hitIndex = findSegmentAt(i);
					if (hitIndex != -1) {
						shotFired = false;
						destroySegment(hitIndex);
						segmentsDirty = true;
						return;
					}
				}
			}
		}
		//mushrooms
		for (int m = 0; m < MAX_OBJECTS; m++) {
			hit = false;
			if (mushroomAlive[m]) {
				// A mushroom whose top lies below the ship's top is not tested.
				if (playerY >= mushroomY[m]) {
					if (shotX >= mushroomX[m]
					&& shotX <= mushroomX[m] + mushroomWidth) {
						if (shotY >= mushroomY[m]
						&& shotY <= mushroomY[m] + mushroomHeight) {
							hit = true;
						} else if ((shotY + shotHeight) >= mushroomY[m]
								&& (shotY + shotHeight) <= mushroomY[m] + mushroomHeight) {
							hit = true;
						}
					}
					if (hit) {

						shotFired = false;
						mushroomHp[m]--;
						// A mushroom takes four hits and gives one point on the last one.
						if (mushroomHp[m] == 0) {
							addScore(1);
							mushroomAlive[m] = false;
							mushroomCount--;
						}
						queueMushroomRedraw(m);
						return;
					} //hit
				}
			}
		}
	} //shot hits
	/**
	 * Resets all snake segments
	 */
	public void resetSegments() {
		segmentCount = 0;
		for (int s = 0; s < MAX_SEGMENTS; s++) {
			segments[s].x = 0;
			segments[s].y = 0;
			segments[s].prevX = 0;
			segments[s].prevY = 0;
			segments[s].climbY = 0;
			segments[s].frame = 0;
			segments[s].alive = false;
			segments[s].justChanged = false;
			segments[s].isHead = false;
			segments[s].nextIndex = 0;
			segments[s].leaderIndex = 0;
			segments[s].speedStep = 0;
			segments[s].direction = 0;
			segments[s].horizontalMoves = 0;
			segments[s].targetIndex = 0;
			// With both counters at zero the history is empty. Old entries stay in the array but
			// cannot be reached.
			segments[s].historyRead = 0;
			segments[s].historyCount = 0;
			segments[s].history[0] = 0;
			segments[s].stuck = false;
			segments[s].bottomLimit = 0;
		}
	}
	/**
	 * Links all snake segments following startIndex to it
	 * */
	public void linkSegmentsFrom(int startIndex, boolean resetTurn) {
		// Every follower's targetIndex is pointed at startIndex. The walk follows nextIndex until
		// -1, so the chain must end and must not loop.
		boolean done = false;
		int current = startIndex;
		if (resetTurn) {
			segments[startIndex].isTurning = false;
		}
		do {
			int i = segments[current].nextIndex;
			if (i != -1) {
				linkSegment(i, startIndex, resetTurn);
				current = i;
			} else {
				done = true;
			}
		} while (done == false);
	}
	/**
	 * Links a segment to a target segment
	 */
	public void linkSegment(int nextIndex, int prevIndex, boolean resetTurn) {
		if (resetTurn) {
			segments[nextIndex].isTurning = false;
			segments[nextIndex].climbY = segments[prevIndex].climbY;
		}
		segments[nextIndex].targetIndex = prevIndex;
	}

	/**
	 * Spawns a segment and, by recursion, the num segments following it
	 * */
	public int spawnSegment(int x, int y, int num, int direction,
			boolean isHead, int frame, int speedStep, int leaderIndex) {

		int next = -1;
		segmentsDirty = true;
		for (int s = 0; s < MAX_SEGMENTS; s++) {
			if (segments[s].alive == false) {
				// Counts every spawned segment. destroySegment decrements it and starts the next
				// level when it reaches zero.
				segmentCount++;
				segments[s].pendingSteps = 0;
				segments[s].isTurning = false;
				segments[s].hasFallen = false;
				segments[s].stuck = false;
				segments[s].bottomLimit = 0;
				segments[s].x = x;
				segments[s].y = y;
				segments[s].prevX = segments[s].x;
				segments[s].prevY = segments[s].y;
				segments[s].frame = frame;
				segments[s].alive = true;
				segments[s].isHead = isHead;
				segments[s].speedStep = speedStep;
				segments[s].direction = direction;
				segments[s].horizontalMoves = 0;
				segments[s].targetIndex = 0;

				segments[s].leaderIndex = leaderIndex;
				// The recursion spawns followers behind the segment, so a right-moving chain grows
				// leftward. Each follower's frame is one ahead, modulo 7, so the dots ripple along
				// the body. Its leaderIndex is the segment spawned just before it.
				if (num != 0) {
					int nextX = 0;
					int nextFrame = 0;
					if (segments[s].direction == 0) {
						nextX = x + segmentWidth;
					} else if (segments[s].direction == 1) {
						nextX = x - segmentWidth;
					}
					nextFrame = segments[s].frame + 1;
					if (nextFrame > 6) {		
						nextFrame = 0;
					}
					next = spawnSegment(nextX, segments[s].y, num - 1, segments[s].direction, false, nextFrame, speedStep, s);
					segments[s].nextIndex = next;
				} else {
					segments[s].nextIndex = -1; //last segment
				}
				return s;
			}
		}
		// Returns -1 when all MAX_SEGMENTS slots are alive. The caller stores that as nextIndex,
		// which ends the chain.
		return -1;
	}

	/**
	 * Resets the history of a segment */
	public void resetHistory(int index) {
		if (index == -1) {
			return;
		}
		segments[index].historyCount = segments[index].historyRead;
	}

	/**
	 * Stores a turning x in the history of the segment and all following ones
	 * */
	public void recordHistory(int index, int newX, int newY) {
		if (index == -1) {
			return;
		}
		// historyCount is the write counter and historyRead the read counter. A follower has turns
		// pending while the two differ. The same x goes to every segment behind, so each one turns
		// where the head turned.
		segments[index].history[wrapIndex(segments[index].historyCount)] = newX;
		segments[index].historyCount++;
		segments[index].pendingSteps = newY;
		if (newY > 0) {
			segments[index].hasFallen = true;
		}
		recordHistory(segments[index].nextIndex, newX, newY);

	}

	/**
	 * Checks whether the segment has pending moves in the history list
	 * */
	public boolean hasPendingHistory(int segIndex, int histIndex) {
		if (segIndex == -1) {
			return false;
		}
		if (histIndex != segments[segIndex].historyCount) {
			return true;
		}
		hasPendingHistory (segments[segIndex].nextIndex, histIndex);
		return false;
	}
	
	/**
	 * Sets the history index of the segment and all following ones
	 * */
	public void setHistoryIndex(int segIndex, int histIndex) {
		if (segIndex == -1) {
			return;
		}
		segments[segIndex].historyCount = histIndex;
		setHistoryIndex(segments[segIndex].nextIndex, histIndex);
	}

	/**
	 * Called when the segment turns, makes it move one row down or up
	 * */ 
	public void turnSegment(int index, int newTurnDirection) {
		// The head moves one row down per turn until it reaches groundY. After that it moves up
		// while still within the player zone (playerMinY and below), and turns down again once
		// above it. climbY is the row where the vertical move stops.
		if (segments[index].atBottom == false) {
			//reached the ground: start climbing up
			if (segments[index].y >= groundY) {
				segments[index].direction = 3;
				segments[index].climbY = segments[index].y - segmentHeight;
				segments[index].atBottom = true;
			} else {
				segments[index].direction = 2;
				segments[index].climbY = segments[index].y + segmentHeight;
			}
		} else {
			//climbing while inside the player area
			if (segments[index].y >= playerMinY) {
				segments[index].direction = 3;
				segments[index].climbY = segments[index].y - segmentHeight;
			} else {
				segments[index].direction = 2;
				segments[index].climbY = segments[index].y + segmentHeight;
				segments[index].atBottom = false;
			}
		}
		segments[index].turnDir = newTurnDirection;
		// falling blocks mushroom turns in updateSegment until the segment has again moved
		// horizontally for three updates.
		segments[index].falling = true;
	}

	/**
	 * Turns a head at the screen edges and mushrooms,
	 * and turns a following segment when it reaches the next x in its history
	 * */
	public void updateSegment(int index) {
		int x = -1;
		if (segments[index].isHead) {

			if (segments[index].direction == 0) {
				if (segments[index].x <= 0) {
					segments[index].x = 0;
					turnSegment(index, 1); //turn right
					recordHistory(segments[index].nextIndex, segments[index].x, 0);
				}
			} else if (segments[index].direction == 1) {
				//if segment moves right and reached the right bound
				if (segments[index].x + segmentWidth >= screenWidth) {
					segments[index].x = (screenWidth - segmentWidth);
					turnSegment(index, 0); //left
					// Followers receive the x where the head turned. On the right edge that is the
					// head's right edge, which matches the followers' right-edge test.
					recordHistory(segments[index].nextIndex, segments[index].x + segmentWidth, 0);
				}
			}
			x = findMushroomBlock(index);
			if (x != -1) {
				if (!segments[index].falling) {
					if (segments[index].direction == 1) { //right
						segments[index].x = x - segmentWidth;
						turnSegment(index, 0);
					} else if (segments[index].direction == 0) { //left
						segments[index].x = x;
						turnSegment(index, 1);
					}
					int next = segments[index].nextIndex;
					segments[index].pendingSteps = 0;
					recordHistory(segments[index].nextIndex, x, segments[index].pendingSteps);
				}
			} else if (segments[index].direction != DIRECTION_UP && segments[index].direction != DIRECTION_DOWN) {
				segments[index].horizontalMoves++;
				if (segments[index].horizontalMoves > 2) {
					segments[index].falling = false;
					segments[index].horizontalMoves = 0;
				}
			}
		} else if (segments[index].historyRead != segments[index].historyCount) {
			// A follower turns once it reaches the next recorded x in its direction of travel,
			// then moves on to the following entry.
			x = wrapIndex(segments[index].historyRead);
			if (segments[index].direction == 0) {
				if (segments[index].x <= segments[index].history[x]) {
					turnSegment(index, 1); //right
					segments[index].historyRead++;
				}
			} else if (segments[index].direction == 1
					&& segments[index].x + segmentWidth >= segments[index].history[x]) {
				turnSegment(index, 0); //left
				segments[index].historyRead++;
			}
		}
	}
	/**
	 * Returns the x at which a moving segment hits a mushroom, or -1,
	 * and moves the segment out of the mushroom unless it is turning
	 * */
	public int findMushroomBlock(int seg) {
		for (int mush = 0; mush < MAX_OBJECTS; mush++) {
			int result = -1;
			if (mushroomAlive[mush]) {
				if (segments[seg].direction == 0) {
					if (segments[seg].x >= mushroomX[mush]
					&& segments[seg].x <= mushroomX[mush] + mushroomWidth) {
						if (segments[seg].y >= mushroomY[mush]
						&& segments[seg].y <= mushroomY[mush] + mushroomHeight - 2) {
							//hit
							result = mushroomX[mush] + mushroomWidth;
						}
					}
				} else if (segments[seg].direction == 1) {
					if (segments[seg].x + segmentWidth >= mushroomX[mush]
					&& segments[seg].x + segmentWidth <= mushroomX[mush] + mushroomWidth) {
						if (segments[seg].y >= mushroomY[mush]
						&& segments[seg].y <= mushroomY[mush] + mushroomHeight - 2) {
							result = mushroomX[mush];
						}
					}
				}
				if (result != -1) {
					// Pushes the segment out on the side it came from, judged by its previous
					// position.
					if (!segments[seg].falling) {
						if ((segments[seg].prevX
								+ segmentWidth) <= mushroomX[mush]) {
							segments[seg].x = mushroomX[mush] - segmentWidth - 1;
							// Decremented so that x - segmentWidth in updateSegment gives the same
							// position as set here, one pixel clear of the mushroom.
							result--;
						} else if (segments[seg].prevX >= (mushroomX[mush]
						                                             + mushroomWidth)) {
							segments[seg].x = mushroomX[mush]
							                            + mushroomWidth;
						} else if ((segments[seg].prevY
								+ segmentHeight) <= mushroomY[mush]) { 
							segments[seg].y = mushroomY[mush] - segmentHeight; //from the top
						} else if (segments[seg].prevY >= (mushroomY[mush]
						                                             + mushroomHeight)) { 
							segments[seg].y = mushroomY[mush]
							                            + mushroomHeight;
						}
					}
					return result;
				}
			}
		}
		return -1;
	}

	/**
	 * Removes a shot segment, makes the following one a new head and leaves a mushroom
	 * */
	public void destroySegment(int segment) {
		if (!segments[segment].alive) {
			return;
		}
		if (segments[segment].isHead) {
			addScore(100);
			int next = segments[segment].nextIndex;
			segments[segment].isHead = false;
			segments[segment].justChanged = true; //marks the segment for removal
			if (next != -1) {
				segments[next].isHead = true;
				segments[next].leaderIndex = -1;
				segments[next].falling = false;

				// The new head and all behind it get historyCount set to the new head's read
				// position, which drops the new head's pending turns.
				setHistoryIndex(next, segments[next].historyRead);
				linkSegmentsFrom(next, false);
			}
			// A head shot while moving down or up leaves its mushroom on the row it was moving to,
			// and marks the rest of the chain, which drops at its next turn down (moveSegments).
			if (segments[segment].direction == DIRECTION_DOWN || segments[segment].direction == DIRECTION_UP) {
				if (next != -1) {
					markChainMoving(next, segments[segment].climbY);
				}
				addMushroom(segments[segment].x, segments[segment].climbY);
			} else if (segments[segment].direction == 0) {
				// The mushroom goes one segment width left of a left-moving segment, and one width
				// to the right for any other direction.
				addMushroom(segments[segment].x - segmentWidth,
						segments[segment].y);
			} else {
				addMushroom(segments[segment].x + segmentWidth,
						segments[segment].y);
			}
			segments[segment].isTurning = false;

		} else {
			addScore(10);
			segments[segment].justChanged = true;
			int target = segments[segment].targetIndex;
			int next = segments[segment].nextIndex;
			int leadingIndex = segments[segment].leaderIndex;

			if (leadingIndex != -1) {
				
				// Cuts the chain at the shot segment. The part in front ends here, and the part
				// behind becomes a separate centipede with its own head.
				segments[leadingIndex].nextIndex = -1;
			}
			if (next != -1) {
				segments[next].isHead = true;
				segments[next].leaderIndex = -1;
				setHistoryIndex(next, segments[next].historyRead);
				linkSegmentsFrom(next, false);
			}
			if (segments[segment].direction == 0) {
				addMushroom(segments[segment].x - segmentWidth,
						segments[segment].y);
			} else {
				addMushroom(segments[segment].x + segmentWidth,
						segments[segment].y);
			}
		}
		segmentCount--;
		if (segmentCount == 0) {
			nextLevel();
		}
	}
	/**
	 * Removes all mushrooms
	 * */
	public void clearMushrooms() {
		mushroomCount = 0;
		redrawCount = 0; 
		for (int m = 0; m < MAX_OBJECTS; m++) {
			mushroomX[m] = 0;
			mushroomY[m] = 0;
			mushroomHp[m] = 0;
			mushroomAlive[m] = false;
			redrawQueue[m] = -1;
		}
	}
	/**
	 * Adds a mushroom at a given position and marks it for redraw
	 * */
	public void addMushroom(int x, int y) {
		// Takes the first free slot. With all MAX_OBJECTS mushrooms alive, nothing is added.
		for (int m = 0; m < MAX_OBJECTS; m++) {
			if (mushroomAlive[m] == false) {
				mushroomCount++;
				mushroomAlive[m] = true;
				mushroomHp[m] = 4; //4 hit points
				mushroomX[m] = x;
				mushroomY[m] = y;
				queueMushroomRedraw(m);
				break;
			}
		}
	}
	/**
	 * Places count mushrooms at random positions without overlapping
	 */
	public void scatterMushrooms(int count) {
		for (int m = 0; m < count; m++) {
			// Each mushroom takes the first free slot. Requests beyond the free slots add nothing.
			for (int i = 0; i < MAX_OBJECTS; i++) {
				if (mushroomAlive[i]) {
					continue;
				}
				mushroomCount++;
				mushroomAlive[i] = true;
				mushroomHp[i] = 4;
				boolean isClear = false;
				// Draws new positions until one overlaps no live mushroom, with no limit on the
				// number of tries.
				do {
					// x runs from 0 to screenWidth - mushroomWidth - 1. Rows run from 2 to 7, so
					// rows 0 and 1 stay empty, and the centipede starts on row 1.
					mushroomX[i] = randomInt(screenWidth - mushroomWidth);
					int ry = randomInt(6);
					mushroomY[i] = segmentHeight * 2 + (ry * segmentHeight);
					if (!overlapsMushroom(i)) {
						isClear = true;
					}
				} while (isClear == false);
				break;
			}//for i
		}//for m
	}//scatter

	/**
	 * Checks if the mushroom at index overlaps with any other mushrooms
	 * */
	public boolean overlapsMushroom(int index) {
		for (int other = 0; other < MAX_OBJECTS; other++) {
			boolean hit = false;
			if (mushroomAlive[other] && other != index) {
				// Tests whether the left or right edge, paired with the top or bottom edge, lies
				// inside the other box. Edges are inclusive, so touching counts as overlapping.
				if (mushroomX[index] >= mushroomX[other]
				&& mushroomX[index] <= mushroomX[other] + mushroomWidth) {
					if (mushroomY[index] >= mushroomY[other]
					&& mushroomY[index] <= (mushroomY[other] + mushroomHeight)) {
						hit = true;
					} else if ((mushroomY[index] + mushroomHeight) >= mushroomY[other]
															 && (mushroomY[index] + mushroomHeight) <= (mushroomY[other] + mushroomHeight)) {
						hit = true;
					}
				} else if ((mushroomX[index] + mushroomWidth) >= mushroomX[other]
				                                                      && (mushroomX[index] + mushroomWidth) <= (mushroomX[other] + mushroomWidth)) {
					if (mushroomY[index] >= mushroomY[other]
					&& mushroomY[index] <= (mushroomY[other] + mushroomHeight)) {
						hit = true;
					} else if ((mushroomY[index] + mushroomHeight) >= mushroomY[other]
					&& (mushroomY[index] + mushroomHeight) <= (mushroomY[other] + mushroomHeight)) {
						hit = true;
					}
				}
				if (hit) {
					return true;//overlapped others
				}
			}
		}
		return false; //didn't overlap anything
	}
	/**
	 * Adds a mushroom to the redraw queue
	 */
	public void queueMushroomRedraw(int m) {
		mushroomsDirty = true;
		// The queue holds MAX_OBJECTS entries and is emptied only by paint and clearMushrooms, so
		// no more than that may be queued between two paints.
		redrawQueue[redrawCount] = m;
		redrawCount++;
	}
	/**
	 * Returns a random number from 0 to bound - 1
	 * */
	public static int randomInt(int bound) {
		// The remainder keeps the sign of nextInt(), and abs folds it back: -17 % 6 is -5, giving
		// 5. The bound must be positive, since zero throws ArithmeticException.
		return Math.abs(rng.nextInt() % bound);
	}
	
	/**
	 * Updates the player, the shot and optionally the enemies and segments
	 * @param updSeg <code>true</code> to move the enemies and segments too
	 */
	public void updatePlayer(boolean updSeg) {

		if (paused) {
			return;
		}
		if (!playerDead && updSeg) { 
			updateEnemies();
			moveSegments(levelSpeedStep);
		}
		movePlayer(2);
		if (!playerDead) {
			moveShot();
		}
	}
	/**
	 * Spawns and moves the fleas and spiders
	 */
	public void updateEnemies() {
		// Enemy slots are indexed by kind, 0 for the flea and 1 for the spider. A flea comes 7 s
		// after the last one was deactivated, and a spider whenever fewer than 12 mushrooms stand.
		if (enemies[FLEA_KIND].active == false) {
			if (System.currentTimeMillis() - enemies[FLEA_KIND].lastSpawn > 7000) {
				spawnEnemy(FLEA_KIND);
			}
		}
		//is there a spider?
		if (enemies[SPIDER_KIND].active == false) {
			if (mushroomCount < 12) {
				spawnEnemy(SPIDER_KIND);
			}
		}
		for (int e = 0; e < 3; e++) {
			if (enemies[e].active && enemies[e].done == false) {
				if (enemies[e].kind == FLEA_KIND) {
					moveFlea(e);
				}
				if (enemies[e].kind == SPIDER_KIND) {
					moveSpider(e);
				}
			}
		}
	}


	/**
	 * Updates the position of a flea object and checks for collisions
	 * @param index  index on the enemies array of the flea to move
	 */
	public void moveFlea(int index) {
		enemies[index].prevY = enemies[index].y;
		enemies[index].prevX = enemies[index].x;

		enemies[index].frame++;
		if (enemies[index].frame > 1) {
			enemies[index].frame = 0;
		}
		enemies[index].stepCount++;

		// Every 11 steps the flea picks a new diagonal: up when within 15 pixels of the bottom,
		// otherwise down. It therefore bobs near the bottom while it crosses.
		if (enemies[index].stepCount > 10) {
			enemies[index].stepCount = 0;
			if (enemies[index].y > screenHeight - 15) {
				enemies[index].moveKind = MOVE_ZIG_UP;
			} else {
				enemies[index].moveKind = MOVE_ZIG_DOWN;
			}
		}
		if (enemies[index].moveKind == MOVE_UP) {
			enemies[index].y -= enemies[index].speed;
		} else if (enemies[index].moveKind == MOVE_DOWN) {
			enemies[index].y += enemies[index].speed;
		} else if (enemies[index].moveKind == MOVE_ZIG_UP) {
			enemies[index].y -= enemies[index].speed;
			if (enemies[index].direction == 0) {
				enemies[index].x += enemies[index].speed;
			} else {
				enemies[index].x -= enemies[index].speed;
			}
		} else if (enemies[index].moveKind == MOVE_ZIG_DOWN) {
			enemies[index].y += enemies[index].speed;
			if (enemies[index].direction == 0) {
				enemies[index].x += enemies[index].speed;
			} else {
				enemies[index].x -= enemies[index].speed;
			}
		}
		// Deactivated one full width beyond the far edge. The hit and mushroom checks below then
		// do nothing, because both test active.
		if (enemies[index].direction == 0) {
			if (enemies[index].x > enemies[index].limitX) {
				deactivateEnemy(index);
			}
		} else {
			if (enemies[index].x < enemies[index].limitX) {
				deactivateEnemy(index);
			}
		}
		checkEnemyHitPlayer(index);
		//the flea eats the mushroom it touches
		int mushroom = findMushroomUnder(index); 
		if (mushroom != -1) {
			// An eaten mushroom gives no score.
			mushroomCount--;
			mushroomAlive[mushroom] = false;
			queueMushroomRedraw(mushroom);
		}
	}

	public void moveSpider(int index) {
		enemies[index].prevY = enemies[index].y;
		enemies[index].prevX = enemies[index].x;

		//frame alternation
		enemies[index].frame++;
		if (enemies[index].frame > 1) {
			enemies[index].frame = 0;
		}
		//Spider moves downward
		enemies[index].y += enemies[index].speed;
		// Moves 4 pixels a frame from y -8, and stops once past the bottom edge.
		if (enemies[index].y > screenHeight) {
			deactivateEnemy(index);
		}
		enemies[index].steps += 1;
		//drops a mushroom every 11 steps
		if (enemies[index].steps > 10) {
			enemies[index].steps = 0;
			addMushroom(enemies[index].x, enemies[index].y + 3);
		}
		checkEnemyHitPlayer(index);
	}

	public void checkEnemyHitPlayer(int index) {
		boolean hit = false;
		//return if not active
		if (!enemies[index].active) {
			return;
		}
		if (playerX >= enemies[index].x
		&& playerX <= enemies[index].x + enemies[index].width) {
			if (playerY >= enemies[index].y
			&& playerY <= enemies[index].y + enemies[index].height) {
				hit = true;
			} else if ((playerY + headHeight) >= enemies[index].y
					&& (playerY + headHeight) <= enemies[index].y + enemies[index].height) {
				hit = true;
			}
		} else if ((playerX + headWidth) >= enemies[index].x
				&& (playerX + headWidth) <= enemies[index].x + enemies[index].width) {
			if (playerY >= enemies[index].y
			&& playerY <= enemies[index].y + enemies[index].height) {
				hit = true;
			} else if ((playerY + headHeight) >= enemies[index].y
					&& (playerY + headHeight) <= enemies[index].y + enemies[index].height) {
				hit = true;
			}
		}

		if (hit) {
			killPlayer();
		}

	}

	/** 
	 * Return: index of the mushroom touched by an enemy or -1
	 * */
	public int findMushroomUnder(int index) {
		if (!enemies[index].active) {
			return -1;
		}
		for (int m = 0; m < MAX_OBJECTS; m++) {
			boolean hit = false;
			if (mushroomAlive[m]) {
				// Probes points inset from the enemy's box, 5 and 4 pixels from the sides and 3
				// from the top and bottom, so a graze does not count.
				if (enemies[index].x + 5 >= mushroomX[m]
				&& enemies[index].x + 5 <= mushroomX[m] + mushroomWidth) {

					if (enemies[index].y + 3 >= mushroomY[m]
					&& enemies[index].y + 3 <= mushroomY[m] + mushroomHeight) {
						hit = true;
					} else if ((enemies[index].y + enemies[index].height - 3) >= mushroomY[m]
					&& (enemies[index].y + enemies[index].height - 3) <= mushroomY[m] + mushroomHeight) {
						hit = true;
					}
				} else if ((enemies[index].x + enemies[index].width - 4) >= mushroomX[m]
				&& (enemies[index].x + enemies[index].width - 4) <= mushroomX[m] + mushroomWidth) {

					if (enemies[index].y + 3 >= mushroomY[m]
					&& enemies[index].y + 3 <= mushroomY[m] + mushroomHeight) {
						hit = true;
					} else if ((enemies[index].y + enemies[index].height - 3) >= mushroomY[m]
					&& (enemies[index].y + enemies[index].height - 3) <= mushroomY[m] + mushroomHeight) {
						hit = true;
					}
				}
				if (hit) {
					return m;
				}
			}
		}
		return -1; //no colliding mushroom
	}

	/**
	 * Deactivates all enemies
	 * */
	public void resetEnemies() {
		deactivateEnemy(0);
		deactivateEnemy(1);
		deactivateEnemy(2);
	}

	protected void hideNotify() {
		// Hiding the canvas turns on the pause message and flag. The loop keeps spinning, but no
		// update runs while paused.
		showPauseMenu(true);
		super.hideNotify();
	}

	/*
	 * Deactivates an enemy
	 * @param index the element index in the enemies array
	 */
	public void deactivateEnemy(int index) {
		enemies[index].active = false;
		enemies[index].done = false;
		enemies[index].lastSpawn = System.currentTimeMillis();
	}
	/**
	 * Activates an enemy of the given kind
	 *  @param enemy the index of the enemy in the enemies field, also its kind
	 */
	public void spawnEnemy(int enemy) {
		if (enemies[enemy].active) {

			return;
		}
		enemies[enemy].frame = 0;
		enemies[enemy].speed = enemySpeed;
		enemies[enemy].kind = enemy;
		enemies[enemy].active = true;
		enemies[enemy].steps = 0;
		if (enemy == FLEA_KIND) {
			enemies[enemy].speed *= 2;
			enemies[enemy].moveKind = MOVE_ZIG_UP;
			enemies[enemy].direction = randomInt(2);
			enemies[enemy].y = screenHeight - 10;
			enemies[enemy].width = fleaImages[0].getWidth();
			enemies[enemy].height = fleaImages[0].getHeight();
			enemies[enemy].stepCount = 0;
			//enters from one side and is deactivated past the other one
			if (enemies[enemy].direction == 0) {
				// The flea enters just outside a randomly chosen side, 10 pixels above the bottom.
				enemies[enemy].x = -(enemies[enemy].width);
				enemies[enemy].limitX = screenWidth + enemies[enemy].width;
			} else {
				enemies[enemy].x = screenWidth + enemies[enemy].width;
				enemies[enemy].limitX = -enemies[enemy].width;
			}
		} else if (enemy == SPIDER_KIND) {
			enemies[enemy].speed *= 4;
			enemies[enemy].moveKind = MOVE_DOWN;
			enemies[enemy].width = spiderImages[0].getWidth();
			enemies[enemy].height = spiderImages[0].getHeight(); 
			enemies[enemy].y = -8;
			//random place horizontally
			enemies[enemy].x = randomInt(screenWidth - enemies[enemy].width);

		}
	}
	/**
	 * Draws enemy objects at given screen positions
	 * */
	public void drawEnemies(Graphics g) {
		for (int l = 0; l < 3; l++) {
			if (enemies[l].active) {
				if (enemies[l].kind == FLEA_KIND) {
					// A shot enemy is erased once and deactivated here, which also restarts its
					// spawn wait.
					if (enemies[l].done) {
						g.setColor(0);

						g.fillRect(enemies[l].prevX, enemies[l].prevY,
								enemies[l].width, enemies[l].height);

						deactivateEnemy(l);
					} else {
						g.setColor(0);

						g.fillRect(enemies[l].prevX, enemies[l].prevY,
								enemies[l].width, enemies[l].height);
						g.drawImage(fleaImages[enemies[l].frame],
								enemies[l].x, enemies[l].y,
								Graphics.TOP | Graphics.LEFT);
					}
				}
				else if (enemies[l].kind == SPIDER_KIND) {
					if (enemies[l].done) {
						g.setColor(0);
						g.fillRect(enemies[l].prevX, enemies[l].prevY,
								enemies[l].width, enemies[l].height);

						deactivateEnemy(l);
					} else {
						g.setColor(0);

						g.fillRect(enemies[l].prevX, enemies[l].prevY, enemies[l].width, enemies[l].height);
						g.drawImage(spiderImages[enemies[l].frame],
								enemies[l].x, enemies[l].y,
								Graphics.TOP | Graphics.LEFT);		
					}
				}
			}
		}
	}

	/**
	 * Moves the snake segments on the screen, turning them where needed,
	 * and starts the next level when no segment is alive
	 * @param steps the number of pixels the centipede moves between two redraws
	 */
	public void moveSegments(int steps) {
		if (paused) {
			return;
		}
		boolean noneAlive = true;
		for (int step = 0; step < steps; step++) {
			for (int s = 0; s < MAX_SEGMENTS; s++) {
				if (segments[s].alive) {
					noneAlive = false;
					segmentsDirty = true;
					int current = s;
					int deltaX = 0;
					int deltaY = 0;
					// Each sub-step moves a segment one pixel: 0 is left, 1 right, 2 down and 3
					// up. steps is levelSpeedStep, the pixels per frame.
					if (segments[s].direction == 0) {
						deltaX = -1;
					} else if (segments[s].direction == 1) {
						deltaX = 1;
					} else if (segments[s].direction == 2) {
						deltaY = 1;
					} else if (segments[s].direction == 3) {
						deltaY = -1;
					}
					// The previous position and the animation frame change only on the first
					// sub-step, so paint erases where the segment stood when the frame began.
					if (step == 0) {
						segments[s].prevX = segments[s].x;
						segments[s].prevY = segments[s].y;
					}
					segments[s].x += deltaX;
					segments[s].y += deltaY;

					if (segments[s].direction == 2) { //moving down
						if (segments[s].isTurning) {
							if (segments[s].stuck) {
								//falls down to the bottom limit
								if ((segments[s].y + segmentHeight) >= segments[s].bottomLimit) {
									segments[s].y = segments[s].bottomLimit - segmentHeight;
									// Resumes moving horizontally toward the screen centre.
									if (segments[s].x > screenWidth / 2) {
										segments[s].direction = 0;
									} else {
										segments[s].direction = 1;
									}
									alignWithLeader(s);
									segments[s].isTurning = false;
									segments[s].hasFallen = false;
									segments[s].stuck = false;

									segments[current].falling = true;
								}
							} else {
								// A chain whose head was shot mid-turn keeps moving down one row
								// at a time until it reaches the screen bottom. It then takes its
								// turn direction.
								if (segments[s].y >= segments[s].climbY) {
									segments[s].climbY = segments[s].climbY + segmentHeight;
								}
								if (segments[s].y >= (screenHeight - segmentHeight)) {
									segments[s].y = screenHeight - segmentHeight;
									segments[s].direction = segments[s].turnDir;
									if (segments[s].isHead == false) {
										int seg = segments[s].leaderIndex;
										// Only a follower whose leader moves horizontally is
										// snapped behind it.
										if (segments[seg].direction == DIRECTION_DOWN) {
											//leader moves vertically: do not align
										} else if (segments[seg].direction == DIRECTION_UP) {
										} else {
											if (segments[s].direction == 1) {
												segments[s].x = segments[seg].x - segmentWidth;
											} else if (segments[s].direction == 0) {
												segments[s].x = segments[seg].x + segmentWidth;
											}
										}
									}
									segments[s].isTurning = false;
									segments[s].hasFallen = false;
								}
							}

						} else {
							// An ordinary turn stops one row down at climbY, and the segment then
							// moves horizontally again.
							if (segments[s].y >= segments[s].climbY) {
								segments[s].y = segments[s].climbY;
								segments[s].direction = segments[s].turnDir;
								alignWithLeader(s);
							}

						}
					} else if (segments[s].direction == DIRECTION_UP && segments[s].y <= segments[s].climbY) {
						segments[s].y = segments[s].climbY;
						segments[s].direction = segments[s].turnDir;
						alignWithLeader(s);
					}
					//animation
					if (step == 0) {
						segments[s].frame++;
						if (segments[s].frame > 6) { //7 frames
							segments[s].frame = 0;
						}
					}
					// The turn checks run on the position after this move.
					updateSegment(current);
				} //alive
			}//for all
			if (noneAlive) {
				nextLevel();
			}
		}//for steps
	}
	/**
	 * Puts the segment into the same direction as the segment it follows,
	 * unless it has pending history, is turning or has fallen,
	 * or the leader moves vertically.
	 */
	public void alignWithLeader(int index) {
		// Heads have leaderIndex -1, so this return keeps segments[-1] from being read.
		if (segments[index].isHead) {
			return;		
		} 
		//dont realign if there are pending items in history
		if (segments[index].historyRead != segments[index].historyCount) {
			return;
		}
		if (!segments[index].isTurning && !segments[index].hasFallen) {
			int leader = segments[index].leaderIndex;
			if (segments[leader].direction == DIRECTION_DOWN) { 
				//do nothing
			} else if (segments[leader].direction == DIRECTION_UP) { 
			} else { 
				//place the segment next to its leader
				segments[index].direction = segments[leader].direction;
				if (segments[index].direction == 1) {
					// Places the segment one segment width behind the leader in the direction of
					// travel.
					segments[index].x = segments[leader].x - segmentWidth;
				} else if (segments[index].direction == 0) {
					segments[index].x = segments[leader].x + segmentWidth;
				}
			}
		}
	}

	/**
	 * Sets isTurning and the bottom limit of the segment and all of the following ones
	 */
	public void markChainMoving(int start, int climbY) {
		// bottomLimit is the row the shot head was moving to.
		segments[start].isTurning = true;
		segments[start].bottomLimit = climbY;
		int current = start;
		boolean done = false;
		do {
			int next = segments[current].nextIndex;
			if (next != -1) {
				segments[next].isTurning = true;
				segments[next].bottomLimit = climbY;
				current = next;
			} else {
				done = true;
			}
		} while (!done);
	}

	/**
	 * Wraps an index over the history array bounds
	 * */
	public int wrapIndex(int index) {
		// The history counters only grow. This maps them into the 15-slot ring; for example, 32
		// becomes 2.
		while (index >= HISTORY_SIZE) {
			index -= HISTORY_SIZE;
		}
		return index;
	}

}
