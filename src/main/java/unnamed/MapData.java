package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The map of the current level and its drawing from the tile set tiles&lt;map&gt;.png, whose
 * 16-pixel cells stand in rows of TILES_PER_ROW.
 */
public class MapData {

    private static final int TILES_PER_ROW = 8;
    public static Image tileSet;
    private static int[] cellX;
    private static int[] cellY;
    public MapLayer layer;

    public MapData(MapLoader loader) {
        layer = new MapLayer(loader);
    }

    /** Where each of the 256 tile images stands in the tile set. */
    public static void initTables() {
        cellX = new int[256];
        cellY = new int[256];
        for (int i = 0; i < 256; i++) {
            cellX[i] = (i - 1) % TILES_PER_ROW * MapLayer.TILE;
            cellY[i] = (i - 1) / TILES_PER_ROW * MapLayer.TILE;
        }
    }

    public static void loadTiles(int map) {
        tileSet = GraphicsUtil.loadImage(new StringBuffer().append("tiles").append(map).toString());
    }

    /**
     * Prepares the view at x, y for drawing; fresh marks a view that jumped. The tiles are drawn
     * straight from the tile set, so there is nothing to prepare.
     */
    public void update(int x, int y, boolean fresh) {
    }

    /**
     * Draws the tiles in view with the view's top-left corner at x, y.
     */
    public void draw(Graphics g, int x, int y) {
        if (tileSet == null || layer.tiles == null) {
            return;
        }
        int cells = tileSet.getWidth() / MapLayer.TILE * (tileSet.getHeight() / MapLayer.TILE);
        for (int ty = y / MapLayer.TILE; ty <= (y + Camera.HEIGHT) / MapLayer.TILE && ty < layer.rows; ty++) {
            for (int tx = x / MapLayer.TILE; tx <= (x + Camera.WIDTH) / MapLayer.TILE && tx < layer.cols; tx++) {
                int tile = layer.tiles[ty * layer.cols + tx] & 0xff;
                if (tile > 0 && tile <= cells) {
                    g.drawRegion(tileSet, cellX[tile], cellY[tile], MapLayer.TILE, MapLayer.TILE, Sprite.TRANS_NONE,
                            tx * MapLayer.TILE - x, ty * MapLayer.TILE - y, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }
}
