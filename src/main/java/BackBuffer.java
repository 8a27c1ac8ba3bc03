/*
 * Picks where frames are drawn: into an off-screen image the size of the canvas when the device
 * does not double buffer, or straight onto the paint call's Graphics when it does, and copies that
 * image to the screen after each frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BackBuffer extends Game {
   public short width;
   public short height;
   // bit 0 set when the canvas is double buffered by the device
   public byte bufferMode;

   public BackBuffer() {
      Game.backBuffer = this;
      this.width = (short)Game.canvas.getWidth();
      this.height = (short)Game.canvas.getHeight();
      if(!Game.canvas.isDoubleBuffered()) {
         this.bufferMode = 0;
         Game.bufferImage = Image.createImage(this.width, this.height);
         Game.graphics = Game.bufferImage.getGraphics();
      } else {
         this.bufferMode = 1;
         Game.graphics = null;
      }

   }

   public void blit(Graphics screen) {
      if((this.bufferMode & 1) == 0) {
         screen.drawImage(Game.bufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      }

      // Cleared after each frame, so Game.graphics points at a drawing surface only between
      // setGraphics and blit.
      Game.graphics = null;
   }

   public void setGraphics(Graphics screen) {
      if((this.bufferMode & 1) != 0) {
         Game.graphics = screen;
      } else {
         Game.graphics = Game.bufferImage.getGraphics();
      }

   }
}
