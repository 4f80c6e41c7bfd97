/** Which players WorldUtil.drawEntities adds to the scene: the local one, the focused one, or the others. */
final class PlayerDrawMode {
    /**
     * Three markers with no fields, compared by identity; callers pass one to pick which players
     * are drawn.
     */
    static final PlayerDrawMode LOCAL = new PlayerDrawMode();
    static final PlayerDrawMode FOCUSED = new PlayerDrawMode();
    static final PlayerDrawMode OTHERS = new PlayerDrawMode();
}
