package unnamed;

/**
 * An enemy (class 2): it walks at the hero while it is in view, hurts the hero on touch, and when
 * beaten plays its death, counts for the level's kill tally and is removed. Parameters: speed,
 * damage.
 */
public class NpcActor extends Actor {

    private static final int STAGE_WALK = 1, STAGE_HURT = 2, STAGE_DIE = 3;
    private static final int M_WALK = 0, M_HURT = 1, M_DIE = 2;

    /**
     * Saved with its map: the record words of Actor.savedWords and its HP.
     */
    public byte[][] getSaveProps() {
        return new byte[][]{savedWords, {1}};
    }

    public boolean dispatchState() {
        if (!super.dispatchState()) {
            return false;
        }
        timer++;
        if (testFlag(ST_HIT) && mode != M_DIE) {
            velX = 0;
            setMode(attributes[1] <= 0 ? M_DIE : M_HURT);
            setStage(attributes[1] <= 0 ? STAGE_DIE : STAGE_HURT);
        }
        HeroActor hero = GameCanvas.hero;
        if (mode == M_DIE) {
            if (sprite == null || sprite.hasInput(MenuView.ENDED)) {
                GameCanvas.bonusLimit++;
                remove(false);
            }
        } else if (mode == M_HURT) {
            if (timer > 6) {
                setMode(M_WALK);
                setStage(STAGE_WALK);
            }
        } else {
            getBounds(1, boxA);
            int dx = hero.posX - posX >> 8;
            velX = 0;
            if (GraphicsUtil.intersects(Camera.viewRect, boxA) && Math.abs(dx) > 12) {
                setFacing(dx < 0 ? -1 : 1);
                velX = facing() * (readParam(0x4000 + 15) << 8);
            }
            if (touches(hero)) {
                hero.hurt(readParam(0x4000 + 16));
            }
        }
        return true;
    }
}
