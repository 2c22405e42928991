package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A sprite sheet that animations cut their frames from, loaded by AnimationLoader.prepareImages
 * while an animation needs it.
 */
public class ImageSet {

    public String name;
    public Image image;

    public void release() {
        image = null;
    }
}
