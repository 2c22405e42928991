package unnamed;

/**
 * The map's tile layer: width and height in pixels, 16-pixel tiles, each with its collision value
 * (10 and up solid).
 */
public class MapLayer {

    public int width;
    public int height;

    public int tileAt(int tx, int ty) {
        return 0;
    }

    public void markArea(short[] box, int value, boolean flag) {
    }

    public void setTile(short tile, int col, int row, short value) {
    }

    public void release(boolean all) {
    }
}
