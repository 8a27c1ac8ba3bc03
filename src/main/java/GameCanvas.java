/*
 * Runs the game as a MIDP canvas: the constructor builds the back buffer, logic and storage and
 * starts a thread. That thread's loop steps the logic and repaints at most every 50 ms while
 * loopState is 2, sleeps in states 1 and 3, and shuts the MIDlet down in state 4. Key events set
 * and clear bits of Game.keyState, and paint routes all drawing through the back buffer.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDletStateChangeException;

class GameCanvas extends Canvas implements Runnable {
   Thread thread;
   BackBuffer backBuffer;
   CentipedeGame gameLogic;
   // 1 and 3 idle, 2 running, 4 exit
   private int loopState;
   int counter;
   boolean running = true;
   int fps;
   int frameDelta;

   public GameCanvas() {
      // Game.startCount is 0 only until the first thread runs, so later canvases skip all setup.
      if(Game.startCount != 0) {
         return;
      }

      Game.setCanvas(this);
      this.loopState = 1;
      Game.keyState = 0;
      this.backBuffer = new BackBuffer();
      Game.backBuffer = this.backBuffer;
      Game.logic = new CentipedeGame();
      Game.storage = new Storage();
      Game.ready = true;
      this.thread = new Thread(this);
      this.thread.start();
   }

   public void run() {
      // Only the first thread to get here reaches the loop; any later one returns at once.
      ++Game.startCount;
      if(Game.startCount != 1) {
         return;
      }

      this.loopState = 2;
      long lastFrame = System.currentTimeMillis();

      while(true) {
         if(this.loopState != 4) {
            long now = System.currentTimeMillis();
            Game.frameTime = now;
            switch(this.loopState) {
            case 1:
            case 3:
               try {
                  Thread.sleep(100L);
               } catch (InterruptedException ignored) {
                  ;
               }
               break;
            case 2:
               Thread.yield();
               // Capped at 1000 ms; a gap of 50 ms gives fps 1000 / 50 = 20, and a zero gap sets
               // fps to 0 instead of dividing.
               this.frameDelta = (int)(now - lastFrame);
               if(this.frameDelta > 1000) {
                  this.frameDelta = 1000;
               }

               if(this.frameDelta != 0) {
                  this.fps = 1000 / this.frameDelta;
               } else {
                  this.fps = 0;
               }

               // one logic step and repaint at most every 50 ms
               if(this.frameDelta >= 50) {
                  // lastFrame moves only when a step runs, so frameDelta keeps growing over the
                  // yielding passes until it reaches 50.
                  lastFrame = now;
                  Game.logic.runState();
                  this.repaintNow();
               }
            }
         } else {
            try {
               Game.midlet.destroyApp(false);
            } catch (MIDletStateChangeException ignored) {
               ;
            }

            Game.midlet.notifyDestroyed();
            return;
         }
      }
   }

   protected void keyReleased(int keyCode) {
      int action = this.getGameAction(keyCode);
      switch(action) {
      case UP:
         // Bits are 1 up, 2 down, 4 left, 8 right and 16 fire; a release clears only its own bit,
         // so other held keys stay set.
         Game.keyState &= ~1;
         break;
      case LEFT:
         Game.keyState &= ~4;
         break;
      case RIGHT:
         Game.keyState &= ~8;
         break;
      case DOWN:
         Game.keyState &= ~2;
         break;
      case FIRE:
         Game.keyState &= ~16;
      }

   }

   protected void keyPressed(int keyCode) {
      switch(this.getGameAction(keyCode)) {
      case UP:
         Game.keyState |= 1;
         break;
      case LEFT:
         Game.keyState |= 4;
         break;
      case RIGHT:
         Game.keyState |= 8;
         break;
      case DOWN:
         Game.keyState |= 2;
         break;
      case FIRE:
         Game.keyState |= 16;
      }

   }

   public void repaintNow() {
      this.repaint();
      this.serviceRepaints();
   }

   public void paint(Graphics screen) {
      Game.backBuffer.setGraphics(screen);

      // Drawing errors are swallowed so the buffer is still blitted and Game.graphics is still
      // cleared.
      try {
         Game.logic.paintScreen();
      } catch (Exception ignored) {
         ;
      }

      Game.backBuffer.blit(screen);
      Game.graphics = null;
   }
}
