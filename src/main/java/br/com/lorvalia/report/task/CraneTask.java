/*
 * Runs one Bluetooth Low Energy session with a crane controller, exchanging fixed 11-byte packets
 * over a single GATT characteristic. run() resolves the device, starts a one-second watchdog tick
 * and opens the connection. The GATT callback then discovers the service, enables notifications
 * and sends the phone's adapter name in two acked packets. Incoming packets are checked and
 * dispatched by their id byte in ComputaDadosRecebidos, which writes decoded values into the
 * CraneDevice held by the application and acks each one. It also drives multi-packet exchanges
 * (configuration download and upload, event report, calibration steps) through counters shared
 * with the send methods. Packets that need confirmation set aguardaAck, and int_timer1 resends the
 * last packet or disconnects when no ack arrives; teardown is two-stage, with cancel()
 * disconnecting first and the disconnect callback calling cancel() again to finish.
 */
package br.com.lorvalia.report.task;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import br.com.lorvalia.report.ReportApplication;
import br.com.lorvalia.report.model.CraneDevice;
import br.com.lorvalia.report.model.Evento;
import br.com.lorvalia.report.model.LorvaliaDevice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import static br.com.lorvalia.report.extras.TypesUtil.bitSet;
import static br.com.lorvalia.report.extras.TypesUtil.bitTest;
import static br.com.lorvalia.report.extras.TypesUtil.byteToInt;
import static br.com.lorvalia.report.extras.TypesUtil.bytesToShort;
import static br.com.lorvalia.report.extras.TypesUtil.corrige_unsigned_int16;
import static br.com.lorvalia.report.extras.TypesUtil.corrige_unsigned_int32;
import static br.com.lorvalia.report.extras.TypesUtil.separa_unsigned_int16;
import static br.com.lorvalia.report.extras.TypesUtil.separa_unsigned_int32;

/**
 * Scheduled as a TimerTask, but run() only starts the session; every later step happens in GATT
 * callbacks, runnables posted to loopers and the inner one-second timer.
 */
public class CraneTask extends TimerTask {

    private static final String TAG = "craneTask";
    /**
     * Counts constructed instances: the constructor increments it and the connected log line
     * prints it; nothing in this class lowers it.
     */
    public static int tasks = 0;
    /**
     * Broadcast when the controller answers an inclinometer calibration request with a success
     * byte.
     */
    public final static String ACTION_CAL_INC = "br.com.lorvalia.crane.task.ACTION_CAL_INC";
    /**
     * Broadcast for each moment-calibration step the controller reports, with the step value in
     * EXTRA_PROCESSO_CAL.
     */
    public final static String ACTION_CAL_MC = "br.com.lorvalia.crane.task.ACTION_CAL_MC";
    /**
     * Broadcast when the controller reports moment-calibration step 200, which is handled as the
     * error case.
     */
    public final static String ACTION_CAL_MC_ERRO = "br.com.lorvalia.crane.task.ACTION_CAL_MC_ERRO";
    /**
     * Broadcast when the inclinometer calibration reply carries any byte other than 0x01.
     */
    public final static String ACTION_CAL_INC_ERRO = "br.com.lorvalia.crane.task.ACTION_CAL_INC_ERRO";
    /**
     * Broadcast after the third live-data packet (id 0x07), so listeners refresh once per group of
     * three.
     */
    public final static String ACTION_PACOTE_ATUALIZACAO_RECEBIDO = "br.com.lorvalia.crane.service.ACTION_PACOTE_ATUALIZACAO_RECEBIDO";
    /**
     * Int extra carrying the moment-calibration step received in byte 2.
     */
    public final static String EXTRA_PROCESSO_CAL = "br.com.lorvalia.crane.task.EXTRA_PROCESSO_CAL";
    /**
     * The repeating job created by ativaTimer; it only posts int_timer1 to timer_handler.
     */
    private TimerTask task;
    private Timer timerAtual = new Timer();
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * int_timer1 runs on that thread and the constructor must run on a thread that has a Looper.
     */
    private final Handler timer_handler = new Handler();
    /**
     * Assigned inside a runnable posted by conectar, so it stays null until the main looper runs
     * that runnable.
     */
    private BluetoothGatt mGatt;
    private BluetoothDevice device;
    private String address;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    Context context;
    /**
     * Re-entry guard for onConnectionStateChange; it is reset at the end of every call.
     */
    private boolean fOnConnectionStateChange;
    /**
     * True from the first STATE_CONNECTED until STATE_DISCONNECTED; cancel() uses it to choose
     * between disconnecting and full teardown.
     */
    private boolean gattConectado;
    /**
     * True from conectar until the serial service is found; while set, int_timer1 counts ticks
     * toward the ten-second connect timeout.
     */
    private boolean conectando;
    /**
     * Set by enviaDados for packet ids above 2 and cleared by an ack or by the first packet of an
     * expected reply; int_timer1 counts ticks while it stays set.
     */
    private boolean aguardaAck;
    /**
     * The full string passed to the last enviaDados call, kept so a timeout or a nack can resend
     * it unchanged.
     */
    private String ultimoPktEnviado;
    /**
     * Ticks spent in the connecting state; reaching 10 triggers the connect timeout.
     */
    private int erroConectando;
    /**
     * Ticks spent waiting for one ack; reaching 3 counts as one failed attempt.
     */
    private int erroAck;
    /**
     * Failed ack waits in a row; reaching 3 ends the session with an error.
     */
    private int tentativasReenvio;
    /**
     * Name handshake stage: 1 after part one is sent, 2 after part two, and back to 0 once part
     * two is acked.
     */
    private short enviandoNome;
    /**
     * Configuration upload step, 1 to 15 while an upload runs and 0 when idle; each step maps to
     * packet id 0x07 plus the step.
     */
    private int enviandoConfiguracao;
    /**
     * Number of the last configuration packet received, 1 for id 0x08 up to 15 for id 0x16; it
     * only tracks progress.
     */
    private int pacotesRecebidosConfiguracao;
    /**
     * Event packets received after the report's count packet; 0 marks that the next 0x1c packet is
     * the count.
     */
    private int pacotesRecebidosRelatorio;
    /**
     * Events still expected in the report: the announced count minus one, or 1000 between the
     * request and the count packet.
     */
    private int qtdEventosRelatorio;
    private List<Evento> eventos = new ArrayList<>();
    /**
     * True while event packets of a report are still expected.
     */
    private boolean recebendoRelatorio;
    private ReportApplication app;
    /**
     * Once set, the next ack makes the task disconnect.
     */
    private boolean alterandoEndereco;
    /**
     * Moment-calibration step last reported by the controller, stored as a signed byte value and
     * echoed in the next REQUISICAO_CAL_MC request.
     */
    private int processoCalMc;
    /**
     * True from configuration packet 0x08 until 0x16; while set, enviaRequisicao sends nothing.
     */
    private boolean recebendoConfiguracao;
    /**
     * Acks counted during a configuration upload; callers may reset it through the setter.
     */
    private int pacotesConfiguracaoEnviados;
    private int erroRecebendoConfiguracao;
    /**
     * Request ids go in byte 1 of the request packet; since they are all above 2, each request
     * makes enviaDados wait for an ack.
     */
    public static final byte REQUICISAO_RELATORIO = 0x64;
    public static final byte REQUICISAO_ATUALIZACAO = 0x65;
    public static final byte REQUISICAO_CAL_INCLINOMETRO = 0x19;
    public static final byte REQUISICAO_CAL_MC = 0x1a;
    public static final byte REQUISICAO_CONFIGURACAO = 0x66;
    public static final byte REQUISICAO_INFO_ACESSOU_CONFIGURACAO = 0x67;
    /**
     * Notifications are enabled on this characteristic, and both it and bgcTx end up holding the
     * same characteristic object.
     */
    private BluetoothGattCharacteristic bgcRx;
    private BluetoothGattCharacteristic bgcTx;
    /**
     * One characteristic carries traffic in both directions inside the serial service identified
     * below.
     */
    private static final UUID UUID_HM10_RX_TX = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_HM10_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");


    /**
     * Stores the address and contexts only; Bluetooth setup waits until run(), so an invalid
     * address fails there and not here.
     */
    public CraneTask(String endereco, Context context, ReportApplication app) {
        address = endereco;
        this.context = context;
        this.app = app;
        tasks++;
    }

    /**
     * Order matters: the adapter and device must resolve before the timer starts, and the timer
     * must run before conectar so the connect timeout is counted.
     */
    @Override
    public void run() {

        // On failure gattConectado is still false, so cancel() goes straight to teardown and
        // detaches this task from its device.
        if (!inicializaBluetooth()) {
            cancel();
            return;
        }
        ativaTimer();
        conectar();
    }

    @Override
    public boolean cancel() {

        // While connected, only a disconnect is requested and false is returned; the
        // STATE_DISCONNECTED callback clears gattConectado and calls cancel() again, which then
        // takes the teardown branch.
        if (gattConectado) {
            desconectar();
            return false;
        } else {
            if (device != null) Log.w(TAG, "task cancelada: " + device.getName());
            // Stops the one-second tick first so int_timer1 no longer touches mGatt after it is
            // closed.
            desativaTimer();
            // mGatt is null when connectGatt never ran, for example when run() failed during
            // Bluetooth setup.
            if (mGatt != null) {
                mGatt.close();
            }
            // A crane deleted while connected is no longer in the list.
            LorvaliaDevice lorvaliaDevice = app.getLorvaliaDevice(address);
            if (lorvaliaDevice != null) lorvaliaDevice.setBleTask(null);
            return super.cancel();
        }
    }

    /**
     * Plain broadcast with no extras, used for live-data and calibration notices.
     */
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        context.sendBroadcast(intent);
    }

    /**
     * Adds the calibration step as an int extra.
     */
    private void broadcastUpdate(final String action, final int processo) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_PROCESSO_CAL, processo);
        context.sendBroadcast(intent);
    }

    /**
     * Adds the Bluetooth device under the standard EXTRA_DEVICE key so receivers can tell which
     * crane changed state.
     */
    private void broadcastUpdate(final String action, BluetoothDevice device) {
        final Intent intent = new Intent(action);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        context.sendBroadcast(intent);
    }

    /**
     * Returns false, after logging, if the manager, the adapter or the address is missing; only
     * then does run() skip the connection.
     */
    private boolean inicializaBluetooth() {
        // A manager already obtained is kept, but the adapter is looked up again on every call.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Impossível inicializar BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Não foi possível obter BluetoothAdapter.");
            return false;
        }

        // Android accepts only the uppercase colon-separated form, such as 00:11:22:AA:BB:CC, so a
        // lowercase address fails here.
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            Log.e(TAG, "Não foi possível obter Device, endereço inválido");
            return false;
        }

        // getRemoteDevice only builds a handle; whether the crane is in range is learned later
        // from the connection callback.
        device = mBluetoothAdapter.getRemoteDevice(address);
        return true;
    }

    /**
     * Marks the start of the connect attempt; the watchdog counts it out if the service is not
     * found within about ten ticks.
     */
    public void conectar() {

        Log.d(TAG, "Iniciando conexao com " + device.getName());
        broadcastUpdate(BleTask.ACTION_DEVICE_CONECTING, device);
        conectando = true;

        // connectGatt is posted to the main looper, so mGatt is set on that thread a moment after
        // this method returns.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // autoConnect is false, so Android tries a direct connection once instead of
                // waiting in the background for the device.
                mGatt = device.connectGatt(context.getApplicationContext(), false, mGattCallback);
            }
        });

    }

    /**
     * Only requests the disconnect; close and cleanup happen in cancel() once the
     * STATE_DISCONNECTED callback arrives.
     */
    public void desconectar() {
        Log.d(TAG, "Desconectando com " + device.getName());
        mGatt.disconnect();
    }

    private final BluetoothGattCallback mGattCallback =
            new BluetoothGattCallback() {
                // Runs on a Bluetooth callback thread. A second STATE_CONNECTED while
                // gattConectado is set is ignored, and STATE_DISCONNECTED turns into a full
                // teardown.
                @Override

                public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {

                    /* certifica que não executa novamente enquanto processa internamente */
                    if (!fOnConnectionStateChange) {
                        fOnConnectionStateChange = true;

                        /* executa a rotina após a conexão */
                        if (newState == BluetoothProfile.STATE_CONNECTED) {
                            Log.i(TAG, (tasks + " Conectado com " + gatt.getDevice().getName() + "new Status: " + newState));

                            /* toma ação apenas se não estiver conectado no gatt */
                            if (!gattConectado) {

                                /* marca gatt como conectado */
                                gattConectado = true;

                                /* aguarda antes de iniciar a busca por serviços */
                                Handler handler = new Handler(Looper.getMainLooper());
                                // Service discovery waits 800 ms on the main looper after the link
                                // comes up, not on this callback thread.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        /* inicia busca por serviços */
                                        gatt.discoverServices();
                                    }
                                }, 800);
                            }
                        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                            // Cleared before cancel() so cancel takes the teardown branch and does
                            // not request another disconnect.
                            gattConectado = false;
                            broadcastUpdate(BleTask.ACTION_DEVICE_DISCONECTED, gatt.getDevice());
                            cancel();
                        }
                    }

                    /* deixa pronto para o próximo evento */
                    fOnConnectionStateChange = false;

                }

                // Only finding the serial service ends the connecting state; every failure path
                // just logs, leaving conectando set so int_timer1 reports the timeout about ten
                // seconds after conectar.
                @Override
                // New services discovered
                public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        if (busca_servico_tx_rx(gatt)) {
                            conectando = false;
                            // Only enables local delivery of notifications for this
                            // characteristic; replies then arrive in onCharacteristicChanged.
                            gatt.setCharacteristicNotification(bgcRx, true); // ativa notificacao de caracteristica
                            Handler handler = new Handler(Looper.getMainLooper());
                            // After a one-second pause, starts the name handshake; the ack to part
                            // one triggers part two, and the ack to part two announces the
                            // connection.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    enviaNome(1);
                                }
                            }, 1000);
                        } else {
                            Log.e(TAG, "Erro na busca de serviços para " + gatt.getDevice().getName());
                        }
                    } else {
                        Log.w(TAG, "onServicesDiscovered received: " + status);
                    }
                }

                // Rejects frames that are not exactly 11 bytes or do not start with 'B', then
                // passes the bytes on as chars.
                @Override
                // Notification of a characteristic change
                public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {

                    byte[] pacoteBT = characteristic.getValue();

                    if (pacoteBT.length != 11) {
                        Log.e(TAG, "Erro ao receber, tam: " + pacoteBT.length);
                        return;
                    }

                    if (pacoteBT[0] != 'B') { // primeiro caracter deve ser o B
                        Log.e(TAG, "Erro ao receber, pacote inválido: " + pacoteBT[0] + pacoteBT[1] + pacoteBT[2] + pacoteBT[3] + pacoteBT[4] + pacoteBT[5] + pacoteBT[6] + pacoteBT[7] + pacoteBT[8] + pacoteBT[9] + pacoteBT[10]);
                        return;
                    }

                    // Casting a negative byte to char sign-extends it, for example 0x9D becomes
                    // U+FF9D; ComputaDadosRecebidos casts back to byte and gets 0x9D again.
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < 11; i++) {
                        sb.append((char) pacoteBT[i]);
                    }

                    ComputaDadosRecebidos(sb.substring(0, 11));
                }

            };

    /**
     * Compares service UUIDs as text and stops at the first match; returns false when the service
     * list is null or the service is absent.
     */
    private boolean busca_servico_tx_rx(BluetoothGatt gatt) {

        boolean servicoOk = false;
        List<BluetoothGattService> servicos = gatt.getServices();
        BluetoothGattService servicoAtual;
        if (servicos == null) {
            return false;
        }
        Iterator<BluetoothGattService> it = servicos.iterator();
        /* varre todos os serviços do aparelho procurando pelo serviço necessario*/
        while (it.hasNext()) {
            servicoAtual = it.next();
            if (servicoAtual.getUuid().toString().compareTo(UUID_HM10_SERVICE.toString()) == 0) {

            /* se encontrou o serviço obtém as caracteristicas de tx e rx */
                bgcTx = servicoAtual.getCharacteristic(UUID_HM10_RX_TX);
                bgcRx = servicoAtual.getCharacteristic(UUID_HM10_RX_TX);
                servicoOk = true;
                break;
            }
        }

        if (servicoOk) {
            Log.i(TAG, "Serviços ok para " + gatt.getDevice().getName());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds one frame from the first ten characters of dados, each kept to its low 8 bits, and
     * appends a checksum byte. dados needs at least ten characters, or charAt throws; any
     * characters after the tenth are ignored.
     */
    public void enviaDados(String dados) {
        byte[] pacoteBT = new byte[11];
        byte CRC = 0;
        // The whole string is saved, including ignored trailing characters, so a resend rebuilds
        // the identical frame.
        ultimoPktEnviado = dados;
        for (int c = 0; c < 10; c++) {
            pacoteBT[c] = (byte) dados.charAt(c);
            // The checksum is the sum of bytes 0 to 9 wrapped to a byte; for the ack frame
            // B,0x01,'O','K' and six spaces, 66+1+79+75+192 = 413, which wraps to 157 (0x9D).
            CRC += pacoteBT[c];
        }
        pacoteBT[10] = CRC;

        // The write is skipped if the characteristic was never found or the GATT is not yet
        // assigned, but aguardaAck is still set below, so the watchdog later resends.
        if (bgcTx != null && mGatt != null) {
            bgcTx.setValue(pacoteBT);
            mGatt.writeCharacteristic(bgcTx);
        } else {
            Log.e(TAG, "Erro ao enviar: " + bgcTx + mGatt);
        }

        // The id byte is signed: ids 3 to 127 wait for an ack, while acks (0x01), nacks (0x02) and
        // ids of 0x80 and above do not.
        if (pacoteBT[1] > 2) {
            aguardaAck = true;
        }
    }

    /**
     * Sends the local adapter name in two frames: part one (id 0x03) carries characters 0 to 7,
     * part two (id 0x04) characters 8 to 15. Each is padded with spaces to ten characters, so
     * longer names are cut at 16.
     */
    private void enviaNome(int parte) {

        StringBuilder sb = new StringBuilder();
        sb.append('B');

        if (parte == 1) {
            sb.append((char) 0x03);
            // For a five-character name, part one is B, 0x03, the five characters and three
            // spaces.
            if (mBluetoothAdapter.getName().length() >= 8) {
                sb.append(mBluetoothAdapter.getName().substring(0, 8)); // envia os caracteres 0 a 7
            } else {
                sb.append(mBluetoothAdapter.getName().substring(0, mBluetoothAdapter.getName().length())); // envia os caracteres 0 a 7
            }
            int tamanho = sb.length();
            if (tamanho < 10) {
                for (int i = tamanho; i < 10; i++) {
                    sb.append(' ');
                }
            }
            // Advances the handshake stage that the ack handler reads to choose the next step.
            enviandoNome++;
        } else {
            sb = new StringBuilder();
            sb.append('B');
            sb.append((char) 0x04);
            // For a twelve-character name, part two carries characters 8 to 11 and four spaces;
            // for a name of eight characters or fewer it carries only padding.
            if (mBluetoothAdapter.getName().length() >= 16) {
                sb.append(mBluetoothAdapter.getName().substring(8, 16)); // envia os caracteres 8 a 15
            } else if (mBluetoothAdapter.getName().length() > 8) { // enviar o restante
                sb.append(mBluetoothAdapter.getName().substring(8)); // envia os caracteres a partir do 8
            }
            int tamanho = sb.length();
            if (tamanho < 10) {
                for (int i = tamanho; i < 10; i++) {
                    sb.append(' ');
                }
            }
            enviandoNome++;
        }
        // This eleventh character is never sent, because enviaDados reads only ten.
        sb.append(' ');
        enviaDados(sb.toString());

    }

    /**
     * Sends B, the request id, a third byte and the padding text "EQUEST ". The third byte is 'R',
     * except for moment calibration, where it is the stored step.
     */
    public void enviaRequisicao(byte processo) {

        // Requests are dropped while a configuration download runs so they do not mix with the
        // incoming packets.
        if (recebendoConfiguracao) {
            return; // ja esta recebendo configuracao
        }

        // Clears report state so the next 0x1c packet is read as the event count; 1000 stands in
        // for the count until then.
        if (processo == REQUICISAO_RELATORIO) {
            recebendoRelatorio = false;
            pacotesRecebidosRelatorio = 0;
            qtdEventosRelatorio = 1000;
        } else if (processo == REQUISICAO_CONFIGURACAO) {
            // Restarts configuration download progress at zero.
            pacotesRecebidosConfiguracao = 0;
        }

        StringBuilder sb = new StringBuilder();
        sb.append('B');
        sb.append((char) processo);
        if (processo == REQUISICAO_CAL_MC) {
            // Only the low 8 bits of processoCalMc are sent, so a step stored as -56 goes out as
            // 0xC8 (200).
            sb.append((char) (byte) processoCalMc);
        } else {
            sb.append('R');
        }

        sb.append('E');
        sb.append('Q');
        sb.append('U');
        sb.append('E');
        sb.append('S');
        sb.append('T');
        sb.append(' ');
        // The last space is the eleventh character and is dropped by enviaDados.
        sb.append(' ');
        enviaDados(sb.toString());
    }

    /**
     * Frame id 0x1d followed by the new address and "000"; the address needs at least five
     * characters to reach the ten enviaDados reads. With exactly five all three zeros are sent,
     * and with eight or more none are.
     */
    public void enviaEndereco(String novoEndereco) {
        // The ack to this frame makes the task disconnect.
        alterandoEndereco = true;
        enviaDados("B" + Character.valueOf((char) 0x1d) + novoEndereco + "000");
    }

    /**
     * Acks use id 0x01 with "OK", and anything else is sent as given with "ER". Because the id is
     * 1 or 2, enviaDados does not wait for an ack to an ack.
     */
    public void enviaAck(final byte ack) {
        final StringBuilder sb = new StringBuilder();
        sb.append('B');
        sb.append((char) ack);
        if (ack == (byte) 0x01) {
            sb.append("OK      0");
        } else {
            sb.append("ER      0");
        }

        // A zero delay still defers the send to the main looper, so the caller finishes before the
        // frame is written.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                enviaDados(sb.toString());
            }
        }, 0);
    }

    /**
     * Sends configuration step enviandoConfiguracao+1 from the CraneDevice stored for this
     * address; the ack handler calls it again until step 15. Each case fills bytes 2 to 9 in the
     * same layout that the matching receive case decodes.
     */
    public void enviaConfiguracao() {

        CraneDevice cd = (CraneDevice) app.getLorvaliaDevice(device.getAddress());

        // Returns before the step counter moves, so no step is skipped when the device entry is
        // missing.
        if (cd == null) {
            Log.e(TAG, "Crane Device não encontrado na lista (null)");
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append('B');

        // The counter must stay within 1 to 15: any other value falls to the default case, which
        // adds no payload and leaves a string shorter than the ten characters enviaDados reads.
        enviandoConfiguracao++;

        switch (enviandoConfiguracao) {
            case 1: // Configurações Gerais 1

                sb.append((char) 0x08);
                // Appending a byte adds its decimal text, so each (byte) 0x00 in this method
                // places the character '0' in its slot.
                sb.append((byte) 0x00);
                // The (char)(byte) casts keep only the low 8 bits; a negative byte widens to a
                // char such as U+FF9C, and enviaDados's byte cast restores 0x9C.
                sb.append((char) (byte) Calendar.getInstance().get(Calendar.DATE));
                sb.append((char) (byte) (Calendar.getInstance().get(Calendar.MONTH) + 1));
                // The year is sent as an offset from 2000, for example 25 for 2025.
                sb.append((char) (byte) (Calendar.getInstance().get(Calendar.YEAR) - 2000));
                sb.append((char) (byte) Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
                sb.append((char) (byte) Calendar.getInstance().get(Calendar.MINUTE));

                if (cd.isAutoReset()) {
                    sb.append((char) 0x01);
                } else {
                    sb.append((char) 0x00);
                }
                sb.append((byte) 0x00);
                break;


            case 2: // Configurações Gerais 2

                sb.append((char) 0x09); // id
                sb.append((byte) 0x00); // tempo ligado horas
                sb.append((byte) 0x00); // tempo ligado horas
                sb.append((byte) 0x00); // tempo ligado minutos
                sb.append((byte) 0x00); // tempo bypass horas
                sb.append((byte) 0x00); // tempo bypass horas
                sb.append((byte) 0x00); // tempo bypass minutos
                sb.append((char) (byte) cd.getEntrada1());
                sb.append((char) (byte) cd.getEntrada2());
                break;

            case 3: // Configurações Gerais 3
                sb.append((char) 0x0a); // id
                // Both passwords must have at least three characters, or charAt throws; only the
                // first three of each are sent.
                sb.append(cd.getSenhaConfiguracao().charAt(0));
                sb.append(cd.getSenhaConfiguracao().charAt(1));
                sb.append(cd.getSenhaConfiguracao().charAt(2));
                sb.append(cd.getSenhaForcaOperacao().charAt(0));
                sb.append(cd.getSenhaForcaOperacao().charAt(1));
                sb.append(cd.getSenhaForcaOperacao().charAt(2));
                sb.append((char) cd.getHabilitaBloqueioModulos());
                sb.append((char) cd.getTipoEntradaMonitorLanca());
                break;

            case 4: // Configurações Módulo de Inclinação - ANGULO LATERAL E LONGITUDINAL 1
                sb.append((char) 0x0b); // id
                // Each 16-bit setpoint is split into two bytes by index 0 and 1, matching the pair
                // corrige_unsigned_int16 rebuilds in receive case 0x0b.
                sb.append((char) separa_unsigned_int16(cd.getSpAlertaInclinacaoLateral(), 0));
                sb.append((char) separa_unsigned_int16(cd.getSpAlertaInclinacaoLateral(), 1));
                sb.append((char) separa_unsigned_int16(cd.getSpBloqueioInclinacaoLateral(), 0));
                sb.append((char) separa_unsigned_int16(cd.getSpBloqueioInclinacaoLateral(), 1));
                sb.append((char) separa_unsigned_int16(cd.getSpAlertaInclinacaoLongitudinal(), 0));
                sb.append((char) separa_unsigned_int16(cd.getSpAlertaInclinacaoLongitudinal(), 1));
                sb.append((char) separa_unsigned_int16(cd.getSpBloqueioInclinacaoLongitudinal(), 0));
                sb.append((char) separa_unsigned_int16(cd.getSpBloqueioInclinacaoLongitudinal(), 1));

                break;
            case 5: // Configurações Módulo de Inclinação - LEITURA INCLINOMETRO 2
                sb.append((char) 0x0c); // id
                sb.append((byte) 0x00); // calibração Lt
                sb.append((byte) 0x00); // calibração Lt
                sb.append((byte) 0x00); // calibração Lg
                sb.append((byte) 0x00); // calibração Lg
                sb.append((char) (byte) cd.getTipoLeituraInclinacao());
                // Flags are packed into bits 7, 6 and 5 of one byte, the same bits receive case
                // 0x0c tests.
                byte configuracao = 0x00;
                if (cd.isInverteLgLt()) {
                    configuracao = bitSet(configuracao, 7);
                }
                if (cd.isInverteSentidoLg()) {
                    configuracao = bitSet(configuracao, 6);
                }
                if (cd.isInverteSentidoLt()) {
                    configuracao = bitSet(configuracao, 5);
                }
                sb.append((char) configuracao); // configurações do modulo de inclinacao
                sb.append((byte) 0x00); // sobrando
                sb.append((byte) 0x00); // sobrando


                break;

            case 6: // Configurações Módulo de Momento - CARGA NOMINAL E REDUZIDA 1
                sb.append((char) 0x0d); // id
                // 32-bit values are split by indices 1 to 4 and rebuilt from bytes 2 to 5 and 6 to
                // 9 on receive.
                sb.append((char) separa_unsigned_int32(cd.getMomentoNominal(), 1)); // momento nominal, primeiro byte
                sb.append((char) separa_unsigned_int32(cd.getMomentoNominal(), 2)); // momento nominal, segundo byte
                sb.append((char) separa_unsigned_int32(cd.getMomentoNominal(), 3)); // momento nominal, terceiro byte
                sb.append((char) separa_unsigned_int32(cd.getMomentoNominal(), 4)); // momento nominal, quarto byte
                sb.append((char) separa_unsigned_int32(cd.getMomentoNominalReduzido(), 1)); // momento nominal reduzido, primeiro byte
                sb.append((char) separa_unsigned_int32(cd.getMomentoNominalReduzido(), 2)); // momento nominal reduzido, segundo byte
                sb.append((char) separa_unsigned_int32(cd.getMomentoNominalReduzido(), 3)); // momento nominal reduzido, terceiro byte
                sb.append((char) separa_unsigned_int32(cd.getMomentoNominalReduzido(), 4)); // momento nominal reduzido, quarto byte
                break;
            case 7: // Configurações Módulo de Momento - CORREÇÃO 2
                sb.append((char) 0x0e); // id
                sb.append((char) (byte) cd.getSpMomento());
                // The float is sent as thousandths and truncated, so 1.2345 becomes 1234; receive
                // divides by 1000f and gets 1.234.
                long correcaoMomento = ((long) (cd.getCorrecaoMomento() * 1000));
                sb.append((char) separa_unsigned_int32(correcaoMomento, 1));
                sb.append((char) separa_unsigned_int32(correcaoMomento, 2));
                sb.append((char) separa_unsigned_int32(correcaoMomento, 3));
                sb.append((char) separa_unsigned_int32(correcaoMomento, 4));
                sb.append((char) separa_unsigned_int16(cd.getSpAnguloLanca(), 0));
                sb.append((char) separa_unsigned_int16(cd.getSpAnguloLanca(), 1));
                sb.append((char) (byte) cd.getTipoLeituraMomento());
                break;

            case 8: // Configurações Módulo de Momento - CALIBRACAO MOMENTO 3
                sb.append((char) 0x0f); // id
                sb.append((char) separa_unsigned_int32(cd.getParametroMcA(), 1));
                sb.append((char) separa_unsigned_int32(cd.getParametroMcA(), 2));
                sb.append((char) separa_unsigned_int32(cd.getParametroMcA(), 3));
                sb.append((char) separa_unsigned_int32(cd.getParametroMcA(), 4));
                sb.append((char) separa_unsigned_int32(cd.getParametroMcB(), 1));
                sb.append((char) separa_unsigned_int32(cd.getParametroMcB(), 2));
                sb.append((char) separa_unsigned_int32(cd.getParametroMcB(), 3));
                sb.append((char) separa_unsigned_int32(cd.getParametroMcB(), 4));
                break;

            case 9: // Configurações Módulo de Momento - CALIBRACAO MOMENTO 4
                sb.append((char) 0x10); // id
                sb.append((char) separa_unsigned_int32(cd.getParametroMcC(), 1));
                sb.append((char) separa_unsigned_int32(cd.getParametroMcC(), 2));
                sb.append((char) separa_unsigned_int32(cd.getParametroMcC(), 3));
                sb.append((char) separa_unsigned_int32(cd.getParametroMcC(), 4));
                sb.append((char) separa_unsigned_int32(cd.getParametroMcH(), 1));
                sb.append((char) separa_unsigned_int32(cd.getParametroMcH(), 2));
                sb.append((char) separa_unsigned_int32(cd.getParametroMcH(), 3));
                sb.append((char) separa_unsigned_int32(cd.getParametroMcH(), 4));
                break;

            case 10: // Configurações Módulo de Momento - CALIBRACAO MOMENTO 5
                sb.append((char) 0x11); // id
                // The values are truncated to int before the 16-bit split.
                sb.append((char) separa_unsigned_int16((int) cd.getParametroMcDCamisa(), 0));
                sb.append((char) separa_unsigned_int16((int) cd.getParametroMcDCamisa(), 1));
                sb.append((char) separa_unsigned_int16((int) cd.getParametroMcDHaste(), 0));
                sb.append((char) separa_unsigned_int16((int) cd.getParametroMcDHaste(), 1));
                sb.append((char) separa_unsigned_int16(cd.getTaraLanca(), 0));
                sb.append((char) separa_unsigned_int16(cd.getTaraLanca(), 1));
                sb.append((char) (byte) cd.getSpAlarmeMomento());
                sb.append((byte) 0x00);
                break;

            case 11: // Configurações Módulo Patola - PRESSÃO MAXIMA
                sb.append((char) 0x12); // id
                sb.append((char) separa_unsigned_int16(cd.getSpMaxPressaoPdd(), 0));
                sb.append((char) separa_unsigned_int16(cd.getSpMaxPressaoPdd(), 1));
                sb.append((char) separa_unsigned_int16(cd.getSpMaxPressaoPde(), 0));
                sb.append((char) separa_unsigned_int16(cd.getSpMaxPressaoPde(), 1));
                sb.append((char) separa_unsigned_int16(cd.getSpMaxPressaoPtd(), 0));
                sb.append((char) separa_unsigned_int16(cd.getSpMaxPressaoPtd(), 1));
                sb.append((char) separa_unsigned_int16(cd.getSpMaxPressaoPte(), 0));
                sb.append((char) separa_unsigned_int16(cd.getSpMaxPressaoPte(), 1));
                break;

            case 12: // Configurações Módulo Patola - PRESSÃO MINIMA
                sb.append((char) 0x13); // id
                sb.append((char) separa_unsigned_int16(cd.getSpMinPressaoPdd(), 0));
                sb.append((char) separa_unsigned_int16(cd.getSpMinPressaoPdd(), 1));
                sb.append((char) separa_unsigned_int16(cd.getSpMinPressaoPde(), 0));
                sb.append((char) separa_unsigned_int16(cd.getSpMinPressaoPde(), 1));
                sb.append((char) separa_unsigned_int16(cd.getSpMinPressaoPtd(), 0));
                sb.append((char) separa_unsigned_int16(cd.getSpMinPressaoPtd(), 1));
                sb.append((char) separa_unsigned_int16(cd.getSpMinPressaoPte(), 0));
                sb.append((char) separa_unsigned_int16(cd.getSpMinPressaoPte(), 1));
                break;

            case 13: // Configurações Módulo Patola - MODULOS PATOLA

                sb.append((char) 0x14); // id


                if (cd.isPatolasDianteiras()) {
                    sb.append((char) 0x01); // patolas dianteiras
                } else {
                    sb.append((char) 0x00); // patolas dianteiras
                }

                sb.append((char) (byte) cd.getTipoModuloPatola());

                sb.append((char) (byte) cd.getTipoAlarmePatola());

                sb.append((byte) 0x00); // sobrando
                sb.append((byte) 0x00); // sobrando
                sb.append((byte) 0x00); // sobrando
                sb.append((byte) 0x00); // sobrando
                sb.append((byte) 0x00); // sobrando

                break;

            case 14: // Configurações Módulo Anemometro
                sb.append((char) 0x15); // id
                sb.append((char) (byte) cd.getSpBloqueioVento());
                sb.append((char) (byte) cd.getSpAlertaVento());
                // Same thousandths encoding as the moment correction, decoded in receive case
                // 0x15.
                long constanteVento = ((long) (cd.getConstanteVento() * 1000));
                sb.append((char) separa_unsigned_int32(constanteVento, 1));
                sb.append((char) separa_unsigned_int32(constanteVento, 2));
                sb.append((char) separa_unsigned_int32(constanteVento, 3));
                sb.append((char) separa_unsigned_int32(constanteVento, 4));
                sb.append((byte) 0x00); // sobrando
                sb.append((byte) 0x00); // sobrando

                break;

            case 15: // Configurações Módulo Balanca
                Log.i(TAG, "Peso Max: " + String.valueOf(cd.getSpBalanca()));
                sb.append((char) 0x16); // id
                if (cd.isBalancaHabilitada()) {
                    sb.append((char) 0x01); // balanca habilitada
                } else {
                    sb.append((char) 0x00); // balanca desabilitada
                }
                sb.append((char) separa_unsigned_int16(cd.getSpBalanca(), 0));
                sb.append((char) separa_unsigned_int16(cd.getSpBalanca(), 1));
                sb.append((byte) 0x00); // sobrando
                sb.append((byte) 0x00); // sobrando
                sb.append((byte) 0x00); // sobrando
                sb.append((byte) 0x00); // sobrando
                sb.append((byte) 0x00); // sobrando
                break;

            default:
                break;
        }

        // Like the other senders, this trailing character falls past the ten enviaDados reads.
        sb.append(' ');
        enviaDados(sb.toString());
    }

    /**
     * Checks the checksum of an 11-character frame and dispatches on byte 1: 0x05 to 0x07 are live
     * data, 0x08 to 0x16 configuration, 0x19 and 0x1a calibration, 0x1c report events, and 0x01
     * and 0x02 ack and nack. Every data packet is acked, and a bad checksum is answered with a
     * nack.
     */
    private void ComputaDadosRecebidos(String dados) {

        CraneDevice cd = (CraneDevice) app.getLorvaliaDevice(device.getAddress());

        if (cd == null) {
            Log.e(TAG, "Crane Device não encontrado na lista (null)");
            return;
        }

        byte[] pacoteBT;
        // Despite the debug labels, caracteres also supplies the password characters and the nack
        // log.
        int[] pacote = new int[11]; // debug
        char[] caracteres = new char[11]; // debug
        // getBytes only sizes the array: each character encodes to at least one byte, so there are
        // at least 11 slots, and the loop below overwrites the first 11 with the original byte
        // values.
        pacoteBT = dados.getBytes();
        byte CRC = 0;

        for (int i = 0; i <= 10; i++) {
            pacoteBT[i] = (byte) dados.charAt(i);
            pacote[i] = pacoteBT[i];
            caracteres[i] = (char) pacoteBT[i];
        }

        // calculo CRC
        for (int i = 0; i <= 10; i++) {
            if (i != 10) {
                CRC = (byte) (pacoteBT[i] + CRC);
            }
        }

        if (CRC == pacoteBT[10]) {
            // The switch uses the signed id byte, so the hex case labels are cast to byte.
            switch (pacoteBT[1]) {

                case (byte) 0x05: // pacote de atualizacao 1

                    // A data packet ends the wait for an ack to the request that asked for it.
                    aguardaAck = false;

                    Log.i(TAG, "Recebido: pacote de atualização 1");

                    cd.setModulosHabilitados(pacoteBT[2]);

                    cd.setInclinacaoLg(bytesToShort(pacoteBT[3], pacoteBT[4]));

                    cd.setInclinacaoLt(bytesToShort(pacoteBT[5], pacoteBT[6]));

                    cd.setPorcentagemMc(byteToInt(pacoteBT[7]));

                    cd.setStatusEntradadExternas(pacoteBT[8]);

                    cd.setStatusSistema(pacoteBT[9]);

                    enviaAck((byte) 0x01);
                    break;

                case (byte) 0x06: // pacote de atualizacao 2
                    Log.i(TAG, "Recebido: pacote de atualização 2");
                    cd.setPDD(corrige_unsigned_int16(pacoteBT[2], pacoteBT[3]));

                    cd.setPDE(corrige_unsigned_int16(pacoteBT[4], pacoteBT[5]));

                    cd.setPTD(corrige_unsigned_int16(pacoteBT[6], pacoteBT[7]));

                    cd.setPTE(corrige_unsigned_int16(pacoteBT[8], pacoteBT[9]));

                    enviaAck((byte) 0x01);
                    break;

                case (byte) 0x07: // pacote de atualizacao 3
                    Log.i(TAG, "Recebido: pacote de atualização 3");

                    cd.setPeso(corrige_unsigned_int16(pacoteBT[2], pacoteBT[3]));

                    cd.setBateriaBalanca(pacoteBT[4]);

                    cd.setVelocidadeVento(corrige_unsigned_int16(pacoteBT[5], pacoteBT[6]));

                    cd.setBateriaAnemometro(pacoteBT[7]);

                    cd.setTipoModuloPatola(pacoteBT[8]);

                    cd.setStatusPatola(pacoteBT[9]);

                    enviaAck((byte) 0x01);
                    // Listeners are told only after the third live-data packet, when all three
                    // groups of fields have been updated.
                    broadcastUpdate(ACTION_PACOTE_ATUALIZACAO_RECEBIDO);
                    break;

                case (byte) 0x08: // Configurações Gerais 1
                    Log.i(TAG, "Recebido: configurações gerais 1");

                    // The first configuration packet answers the request, so the ack wait ends
                    // here.
                    aguardaAck = false;

                    // Blocks new requests until packet 0x16 ends the download.
                    recebendoConfiguracao = true;

                    pacotesRecebidosConfiguracao = 1;

                    cd.setVersao(pacoteBT[2]);
                    if (pacoteBT[8] == 1) {
                        cd.setAutoReset(true);
                    } else {
                        cd.setAutoReset(false);
                    }
                    enviaAck((byte) 0x01);
                    break;

                case (byte) 0x09: // Configurações Gerais 2
                    Log.i(TAG, "Recebido: configurações gerais 2");
                    pacotesRecebidosConfiguracao = 2;
                    cd.setTempoLigadoHoras(corrige_unsigned_int16(pacoteBT[2], pacoteBT[3]));
                    cd.setTempoLigadoMinutos(pacoteBT[4]);
                    cd.setTempoBypassHoras(corrige_unsigned_int16(pacoteBT[5], pacoteBT[6]));
                    cd.setTempoBypassMinutos(pacoteBT[7]);
                    cd.setEntrada1(pacoteBT[8]);
                    cd.setEntrada2(pacoteBT[9]);

                    enviaAck((byte) 0x01);
                    break;

                case (byte) 0x0a: // Configurações Gerais 3
                    Log.i(TAG, "Recebido: configurações gerais 3");
                    pacotesRecebidosConfiguracao = 3;
                    // Passwords are rebuilt from the characters in bytes 2 to 4 and 5 to 7.
                    cd.setSenhaConfiguracao("" + caracteres[2] + caracteres[3] + caracteres[4]);
                    cd.setSenhaForcaOperacao("" + caracteres[5] + caracteres[6] + caracteres[7]);
                    cd.setHabilitaBloqueioModulos(pacoteBT[8]);
                    cd.setTipoEntradaMonitorLanca(pacoteBT[9]);
                    enviaAck((byte) 0x01);
                    break;

                case (byte) 0x0b: // Configurações Módulo de Inclinação - ANGULO LATERAL E LONGITUDINAL 1
                    Log.i(TAG, "Recebido: configuracao modulo inclinacao 1");
                    pacotesRecebidosConfiguracao = 4;
                    cd.setSpAlertaInclinacaoLateral(corrige_unsigned_int16(pacoteBT[2], pacoteBT[3]));
                    cd.setSpBloqueioInclinacaoLateral(corrige_unsigned_int16(pacoteBT[4], pacoteBT[5]));
                    cd.setSpAlertaInclinacaoLongitudinal(corrige_unsigned_int16(pacoteBT[6], pacoteBT[7]));
                    cd.setSpBloqueioInclinacaoLongitudinal(corrige_unsigned_int16(pacoteBT[8], pacoteBT[9]));
                    enviaAck((byte) 0x01);
                    break;
                case (byte) 0x0c: // Configurações Módulo de Inclinação - LEITURA INCLINOMETRO 2
                    Log.i(TAG, "Recebido: configuracao modulo inclinacao 2");
                    pacotesRecebidosConfiguracao = 5;
                    cd.setCalInclinometroLt(corrige_unsigned_int16(pacoteBT[2], pacoteBT[3]));
                    cd.setCalInclinometroLg(corrige_unsigned_int16(pacoteBT[4], pacoteBT[5]));
                    cd.setTipoLeituraInclinacao(pacoteBT[6]); // tipo leitura
                    // Flags are read from the same bits 7, 6 and 5 that enviaConfiguracao sets in
                    // step 5.
                    cd.setInverteLgLt(bitTest(pacoteBT[7], 7));
                    cd.setInverteSentidoLg(bitTest(pacoteBT[7], 6));
                    cd.setInverteSentidoLt(bitTest(pacoteBT[7], 5));
                    enviaAck((byte) 0x01);
                    break;
                case (byte) 0x0d: // Configurações Módulo de Momento - CARGA NOMINAL E REDUZIDA 1
                    Log.i(TAG, "Recebido: configuracao modulo momento 1");
                    pacotesRecebidosConfiguracao = 6;
                    cd.setMomentoNominal(corrige_unsigned_int32(pacoteBT[2], pacoteBT[3], pacoteBT[4], pacoteBT[5]));
                    cd.setMomentoNominalReduzido(corrige_unsigned_int32(pacoteBT[6], pacoteBT[7], pacoteBT[8], pacoteBT[9]));
                    enviaAck((byte) 0x01);
                    break;
                case (byte) 0x0e: // Configurações Módulo de Momento - CORREÇÃO 2
                    Log.i(TAG, "Recebido: configuracao modulo momento 2");
                    pacotesRecebidosConfiguracao = 7;
                    cd.setSpMomento(pacoteBT[2]);
                    // Stored as thousandths, so a raw value of 1500 gives a correction of 1.5.
                    cd.setCorrecaoMomento(corrige_unsigned_int32(pacoteBT[3], pacoteBT[4], pacoteBT[5], pacoteBT[6]) / 1000f);
                    cd.setSpAnguloLanca(corrige_unsigned_int16(pacoteBT[7], pacoteBT[8]));
                    cd.setTipoLeituraMomento(pacoteBT[9]);
                    enviaAck((byte) 0x01);
                    break;
                case (byte) 0x0f: // Configurações Módulo de Momento - CALIBRACAO MOMENTO 3
                    Log.i(TAG, "Recebido: configuracao modulo momento 3");
                    pacotesRecebidosConfiguracao = 8;
                    cd.setParametroMcA(corrige_unsigned_int32(pacoteBT[2], pacoteBT[3], pacoteBT[4], pacoteBT[5]));
                    cd.setParametroMcB(corrige_unsigned_int32(pacoteBT[6], pacoteBT[7], pacoteBT[8], pacoteBT[9]));
                    enviaAck((byte) 0x01);
                    break;
                case (byte) 0x10: // Configurações Módulo de Momento - CALIBRACAO MOMENTO 4
                    Log.i(TAG, "Recebido: configuracao modulo momento 4");
                    pacotesRecebidosConfiguracao = 9;
                    cd.setParametroMcC(corrige_unsigned_int32(pacoteBT[2], pacoteBT[3], pacoteBT[4], pacoteBT[5]));
                    cd.setParametroMcH(corrige_unsigned_int32(pacoteBT[6], pacoteBT[7], pacoteBT[8], pacoteBT[9]));
                    enviaAck((byte) 0x01);
                    break;
                case (byte) 0x11: // Configurações Módulo de Momento - CALIBRACAO MOMENTO 5
                    Log.i(TAG, "Recebido: configuracao modulo momento 5");
                    pacotesRecebidosConfiguracao = 10;
                    cd.setParametroMcDCamisa(corrige_unsigned_int16(pacoteBT[2], pacoteBT[3]));
                    cd.setParametroMcDHaste(corrige_unsigned_int16(pacoteBT[4], pacoteBT[5]));
                    cd.setTaraLanca(corrige_unsigned_int16(pacoteBT[6], pacoteBT[7]));
                    cd.setSpAlarmeMomento(pacoteBT[8]);
                    enviaAck((byte) 0x01);
                    break;
                case (byte) 0x12: // Configurações Módulo Patola - PRESSÃO MAXIMA
                    Log.i(TAG, "Recebido: configuracao modulo patola 1");
                    pacotesRecebidosConfiguracao = 11;
                    cd.setSpMaxPressaoPdd(corrige_unsigned_int16(pacoteBT[2], pacoteBT[3]));
                    cd.setSpMaxPressaoPde(corrige_unsigned_int16(pacoteBT[4], pacoteBT[5]));
                    cd.setSpMaxPressaoPtd(corrige_unsigned_int16(pacoteBT[6], pacoteBT[7]));
                    cd.setSpMaxPressaoPte(corrige_unsigned_int16(pacoteBT[8], pacoteBT[9]));
                    enviaAck((byte) 0x01);
                    break;
                case (byte) 0x13: // Configurações Módulo Patola - PRESSÃO MINIMA
                    Log.i(TAG, "Recebido: configuracao modulo patola 2");
                    pacotesRecebidosConfiguracao = 12;
                    cd.setSpMinPressaoPdd(corrige_unsigned_int16(pacoteBT[2], pacoteBT[3]));
                    cd.setSpMinPressaoPde(corrige_unsigned_int16(pacoteBT[4], pacoteBT[5]));
                    cd.setSpMinPressaoPtd(corrige_unsigned_int16(pacoteBT[6], pacoteBT[7]));
                    cd.setSpMinPressaoPte(corrige_unsigned_int16(pacoteBT[8], pacoteBT[9]));
                    enviaAck((byte) 0x01);
                    break;

                case (byte) 0x14: // Configurações Módulo Patola - MODULOS PATOLA
                    Log.i(TAG, "Recebido: configuracao modulo patola 3");
                    pacotesRecebidosConfiguracao = 13;

                    if (pacoteBT[2] == 1) {
                        cd.setPatolasDianteiras(true);
                    } else {
                        cd.setPatolasDianteiras(false);
                    }

                    cd.setTipoModuloPatola(pacoteBT[3]);

                    cd.setTipoAlarmePatola(pacoteBT[4]);
                    enviaAck((byte) 0x01);
                    break;

                case (byte) 0x15: // Configurações Módulo Anemometro
                    Log.i(TAG, "Recebido: configuracao modulo anemometro");
                    pacotesRecebidosConfiguracao = 14;
                    cd.setSpBloqueioVento(byteToInt(pacoteBT[2]));
                    cd.setSpAlertaVento(byteToInt(pacoteBT[3]));
                    cd.setConstanteVento(corrige_unsigned_int32(pacoteBT[4], pacoteBT[5], pacoteBT[6], pacoteBT[7]) / 1000f);
                    enviaAck((byte) 0x01);
                    break;

                case (byte) 0x16: // Configurações Módulo Balanca
                    Log.i(TAG, "Recebido: configuracao modulo balanca");
                    pacotesRecebidosConfiguracao = 15;

                    if (pacoteBT[2] == 1) {
                        cd.setBalancaHabilitada(true);
                    } else {
                        cd.setBalancaHabilitada(false);
                    }

                    cd.setSpBalanca(corrige_unsigned_int16(pacoteBT[3], pacoteBT[4]));
                    Log.i(TAG, "Peso Max: " + String.valueOf(cd.getSpBalanca()));
                    enviaAck((byte) 0x01);
                    // The last configuration packet saves the whole updated device to the database
                    // and reopens requests.
                    app.getBanco().atualizarCraneDevice(cd);
                    recebendoConfiguracao = false;
                    break;

                // The controller's reply is acked before listeners are told whether calibration
                // succeeded.
                case REQUISICAO_CAL_INCLINOMETRO: // processo cal inc - 0x19
                    Log.i(TAG, "Recebido: cal inc");
                    enviaAck((byte) 0x01);

                    if (pacoteBT[2] == 0x01) {
                        broadcastUpdate(ACTION_CAL_INC);
                    } else {
                        broadcastUpdate(ACTION_CAL_INC_ERRO);
                    }

                    break;

                case REQUISICAO_CAL_MC: // processo cal mc - 0x1a
                    Log.i(TAG, "Recebido: cal mc");
                    enviaAck((byte) 0x01);
                    // Byte 2 sign-extends, so step 200 is stored as -56; the 200 test uses
                    // byteToInt on the raw byte.
                    processoCalMc = pacoteBT[2];
                    if (byteToInt(pacoteBT[2]) == 200) {
                        broadcastUpdate(ACTION_CAL_MC_ERRO, processoCalMc);
                    } else {
                        broadcastUpdate(ACTION_CAL_MC, pacoteBT[2]);
                    }

                    break;

                case (byte) 0x1c: // processo download relatorio - 0x1c

                    // The first 0x1c packet after a report request carries the event count in
                    // bytes 2 and 3 and holds no event.
                    if (!recebendoRelatorio && pacotesRecebidosRelatorio == 0) {
                        aguardaAck = false;
                        qtdEventosRelatorio = corrige_unsigned_int16(pacoteBT[2], pacoteBT[3]);
                        // With an announced count of 5, qtdEventosRelatorio becomes 4, so four
                        // event packets follow and the fourth ends the report.
                        qtdEventosRelatorio--; // subtrai um pois essa é a primeira
                        Log.i(TAG, "Recebido: quantidade de eventos no relatório: " + qtdEventosRelatorio);
                        recebendoRelatorio = true;
                        // A fresh list is created, so a caller holding the previous list from
                        // getEventos keeps the old report.
                        eventos = new ArrayList<>();
                    } else {
                        pacotesRecebidosRelatorio++;
                        // After the report ends the counter stays at or above the total, so any
                        // further 0x1c packet is still stored as an event until the next report
                        // request resets it.
                        if (pacotesRecebidosRelatorio >= qtdEventosRelatorio) {
                            recebendoRelatorio = false;
                        }

                        Evento ev = new Evento();
                        ev.setHora(pacoteBT[2]);
                        ev.setMinuto(pacoteBT[3]);
                        ev.setDia(pacoteBT[4]);
                        ev.setMes(pacoteBT[5]);
                        ev.setAno(pacoteBT[6]);
                        ev.setTipo(pacoteBT[7]);
                        // The event value comes from bytes 8 and 9; each event is tagged with this
                        // crane's MAC address and marked as new.
                        ev.setValor(bytesToShort(pacoteBT[8], pacoteBT[9]));
                        ev.setIdDevice(cd.getMacAddress());
                        ev.setNovo(true);
                        eventos.add(ev);
                    }
                    enviaAck((byte) 0x01);

                    break;

                case (byte) 0x01: // pacote ack - 0x01
                    aguardaAck = false;
                    // Each ack moves the name handshake forward: part one acked sends part two,
                    // and part two acked announces the connection.
                    if (enviandoNome == 1) {
                        enviaNome(2);
                    } else if (enviandoNome == 2) {
                        broadcastUpdate(BleTask.ACTION_DEVICE_CONECTED, device);
                        enviandoNome = 0;
                    }
                    // During an upload, each ack counts as one packet delivered and triggers the
                    // next step; the ack after step 15 ends the upload.
                    if (enviandoConfiguracao > 0) {
                        pacotesConfiguracaoEnviados++;
                        if (enviandoConfiguracao == 15) {
                            enviandoConfiguracao = 0;
                        } else {
                            enviaConfiguracao();
                        }
                    }

                    // This test runs on every ack, so once enviaEndereco has set the flag, the
                    // next ack of any kind disconnects.
                    if (alterandoEndereco) {
                        desconectar();
                    }
                    break;

                case 2:
                    // nack - 0x02
                    Log.e(TAG, "Nack recebido: " + caracteres[0] + caracteres[1] + caracteres[2] + caracteres[3] + caracteres[4] + caracteres[5] + caracteres[6] + caracteres[7] + caracteres[8] + caracteres[9] + caracteres[10]);

                    // A nack is answered by resending the last frame, unless that frame was itself
                    // a nack, which would make both sides answer each other without end.
                    if (ultimoPktEnviado.charAt(1) != (byte) 0x02) {
                        enviaDados(ultimoPktEnviado);
                    } else {
                        Log.e(TAG, "Erro, loop de nAck");
                    }
                    break;

                default:
                    // id inválido
                    Log.e(TAG, "Erro, ID inválido");
                    break;
            }
        } else {
            Log.e(TAG, "Erro CRC" + pacote[0] + pacote[1] + pacote[2] + pacote[3] + pacote[4] + pacote[5] + pacote[6] + pacote[7] + pacote[8] + pacote[9] + pacote[10]);
            // Any frame with a bad checksum gets a nack, so the controller can resend it.
            enviaAck((byte) 0x02);
        }
    }

    /**
     * The one-second tick starts after one second; the Timer thread only posts the work, so
     * int_timer1 always runs on timer_handler's thread.
     */
    public void ativaTimer() {
        Log.d(TAG, "ativaTimerCraneService");
        task = new TimerTask() {
            @Override
            public void run() {
                timer_handler.post(new Runnable() {
                    public void run() {
                        int_timer1();
                    }
                });
            }
        };
        timerAtual.schedule(task, 1000, 1000);
    }

    /**
     * Also cancels the Timer, which ends its thread. Only run() schedules on it, once.
     */
    public void desativaTimer() {

        if (task != null) {
            task.cancel();
        }
        timerAtual.cancel();
    }

    /**
     * Runs once per second. It times out a connect attempt after 10 ticks, and an unacked frame
     * after 3 ticks per attempt, giving up after 3 attempts.
     */
    private void int_timer1() {
        if (conectando) {
            erroConectando++;
            if (erroConectando >= 10) {
                Log.e(TAG, "Erro, tempo limite atingido ao conectar com " + mGatt.getDevice().getName());

                broadcastUpdate(BleTask.ACTION_ERRO, device);
                erroConectando = 0;
                // A link that is up but still lacks the service is disconnected, and the
                // disconnect callback then tears down; without a link the teardown happens now.
                if (gattConectado) {
                    mGatt.disconnect();
                } else {
                    cancel();
                }
                // Leaving the connecting state stops this branch from firing again on the next
                // ticks.
                conectando = false;
                erroConectando = 0;
            }
        }

        if (aguardaAck) {
            erroAck++;
            // After three ticks without an ack, the same frame is resent; enviaDados sets
            // aguardaAck again, so the wait starts over.
            if (erroAck >= 3) {
                aguardaAck = false;
                erroAck = 0;
                tentativasReenvio++;
                // The first and second timeouts resend and the third disconnects, so a frame is
                // tried three times in all, about nine seconds.
                if (tentativasReenvio >= 3) {
                    Log.e(TAG, "Erro, limite de tentativas de reenvio atingido com: " + mGatt.getDevice().getName());
                    broadcastUpdate(BleTask.ACTION_ERRO, device);
                    mGatt.disconnect();
                    aguardaAck = false;
                } else {
                    Log.e(TAG, "Erro, sem resposta do slave, reenviando...");
                    enviaDados(ultimoPktEnviado);
                }
            }
        } else {
            // Any tick with nothing pending clears both counters, so retries never carry over from
            // one frame to the next.
            erroAck = 0;
            tentativasReenvio = 0;
        }
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * Configuration download progress from 0 to 15, where 15 means packet 0x16 has arrived.
     */
    public int getPacotesRecebidosConfiguracao() {
        return pacotesRecebidosConfiguracao;
    }

    /**
     * Current upload step, or 0 when no upload is running.
     */
    public int getEnviandoConfiguracao() {
        return enviandoConfiguracao;
    }

    /**
     * Returns the live list that receives report events, not a copy.
     */
    public List<Evento> getEventos() {
        return eventos;
    }

    public int getPacotesRecebidosRelatorio() {
        return pacotesRecebidosRelatorio;
    }

    /**
     * Reads 1000 between a report request and the count packet.
     */
    public int getQtdEventosRelatorio() {
        return qtdEventosRelatorio;
    }

    public int getPacotesConfiguracaoEnviados() {
        return pacotesConfiguracaoEnviados;
    }

    public void setPacotesConfiguracaoEnviados(int pacotesConfiguracaoEnviados) {
        this.pacotesConfiguracaoEnviados = pacotesConfiguracaoEnviados;
    }

    public int getProcessoCalMc() {
        return processoCalMc;
    }

    /**
     * The value set here goes out in the next REQUISICAO_CAL_MC request, cut to its low 8 bits.
     */
    public void setProcessoCalMc(int processoCalMc) {
        this.processoCalMc = processoCalMc;
    }

    public boolean isGattConectado() {
        return gattConectado;
    }
}
