/*
 * Replacement of support-emoji's EmojiTextView, which no registry here serves: a plain TextView
 * that shows emoji with the platform's font.
 */
package android.support.text.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiTextView extends TextView {

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
