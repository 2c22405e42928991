package unnamed;

/**
 * An enemy (class 2).
 */
public class NpcActor extends Actor {
}
