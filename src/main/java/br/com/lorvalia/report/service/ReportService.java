/*
 * Android service that owns BLE scanning and starts one connection task per device. A scan clears
 * the found list, runs until a timeout posted on the main-thread handler, and sends start and end
 * broadcasts. While automatic search is on, fimBusca and novaBusca chain scans one after another.
 * Each result is handled once per scan: unknown Lorvalia devices are announced, and known ones
 * without a task are announced as available and may be connected. Connecting stops the scan, then
 * creates the task on the main thread and runs it on a shared Timer.
 */
package br.com.lorvalia.report.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import br.com.lorvalia.report.ReportApplication;
import br.com.lorvalia.report.interfaces.InterfaceReportService;
import br.com.lorvalia.report.model.LorvaliaDevice;
import br.com.lorvalia.report.task.CrTask;
import br.com.lorvalia.report.task.CraneTask;
import br.com.lorvalia.report.task.IncG41Task;
import br.com.lorvalia.report.task.IncG4Task;
import br.com.lorvalia.report.task.IncSrTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serviço BLE: busca os devices Lorvalia e inicia a task de conexão de cada um.
 */
public class ReportService extends Service implements InterfaceReportService {
    private static final String TAG = "ReportService";

    public static final String ACTION_BLE_SEARCH_START = "br.com.lorvalia.report.service.ACTION_BLE_SEARCH_START";
    public static final String ACTION_BLE_SEARCH_END = "br.com.lorvalia.report.service.ACTION_BLE_SEARCH_END";
    public static final String ACTION_NEW_DEVICE_FOUND = "br.com.lorvalia.report.service.ACTION_NEW_DEVICE_FOUND";
    public static final String ACTION_DEVICE_AVALIABLE = "br.com.lorvalia.report.service.ACTION_DEVICE_AVALIABLE";

    /* Busca automática: duração de cada ciclo e pausa entre ciclos */
    private static final long TEMPO_BUSCA_AUTOMATICA = 4000;
    /**
     * With these values a cycle repeats every 5 seconds: 4 seconds scanning and 1 second paused.
     */
    private static final long INTERVALO_BUSCA_AUTOMATICA = 1000;

    private final IBinder binder = new ReportServiceBinder();
    /**
     * Main-looper handler: scan timeouts, restarts and task creation all run on the main thread,
     * whatever thread calls in.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Timer runs every connection task on its single background thread; it is cancelled in
     * onDestroy.
     */
    private final Timer timer = new Timer();
    /**
     * Devices already seen in the current scan, including non-Lorvalia ones; cleared at each scan
     * start and handed out by reference.
     */
    private final List<BluetoothDevice> bluetoothDevicesEncontrados = new ArrayList<>();

    private ReportApplication app;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner scanner;
    private boolean buscando;
    private boolean buscaAutomatica;
    private boolean conexaoAutomatica;
    private String addrDesejaAutoConectar;

    public class ReportServiceBinder extends Binder {
        public InterfaceReportService getInterface() {
            return ReportService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = (ReportApplication) getApplication();
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        // Tells the application whether this device has Bluetooth at all.
        app.setHasBluetooth(mBluetoothAdapter != null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Cleared first, so a queued novaBusca finds it false and does not restart the scan.
        buscaAutomatica = false;
        buscar_ble(false, 0);
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public List<BluetoothDevice> getBluetoothDevicesEncontrados() {
        return bluetoothDevicesEncontrados;
    }

    @Override
    public void setBuscaAutomatica(boolean buscaAutomatica) {
        this.buscaAutomatica = buscaAutomatica;
        // Drops any queued restart. Enabling while idle starts a cycle now; if a scan is already
        // running, its fimBusca continues the cycle.
        handler.removeCallbacks(novaBusca);
        if (buscaAutomatica && !buscando) {
            buscar_ble(true, TEMPO_BUSCA_AUTOMATICA);
        }
    }

    @Override
    public void setConexaoAutomatica(boolean conexaoAutomatica) {
        this.conexaoAutomatica = conexaoAutomatica;
    }

    @Override
    public void setAddrDesejaAutoConectar(String addr) {
        this.addrDesejaAutoConectar = addr;
    }

    @Override
    public boolean buscar_ble(boolean enable, long tempoTimeout) {
        // Returns false, leaving state unchanged, when there is no adapter, Bluetooth is off, or
        // there is no scanner.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Log.e(TAG, "Bluetooth desligado ou indisponível");
            return false;
        }
        scanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (scanner == null) {
            return false;
        }
        // Removing the old timeout first gives a restart the full new timeout; a 6000 ms call
        // during a 4000 ms automatic scan ends 6 seconds after the call.
        handler.removeCallbacks(fimBusca);
        if (enable) {
            if (buscando) {
                // A running scan is stopped and started again without an end broadcast, so
                // listeners see a second start.
                scanner.stopScan(scanCallback);
            }
            bluetoothDevicesEncontrados.clear();
            buscando = true;
            sendBroadcast(new Intent(ACTION_BLE_SEARCH_START));
            handler.postDelayed(fimBusca, tempoTimeout);
            scanner.startScan(scanCallback);
        } else if (buscando) {
            // Stopping while idle does nothing and still returns true.
            pararBusca();
        }
        return true;
    }

    private void pararBusca() {
        handler.removeCallbacks(fimBusca);
        buscando = false;
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        // The end broadcast is sent on every stop, including stops made in order to connect.
        sendBroadcast(new Intent(ACTION_BLE_SEARCH_END));
    }

    private final Runnable fimBusca = new Runnable() {
        @Override
        public void run() {
            pararBusca();
            if (buscaAutomatica) {
                handler.postDelayed(novaBusca, INTERVALO_BUSCA_AUTOMATICA);
            }
        }
    };

    private final Runnable novaBusca = new Runnable() {
        @Override
        public void run() {
            if (buscaAutomatica && !buscando) {
                buscar_ble(true, TEMPO_BUSCA_AUTOMATICA);
            }
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            deviceEncontrado(result.getDevice(), result.getRssi());
        }
    };

    /** Cada device é tratado uma vez por busca. */
    private void deviceEncontrado(BluetoothDevice bluetoothDevice, int rssi) {
        for (BluetoothDevice encontrado : bluetoothDevicesEncontrados) {
            // Addresses are compared, so a device reported many times in one scan is handled once.
            if (encontrado.getAddress().equals(bluetoothDevice.getAddress())) return;
        }
        bluetoothDevicesEncontrados.add(bluetoothDevice);

        // Non-Lorvalia names were still added above, so they are not checked again in this scan.
        if (LorvaliaDevice.isLorvaliaDevice(bluetoothDevice.getName()) == 0) return;

        LorvaliaDevice device = app.getLorvaliaDevice(bluetoothDevice.getAddress());
        if (device == null) {
            broadcastUpdate(ACTION_NEW_DEVICE_FOUND, bluetoothDevice);
        } else if (device.getBleTask() == null) {
            broadcastUpdate(ACTION_DEVICE_AVALIABLE, bluetoothDevice);
            // Connects when automatic connection is on for every device, or when this address
            // alone was chosen with setAddrDesejaAutoConectar.
            if (conexaoAutomatica || bluetoothDevice.getAddress().equals(addrDesejaAutoConectar)) {
                iniciarConexao(bluetoothDevice.getAddress(), rssi);
            }
        }
    }

    private void broadcastUpdate(String action, BluetoothDevice device) {
        Intent intent = new Intent(action);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        sendBroadcast(intent);
    }

    @Override
    public boolean iniciarConexao(String mac, int rssi) {
        LorvaliaDevice device = app.getLorvaliaDevice(mac);
        // Unknown addresses return false; a known device connects with its saved type.
        return device != null && conectar(device, device.getTipo());
    }

    @Override
    public boolean iniciarTesteConexaoIncg41(LorvaliaDevice device, int rssi) {
        // Test connections use the given device object and a fixed type; they do not look the
        // device up in the application.
        return conectar(device, LorvaliaDevice.TIPO_INCG41);
    }

    @Override
    public boolean iniciarTesteConexaoIncg4(LorvaliaDevice device, int rssi) {
        return conectar(device, LorvaliaDevice.TIPO_INCG4);
    }

    /**
     * Para a busca antes: no fim da busca a aplicação cancela as tasks de devices
     * não conectados, por isso a task só é criada depois, na thread principal.
     */
    private boolean conectar(final LorvaliaDevice device, final int tipo) {
        // Refuses a device that already has a task.
        if (device.getBleTask() != null) {
            Log.w(TAG, "Device já possui task: " + device.getNome());
            return false;
        }
        if (buscando) {
            pararBusca();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again because two calls can both pass the first check before either
                // runnable runs.
                if (device.getBleTask() != null) return;
                TimerTask task = criaTask(device.getMacAddress(), tipo);
                // true was already returned to the caller, so an unknown type is only logged.
                if (task == null) {
                    Log.e(TAG, "Tipo de device sem task: " + tipo);
                    return;
                }
                device.setBleTask(task);
                // A delay of 0 starts the task at once on the timer thread.
                timer.schedule(task, 0);
            }
        });
        return true;
    }

    private TimerTask criaTask(String mac, int tipo) {
        switch (tipo) {
            case LorvaliaDevice.TIPO_CRANE:
                return new CraneTask(mac, this, app);
            case LorvaliaDevice.TIPO_INCLINOMETRO_SR:
                return new IncSrTask(mac, this, app);
            case LorvaliaDevice.TIPO_CR:
                return new CrTask(mac, this, app);
            case LorvaliaDevice.TIPO_INCG4:
                return new IncG4Task(mac, this, app);
            case LorvaliaDevice.TIPO_INCG41:
                return new IncG41Task(mac, this, app);
            default:
                return null;
        }
    }
}
