package unnamed;

/**
 * The map's tile layer: width and height in pixels, 16-pixel tiles, each with its image and its
 * collision value (10 and up solid). Outside the map the sides and the top are solid.
 */
public class MapLayer {

    public static final int TILE = 16;
    public int width;
    public int height;
    public int cols;
    public int rows;
    public byte[] tiles;
    public byte[] collision;

    public MapLayer(MapLoader loader) {
        cols = loader.cols;
        rows = loader.rows;
        tiles = loader.tiles;
        collision = loader.collision;
        width = cols * TILE;
        height = rows * TILE;
    }

    public int tileAt(int tx, int ty) {
        if (tx < 0 || tx >= cols || ty < 0) {
            return 10;
        }
        if (ty >= rows) {
            return 0;
        }
        return collision[ty * cols + tx];
    }

    /**
     * Gives every tile under the box (map pixels) the collision value, or its open value 0 for
     * -1. With keep the change is stored with the map's states, so it is back when the map is
     * entered again.
     */
    public void markArea(short[] box, int value, boolean keep) {
        for (int ty = box[1] / TILE; ty <= (box[3] - 1) / TILE; ty++) {
            for (int tx = box[0] / TILE; tx <= (box[2] - 1) / TILE; tx++) {
                if (tx >= 0 && tx < cols && ty >= 0 && ty < rows) {
                    short v = (short) (value < 0 ? 0 : value);
                    setTile(tiles[ty * cols + tx], tx, ty, v);
                    if (keep) {
                        GameCanvas.storeState(GameCanvas.SA_MAP, GameCanvas.currentMap, tx << 12 | ty,
                                new short[]{tiles[ty * cols + tx], v});
                    }
                }
            }
        }
    }

    public void setTile(short tile, int col, int row, short value) {
        tiles[row * cols + col] = (byte) tile;
        collision[row * cols + col] = (byte) value;
    }

    public void release(boolean all) {
        tiles = null;
        collision = null;
        if (all) {
            MapData.tileSet = null;
        }
    }
}
