package ranab.img.gif;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the GIF encoder library the schema export uses, which no registry serves: an image
 * to draw on, written as GIF by the JDK's own encoder.
 */
public class GifImage {

    private final BufferedImage image;

    public GifImage(int width, int height) {
        image = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_RGB);
    }

    public Graphics getGraphics() {
        return image.createGraphics();
    }

    public void encode(OutputStream out) throws IOException {
        if (!ImageIO.write(image, "gif", out))
            throw new IOException("no GIF writer");
    }
}
