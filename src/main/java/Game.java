/*
 * Holds the shared static state that the canvas, back buffer, sprites and storage read and write,
 * plus small helpers: a sleep, an integer square root, a 48-bit random generator and a four-slot
 * table of short animations whose frames come from bounceTable. initialize and setCanvas fill in
 * the static references that the other classes then use.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Game {
   public static int startCount;
   public static String fileUrl;
   public static int gameState;
   public static int eventCode;
   public static String statusText;
   public static boolean ready;
   public static Centipede midlet;
   public static GameCanvas canvas;
   public static CentipedeGame logic;
   public static Storage storage;
   public static BackBuffer backBuffer;
   public static Image bufferImage;
   public static Graphics graphics;
   public static Sprite[] sprites;
   public static int keyState;
   public static int sceneIndex = 0;
   public static int difficulty = 1;
   public static long frameTime;
   public static long lastTime;
   public static long elapsedTime;
   public static long startTime;
   public static Runtime runtime;
   public static byte[] bounceTable;
   public static int tick;
   public static int score;
   public static boolean initialized;
   public static boolean active;
   public static int counter;
   static int[] slotX = new int[4];
   static int[] slotY = new int[4];
   static int[] slotFrames = new int[4];
   int frameIndex;
   public String[] labels = new String[10];
   long randomSeed = 13421L;
   long randomState;
   int offsetX;
   int offsetY;

   public static void initialize(Centipede owner) {
      midlet = owner;
      initialized = true;
      active = true;
      runtime = null;
      ready = true;
      frameTime = 0L;
   }

   public static void setCanvas(GameCanvas gameCanvas) {
      canvas = gameCanvas;
   }

   public static void logError(String message) {
      System.err.println(message);
   }

   public static void sleep(int millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException ignored) {
         ;
      }

   }

   // Newton iteration, fixed 31 steps
   public static final int integerSqrt(int value) {
      // Starts at half the value and repeats root = (root + value / root) / 2; for 10 this goes 5,
      // 3, 3, so 3 is returned, and 0 skips the division and returns 0.
      int root = value + 1 >> 1;

      for(int step = 0; step < 31; ++step) {
         if(root != 0) {
            root = root + value / root >> 1;
         }
      }

      return root;
   }

   // 48-bit linear congruential generator, returns the top 16 bits
   public int nextRandom() {
      // Keeps only the low 48 bits of the state, then returns bits 32 to 47, so every result lies
      // in 0..65535.
      this.randomState = this.randomState * 25214903917L + 11L & 0xffffffffffffL;
      return (int)(this.randomState >>> 32);
   }

   static final void addSlot(int x, int y) {
      int slot;
      // A slot is free when its counter is -1; when all four are busy, the new entry is dropped.
      for(slot = 0; slot < 4 && slotFrames[slot] != -1; ++slot) {
         ;
      }

      if(slot == 4) {
         return;
      }

      slotX[slot] = x;
      slotY[slot] = y;
      slotFrames[slot] = 9;
   }

   static final void drawSlots() {
      for(int slot = 0; slot < 4; ++slot) {
         if(slotFrames[slot] >= 0) {
            // The counter picks the frame from bounceTable, so counters 9 down to 0 draw frames
            // 12, 12, 13, 13, 14, 14, 13, 13, 12, 12 from sheet 0.
            Sprite.drawFrame(slotX[slot], slotY[slot], bounceTable[slotFrames[slot]], 0);
         }
      }

   }

   static {
      bounceTable = new byte[]{12, 12, 13, 13, 14, 14, 13, 13, 12, 12};
      tick = 0;
      score = 0;
      active = false;
      counter = 0;
   }
}
