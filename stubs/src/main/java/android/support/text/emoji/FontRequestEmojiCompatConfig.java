/*
 * Replacement of support-emoji's FontRequestEmojiCompatConfig, which no registry here serves: it
 * holds the font request; no font is downloaded, the platform's own emoji font is used.
 */
package android.support.text.emoji;

import android.content.Context;
import android.support.v4.provider.FontRequest;

public class FontRequestEmojiCompatConfig extends EmojiCompat.Config {

    private final Context context;
    private final FontRequest request;

    public FontRequestEmojiCompatConfig(Context context, FontRequest request) {
        this.context = context.getApplicationContext();
        this.request = request;
    }
}
