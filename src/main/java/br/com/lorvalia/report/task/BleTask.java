/*
 * Runs one BLE link to a serial-style module that uses a single GATT characteristic, framing
 * packets that start with 'B' and end with a one-byte additive checksum. When run, it resolves the
 * device from its address, starts a one-second tick and connects. The connect callback schedules
 * service discovery, and discovery enables notifications and then sends a link request; the
 * device's OK to that request broadcasts ACTION_DEVICE_CONECTED. Notifications are checked in
 * recebeuDados and dispatched by ID in computaDadosRecebidos, which subclasses override. The tick
 * enforces the connect timeout and resends unanswered packets, and cancel tears everything down.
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
import br.com.lorvalia.report.extras.TypesUtil;
import br.com.lorvalia.report.model.LorvaliaDevice;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BleTask extends TimerTask {

    private static final String TAG = "BleTask";

    /**
     * Each action is sent through broadcastUpdate with the device as EXTRA_DEVICE; CONECTING goes
     * out before the GATT connect, and CONECTED only after the device answers the link request
     * with OK, not on the Bluetooth connection itself.
     */
    public static final String ACTION_DEVICE_CONECTED = "br.com.lorvalia.report.task.ACTION_DEVICE_CONECTED";
    public static final String ACTION_DEVICE_CONECTING = "br.com.lorvalia.report.task.ACTION_DEVICE_CONECTING";
    public static final String ACTION_DEVICE_DISCONECTED = "br.com.lorvalia.report.task.ACTION_DEVICE_DISCONECTED";
    public static final String ACTION_ERRO = "br.com.lorvalia.report.task.ACTION_ERRO";

    /**
     * Command IDs carried in byte 1 of every packet, in both directions.
     */
    public static final int COMANDO_OK = 1;
    public static final int COMANDO_NOK = 2;
    public static final int COMANDO_SOLICITA_LINK = 3;

    //GATT UUIDs
    private static final UUID UUID_HM10_SERVICE =
            UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    /**
     * One characteristic serves as both Tx and Rx: writes go to it and notifications arrive from
     * it.
     */
    private static final UUID UUID_HM10_RX_TX =
            UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    /**
     * Set while onConnectionStateChange handles an event and cleared again at the end of every
     * call.
     */
    private boolean fOnConnectionStateChange;
    /**
     * True from the CONNECTED callback until the DISCONNECTED one; cancel uses it to choose
     * between requesting a disconnect and tearing down.
     */
    private boolean gattConectado;
    /**
     * True from conectar until the read/write characteristic is found; while set, each tick counts
     * toward the 10-tick connect timeout.
     */
    private boolean conectando;
    /**
     * aguardaOk, erroOk and tentativasReenvio drive the resend logic in int_timer1; erroNOK counts
     * resends triggered by NOK replies and is cleared by an OK.
     */
    private boolean aguardaOk;
    private int erroOk;
    private int erroNOK = 0;
    private int erroConectando;
    private int tentativasReenvio;

    /**
     * Set when the link request goes out and cleared by the first OK after it, which is what marks
     * the session ready.
     */
    protected boolean solicitou_link;
    /**
     * Packet length used by reenvia: 5 or 13 select those framings, and anything else, including
     * the default 0, selects the 11-byte one.
     */
    protected int tamPacote;

    private BluetoothManager mBluetoothManager;
    protected BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic bgcRx;
    private BluetoothGattCharacteristic bgcTx;

    protected BluetoothDevice device;
    private String address;

    /**
     * Holds the very array that was sent, checksum included, so a NOK or a timeout can resend it
     * unchanged.
     */
    private byte[] ultimoPktEnviado;

    private TimerTask task;
    private Timer timerAtual = new Timer();
    /**
     * Bound to the Looper of the thread that constructs the task, so that thread must have one;
     * every tick runs int_timer1 there rather than on the Timer thread.
     */
    private final Handler timer_handler = new Handler();

    Context context;
    protected ReportApplication app;

    /**
     * Nothing is resolved here; the manager, adapter and device are looked up when run() executes.
     */
    public BleTask(String address, Context ctx, ReportApplication app) {
        this.address = address;
        this.context = ctx;
        this.app = app;
    }

    @Override
    public void run() {
        // On any setup failure the task cancels itself; gattConectado is still false, so cancel
        // goes straight to teardown.
        if (!inicializaBluetooth()) {
            // Inicialização adaptador bluetooth ok?, se não cancela tasks
            this.cancel();
        }
        else {
            // The tick starts before connecting so the connect timeout covers the whole attempt.
            ativaTimer();
            conectar();
        }
    }

    @Override
    public boolean cancel() {

        //Se conectado, desconecta
        if(gattConectado){
            desconectar();
            return false;
        }else{
            if(device != null) {
                Log.w(TAG, "task cancelada: " + device.getName());
            }

            desativaTimer();

            if (mGatt != null) {
                // close() is posted to the main looper, the same thread that creates and
                // disconnects the GATT.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mGatt.close();
                    }
                });
            }

            // Status 1 together with the task, so no screen polls a status-4 device without one.
            // A device deleted while connected is no longer in the list.
            LorvaliaDevice lorvaliaDevice = app.getLorvaliaDevice(address);
            if (lorvaliaDevice != null) {
                lorvaliaDevice.setStatus(LorvaliaDevice.STATUS_DESCONECTADO);
                lorvaliaDevice.setBleTask(null);
            }
            return super.cancel();
        }
    }

    /**
     * Three variants: the bare action, one int extra, or the device as EXTRA_DEVICE.
     */
    protected void broadcastUpdate(final String action){
        final Intent intent = new Intent(action);
        context.sendBroadcast(intent);
    }

    protected void broadcastUpdate(final String action, final String parameter, int val) {
        final Intent intent = new Intent(action);
        intent.putExtra(parameter, val);
        context.sendBroadcast(intent);
    }

    protected void broadcastUpdate(final String action, BluetoothDevice device) {
        final Intent intent = new Intent(action);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        context.sendBroadcast(intent);
    }

    /**
     * Returns false without a BluetoothManager, without an adapter, or when the address fails the
     * adapter's format check; on success device is set and used by every later call.
     */
    private boolean inicializaBluetooth(){

        // Verificar suporte BLE
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Impossível inicializar BluetoothManager.");
                return false;
            }
        }

        //Obter adaptador bluetooth
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Não foi possível obter BluetoothAdapter.");
            return false;
        }

        //Obter device
        if (!BluetoothAdapter.checkBluetoothAddress(this.address)) {
            Log.e(TAG, "Não foi possível obter Device, endereço inválido");
            return false;
        }
        device = mBluetoothAdapter.getRemoteDevice(this.address);
        return true;
    }

    // Conecta ao device pelo endereço
    // Retorno é assíncrono
    private void conectar(){
        Log.d(TAG, "Iniciando conexao com " + device.getName());
        broadcastUpdate(ACTION_DEVICE_CONECTING, device);

        // Conectar ao device pelo endereço
        conectando = true;
        // connectGatt is posted to the main looper, so mGatt stays null until that runnable has
        // run.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Parâmetro "autoconnect" precisa ser falso, variável "conectando" controla tempo conexao
                mGatt = device.connectGatt(context.getApplicationContext(), false, mGattCallback);
            }
        });
    }

    // Desconecta device
    // Retorno é assíncrono
    protected void desconectar(){
        Log.d(TAG, "Desconectando com " + device.getName());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mGatt.disconnect();
            }
        });
    }

    // Callback GATT
    private final BluetoothGattCallback mGattCallback =
            new BluetoothGattCallback() {

                //Requisitado quando o estado da conexão mudar
                @Override
                public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {

                    if (!fOnConnectionStateChange) {
                        fOnConnectionStateChange = true;

                        if (newState == BluetoothProfile.STATE_CONNECTED) {
                            Log.i(TAG, " Conectado com " + gatt.getDevice().getName() + " new Status: " + newState);

                            // Discovery starts 800 ms after connecting, once per connection, since
                            // gattConectado keeps a repeated CONNECTED event from scheduling it
                            // again.
                            if (!gattConectado) {
                                gattConectado = true;
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        gatt.discoverServices();
                                    }
                                }, 800);
                            }
                        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                            // Clearing gattConectado first makes the following cancel take its
                            // teardown branch instead of requesting another disconnect.
                            gattConectado = false;
                            broadcastUpdate(ACTION_DEVICE_DISCONECTED, gatt.getDevice());
                            cancel();
                        }
                    }
                    fOnConnectionStateChange = false;
                }

                //Requisitado quando descobrir os serviços do device conectado
                @Override
                public void onServicesDiscovered(final BluetoothGatt gatt, int status) {

                    // A failed or unmatched discovery only logs; conectando stays set, so the
                    // tick's connect timeout ends the attempt.
                    if (status == BluetoothGatt.GATT_SUCCESS) {

                        if (busca_servico_tx_rx(gatt)) {

                            // Clearing conectando stops the connect timeout; the link request then
                            // goes out 2 s after notifications are enabled.
                            conectando = false;
                            // Ativa notificação data Rx da conexão, para receber dados
                            gatt.setCharacteristicNotification(bgcRx, true);
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    comunicacaoIni();
                                }
                            }, 2000);
                        } else {
                            Log.e(TAG, "Erro na busca de serviços para " + gatt.getDevice().getName());
                        }
                    } else {
                        Log.w(TAG, "onServicesDiscovered received: " + status);
                    }
                }

                // Recebeu mensagem de dados
                @Override
                public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
                    recebeuDados(characteristic.getValue());
                }
            };

    /**
     * Finds the service by comparing UUID strings and takes its single characteristic for both
     * directions; returns false when the service list is null or has no match, leaving bgcTx and
     * bgcRx as they were.
     */
    private boolean busca_servico_tx_rx(BluetoothGatt gatt){

        List<BluetoothGattService> serviceList = gatt.getServices();
        if (serviceList == null) return false;

        for (BluetoothGattService gattService : serviceList) {

            if(gattService.getUuid().toString().compareTo(UUID_HM10_SERVICE.toString()) == 0){
                bgcTx = gattService.getCharacteristic(UUID_HM10_RX_TX);
                bgcRx = gattService.getCharacteristic(UUID_HM10_RX_TX);
                Log.i(TAG, "Serviços ok para " + gatt.getDevice().getName());
                return true;
            }
        }

        return false;
    }

    protected void recebeuDados(byte[] dados){

        // Base framing: exactly 11 bytes, 'B' first, checksum last.
        if (dados.length != 11) {
            Log.e(TAG, "Erro ao receber, tam: " + dados.length);
            return;
        }

        if ((char) dados[0] != 'B') {
            Log.e(TAG, "Erro ao receber, pacote inválido: " + dados[0] + dados[1] +
                    dados[2] + dados[3] + dados[4] + dados[5] + dados[6] + dados[7] + dados[8] + dados[9] + dados[10]);
            return;
        }

        // The checksum is the byte sum of bytes 0 to 9, wrapping modulo 256; e.g. 'B' (66) plus ID
        // 1 with zeros elsewhere gives 67 in byte 10. A mismatch is answered with NOK.
        byte crc = 0;
        for (int t = 0; t < 10; ++t) {
            crc = (byte) (crc + dados[t]);
        }

        if (crc != dados[10]) {
            Log.e(TAG, "Erro CRC");
            enviaPacote(COMANDO_NOK);
            return;
        }

        StringBuilder dataString = new StringBuilder();
        for (int t = 0; t < 11;  ++t) {
            dataString.append((char)dados[t]);
        }
        Log.i(TAG, "Recebendo " + dados.length + " bytes, ID: " + dados[1] + " Dados: " + dataString);
        computaDadosRecebidos(dados);
    }

    // Primeira comunicação com o device. Diferente de conectar ao device por Bluetooth.
    protected void comunicacaoIni(){
        Log.i(TAG, "ComunicaçãoIni (mãe)");
        enviaPacote(COMANDO_SOLICITA_LINK);
    }

    protected void enviaDados(byte[] dados) {

        // Header and checksum are written in place, so the caller's array needs at least 11 bytes;
        // it becomes ultimoPktEnviado before the checksum is filled in, and the stored reference
        // still sees that checksum.
        dados[0] = 0x42;
        ultimoPktEnviado = dados;
        byte crc = 0;

        for (int count = 0; count < 10; count++) {
            crc += dados[count];
        }
        dados[10] = crc;

        // Apenas envia os dados se bgcTx e mGatt não forem null
        if (bgcTx != null && mGatt != null) {
            bgcTx.setValue(dados);
            mGatt.writeCharacteristic(bgcTx);
            Log.i(TAG, "Enviando " + bgcTx.getValue().length + " bytes, ID: " + dados[1] + " Dados: "
                    + bgcTx.getStringValue(0));
        }
        else {
            Log.e(TAG, "Erro ao enviar (null)  " + bgcTx + mGatt);
        }
    }

    protected void enviaDados05(byte[] dados) {

        dados[0] = 0x42;
        ultimoPktEnviado = dados;
        byte crc = 0;

        // Same framing for 5-byte packets, checksum over bytes 0 to 3 into byte 4; e.g. a link
        // request 'B', 3, 0, 0 gets 66 + 3 = 69.
        for (int count = 0; count < 4; count++) {
            crc += dados[count];
        }
        dados[4] = crc;

        // Apenas envia os dados se bgcTx e mGatt não forem null
        if (bgcTx != null && mGatt != null) {
            bgcTx.setValue(dados);
            mGatt.writeCharacteristic(bgcTx);
        }
        else {
            Log.e(TAG, "Erro ao enviar (null)  " + bgcTx + mGatt);
        }
    }

    protected void enviaDados13(byte[] dados){

        dados[0] = 0x42;
        ultimoPktEnviado = dados;
        byte crc = 0;

        // 13-byte framing: checksum over bytes 0 to 11 into byte 12.
        for (int count = 0; count < 12; count++) {
            crc += dados[count];
        }
        dados[12] = crc;

        // Apenas envia os dados se bgcTx e mGatt não forem null
        if (bgcTx != null && mGatt != null) {
            bgcTx.setValue(dados);
            mGatt.writeCharacteristic(bgcTx);
            Log.i(TAG, "Enviando " + bgcTx.getValue().length + " bytes, ID: " + dados[1] + " Dados: "
                    + dados[2] + dados[3] + dados[4]);
        }
        else {
            Log.e(TAG, "Erro ao enviar (null)  " + bgcTx + mGatt);
        }
    }

    /**
     * Resends a packet after a NOK or a timeout. tamPacote selects the framing, so it must match
     * the length of the packets the subclass sends.
     */
    private void reenvia(byte[] pacote) {
        if(tamPacote == 5)
            enviaDados05(pacote);
        else if(tamPacote == 13)
            enviaDados13(pacote);
        else
            enviaDados(pacote);
    }

    //Enviar pacote para device, servirá como base para os requisitante dos filhos
    protected void enviaPacote(int comando){

        // Only byte 1 is set here; enviaDados adds the header and checksum. A command outside the
        // three cases goes out with ID 0.
        byte[] dados = new byte[11];

        switch (comando) {
            case COMANDO_OK:
                dados[1] = TypesUtil.intToByte(COMANDO_OK);
                break;
            case COMANDO_NOK:
                dados[1] = TypesUtil.intToByte(COMANDO_NOK);
                break;
            case COMANDO_SOLICITA_LINK:
                dados[1] = TypesUtil.intToByte(COMANDO_SOLICITA_LINK);
                // A link request arms the OK wait, so int_timer1 resends it if no OK arrives.
                solicitou_link = true;
                setAguardaOk(true);
                break;
        }

        enviaDados(dados);
    }

    // Computar dados recebidos. Filhos que herdarem precisam chamar esse método no final
    protected void computaDadosRecebidos(byte[] dados){

        // IDs other than OK and NOK are left to overriding subclasses.
        switch (TypesUtil.byteToInt(dados[1])) {
            case COMANDO_OK:
                // Only the first OK after a link request announces the connection; later OKs just
                // end the current wait.
                if(solicitou_link){
                    solicitou_link = false;
                    // App pronto
                    broadcastUpdate(ACTION_DEVICE_CONECTED, device);
                }
                setAguardaOk(false);
                erroNOK = 0;
                break;
            case COMANDO_NOK:
                Log.e(TAG, "Não OK Recebido");
                // A NOK is answered by resending the last packet unless that packet was itself a
                // NOK, at most 5 times before an OK resets the count; beyond that, NOKs are only
                // logged.
                if (TypesUtil.byteToInt(ultimoPktEnviado[1]) != COMANDO_NOK && erroNOK < 5) {
                    reenvia(ultimoPktEnviado);
                    erroNOK++;
                }
                else{
                    Log.e(TAG, "Erro, loop de nAck");
                }
                break;
        }
    }

    /**
     * Clearing the wait also resets the timeout and resend counters, so each new wait starts from
     * zero.
     */
    protected void setAguardaOk(boolean aguardaOkAtual){

        aguardaOk = aguardaOkAtual;

        //Se não aguarda nenhum ok ou se ele chegou, zera variáveis
        if(!aguardaOkAtual){
            erroOk = 0;
            tentativasReenvio = 0;
        }
    }

    private void ativaTimer(){
        Log.d(TAG, "ativaTimerBleTask");

        // The Timer thread only posts to timer_handler, so int_timer1 always runs on the handler's
        // thread.
        task = new TimerTask() {
            @Override
            public void run() {
                timer_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //executa sempre a cada 1s
                        int_timer1();
                    }
                });
            }
        };

        timerAtual.schedule(task, 1000, 1000);
    }

    // The Timer is cancelled too, which ends its thread; only run() schedules on it, once.
    private void desativaTimer(){
        if(task != null)
            task.cancel();
        timerAtual.cancel();
    }

    //Interrupção do timer
    protected void int_timer1(){

        //Testa se timeout para conexão Bluetooth
        if(conectando){

            // Counts ticks spent connecting; at 10, about 10 s, it reports ACTION_ERRO and either
            // disconnects the GATT or, if it never connected, cancels the task directly.
            erroConectando++;
            //Aguardou 10s para conectar?
            if(erroConectando >= 10){
                enviaPacote(COMANDO_OK);
                Log.e(TAG, "Erro, tempo limite atingido ao conectar com " + mGatt.getDevice().getName());
                broadcastUpdate(ACTION_ERRO, device);
                erroConectando = 0;

                if(gattConectado)
                    mGatt.disconnect();
                else
                    this.cancel();
                conectando = false;
                erroConectando = 0;
            }
        }

        // Condição para aguardar Ok, msg != ok e != nok
        if(aguardaOk) {
            // While an OK is awaited, every 4th tick (erroOk above 3) counts as a timeout. The 3rd
            // timeout, about 12 s in, reports ACTION_ERRO and disconnects; the disconnect callback
            // then cancels the task, which closes the GATT.
            erroOk++;
            if(erroOk > 3){
                erroOk = 0;
                tentativasReenvio++;
                // The OK below becomes ultimoPktEnviado, so the packet to resend is kept first.
                byte[] pacoteReenvio = ultimoPktEnviado;
                enviaPacote(COMANDO_OK);

                if(tentativasReenvio >= 3){
                    Log.e(TAG, "Erro, limite de tentativas de reenvio atingido com: " + mGatt.getDevice().getName());
                    broadcastUpdate(ACTION_ERRO, device);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mGatt.disconnect();
                        }});
                    // Set directly rather than through setAguardaOk; the next tick's else branch
                    // then zeroes erroOk and tentativasReenvio.
                    aguardaOk = false;
                }
                else{
                    Log.e(TAG, "Erro, sem resposta do slave, reenviando..." + tentativasReenvio);

                    reenvia(pacoteReenvio);
                }
            }
        }else
        {
            erroOk = 0;
            tentativasReenvio = 0;
        }
    }

    /**
     * True once the GATT link is up, which comes before the OK to the link request.
     */
    public boolean isGattConectado() {
        return gattConectado;
    }
}
