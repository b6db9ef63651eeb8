/*
 * Adapter that fills one row per Evento with the type, date and value texts that the event formats
 * itself from the context. The owner swaps the whole list through setEventos. A tap on a row is
 * passed, with its adapter position, to the registered listener.
 */
package br.com.lorvalia.report.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.lorvalia.report.R;
import br.com.lorvalia.report.interfaces.RecyclerViewOnClickListenerHack;
import br.com.lorvalia.report.model.Evento;

import java.util.List;

/**
 * Linhas do relatório: tipo, data e valor de cada evento; eventos novos em negrito.
 */
public class ListaRelatorioAdapter extends RecyclerView.Adapter<ListaRelatorioAdapter.EventoViewHolder> {

    private final Context context;
    /**
     * Not final: setEventos swaps in a new list and redraws every row.
     */
    private List<Evento> eventos;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;

    public ListaRelatorioAdapter(Context context, List<Evento> eventos) {
        this.context = context;
        this.eventos = eventos;
    }

    @Override
    public EventoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EventoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_relatorio, parent, false));
    }

    @Override
    public void onBindViewHolder(EventoViewHolder holder, int position) {
        Evento evento = eventos.get(position);
        holder.tvTipo.setText(evento.getTipoEventoString(context));
        // The style is set on every bind, not only for new events, because a recycled row would
        // otherwise keep the bold style of an earlier event.
        holder.tvTipo.setTypeface(null, evento.isNovo() ? Typeface.BOLD : Typeface.NORMAL);
        holder.tvData.setText(evento.getDataHoraString(context));
        holder.tvValor.setText(evento.getValorEventoString2(context));
    }

    @Override
    public int getItemCount() {
        return eventos.size();
    }

    /**
     * Set by the owner screen; each tap reads whatever listener is current at that moment.
     */
    public void setmRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r) {
        this.mRecyclerViewOnClickListenerHack = r;
    }

    /**
     * Replaces the reference, so later changes to the old list no longer show here.
     */
    public void setEventos(List<Evento> eventos) {
        this.eventos = eventos;
        notifyDataSetChanged();
    }

    class EventoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView tvTipo;
        final TextView tvData;
        final TextView tvValor;

        EventoViewHolder(View itemView) {
            super(itemView);
            tvTipo = (TextView) itemView.findViewById(R.id.tv_evento_tipo);
            tvData = (TextView) itemView.findViewById(R.id.tv_evento_data);
            tvValor = (TextView) itemView.findViewById(R.id.tv_evento_valor);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener registered, taps are ignored.
            if (mRecyclerViewOnClickListenerHack != null) {
                mRecyclerViewOnClickListenerHack.onClickListener(v, getAdapterPosition());
            }
        }
    }
}
