/*
 * Exercises the game rules by calling CentipedeCanvas methods straight from the test thread on the
 * one canvas that MidletHost.start brings up. Each test steps the game by hand: it moves or
 * shoots, then reads the canvas fields. Before each test, newRound restarts the game and the round
 * and removes every mushroom, so only what the test itself adds can stop a shot. Timed states are
 * hurried by moving the stored start or death times back instead of sleeping.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The game's rules, called on the canvas while the game thread waits at the logo. */
public class GameRulesTest {

    /**
     * Static because start runs once per class, so every test works on the same canvas and relies
     * on newRound to reset it.
     */
    private static CentipedeCanvas game;

    @BeforeClass
    public static void startMidlet() {
        MidletHost.start();
        // Read only after start has waited for the logo, by which point the MIDlet has set
        // gameCanvas.
        game = Centipede.gameCanvas;
    }

    @Before
    public void newRound() {
        // The game is started before the round, and mushrooms are cleared last, so that the
        // round's own mushroom field does not block the shots below.
        game.startGame();
        game.startRound();
        game.clearMushrooms();
    }

    /**
     * The assertFalse needs checkShotHits to have cleared shotFired, which each caller expects
     * from a hit, so a shot that meets nothing fails the test here.
     */
    private void shootAt(int x, int y) {
        game.shotX = x;
        game.shotY = y;
        game.shotFired = true;
        game.checkShotHits();
        assertFalse(game.shotFired);
    }

    @Test
    public void shootingABodySegmentSplitsTheChainAndLeavesAMushroom() {
        int head = MidletHost.head();
        int second = game.segments[head].nextIndex;
        int third = game.segments[second].nextIndex;
        // The aim is one pixel inside the third segment's left edge.
        shootAt(game.segments[third].x + 1, game.segments[third].y);
        // A body hit scores 10 and cuts the chain after the second segment. The fourth segment
        // becomes a head with no leader, one mushroom appears one segment width right of the hit
        // segment, and the five segments of a first round drop to 4.
        assertEquals(10, game.score);
        assertTrue(game.segments[third].justChanged);
        assertEquals(-1, game.segments[second].nextIndex);
        int fourth = game.segments[third].nextIndex;
        assertTrue(game.segments[fourth].isHead);
        assertEquals(-1, game.segments[fourth].leaderIndex);
        assertEquals(1, game.mushroomCount);
        assertEquals(game.segments[third].x + game.segmentWidth, game.mushroomX[0]);
        assertEquals(4, game.segmentCount);

        // A head hit adds 100 (10 + 100 = 110), and the second segment leads what is left of the
        // front piece.
        shootAt(game.segments[head].x + 1, game.segments[head].y);
        assertEquals(110, game.score);
        assertTrue(game.segments[second].isHead);
    }

    @Test
    public void aHeadShotBetweenRowsLeavesItsMushroomOnTheRowItWasMovingTo() {
        int head = MidletHost.head();
        // The loop ticks one unit at a time, at most 400 times, until the head's direction is 2, a
        // moment when its y is still less than its climbY target.
        for (int i = 0; i < 400 && game.segments[head].direction != 2; i++) {
            game.moveSegments(1);
        }
        int x = game.segments[head].x;
        int row = game.segments[head].climbY;
        assertTrue(game.segments[head].y < row);
        shootAt(x + 1, game.segments[head].y);
        assertEquals(100, game.score);
        // The mushroom takes the head's x but the climbY row rather than the current y, and the
        // next segment turns with its bottomLimit set to that same row.
        assertEquals(x, game.mushroomX[0]);
        assertEquals(row, game.mushroomY[0]);
        int next = game.segments[head].nextIndex;
        assertTrue(game.segments[next].isTurning);
        assertEquals(row, game.segments[next].bottomLimit);
    }

    @Test
    public void theShotScoresMushroomsOnTheFourthHitAndEnemies() {
        // The mushroom is placed 40 pixels above the player row, and each shot lands one pixel
        // inside it.
        game.addMushroom(40, game.playerY - 40);
        for (int hit = 1; hit <= 4; hit++) {
            shootAt(41, game.playerY - 40);
            // Hits one to three only lower mushroomHp from 4 to 1 at score 0. The fourth brings it
            // to 0, scores 1 and removes the mushroom.
            assertEquals(hit == 4 ? 1 : 0, game.score);
            assertEquals(4 - hit, game.mushroomHp[0]);
        }
        assertFalse(game.mushroomAlive[0]);
        assertEquals(0, game.mushroomCount);

        game.spawnEnemy(game.FLEA_KIND);
        // The spawned flea is moved to a known point so the shot can find it; it scores 100 (1 to
        // 101).
        game.enemies[game.FLEA_KIND].x = 60;
        game.enemies[game.FLEA_KIND].y = 60;
        shootAt(61, 60);
        assertEquals(101, game.score);
        assertTrue(game.enemies[game.FLEA_KIND].done);

        game.spawnEnemy(game.SPIDER_KIND);
        // The spider scores 150 (101 to 251).
        game.enemies[game.SPIDER_KIND].x = 20;
        game.enemies[game.SPIDER_KIND].y = 60;
        shootAt(21, 60);
        assertEquals(251, game.score);
    }

    @Test
    public void theLastSegmentClearsTheLevelAndTheNextIsLonger() {
        // Every live segment is destroyed through destroySegment rather than by shots, which must
        // reach STATE_LEVEL_CLEAR with level reading 1.
        for (int s = 0; s < game.MAX_SEGMENTS; s++) {
            if (game.segments[s].alive) {
                game.destroySegment(s);
            }
        }
        assertEquals(game.STATE_LEVEL_CLEAR, game.gameState);
        assertEquals(1, game.level);
        game.updateScene(2);
        assertEquals(Labels.levelClearLabel, game.message);
        // Moving levelStartTime back 2001 ms makes the next updateScene see the message's two
        // seconds as spent.
        game.levelStartTime -= 2001;
        game.updateScene(2);
        assertEquals(game.STATE_INTRO, game.gameState);
        game.startRound();
        // The next round has 6 segments, one more than the 5 of the first.
        assertEquals(6, game.segmentCount);
    }

    @Test
    public void aHitCostsALifeAndTheLastOneEndsTheGame() {
        int head = MidletHost.head();
        // The player is put exactly on the head so checkPlayerHitsSegment finds them overlapping.
        game.playerX = game.segments[head].x;
        game.playerY = game.segments[head].y;
        game.checkPlayerHitsSegment();
        assertTrue(game.playerDead);
        // Rewinding deathTime by 1001 ms lets this movePlayer finish the death. Lives go from 3 to
        // 2 and the game returns to the level intro.
        game.deathTime -= 1001;
        game.movePlayer(2);
        assertEquals(2, game.lives);
        assertEquals(game.STATE_INTRO, game.gameState);

        // With one life left, the same death ends the game instead. Game over shows for two
        // seconds, then the canvas goes idle and the MIDlet back to its splash state.
        game.lives = 1;
        game.killPlayer();
        game.deathTime -= 1001;
        game.movePlayer(2);
        assertEquals(game.STATE_GAME_OVER, game.gameState);
        game.updateScene(1);
        assertEquals(Labels.gameOverLabel, game.message);
        game.levelStartTime -= 2001;
        game.updateScene(1);
        assertEquals(game.STATE_IDLE, game.gameState);
        assertEquals(Centipede.STATE_SPLASH, Centipede.state);
    }

    @Test
    public void thePlayerStaysInItsZoneAndFiresOneShot() {
        game.moveLeft = true;
        game.keyUp = true;
        // Forty ticks of movePlayer(2) are enough to pin the player against the left edge and the
        // top of its zone, three segment heights above the bottom.
        for (int i = 0; i < 40; i++) {
            game.movePlayer(2);
        }
        assertEquals(0, game.playerX);
        assertEquals(game.screenHeight - 3 * game.segmentHeight, game.playerY);
        game.keyFire = true;
        // Zeroing lastFireTime lets this single tick fire.
        game.lastFireTime = 0;
        game.movePlayer(2);
        assertTrue(game.shotFired);
        // The shot starts at the player's centre, headWidth / 2 when the player is at x 0.
        assertEquals(game.headWidth / 2, game.shotX);
        game.moveLeft = false;
        game.keyUp = false;
        game.moveRight = true;
        game.moveDown = true;
        for (int i = 0; i < 40; i++) {
            game.movePlayer(2);
        }
        game.moveRight = false;
        game.moveDown = false;
        game.keyFire = false;
        // Fire is still held during the move, yet shotX is unchanged: the shot in flight is not
        // replaced or moved sideways.
        assertEquals(game.headWidth / 2, game.shotX);
        // Right and down clamp at the opposite corner, one head size in from each edge.
        assertEquals(game.screenWidth - game.headWidth, game.playerX);
        assertEquals(game.screenHeight - game.headHeight, game.playerY);
    }

    @Test
    public void aNewGameIsNotPausedByTheLastGamesHiding() {
        // hideNotify pauses the canvas, and that pause must not survive into startGame.
        game.hideNotify();
        assertTrue(game.paused);
        game.startGame();
        assertFalse(game.paused);
    }

    @Test
    public void aScoreEnteringTheTableRanksAboveAnEqualOne() {
        // A score equal to the entry at index 3 takes index 3, above the existing equal score. One
        // less than the tenth score does not qualify and leaves highScoreIndex at -1.
        game.score = Centipede.splashCanvas.readScore(3);
        assertTrue(game.qualifiesForHighScore());
        assertEquals(3, game.highScoreIndex);
        game.score = Centipede.splashCanvas.readScore(9) - 1;
        assertFalse(game.qualifiesForHighScore());
        assertEquals(-1, game.highScoreIndex);
    }

    @Test
    public void theHeadTurnsDownARowAtTheEdgeAndTheFollowersTurnWhereItDid() {
        int head = MidletHost.head();
        // The loop follows nextIndex from the head to the tail segment.
        int tail = head;
        while (game.segments[tail].nextIndex != -1) {
            tail = game.segments[tail].nextIndex;
        }
        int row = game.segments[head].y;
        // The loop ticks until the tail's direction is 0. Head and tail must then both be one
        // segment height below the start row, with the tail at the right edge where the head
        // turned.
        for (int i = 0; i < 400 && game.segments[tail].direction != 0; i++) {
            game.moveSegments(1);
        }
        assertEquals(0, game.segments[head].direction);
        assertEquals(row + game.segmentHeight, game.segments[head].y);
        assertEquals(0, game.segments[tail].direction);
        assertEquals(row + game.segmentHeight, game.segments[tail].y);
        assertEquals(game.screenWidth - game.segmentWidth, game.segments[tail].x);
    }
}
