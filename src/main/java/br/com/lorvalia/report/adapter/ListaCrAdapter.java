/*
 * Adapter for the CR channel rows that also keeps, in one int, the set of commands currently held
 * down. Each touch on a row's up or down button sets or clears the bit of that button's command.
 * The owner reads the mask as two bytes through the Lsb and Msb getters. setEnableButtons turns
 * every button on or off at once.
 */
package br.com.lorvalia.report.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.lorvalia.report.R;
import br.com.lorvalia.report.extras.TypesUtil;
import br.com.lorvalia.report.interfaces.RecyclerViewOnTouchListenerHack;
import br.com.lorvalia.report.model.CanalCR;

import java.util.List;

/**
 * Canais do CR: nome e botões sobe (comando1) e desce (comando2). Enquanto um
 * botão está pressionado o bit do seu comando fica ligado: comandos 1 a 8 no
 * byte LSB, 9 a 16 no MSB.
 */
public class ListaCrAdapter extends RecyclerView.Adapter<ListaCrAdapter.CanalViewHolder> {

    private final Context context;
    private final List<CanalCR> canais;
    private RecyclerViewOnTouchListenerHack mRecyclerViewOnTouchListenerHack;
    private boolean enableButtons;
    /**
     * Bit n - 1 is set while command n is held; only the low 16 bits reach the two getters.
     */
    private int canaisAcionados;

    public ListaCrAdapter(Context context, List<CanalCR> canais) {
        this.context = context;
        this.canais = canais;
    }

    @Override
    public CanalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CanalViewHolder(LayoutInflater.from(context).inflate(R.layout.item_cr, parent, false));
    }

    @Override
    public void onBindViewHolder(CanalViewHolder holder, int position) {
        CanalCR canal = canais.get(position);
        holder.tvNome.setText(canal.getName());
        // Each bind gives the channel the buttons of the row that now shows it, replacing those of
        // a recycled row.
        canal.setIbSobe(holder.ibSobe);
        canal.setIbDesce(holder.ibDesce);
        holder.ibSobe.setEnabled(enableButtons);
        holder.ibDesce.setEnabled(enableButtons);
    }

    @Override
    public int getItemCount() {
        return canais.size();
    }

    public void setmRecyclerViewOnTouchListenerHack(RecyclerViewOnTouchListenerHack r) {
        this.mRecyclerViewOnTouchListenerHack = r;
    }

    public void setEnableButtons(boolean enableButtons) {
        this.enableButtons = enableButtons;
        // Disabling clears every held command, because a disabled button's release is not counted
        // in onTouch.
        if (!enableButtons) canaisAcionados = 0;
        notifyDataSetChanged();
    }

    public byte getCanaisAcionadosLsb() {
        return TypesUtil.intToByte(canaisAcionados & 0xff);
    }

    public byte getCanaisAcionadosMsb() {
        // Example: command 10 sets bit 9, 0x200, which gives MSB 0x02 and LSB 0x00.
        return TypesUtil.intToByte((canaisAcionados >> 8) & 0xff);
    }

    class CanalViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {
        final TextView tvNome;
        final ImageButton ibSobe;
        final ImageButton ibDesce;

        CanalViewHolder(View itemView) {
            super(itemView);
            tvNome = (TextView) itemView.findViewById(R.id.tv_canal_nome);
            ibSobe = (ImageButton) itemView.findViewById(R.id.ib_canal_sobe);
            ibDesce = (ImageButton) itemView.findViewById(R.id.ib_canal_desce);
            ibSobe.setOnTouchListener(this);
            ibDesce.setOnTouchListener(this);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A disabled button returns false, so the touch is not consumed and no bit changes.
            if (!v.isEnabled()) return false;
            CanalCR canal = canais.get(getAdapterPosition());
            // Command numbers start at 1: command 1 maps to bit 0 (0x01) and command 8 to bit 7
            // (0x80).
            int bit = 1 << ((v == ibSobe ? canal.getComando1() : canal.getComando2()) - 1);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                canaisAcionados |= bit;
                v.setPressed(true);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                canaisAcionados &= ~bit;
                v.setPressed(false);
            }
            // Moves and other actions leave the mask unchanged but are still forwarded; returning
            // true consumes the whole gesture.
            if (mRecyclerViewOnTouchListenerHack != null) {
                mRecyclerViewOnTouchListenerHack.onTouchListener(v, getAdapterPosition(), event);
            }
            return true;
        }
    }
}
