package unnamed;

/**
 * The game's one data holder for the menus.
 */
public class GameData {

    private static GameData instance;

    public static GameData getInstance() {
        if (instance == null) {
            instance = new GameData();
        }
        return instance;
    }
}
