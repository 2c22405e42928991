package unnamed;

/**
 * An area that starts a level script when the hero enters it (classes 27, 28, 52-55, 201).
 */
public class TriggerActor extends Actor {

    public int targetId = -1;
}
