package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The map of the current level and its drawing.
 */
public class MapData {

    public MapLayer layer = new MapLayer();

    public MapData(MapLoader loader) {
    }

    public static void initTables() {
    }

    public static void loadTiles(int map) {
    }

    public void update(int x, int y, boolean fresh) {
    }

    public void draw(Graphics g, int x, int y) {
    }
}
