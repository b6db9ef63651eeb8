/*
 * Stand-in of a Lorvalia BLE device (the real devices are hardware and are not rebuilt). It lives
 * on Robolectric's Bluetooth shadows: it advertises its name to the app's scans, accepts the GATT
 * connection, offers service FFE0 with characteristic FFE1, sees every frame the app's task writes
 * and answers through onCharacteristicChanged, from a radio thread of its own, with the frames
 * that its subclass computes from its own state. It can miss a frame, as when one is lost on the
 * radio: it sees the frame but does not answer it.
 */
package br.com.lorvalia.report.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class DispositivoBle {

    static final UUID SERVICO = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID CARACTERISTICA = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    public final String nome;
    public final String mac;
    /** Every frame the app wrote, in order. */
    public final List<byte[]> recebidos = Collections.synchronizedList(new ArrayList<byte[]>());
    /** Commands (byte 1) of frames that the device is to miss; each entry misses one frame. */
    public final List<Integer> perde = Collections.synchronizedList(new ArrayList<Integer>());

    private final ExecutorService radio = Executors.newSingleThreadExecutor();
    private BluetoothGatt gatt;
    private BluetoothGattCallback callbackApp;
    private volatile boolean conectado;

    protected DispositivoBle(String nome, String mac) {
        this.nome = nome;
        this.mac = mac;
    }

    /** Switches the phone's Bluetooth on and puts this device where the app's scans find it. */
    public void colocarEmAlcance(Context context) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(nome);
        shadowDevice.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt novo) {
                aceitaConexao(novo);
            }
        });
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        scanner.addScanResult(new ScanResult(device, null, -60, 0));
    }

    /** Advertises a new name from now on, as a device does after its address changes. */
    protected void renomeia(String novoNome) {
        Context app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        ((ShadowBluetoothDevice) Shadow.extract(adapter.getRemoteDevice(mac))).setName(novoNome);
    }

    public boolean isConectado() {
        return conectado;
    }

    /** Drops the link from the device's side, as when it is switched off. */
    public void desligar() {
        if (gatt != null && conectado) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    gatt.disconnect();
                }
            });
        }
    }

    private void aceitaConexao(final BluetoothGatt novo) {
        gatt = novo;
        ShadowBluetoothGatt shadowGatt = Shadow.extract(novo);
        callbackApp = shadowGatt.getGattCallback();
        BluetoothGattService servico = new BluetoothGattService(SERVICO, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic caracteristica = new BluetoothGattCharacteristic(CARACTERISTICA,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        servico.addCharacteristic(caracteristica);
        shadowGatt.addDiscoverableService(servico);
        shadowGatt.allowCharacteristicNotification(caracteristica);
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                conectado = newState == android.bluetooth.BluetoothProfile.STATE_CONNECTED;
                callbackApp.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                callbackApp.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                final byte[] quadro = c.getValue().clone();
                recebidos.add(quadro);
                if (perde.remove((Integer) (quadro[1] & 0xff))) return;
                radio.execute(new Runnable() {
                    @Override
                    public void run() {
                        recebeu(quadro);
                    }
                });
            }
        });
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                novo.connect();
            }
        });
    }

    /** Answers one frame written by the app, with envia(...). Runs on the radio thread. */
    protected abstract void recebeu(byte[] quadro);

    /** Notifies the app of one frame, as the device's characteristic does. */
    protected void envia(byte[] quadro) {
        if (!conectado) return;
        BluetoothGattCharacteristic notificacao = new BluetoothGattCharacteristic(CARACTERISTICA,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notificacao.setValue(quadro);
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        callbackApp.onCharacteristicChanged(gatt, notificacao);
    }

    /** Frame of the given size: 'B', the command, the data bytes, and the byte sum of the rest last. */
    protected static byte[] quadro(int tamanho, int comando, int... dados) {
        byte[] q = new byte[tamanho];
        q[0] = 'B';
        q[1] = (byte) comando;
        for (int i = 0; i < dados.length; i++) {
            q[2 + i] = (byte) dados[i];
        }
        byte soma = 0;
        for (int i = 0; i < tamanho - 1; i++) {
            soma += q[i];
        }
        q[tamanho - 1] = soma;
        return q;
    }

    /** Frames the app wrote with this command (byte 1). */
    public List<byte[]> recebidos(int comando) {
        List<byte[]> lista = new ArrayList<>();
        synchronized (recebidos) {
            for (byte[] q : recebidos) {
                if ((q[1] & 0xff) == comando) lista.add(q);
            }
        }
        return lista;
    }
}
