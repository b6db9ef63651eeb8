/*
 * Replacement of support-emoji's EmojiCompat, which no registry here serves: only the members
 * this app calls. init keeps the configuration; the platform draws the emoji itself.
 */
package android.support.text.emoji;

public class EmojiCompat {

    private static volatile EmojiCompat instance;

    private final Config config;

    private EmojiCompat(Config config) {
        this.config = config;
    }

    public static EmojiCompat init(Config config) {
        instance = new EmojiCompat(config);
        return instance;
    }

    public abstract static class Config {
    }
}
