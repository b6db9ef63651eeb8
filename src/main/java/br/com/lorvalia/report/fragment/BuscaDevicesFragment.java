/*
 * Fragment that lists Bluetooth LE devices found by the app's ReportService and returns the one
 * the user taps to its host activity. On start it registers a receiver, clears the list and, one
 * second later, asks the service to scan. From then on the service's broadcasts drive the screen.
 * Search start and end set the buscando flag and switch the floating button icon and the toolbar
 * progress wheel. Each found device is renamed and appended to the grid. The floating button
 * pauses a running scan, or clears the list and starts a new one. Tapping a card sets the result
 * and finishes the activity.
 */
package br.com.lorvalia.report.fragment;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lorvalia.report.R;
import br.com.lorvalia.report.ReportApplication;
import br.com.lorvalia.report.adapter.ListaCardDeviceAdapter;
import br.com.lorvalia.report.interfaces.RecyclerViewOnClickListenerHack;
import br.com.lorvalia.report.model.LorvaliaDevice;
import br.com.lorvalia.report.service.ReportService;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

public class BuscaDevicesFragment extends Fragment {
    private static final String TAG = "BuscaDevicesFragment";
    private ReportApplication app;

    /**
     * Shared with the adapter; cleared on every start and every manual rescan.
     */
    private List<LorvaliaDevice> devices;

    /**
     * Set only by the receiver from the start and end broadcasts, not by the button, so a click
     * acts on the scan state the service last reported.
     */
    private boolean buscando;
    private ProgressWheel progressBar;
    private FloatingActionButton fab;

    ListaCardDeviceAdapter adapter;



    /**
     * Needed so that onCreateOptionsMenu runs and the toolbar progress wheel gets created.
     */
    public BuscaDevicesFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.menu_busca_device, menu);

        // The progress wheel is the action view of the pb_busca menu item. Until this runs,
        // progressBar is null, which setShowProgressFab checks for.
        progressBar = (ProgressWheel) MenuItemCompat.getActionView(menu.findItem(R.id.pb_busca));
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_devices, container,
                false);

        // Column count in portrait: 1 for ldpi to hdpi, 2 for every higher or unlisted density. In
        // landscape: 2, 3, 3 and 4 for the listed buckets, while unlisted densities keep the
        // portrait value. Example: a 420 dpi screen matches no case, so it gets 2 columns in both
        // orientations.
        int columns = 0;
        int scale = getResources().getDisplayMetrics().densityDpi;

        // Define número de colunas
        switch (scale) {
            case DisplayMetrics.DENSITY_LOW: // ldpi ~ 120
                columns = 1;
                break;
            case DisplayMetrics.DENSITY_MEDIUM: // mdpi ~ 160
                columns = 1;
                break;
            case DisplayMetrics.DENSITY_HIGH: // hdpi ~ 240
                columns = 1;
                break;
            case DisplayMetrics.DENSITY_XHIGH: // xhdpi ~ 320
                columns = 2;
                break;
            case DisplayMetrics.DENSITY_XXHIGH: // xxhdpi ~ 480
                columns = 2;
                break;
            case DisplayMetrics.DENSITY_XXXHIGH: // xxxhdpi ~ 640
                columns = 2;
                break;
            default:
                columns = 2;
                break;
        }

        // Retrato ou Landscape devices
        if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){
            //Device Horizontal
            switch (scale) {
                case DisplayMetrics.DENSITY_LOW: // ldpi ~ 120
                    columns = 2;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM: // mdpi ~ 160
                    columns = 2;
                    break;
                case DisplayMetrics.DENSITY_HIGH: // hdpi ~ 240
                    columns = 2;
                    break;
                case DisplayMetrics.DENSITY_XHIGH: // xhdpi ~ 320
                    columns = 3;
                    break;
                case DisplayMetrics.DENSITY_XXHIGH: // xxhdpi ~ 480
                    columns = 3;
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH: // xxxhdpi ~ 640
                    columns = 4;
                    break;
            }
        }

        // Pega instância de ReportApplication
        app = (ReportApplication) getActivity().getApplication();
        // Iilicia array para os devices encontrados
        devices = new ArrayList<>();

        // The button belongs to the activity layout, not to this fragment's view, so it is looked
        // up on the activity.
        fab = (FloatingActionButton) getActivity().findViewById(R.id.fab_busca);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(buscando) {
                    // Pausar busca
                    app.getReportService().buscar_ble(false, 0);
                } else {
                    // Clearing before the new scan drops earlier results, so only devices from
                    // this scan appear.
                    devices.clear();
                    adapter.setLorvaliaDevices(devices);
                    // Iniciar busca
                    app.getReportService().buscar_ble(true, 5000);
                }

            }
        });

        // Montando adapter RecyclerView dos cards
        final RecyclerView rv_card_devices = (RecyclerView) view.findViewById(R.id.rv_card_devices);
        // The adapter gets this same list instance. Each change to devices is followed by
        // setLorvaliaDevices to refresh it.
        adapter = new ListaCardDeviceAdapter(getActivity(), devices, false);
        rv_card_devices.setLayoutManager(new GridLayoutManager(getActivity(), columns));
        rv_card_devices.setItemAnimator(new DefaultItemAnimator());
        rv_card_devices.setAdapter(adapter);
        // Adaptando o listener para receber cliques
        adapter.setCardViewOnClickListener(new RecyclerViewOnClickListenerHack() {
            @Override
            public void onClickListener(View v, int position) {
                Intent intent = new Intent();
                // The extra requires LorvaliaDevice to be Serializable. The host reads it from the
                // "LorvaliaDevice" extra with RESULT_OK.
                intent.putExtra("LorvaliaDevice", devices.get(position));
                // RESULT_OK plus the device extra; finishing returns control to the activity that
                // started this one for a result.
                getActivity().setResult(getActivity().RESULT_OK, intent);
                getActivity().finish();
            }

            @Override
            public void onLongClickListener(View v, int position) {

            }

            @Override
            public void onMenuItemClickListener(View v, int position, int itemId) {

            }


        });
        return view;
    }



    @Override
    public void onStop() {
        // Pairs with the registration in onStart, so the receiver is active only while the
        // fragment is started.
        super.onStop();
        // Unregister broadcast
        getActivity().unregisterReceiver(buscaDevicesFragmentReceiver);
    }

    private final BroadcastReceiver buscaDevicesFragmentReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.d(TAG, action);
            if(ReportService.ACTION_BLE_SEARCH_START.equals(action)) {
                setShowProgressFab(true);
                buscando = true;
            } else if(ReportService.ACTION_BLE_SEARCH_END.equals(action)) {
                setShowProgressFab(false);
                buscando = false;
            } else if(ReportService.ACTION_NEW_DEVICE_FOUND.equals(action)) {
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String name = bluetoothDevice != null ? bluetoothDevice.getName() : null;
                // Missing names and names shorter than 5 characters are rejected, because the
                // renaming below splits after the fifth character.
                if (name == null || name.length() < 5) {
                    Log.e(TAG, "Broadcast Receiver - Dispositivo inválido: " + name);
                    return;
                }

                String deviceName;
                // Case-insensitive match; such modules get a fixed display name.
                if (name.toLowerCase().contains("hmsoft")) {
                    deviceName = "INCSR-000000";
                } else {
                    int tipo = LorvaliaDevice.isLorvaliaDevice(name);
                    // For the INCG4 types the sixth character is dropped and "-0" is inserted:
                    // "ABCDEX123" becomes "ABCDE-0123". Other names only get a dash after 5
                    // characters: "ABCDE123" becomes "ABCDE-123", and a name of exactly 5
                    // characters becomes "ABCDE-".
                    if ((tipo == LorvaliaDevice.TIPO_INCG4 || tipo == LorvaliaDevice.TIPO_INCG41) && name.length() >= 6) {
                        deviceName = name.substring(0, 5) + "-0" + name.substring(6);
                    } else {
                        deviceName = name.substring(0, 5) + "-" + name.substring(5);
                    }
                }

                LorvaliaDevice device = new LorvaliaDevice(0,deviceName,0,bluetoothDevice.getAddress());
                // Status de device encontrado na busca
                device.setStatus(LorvaliaDevice.STATUS_DISPONIVEL);

                // Each accepted broadcast appends one entry, so a device reported twice is listed
                // twice.
                devices.add(device);

                adapter.setLorvaliaDevices(devices);
            } else {
                Log.e(TAG,"Broadcast Receiver - Intenção não tratada: "+intent.getAction());
            }

        }
    };

    /**
     * The actions the receiver listens for; a new filter is built on each onStart.
     */
    private static IntentFilter updateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ReportService.ACTION_BLE_SEARCH_START);
        intentFilter.addAction(ReportService.ACTION_BLE_SEARCH_END);
        intentFilter.addAction("br.com.lorvalia.report.service.ACTION_DEVICE_FOUND");
        intentFilter.addAction(ReportService.ACTION_NEW_DEVICE_FOUND);

        return intentFilter;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Register broadcast
        getActivity().registerReceiver(buscaDevicesFragmentReceiver, updateIntentFilter());

        // onStart runs after onCreateView, so devices and adapter already exist here. The
        // automatic scan below starts one second later on a main-thread Handler and requests 6000,
        // against 5000 from the button.
        devices.clear();
        adapter.setLorvaliaDevices(devices);

        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Iniciar busca
                app.getReportService().buscar_ble(true, 6000);
            }
        }, 1000);
    }

    /**
     * Returns the live list, not a copy; later scans clear and refill it.
     */
    public List<LorvaliaDevice> getDevices() {
        return devices;
    }

    /**
     * Before the menu exists, progressBar is null and only the button icon changes.
     */
    private void setShowProgressFab(boolean isBuscando) {
        if(!isBuscando) {
            // Altera FAB Button e para animação progressbar
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
                progressBar.stopSpinning();
            }
            fab.setImageResource(R.drawable.ic_refresh);
        } else {
            // Altera FAB Button e dispara animação progressbar
            fab.setImageResource(R.drawable.ic_pause);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.spin();
            }
        }
    }
}
