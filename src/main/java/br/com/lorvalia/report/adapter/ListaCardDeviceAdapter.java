/*
 * RecyclerView adapter that shows each LorvaliaDevice as a card with its name, its image and a
 * status text chosen by status number. The owner passes the list in, then replaces it with
 * setLorvaliaDevices or reorders it with sortDevices; both redraw every card. Taps on a card and
 * choices from its popup menu go, with the adapter position, to the one
 * RecyclerViewOnClickListenerHack that was set.
 */
package br.com.lorvalia.report.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import br.com.lorvalia.report.R;
import br.com.lorvalia.report.interfaces.RecyclerViewOnClickListenerHack;
import br.com.lorvalia.report.model.LorvaliaDevice;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Cards dos devices: nome, foto e status. Na tela principal (menu true) cada card
 * tem o menu de configuração, relatório, desconectar e excluir.
 */
public class ListaCardDeviceAdapter extends RecyclerView.Adapter<ListaCardDeviceAdapter.CardViewHolder> {

    /** Textos dos status 1 desconectado, 2 disponível, 3 conectando, 4 conectado. */
    private static final int[] STATUS_TEXTO = {R.string.status_desconectado, R.string.status_desconectado,
            R.string.status_disponivel, R.string.status_conectando, R.string.status_conectado};

    /**
     * Decides whether the menu icon is shown; without it, cards only report plain clicks.
     */
    private final Context context;
    private final boolean menu;
    /**
     * Kept by reference: sortDevices reorders this same list, so the caller sees the new order
     * too.
     */
    private List<LorvaliaDevice> devices;
    private RecyclerViewOnClickListenerHack cardViewOnClickListener;

    public ListaCardDeviceAdapter(Context context, List<LorvaliaDevice> devices, boolean menu) {
        this.context = context;
        this.devices = devices;
        this.menu = menu;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardViewHolder(LayoutInflater.from(context).inflate(R.layout.item_card_device, parent, false));
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        LorvaliaDevice device = devices.get(position);
        holder.tvNome.setText(device.getNome());
        holder.ivFoto.setImageResource(device.getPhoto());
        // Any status at or above the table size falls back to index 0, so status 7 shows the
        // disconnected text instead of failing.
        int status = device.getStatus() < STATUS_TEXTO.length ? device.getStatus() : 0;
        holder.tvStatus.setText(STATUS_TEXTO[status]);
        holder.ivMenu.setVisibility(menu ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    /**
     * Until a listener is set, every card and menu tap is ignored.
     */
    public void setCardViewOnClickListener(RecyclerViewOnClickListenerHack cardViewOnClickListener) {
        this.cardViewOnClickListener = cardViewOnClickListener;
    }

    /**
     * Replaces the list reference, not its contents, and redraws all cards.
     */
    public void setLorvaliaDevices(List<LorvaliaDevice> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    /** Conectados primeiro, depois conectando, disponíveis e desconectados. */
    public void sortDevices() {
        Collections.sort(devices, new Comparator<LorvaliaDevice>() {
            @Override
            public int compare(LorvaliaDevice d1, LorvaliaDevice d2) {
                // Descending order by status. For d1 at 2 and d2 at 4 the result is 2, so d1 goes
                // after d2.
                return d2.getStatus() - d1.getStatus();
            }
        });
        notifyDataSetChanged();
    }

    class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView tvNome;
        final TextView tvStatus;
        final ImageView ivFoto;
        final ImageView ivMenu;

        CardViewHolder(View itemView) {
            super(itemView);
            tvNome = (TextView) itemView.findViewById(R.id.tv_card_nome);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_card_status);
            ivFoto = (ImageView) itemView.findViewById(R.id.iv_card_foto);
            ivMenu = (ImageView) itemView.findViewById(R.id.iv_card_menu);
            // The card and its menu icon share this holder as listener; onClick tells them apart
            // by the view it receives.
            itemView.setOnClickListener(this);
            ivMenu.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            if (cardViewOnClickListener == null) return;
            if (v == ivMenu) {
                PopupMenu popupMenu = new PopupMenu(context, v);
                popupMenu.inflate(R.menu.menu_card_device);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The position is read when the item is chosen, not when the menu opened,
                        // so it reflects any change made to the list in between.
                        cardViewOnClickListener.onMenuItemClickListener(v, getAdapterPosition(), item.getItemId());
                        return true;
                    }
                });
                popupMenu.show();
            } else {
                cardViewOnClickListener.onClickListener(v, getAdapterPosition());
            }
        }
    }
}
