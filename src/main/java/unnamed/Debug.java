/*
 * Development logging: check prints its message only when the condition is false, and
 * countActivation counts and logs actor activations only while enabled is set.
 */
package unnamed;

/**
 * Development checks and logging.
 */
public class Debug {

    public static boolean enabled = false;
    public static boolean logKeys = false;
    public static int activeActors;

    public static void check(boolean condition, String message) {
        if (!condition) {
            log(message);
        }
    }

    public static void log(String message) {
        System.out.println(message);
    }

    public static void countActivation() {
        if (enabled) {
            // This class only ever raises the count; nothing here lowers it.
            activeActors++;
            log(new StringBuffer().append(" ++ _active_actors_count ").append(activeActors).toString());
        }
    }
}
