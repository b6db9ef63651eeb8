/*
 * Replacement of the SeekBarCompat library, which no registry here serves: a plain SeekBar,
 * whose members are all that this app calls.
 */
package app.minimize.com.seek_bar_compat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class SeekBarCompat extends SeekBar {

    public SeekBarCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
