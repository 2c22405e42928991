package unnamed;

/**
 * The frames that particle effects show.
 */
public class SpriteData {

    public static Object[] frames = new Object[0];
}
