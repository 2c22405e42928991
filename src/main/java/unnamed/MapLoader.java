package unnamed;

/**
 * Reads a map out of map.bin.
 */
public class MapLoader {

    public static Object cache;
    private static MapLoader instance;

    public static MapLoader getInstance() {
        if (instance == null) {
            instance = new MapLoader();
        }
        return instance;
    }

    public void load(int map, String path) {
    }
}
