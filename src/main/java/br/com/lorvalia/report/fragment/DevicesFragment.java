/*
 * Builds a grid of device cards from the application's device list and sends taps and card-menu
 * choices to connection, detail screens, configuration download, reports, disconnection or
 * deletion. onCreateView picks a column count from screen density and orientation, takes the list
 * from ReportApplication, and wires the adapter's listener. cardClick and menuClick receive
 * adapter positions and use them as indexes into this fragment's own devices list, so that list
 * and the adapter's cards must stay in the same order. updateCardList, sortDevices and setDevices
 * reach the adapter only after onCreateView has created it; before that they only log an error.
 */
package br.com.lorvalia.report.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import br.com.lorvalia.report.R;
import br.com.lorvalia.report.ReportApplication;
import br.com.lorvalia.report.activity.CrActivity;
import br.com.lorvalia.report.activity.CraneDetailActivity;
import br.com.lorvalia.report.activity.IncG41Activity;
import br.com.lorvalia.report.activity.IncG4Activity;
import br.com.lorvalia.report.activity.IncSrActivity;
import br.com.lorvalia.report.activity.RelatorioActivity;
import br.com.lorvalia.report.adapter.ListaCardDeviceAdapter;
import br.com.lorvalia.report.interfaces.RecyclerViewOnClickListenerHack;
import br.com.lorvalia.report.model.LorvaliaDevice;
import br.com.lorvalia.report.task.DownloadConfiguracaoTask;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

public class DevicesFragment extends Fragment {

    private final String TAG = "DevicesFragment";
    /**
     * Indexed by the positions the adapter reports in its click callbacks. onCreateView sets it
     * from the application, and setDevices can replace it.
     */
    private List<LorvaliaDevice> devices;
    RecyclerView rvDevices;
    ListaCardDeviceAdapter adapter;
    boolean filtroClick;
    /**
     * Assigned in onCreateView; cardClick and menuClick use it, so they depend on the view having
     * been created first.
     */
    private ReportApplication app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_devices, container, false);

        // The check below matches exact bucket values only. A screen reporting an in-between value
        // such as 280 or 420 dpi is not low density, so it gets 2 columns in portrait, and in
        // landscape it falls to the default branch and keeps 2.
        int resolucao = getResources().getDisplayMetrics().densityDpi;
        boolean densidadeBaixa = resolucao == DisplayMetrics.DENSITY_LOW // 120
                || resolucao == DisplayMetrics.DENSITY_MEDIUM // 160
                || resolucao == DisplayMetrics.DENSITY_HIGH; // 240

        // Portrait layout: one column at 120, 160 or 240 dpi, and two otherwise.
        int spanCount = densidadeBaixa ? 1 : 2;

        // Landscape overrides the portrait count by bucket. For example, 480 dpi gives 3 columns
        // and 640 dpi gives 4.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { // Landscape
            switch (resolucao) {
                case DisplayMetrics.DENSITY_LOW: // 120
                case DisplayMetrics.DENSITY_MEDIUM: // 160
                case DisplayMetrics.DENSITY_HIGH: // 240
                    spanCount = 2;
                    break;
                case DisplayMetrics.DENSITY_XHIGH: // 320
                case DisplayMetrics.DENSITY_XXHIGH: // 480
                    spanCount = 3;
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH: // 640
                    spanCount = 4;
                    break;
                default:
                    break;
            }
        }

        // The fragment must be attached here, because getActivity() is dereferenced directly.
        app = (ReportApplication) getActivity().getApplication();
        devices = app.getDevices();

        /*Recyclerview*/
        RecyclerView rvCardsDevices = (RecyclerView) v.findViewById(R.id.rv_card_devices);
        adapter = new ListaCardDeviceAdapter(getActivity(), devices, true);
        rvCardsDevices.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
        rvCardsDevices.setItemAnimator(new DefaultItemAnimator());
        rvCardsDevices.setAdapter(adapter);

        // Each callback looks up the device with the adapter position in the devices field. Long
        // presses are deliberately ignored.
        adapter.setCardViewOnClickListener(new RecyclerViewOnClickListenerHack() {
            @Override
            public void onClickListener(View view, int position) {
                cardClick(devices.get(position));
            }

            @Override
            public void onLongClickListener(View view, int position) {

            }

            @Override
            public void onMenuItemClickListener(View view, int position, int idMenuItem) {
                menuClick(devices.get(position), idMenuItem);
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * A device in STATUS_DISPONIVEL gets a connection attempt by MAC address instead of a screen.
     * Any other status opens the activity for its type and passes the MAC address under
     * EXTRA_LORVALIA_ADDRESS.
     */
    private void cardClick(LorvaliaDevice device) {
        Intent intent = null;
        if (device.getStatus() == LorvaliaDevice.STATUS_DISPONIVEL) {
            // dispositivo desconectado: tenta conectar
            app.getReportService().iniciarConexao(device.getMacAddress(), 500);
        } else {

            switch (device.getTipo()) {
                case LorvaliaDevice.TIPO_CRANE:
                    intent = new Intent(getActivity(), CraneDetailActivity.class);
                    break;

                case LorvaliaDevice.TIPO_INCLINOMETRO_SR:
                    intent = new Intent(getActivity(), IncSrActivity.class);
                    break;

                case LorvaliaDevice.TIPO_INCG4:
                    intent = new Intent(getActivity(), IncG4Activity.class);
                    break;

                case LorvaliaDevice.TIPO_INCG41:
                    intent = new Intent(getActivity(), IncG41Activity.class);
                    break;

                case LorvaliaDevice.TIPO_CR:
                    intent = new Intent(getActivity(), CrActivity.class);
                    break;
            }
            // Other types have no detail screen, so the tap opens nothing.
            if (intent == null) return;
            intent.putExtra(LorvaliaDevice.EXTRA_LORVALIA_ADDRESS, device.getMacAddress());
            getActivity().startActivity(intent);
        }
    }

    /**
     * Dispatches on the menu item id. Configuration and report are refused for TIPO_CR with a
     * toast, disconnect cancels the device's BLE task if one exists, and delete asks for
     * confirmation first. Any other id does nothing.
     */
    private void menuClick(final LorvaliaDevice device, int idMenuItem) {
        if (idMenuItem == R.id.it_menu_card_configuracao) {

            if (device.getTipo() == LorvaliaDevice.TIPO_CR) {
                Toast.makeText(getActivity(), "Não disponível neste dispositivo", Toast.LENGTH_LONG).show();
                return;
            }

            // A new task object is created on each click and given the device; the fragment keeps
            // no reference to it.
            DownloadConfiguracaoTask downloadConfiguracaoTask = new DownloadConfiguracaoTask(getActivity());
            downloadConfiguracaoTask.execute(device);
        } else if (idMenuItem == R.id.it_menu_card_relatorio) {

            if (device.getTipo() == LorvaliaDevice.TIPO_CR) {
                Toast.makeText(getActivity(), "Não disponível neste dispositivo", Toast.LENGTH_LONG).show();
                return;
            }

            Intent intent = new Intent(getActivity(), RelatorioActivity.class);
            intent.putExtra(LorvaliaDevice.EXTRA_LORVALIA_ADDRESS, device.getMacAddress());
            getActivity().startActivity(intent);
        } else if (idMenuItem == R.id.it_menu_card_desconectar) {

            // A device without a BLE task has nothing to cancel, so the null check avoids
            // dereferencing a missing task.
            if (device.getBleTask() != null) {
                device.getBleTask().cancel();
            }

        } else if (idMenuItem == R.id.it_menu_card_excluir) {

            new MaterialDialog.Builder(getActivity())
                    .title(R.string.dsa_item_title_excluir)
                    .content(R.string.dsa_item_subtitle_excluir)
                    .backgroundColor(ContextCompat.getColor(getActivity(), R.color.md_background_color))
                    .positiveText(R.string.action_menu_excluir)
                    .negativeText(R.string.alert_dialog_cancelar)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            // The task is cancelled before the device leaves the application's
                            // list, so nothing keeps working for a card that is about to
                            // disappear.
                            if (device.getBleTask() != null) {
                                device.getBleTask().cancel();
                            }

                            app.excluirLorvaliaDevice(device);
                            // Refreshes the cards from the application's list as it is after the
                            // removal.
                            adapter.setLorvaliaDevices(app.getDevices());
                        }
                    })
                    .show();
        }
    }

    /**
     * atualiza a lista com os dispositivos atualmente no fragment
     */
    public void updateCardList() {
        // Pushes the current devices field to the adapter again, for example after entries in that
        // list have changed.
        if (adapter != null) {
            adapter.setLorvaliaDevices(devices);
        } else {
            Log.e(TAG, "Impossível atualizar lista de devices, adapter == null");
        }
    }

    /**
     * Ordena a lista de dispositivos
     */
    public void sortDevices() {
        // The sorting happens inside the adapter. The click callbacks index the devices field, so
        // that field must end up in the same order as the cards.
        if (adapter != null) {
            adapter.sortDevices();
        } else {
            Log.e(TAG, "Impossível ordenar lista de devices, adapter == null");
        }
    }

    /**
     * The field is assigned even when the adapter does not exist yet. However, a list set before
     * onCreateView is overwritten there by the application's list.
     */
    public void setDevices(List<LorvaliaDevice> devices) {
        this.devices = devices;
        if (adapter != null) {
            adapter.setLorvaliaDevices(devices);
        } else {
            Log.e(TAG, "Impossível atualizar lista de devices, adapter == null");
        }
    }

    public List<LorvaliaDevice> getDevices() {
        return devices;
    }
}
