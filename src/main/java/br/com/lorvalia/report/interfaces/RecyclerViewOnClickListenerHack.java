/*
 * Callback contract for list cards: tap, long press and menu-item choice, each reported with the
 * card's adapter position.
 */
package br.com.lorvalia.report.interfaces;

import android.view.View;

public interface RecyclerViewOnClickListenerHack {
    void onClickListener(View view, int position);
    void onLongClickListener(View view, int position);
    void onMenuItemClickListener(View view, int position, int idMenuItem);
}
