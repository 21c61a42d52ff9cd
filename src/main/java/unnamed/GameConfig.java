package unnamed;

/**
 * The first four bytes of /file/initdata, read by TitleScreen.loadInitData. tileSize also sets the
 * screen-size offsets (TitleScreen.letterboxHeight).
 */
public final class GameConfig {
    /**
     * All four are signed bytes, so a stored value above 127 reads as negative.
     */
    public static byte mapWidth;
    public static byte tileSize;
    public static byte chapterCount;
    public static byte mapHeight;
}
