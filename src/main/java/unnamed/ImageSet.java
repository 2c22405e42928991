package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A sprite sheet that animations cut their frames from.
 */
public class ImageSet {

    public Image image;

    public void release() {
        image = null;
    }
}
