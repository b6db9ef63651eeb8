/*
 * Replacement of support-emoji's FontRequestEmojiCompatConfig, which no registry here serves: no font is
 * downloaded, the platform's own emoji font is used.
 */
package android.support.text.emoji;

import android.content.Context;
import android.support.v4.provider.FontRequest;

public class FontRequestEmojiCompatConfig extends EmojiCompat.Config {

    public FontRequestEmojiCompatConfig(Context context, FontRequest request) {
    }
}
