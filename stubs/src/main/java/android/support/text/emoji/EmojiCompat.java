/*
 * Replacement of support-emoji's EmojiCompat, which no registry here serves: only the members
 * this app calls. The platform draws the emoji itself, so no configuration is kept.
 */
package android.support.text.emoji;

public class EmojiCompat {

    private static volatile EmojiCompat instance;

    public static EmojiCompat init(Config config) {
        instance = new EmojiCompat();
        return instance;
    }

    public abstract static class Config {
    }
}
