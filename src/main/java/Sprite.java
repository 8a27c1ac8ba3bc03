/*
 * Wraps an image, either loaded from a PNG or passed in, and draws single frames cut out of the
 * sheets in Game.sprites using the shared frame table in data. setData picks that table, and
 * setClip sets a screen rectangle that limits every frame draw.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Game {
   public Image image = null;
   public static byte[] buffer = new byte[1024];
   // four bytes per frame: offset x, offset y, width, height
   public static byte[] data;
   public static int clipLeft;
   public static int clipTop;
   public static int clipRight;
   public static int clipBottom;

   public Sprite(String name) {
      try {
         this.image = Image.createImage(name + ".png");
      } catch (IOException e) {
         System.err.println("Error Loading " + name + ", " + e.getMessage());
      }

   }

   public Sprite(Image image) {
      this.image = image;
   }

   public void drawAt(int x, int y) {
      if(this.image != null) {
         Game.graphics.drawImage(this.image, x, y, Graphics.TOP | Graphics.LEFT);
      } else {
         System.err.println("Trying to draw a NULL graphic");
      }
   }

   public static void setClip(int left, int top, int right, int bottom) {
      clipLeft = left;
      clipTop = top;
      clipRight = right;
      clipBottom = bottom;
   }

   public static void setData(byte[] frames) {
      if(frames == null) {
         data = buffer;
      } else {
         data = frames;
      }

   }

   public static int getFrameWidth(int frame) {
      // Masking with 255 makes sizes read as 0..255 rather than negative.
      return data[frame * 4 + 2] & 255;
   }

   public static int getFrameHeight(int frame) {
      return data[frame * 4 + 3] & 255;
   }

   public static void drawFrame(int x, int y, int frame, int sheet) {
      int index = frame * 4;
      int offsetX = data[index++] & 255;
      int offsetY = data[index++] & 255;
      int frameWidth = data[index++] & 255;
      int frameHeight = data[index] & 255;
      // Clips to the frame's box at (x, y), narrows it to the setClip rectangle, then draws the
      // whole sheet shifted so only the frame shows; with offset x 16 and width 8, the sheet goes
      // at x - 16 and only its columns 16 to 23 appear.
      Game.graphics.setClip(x, y, frameWidth, frameHeight);
      Game.graphics.clipRect(clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop);
      Game.graphics.drawImage(Game.sprites[sheet].image, x - offsetX, y - offsetY, Graphics.TOP | Graphics.LEFT);
   }
}
