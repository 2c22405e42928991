package unnamed;

/**
 * Per mode of an actor, the stages its animation plays.
 */
public class ActorData {

    public static int[][] animTable = new int[27][4];
}
