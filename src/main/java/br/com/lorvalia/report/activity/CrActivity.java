/*
 * Remote control screen for a CR device, chosen by the address in the launching intent. It builds
 * a list of named channels from the device's endereco value and shows them through ListaCrAdapter,
 * whose buttons are enabled only while the device is connected. While the screen is started, a 100
 * ms timer running on the main thread sends the adapter's LSB and MSB channel values every 200 ms
 * and drives the blinking transfer icon. Connection broadcasts and a start-up check switch the
 * menu icons, the buttons and the report service's automatic reconnection for this device.
 */
package br.com.lorvalia.report.activity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import br.com.lorvalia.report.R;
import br.com.lorvalia.report.ReportApplication;
import br.com.lorvalia.report.adapter.ListaCrAdapter;
import br.com.lorvalia.report.interfaces.RecyclerViewOnTouchListenerHack;
import br.com.lorvalia.report.model.CRDevice;
import br.com.lorvalia.report.model.CanalCR;
import br.com.lorvalia.report.model.LorvaliaDevice;
import br.com.lorvalia.report.task.BleTask;
import br.com.lorvalia.report.task.CrTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CrActivity extends AppCompatActivity implements RecyclerViewOnTouchListenerHack {

    private static String TAG = "CrActivity";

    private Toolbar toolbar;
    private CRDevice crDevice;
    private ReportApplication app;
    private RecyclerView mRecyclerView;
    private MenuItem menuItemBleConectado;
    private MenuItem menuItemBleTransferindo;
    /**
     * Created once per activity and cancelled in onDestroy; a cancelled Timer cannot schedule
     * again, so ativaTimer replaces only the TimerTask.
     */
    private Timer timerAtual = new Timer();
    /**
     * The task currently scheduled on timerAtual, replaced on each ativaTimer call.
     */
    private TimerTask task;
    /**
     * Created with the activity on the main thread, so runnables posted to it from the timer
     * thread run where views may be changed.
     */
    private final Handler timer_handler = new Handler();
    private boolean pisca;
    /**
     * Tick counters for int_timer1: t counts to 10 for the one-second blink, and t1s5 counts to 2
     * for the 200 ms send.
     */
    private int t;
    private int t1s5 = 0;
    private ListaCrAdapter mListaCrAdapter;
    /**
     * Set by a handled connect or by the start-up check on a ready device, and cleared on
     * disconnect. It gates both the sending in int_timer1 and the disconnect handling.
     */
    private boolean conectado = false;
    private ConstraintLayout cl;
    private int comando = 0;
    private boolean flagTouchButton = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        conectado = false;

        String enderecoCrDevice = getIntent().getStringExtra(LorvaliaDevice.EXTRA_LORVALIA_ADDRESS);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cr);

        app = (ReportApplication) getApplication();

        crDevice = (CRDevice) app.getLorvaliaDevice(enderecoCrDevice);

        // An unknown address closes the screen before the toolbar, the list and the adapter exist.
        if (crDevice == null) {
            finish();
            return;
        }

        toolbar = (Toolbar) findViewById(R.id.tb_cr);
        toolbar.setTitle(crDevice.getNome());
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        cl = (ConstraintLayout) findViewById(R.id.cl_crActivity);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_cr);
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(llm);

        // The address from the task, when there is one, is copied into the device and saved in
        // the app before it selects the channel list below. Without a task the saved one stays.
        if (crDevice.getBleTask() != null) crDevice.setEndereco(((CrTask) crDevice.getBleTask()).getEndereco());

        app.atualizarCrDevice(crDevice);

        List<CanalCR> l = new ArrayList<>();

        // Each variant gets its own channel list, and each entry takes a label and two consecutive
        // codes. For example, the 8-channel variant builds four entries from 0x01 to 0x08, while
        // the rear single-channel variant uses 0x03 and 0x04 instead of 0x01 and 0x02.
        switch (crDevice.getEndereco()) {
            case CRDevice.ENDERECO_BTBA_6CH:
                l.add(new CanalCR(getResources().getString(R.string.canal_porta_vagao_dianteiro), 0x01, 0x02));
                l.add(new CanalCR(getResources().getString(R.string.canal_porta_vagao_traseiro), 0x03, 0x04));
                l.add(new CanalCR(getResources().getString(R.string.canal_vagao_traseiro), 0x05, 0x06));
                break;
            case CRDevice.ENDERECO_BTBA_8CH:
                l.add(new CanalCR(getResources().getString(R.string.canal_porta_vagao_dianteiro), 0x01, 0x02));
                l.add(new CanalCR(getResources().getString(R.string.canal_porta_vagao_traseiro), 0x03, 0x04));
                l.add(new CanalCR(getResources().getString(R.string.canal_vagao_dianteiro), 0x05, 0x06));
                l.add(new CanalCR(getResources().getString(R.string.canal_vagao_traseiro), 0x07, 0x08));
                break;
            case CRDevice.ENDERECO_BTBA_10CH:
                l.add(new CanalCR(getResources().getString(R.string.canal_1_e_2), 0x01, 0x02));
                l.add(new CanalCR(getResources().getString(R.string.canal_3_e_4), 0x03, 0x04));
                l.add(new CanalCR(getResources().getString(R.string.canal_5_e_6), 0x05, 0x06));
                l.add(new CanalCR(getResources().getString(R.string.canal_7_e_8), 0x07, 0x08));
                l.add(new CanalCR(getResources().getString(R.string.canal_9_e_10), 0x09, 0x0a));
                break;
			case CRDevice.ENDERECO_10CH_GRIMALD:
				l.add(new CanalCR(getResources().getString(R.string.canal_patola_direita), 0x01, 0x02));
                l.add(new CanalCR(getResources().getString(R.string.canal_patola_esquerda), 0x03, 0x04));
                l.add(new CanalCR(getResources().getString(R.string.canal_lanca_direita), 0x05, 0x06));
                l.add(new CanalCR(getResources().getString(R.string.canal_lanca_esquerda), 0x07, 0x08));
                l.add(new CanalCR(getResources().getString(R.string.canal_braco_maior), 0x09, 0x0a));
				break;
            case CRDevice.ENDERECO_1CH_ENLONAMENTO:
                l.add(new CanalCR(getResources().getString(R.string.canal_lona_abre_fecha), 0x01, 0x02));
                break;
            case CRDevice.ENDERECO_1CH_ENLONAMENTO_TRASEIRO:
                l.add(new CanalCR(getResources().getString(R.string.canal_lona_abre_fecha), 0x03, 0x04));
                break;
            case CRDevice.ENDERECO_8CH_GRIMALD_ROLL_ON_ROLL_OFF:
                l.add(new CanalCR(getResources().getString(R.string.canal_trava_liga_desliga), 0x01, 0x02));
                l.add(new CanalCR(getResources().getString(R.string.canal_torre_sobe_desce), 0x03, 0x04));
                l.add(new CanalCR(getResources().getString(R.string.canal_recua_avanca), 0x05, 0x06));
                l.add(new CanalCR(getResources().getString(R.string.canal_rolete), 0x07, 0x08));
                break;
            default:
                // An unrecognised value only shows a toast, so the adapter gets an empty list and
                // no channel buttons.
                Toast.makeText(this, getResources().getString(R.string.versao_nao_diponivel_atualize), Toast.LENGTH_LONG).show();
                break;
        }

        mListaCrAdapter = new ListaCrAdapter(this, l);
        mListaCrAdapter.setmRecyclerViewOnTouchListenerHack(this);
        mRecyclerView.setAdapter(mListaCrAdapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cr_detail, menu);

        // Kept in fields because the receiver, the start-up check and int_timer1 change their
        // visibility; the connected icon starts visible and the transfer icon hidden.
        menuItemBleConectado = menu.findItem(R.id.ic_bl_connect);
        menuItemBleConectado.setVisible(true);
        menuItemBleTransferindo = menu.findItem(R.id.ic_bl_transfer);
        menuItemBleTransferindo.setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered here and unregistered in onStop, so connection changes while the screen is
        // stopped are not received.
        registerReceiver(updateTask, updateIntentFilter());

        // Runs 1 s after start and uses the menu items set in onCreateOptionsMenu. onStop removes
        // it if the screen stops first.
        timer_handler.postDelayed(new Runnable() {
            public void run() {
                // ativaTimer cancels any running task first, so the second call at the end leaves
                // a single task. A disconnected or available device makes the service search for
                // and connect to this MAC address, with the icon and buttons off. A ready device
                // turns them on, and any other status leaves them as they were.
                ativaTimer();

                // não está conectado
                if (crDevice.getStatus() == LorvaliaDevice.STATUS_DESCONECTADO ||
                        crDevice.getStatus() == LorvaliaDevice.STATUS_DISPONIVEL) {
                    // são ajustadas as variaveis para tentar conectar novamente...
                    app.getReportService().setAddrDesejaAutoConectar(crDevice.getMacAddress());
                    app.getReportService().setBuscaAutomatica(true);
                    menuItemBleConectado.setVisible(false);
                    // A disconnect while the screen was stopped was not received.
                    conectado = false;
                    mListaCrAdapter.setEnableButtons(false);
                } else if (crDevice.getStatus() == LorvaliaDevice.STATUS_PRONTO) {
                    conectado = true;
                    menuItemBleConectado.setVisible(true);
                    mListaCrAdapter.setEnableButtons(true);
                }
                ativaTimer();
            }
        }, 1000);
        toolbar.setTitle(crDevice.getNome());
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops the sending and drops a pending start-up runnable, so nothing touches the device
        // or the menu while stopped.
        desativaTimer();
        timer_handler.removeCallbacksAndMessages(null);

        unregisterReceiver(updateTask);

        // Turns off the automatic search and clears its target, so the service stops reconnecting
        // for this screen.
        app.getReportService().setBuscaAutomatica(false);
        app.getReportService().setAddrDesejaAutoConectar(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the timer thread; the timer is not used after this.
        timerAtual.cancel();
    }

    private final BroadcastReceiver updateTask = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Only broadcasts for this device's MAC address are handled. A connect stops the
            // automatic search, shows a snackbar, enables the buttons and restarts the timer.
            if (BleTask.ACTION_DEVICE_CONECTED.equals(action)) {
                BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (dev.getAddress().compareTo(crDevice.getMacAddress()) == 0) {
                    conectado = true;
                    if (crDevice.getMacAddress().compareTo(dev.getAddress()) == 0) {
                        app.getReportService().setBuscaAutomatica(false);
                        app.getReportService().setAddrDesejaAutoConectar(null);
                        Snackbar.make(cl, R.string.acd_snackbar_content_conectado, Snackbar.LENGTH_SHORT).show();
                        menuItemBleConectado.setVisible(true);
                        mListaCrAdapter.setEnableButtons(true);
                        ativaTimer();

                    }
                }
            } else if (BleTask.ACTION_DEVICE_DISCONECTED.equals(action)) {
                BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (dev.getAddress().compareTo(crDevice.getMacAddress()) == 0) {
                    // Only the first disconnect after a connection is handled, since conectado is
                    // cleared here. It asks the service to reconnect to this device and stops the
                    // timer so no packets are sent.
                    if (conectado) {
                        conectado = false;
                        app.getReportService().setAddrDesejaAutoConectar(crDevice.getMacAddress());
                        app.getReportService().setBuscaAutomatica(true);
                        Snackbar.make(cl, R.string.acd_snackbar_content_desconectado, Snackbar.LENGTH_SHORT).show();
                        menuItemBleConectado.setVisible(false);
                        menuItemBleTransferindo.setVisible(false);
                        mListaCrAdapter.setEnableButtons(false);
                        desativaTimer();
                    }
                }
            }
            else if (BleTask.ACTION_ERRO.equals(action)) {
                // Errors are only logged; the buttons and icons keep their state.
                Log.e(TAG, "Erro de comunicação");
            } else {
                Log.e(TAG, "Broadcast Receiver - Intenção não tratada: " + intent.getAction());
            }
        }
    };

    @Override
    public void onTouchListener(View v, final int position, MotionEvent event) {

    }

    /**
     * Holds the three actions that updateTask handles.
     */
    private static IntentFilter updateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BleTask.ACTION_DEVICE_CONECTED);
        intentFilter.addAction(BleTask.ACTION_DEVICE_DISCONECTED);
        intentFilter.addAction(BleTask.ACTION_ERRO);
        return intentFilter;
    }

    /**
     * Restarts the tick by cancelling the previous task, then scheduling a new one 100 ms from now
     * and every 100 ms after.
     */
    public void ativaTimer() {
        Log.d(TAG, "ativaTimerDeviceDetail");
        desativaTimer();

        // A TimerTask runs on the Timer's own thread, so each tick is posted to timer_handler and
        // int_timer1 runs on the main thread. A cancelled TimerTask cannot be scheduled again,
        // hence a new one on every call.
        task = new TimerTask() {
            @Override
            public void run() {
                timer_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int_timer1();
                    }
                });
            }
        };

        timerAtual.schedule(task, 100, 100);   // com atualização de layout
    }

    /**
     * Cancelling stops further ticks but does not remove ticks already posted to the handler;
     * onStop removes those with removeCallbacksAndMessages.
     */
    public void desativaTimer() {
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Called once per 100 ms tick on the main thread.
     */
    private void int_timer1() {
        t++;
        t1s5++;

        // Ten ticks of 100 ms flip the blink state once per second, so a full on-off cycle takes 2
        // s.
        if (t >= 10) { // pisca o simbolo do bluetooth
            t = 0;
            pisca = !pisca;
        }

        // Two ticks make the send period 200 ms, about five packets a second while connected and
        // ready.
        if(t1s5 >= 2){
            t1s5 = 0;
            // A lost link cancels the task (status 1, no task) before its disconnect broadcast
            // clears conectado, so the status is checked too.
            if(conectado && crDevice.getStatus() == LorvaliaDevice.STATUS_PRONTO) {
                // Both values are stored in the device before the update command is requested.
                crDevice.setSaidaLsb(mListaCrAdapter.getCanaisAcionadosLsb());
                crDevice.setSaidaMsb(mListaCrAdapter.getCanaisAcionadosMsb());
                ((CrTask) crDevice.getBleTask()).enviaPacote(CrTask.COMANDO_ATUALIZACAO_SMARTPHONE_CONTROLADOR);
            }

        }

        // The transfer icon follows the blink state while comando is non-zero and is hidden
        // otherwise.
        if(comando != 0) {
            menuItemBleTransferindo.setVisible(pisca);
        } else {
            menuItemBleTransferindo.setVisible(false);
        }

    }
}
