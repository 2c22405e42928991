package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayInputStream;

/**
 * Reads one map out of map.bin, which holds every map of the game.
 * <p>
 * map.bin: short mapCount, then per map short cols, short rows, cols * rows bytes of tile
 * images (0 none, n the n-th cell of the map's tile set) and cols * rows bytes of collision
 * values (10 and up solid), row by row.
 */
public class MapLoader {

    /** The bytes of map.bin, kept between loads. */
    public static Object cache;
    private static MapLoader instance;
    public int cols;
    public int rows;
    public byte[] tiles;
    public byte[] collision;

    public static MapLoader getInstance() {
        if (instance == null) {
            instance = new MapLoader();
        }
        return instance;
    }

    public void load(int map, String path) {
        try {
            if (cache == null) {
                InputStream in = getClass().getResourceAsStream(path);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0;) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                cache = bytes.toByteArray();
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream((byte[]) cache));
            int count = in.readShort();
            for (int m = 0; m < count; m++) {
                cols = in.readShort();
                rows = in.readShort();
                tiles = new byte[cols * rows];
                collision = new byte[cols * rows];
                in.readFully(tiles);
                in.readFully(collision);
                if (m == map) {
                    break;
                }
            }
        } catch (IOException e) {
            System.out.println(new StringBuffer().append("MapLoader.load() ").append(e).toString());
        }
    }
}
