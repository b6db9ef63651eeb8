/*
 * Callback for raw touch events on a list item, given with its position.
 */
package br.com.lorvalia.report.interfaces;

import android.view.MotionEvent;
import android.view.View;

public interface RecyclerViewOnTouchListenerHack {
    void onTouchListener(View view, int position, MotionEvent event);
}
