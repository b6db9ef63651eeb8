/*
 * Shows the live readings of one crane device, found by the Bluetooth address carried in the
 * launching Intent, and keeps them current while the screen is visible. onStart registers a
 * receiver for connection, packet and configuration-download broadcasts, and one second later
 * starts a one-second timer. On every third tick the timer asks the device's CraneTask for an
 * update, but only while the device is ready and no earlier request is still unanswered. Each tick
 * and each received packet redraws every field through atualizaView, which reads three status
 * masks and uses the pisca flag to blink values in alert. The enviou flag ties these parts
 * together: a request sets it, and a packet, a new connection or the end of a configuration
 * download started from the floating button clears it.
 */
package br.com.lorvalia.report.activity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import br.com.lorvalia.report.R;
import br.com.lorvalia.report.ReportApplication;
import br.com.lorvalia.report.extras.TypesUtil;
import br.com.lorvalia.report.model.CraneDevice;
import br.com.lorvalia.report.model.LorvaliaDevice;
import br.com.lorvalia.report.task.BleTask;
import br.com.lorvalia.report.task.CraneTask;
import br.com.lorvalia.report.task.DownloadConfiguracaoTask;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity that runs entirely on the main thread: timer ticks, broadcasts and button callbacks all
 * reach the fields below through the main-thread Handler or the receiver, so the flags need no
 * locking.
 */
public class CraneDetailActivity extends AppCompatActivity {

    /**
     * Log tag used by the timer, the request trace and the receiver's error and unhandled-action
     * messages.
     */
    private final String TAG = "CraneDetailActivity";

    /**
     * Application object that resolves the device by address and exposes the report service whose
     * auto-connect and search settings this screen switches on and off.
     */
    private ReportApplication app;
    /**
     * Shared device model looked up in onCreate; this screen only reads its status and readings,
     * except that a disconnect resets its enabled-modules mask to 0.
     */
    private CraneDevice craneDevice;

    private Toolbar toolbar;
    private CoordinatorLayout cl;
    //trata clique indevido no FloatingActionButton
    private boolean f_fab;

    /**
     * Reading fields bound in inicializaView and rebound after a configuration change;
     * atualizaView writes their text and color on every refresh.
     */
    private TextView tvVento;
    private TextView tvPdd;
    private TextView tvPde;
    private TextView tvPtd;
    private TextView tvPte;
    private TextView tvInclinacaoLateral;
    private TextView tvPeso;
    private TextView tvMc;
    private TextView tvInclinacaoLongitudinal;
    private MenuItem menuItemBleConectado;
    private MenuItem menuItemBleTransferindo;

    /**
     * Blink phase, flipped on each one-second tick; alerting values are drawn red while it is true
     * and blanked while it is false, so they appear to flash once every two seconds.
     */
    private boolean pisca;
    /**
     * Tick counter from 0 to 2, used to send at most one update request every three ticks.
     */
    private int t;
    /**
     * Whether this screen has seen the device connected; the disconnect branch acts only when it
     * is true, so a second disconnect broadcast for the same device changes nothing.
     */
    private boolean conectado;
    /**
     * True while an update request is unanswered; it blocks further requests and makes the
     * transfer icon blink.
     */
    private boolean enviou;

    /**
     * Single Timer for the life of the activity; it is cancelled in onDestroy, and tasks are
     * started and stopped on it through ativaTimer and desativaTimer.
     */
    private Timer timerAtual = new Timer();
    /**
     * Currently scheduled tick task, or null before the first ativaTimer; desativaTimer cancels
     * only this task.
     */
    private TimerTask task;
    /**
     * Created on the main thread when the activity is built, so anything posted to it, including
     * each tick, runs on the main thread where views may be touched.
     */
    private final Handler timer_handler = new Handler();

    /**
     * Pattern with at least two integer digits and one decimal, applied to tenths of a degree: 5
     * becomes "00.5" and -57 becomes "-05.7".
     */
    private DecimalFormat dfInc = new DecimalFormat("00.0");
    private DecimalFormat dfFloat = new DecimalFormat("0.00");

    /**
     * The address is read before super.onCreate; it is only used after the content view is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Recupera extra enviado pela intenção de instancia esta Activity
        String address = getIntent().getStringExtra(LorvaliaDevice.EXTRA_LORVALIA_ADDRESS);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detail);

        app = (ReportApplication) getApplication();

        // The address comes from whoever started this screen under
        // LorvaliaDevice.EXTRA_LORVALIA_ADDRESS, and the cast requires that the registered device
        // at that address is a CraneDevice.
        craneDevice = (CraneDevice) app.getLorvaliaDevice(address);
        // Calling finish() inside onCreate makes the framework go straight to onDestroy, so
        // onStart, which dereferences craneDevice, does not run for a missing device.
        if (craneDevice == null) {
            // Provavelmente o endereço informado está incorreto, encerro a Activity
            finish();
            return;
        }

        // Views must be bound before atualizaView writes to them.
        inicializaView();
        atualizaView();

        // The Snackbar is anchored on the CoordinatorLayout bound just above in inicializaView.
        Snackbar.make(cl, R.string.dda_snackbar_content_baixando_dados, Snackbar.LENGTH_SHORT).show();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered here and unregistered in onStop, so broadcasts are handled only while the
        // screen is visible.
        registerReceiver(updateCraneTask, updateIntentFilter());

        // Delayed by 1000 ms because menuItemBleConectado is only assigned in onCreateOptionsMenu,
        // and the runnable touches it. onStop removes it if the screen stops first.
        timer_handler.postDelayed(
                new Runnable() {
                    public void run() {

                        ativaTimer();
                        // Disconnected or available means no link yet, so the service is told to
                        // search for and auto-connect to this address; when the status is ready
                        // the link already exists and only the local flag and icon are updated.
                        // Any other status leaves both untouched.
                        if (craneDevice.getStatus() == LorvaliaDevice.STATUS_DESCONECTADO
                                || craneDevice.getStatus() == LorvaliaDevice.STATUS_DISPONIVEL) {
                            // Liga a auto conexão do serviço
                            app.getReportService().setAddrDesejaAutoConectar(craneDevice.getMacAddress());
                            app.getReportService().setBuscaAutomatica(true);

                            menuItemBleConectado.setVisible(false);
                        } else if (craneDevice.getStatus() == LorvaliaDevice.STATUS_PRONTO) {
                            conectado = true;
                            menuItemBleConectado.setVisible(true);
                        }
                    }
                }, 1000);

        // Sets the title again on every start, in case the device name changed while the screen
        // was stopped.
        toolbar.setTitle(craneDevice.getNome());

        // Clears any request left pending before a stop, so the first request after the timer
        // starts can go out.
        enviou =false;
    }

    /**
     * Runs as a pair with onStart: everything onStart registers or starts is undone here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the ticks, the delayed start work and the receiver. It also switches off the
        // auto-connect started in onStart or on disconnect, so the service stops searching once
        // this screen stops.
        desativaTimer();
        // Passing null drops every pending runnable on this handler, including the delayed start
        // work and any tick the timer thread has already posted, so none of them runs after the
        // stop.
        timer_handler.removeCallbacksAndMessages(null);
        unregisterReceiver(updateCraneTask);
        // parar varredura por dispositivos BLE

        app.getReportService().setBuscaAutomatica(false);
        app.getReportService().setAddrDesejaAutoConectar(null);
    }

    /**
     * The Timer is cancelled here rather than in onStop because onStart schedules new tasks on the
     * same Timer, and a cancelled Timer rejects schedule with an exception.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timerAtual.cancel();
    }

    /**
     * The connect icon starts visible and the transfer icon hidden; the delayed start work, the
     * receiver and the timer then switch them.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_device_detail, menu);

        menuItemBleConectado = menu.findItem(R.id.ic_bl_connect);
        // Menu item fields are only set once this runs; the code that uses them waits for it
        // through the one-second delay in onStart.
        menuItemBleConectado.setVisible(true);

        menuItemBleTransferindo = menu.findItem(R.id.ic_bl_transfer);
        menuItemBleTransferindo.setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The report item opens RelatorioActivity for the same device, passing its address under the
     * same extra key this screen reads in onCreate.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_report:
                Intent intent = new Intent(this, RelatorioActivity.class);
                intent.putExtra(LorvaliaDevice.EXTRA_LORVALIA_ADDRESS, craneDevice.getMacAddress());
                startActivity(intent);
                return true;
            // The Up arrow enabled in inicializaView closes this screen instead of navigating to a
            // declared parent.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds the seven actions the receiver handles; any action added here needs a matching branch
     * in onReceive, or it only reaches the log in the final else.
     */
    private static IntentFilter updateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BleTask.ACTION_DEVICE_CONECTED);
        intentFilter.addAction(BleTask.ACTION_DEVICE_DISCONECTED);
        intentFilter.addAction(CraneTask.ACTION_PACOTE_ATUALIZACAO_RECEBIDO);
        intentFilter.addAction(BleTask.ACTION_ERRO);
        intentFilter.addAction(DownloadConfiguracaoTask.ACTION_CONFIGURACAO_TASK_FINISH);
        intentFilter.addAction(DownloadConfiguracaoTask.ACTION_CONFIGURACAO_TASK_ERROR);
        intentFilter.addAction(DownloadConfiguracaoTask.ACTION_CONFIGURACAO_TASK_CANCEL);
        return intentFilter;
    }

    /**
     * Trata seguintes transmissões Intent's da tarefa de background:
     * <ul>
     * <li>
     * br.com.lorvalia.report.task.ACTION_DEVICE_CONECTED: a Intent deve trazer a referência
     * para o BluetoothDevice através da chave de extra.
     * </li>
     * <li>
     * br.com.lorvalia.report.task.ACTION_DEVICE_DISCONECTED: a Intent deve trazer a referência
     * para o BluetoothDevice através da chave extra.
     * </li>
     * </ul>
     */
    private final BroadcastReceiver updateCraneTask = new BroadcastReceiver() {

        // Runs on the main thread for each broadcast while the screen is between onStart and
        // onStop.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (BleTask.ACTION_DEVICE_CONECTED.equals(action)) {
                // The connect and disconnect branches expect the BluetoothDevice under
                // BluetoothDevice.EXTRA_DEVICE and compare its address with this screen's device,
                // so broadcasts about other devices are ignored.
                final BluetoothDevice deviceConectado = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                if (deviceConectado.getAddress().compareTo(craneDevice.getMacAddress()) == 0) {
                    conectado = true;
                    if (craneDevice.getMacAddress().compareTo(deviceConectado.getAddress()) == 0) {
                        // Once connected, the auto-connect search started in onStart or on
                        // disconnect is switched off, so the service stops looking for this
                        // address.
                        app.getReportService().setBuscaAutomatica(false);
                        app.getReportService().setAddrDesejaAutoConectar(null);

                        Snackbar.make(cl, R.string.acd_snackbar_content_conectado, Snackbar.LENGTH_SHORT).show();
                        menuItemBleConectado.setVisible(true);
                        enviou = false;
                        // Restarts ticking with enviou cleared, so the first request goes out on
                        // the third tick after the connection.
                        ativaTimer();
                    }
                }
            }
            else if (BleTask.ACTION_DEVICE_DISCONECTED.equals(action)) {
                final BluetoothDevice deviceDesconectado = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (deviceDesconectado.getAddress().compareTo(craneDevice.getMacAddress()) == 0){
                    // Reconnection is requested again and the timer stopped; then the modules mask
                    // is set to 0, so every enabled flag that atualizaView reads is clear and each
                    // reading field is blanked.
                    if (conectado) {
                        conectado = false;
                        app.getReportService().setAddrDesejaAutoConectar(craneDevice.getMacAddress());
                        app.getReportService().setBuscaAutomatica(true);
                        Snackbar.make(cl, R.string.acd_snackbar_content_desconectado, Snackbar.LENGTH_SHORT).show();
                        menuItemBleConectado.setVisible(false);
                        menuItemBleTransferindo.setVisible(false);
                        desativaTimer();
                        craneDevice.setModulosHabilitados(0);
                        atualizaView();
                        enviou = false;
                    }
                }
            }
            else if (BleTask.ACTION_ERRO.equals(action)) {
                Log.e(TAG, "Erro de comunicação");
            } else if (CraneTask.ACTION_PACOTE_ATUALIZACAO_RECEBIDO.equals(action)) {
                // A received packet answers the pending request, so the next third tick may send
                // another one; the view is redrawn right away rather than waiting for a tick.
                enviou = false;
                atualizaView();
            }
            else if (DownloadConfiguracaoTask.ACTION_CONFIGURACAO_TASK_FINISH.equals(action)) {
                // The FAB stopped the timer before the download; finish, error and cancel restart
                // it.
                enviou = false;
                ativaTimer();
            }
            else if (DownloadConfiguracaoTask.ACTION_CONFIGURACAO_TASK_ERROR.equals(action)) {
                enviou = false;
                ativaTimer();
            }
            else if (DownloadConfiguracaoTask.ACTION_CONFIGURACAO_TASK_CANCEL.equals(action)) {
                enviou = false;
                ativaTimer();
            }
            else {
                // Only reached for actions that pass the filter but have no branch above.
                Log.e(TAG, "Broadcast Receiver - Intenção não tratada: " + intent.getAction());
            }
        }

    };

    /**
     * Always cancels the previous task first, so at most one tick task runs even if connect, start
     * and download-end events call this in turn.
     */
    public void ativaTimer() {
        Log.d(TAG, "ativaTimerDeviceDetail");

        desativaTimer();

        // TimerTask.run executes on the Timer's own thread, so it only posts to the main-thread
        // handler, which then calls int_timer1.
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
        // The first tick comes after 1000 ms, then one every 1000 ms. The Timer itself is
        // cancelled only in onDestroy, so it keeps accepting new tasks after desativaTimer.
        timerAtual.schedule(task, 1000, 1000);
    }

    /**
     * Cancelling a TimerTask stops its future runs but does not remove a tick already posted to
     * the handler; onStop clears those separately.
     */
    public void desativaTimer() {
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * One-second tick: moves the blink phase, counts toward the next update request, shows the
     * transfer icon and redraws the readings.
     */
    private void int_timer1() {

        pisca = !pisca;
        // With t starting at 0, ticks one and two raise it to 1 and 2, and tick three reaches 3,
        // resets it to 0 and may send a request, so requests are at least three seconds apart.
        t++;
        if (t >= 3) {
            t = 0;
            // A request needs the device in the ready state and no unanswered request; otherwise
            // the three-tick slot passes without sending.
            if ((craneDevice.getStatus() == LorvaliaDevice.STATUS_PRONTO)
                &&  (enviou == false)) {
                Log.d(TAG, "requisitando...");
                // The device's BLE task is cast to CraneTask, which carries the request codes for
                // this device type.
                CraneTask craneTask = (CraneTask) craneDevice.getBleTask();
                craneTask.enviaRequisicao(CraneTask.REQUICISAO_ATUALIZACAO);
                // enviou stays true until a received packet, a new connection or an ended
                // configuration download clears it. Until then no further request goes
                // out.
                enviou = true;
            }
        }

        // While a request is pending, the transfer icon follows the blink phase, one second on and
        // one second off; otherwise it stays hidden.
        if (enviou)
            menuItemBleTransferindo.setVisible(pisca);
        else
            menuItemBleTransferindo.setVisible(false);

        atualizaView();
    }

    /**
     * Redraws every reading from the device model; a disabled module blanks its field, and a value
     * in alert shows red on blink-on ticks and blank or unchanged text on blink-off ticks.
     */
    private void atualizaView() {
        // Bits 4 to 0 of the enabled-modules mask select weight, wind, legs, moment and
        // inclination, as read by TypesUtil.bitTest.
        boolean pesoHabilitado = TypesUtil.bitTest(craneDevice.getModulosHabilitados(), 4);
        boolean ventoHabilitado = TypesUtil.bitTest(craneDevice.getModulosHabilitados(), 3);
        boolean patolasHabilitadas = TypesUtil.bitTest(craneDevice.getModulosHabilitados(), 2);
        boolean mcHabilitado = TypesUtil.bitTest(craneDevice.getModulosHabilitados(), 1);
        boolean inclinacaoHabilitada = TypesUtil.bitTest(craneDevice.getModulosHabilitados(), 0);

        // System status bits 7 to 1 carry the moment, lateral, longitudinal, safe-driver, wind,
        // weight alerts and the free-moment flag.
        boolean mcAlerta = TypesUtil.bitTest(craneDevice.getStatusSistema(), 7);
        boolean inclinãoLgAlerta = TypesUtil.bitTest(craneDevice.getStatusSistema(), 5);
        boolean inclinacaoLtAlerta = TypesUtil.bitTest(craneDevice.getStatusSistema(), 6);
        boolean safedriverAlerta = TypesUtil.bitTest(craneDevice.getStatusSistema(), 4);
        boolean ventoAlerta = TypesUtil.bitTest(craneDevice.getStatusSistema(), 3);
        boolean pesoAlerta = TypesUtil.bitTest(craneDevice.getStatusSistema(), 2);
        boolean mcLivre = TypesUtil.bitTest(craneDevice.getStatusSistema(), 1);

        // Leg status: bits 7 to 4 mark an alert on each of the four legs, and bits 3 to 0 decide
        // whether that leg's value is shown on blink-on ticks.
        boolean pddAlerta = TypesUtil.bitTest(craneDevice.getStatusPatola(), 7);
        boolean pdeAlerta = TypesUtil.bitTest(craneDevice.getStatusPatola(), 6);
        boolean ptdAlerta = TypesUtil.bitTest(craneDevice.getStatusPatola(), 5);
        boolean pteAlerta = TypesUtil.bitTest(craneDevice.getStatusPatola(), 4);
        boolean pddPisca = TypesUtil.bitTest(craneDevice.getStatusPatola(), 3);
        boolean pdePisca = TypesUtil.bitTest(craneDevice.getStatusPatola(), 2);
        boolean ptdPisca = TypesUtil.bitTest(craneDevice.getStatusPatola(), 1);
        boolean ptePisca = TypesUtil.bitTest(craneDevice.getStatusPatola(), 0);

        // Inclination values are tenths of a degree and share one enabled flag for both axes.
        if (inclinacaoHabilitada) {
            // If either value is -32750, both axes show dda_ecom in red instead of values.
            if ( ( craneDevice.getInclinacaoLg() != -32750 )
                    && ( craneDevice.getInclinacaoLt() != -32750 )) {

                // -32760 on one axis blanks only that axis, while the other is still drawn.
                if ( craneDevice.getInclinacaoLt() != -32760) {
                    // Example: a lateral value of 123 becomes 12.3 and is shown as "12.3G".
                    tvInclinacaoLateral.setText(String.format("%sG", dfInc.format((double) craneDevice.getInclinacaoLt() / 10)));
                    if (inclinacaoLtAlerta == false) {
                        tvInclinacaoLateral.setTextColor(ContextCompat.getColor(this, R.color.black));
                    } else {
                        // In alert the text was just written above, so a blink-on tick only turns
                        // it red and a blink-off tick clears it.
                        if (pisca) {
                            tvInclinacaoLateral.setTextColor(ContextCompat.getColor(this, R.color.red));
                        } else {
                            tvInclinacaoLateral.setText("");
                        }
                    }
                }
                else
                    tvInclinacaoLateral.setText("");

                if ( craneDevice.getInclinacaoLg() != -32760) {
                    tvInclinacaoLongitudinal.setText(String.format("%sG", dfInc.format((double) craneDevice.getInclinacaoLg() / 10)));
                    if (inclinãoLgAlerta == false) {
                        tvInclinacaoLongitudinal.setTextColor(ContextCompat.getColor(this, R.color.black));
                    } else {
                        if (pisca) {
                            tvInclinacaoLongitudinal.setTextColor(ContextCompat.getColor(this, R.color.red));
                        } else {
                            tvInclinacaoLongitudinal.setText("");
                        }
                    }
                }
                else
                    tvInclinacaoLongitudinal.setText("");
            }
            else {
                tvInclinacaoLateral.setText(R.string.dda_ecom);
                tvInclinacaoLongitudinal.setText(R.string.dda_ecom);
                tvInclinacaoLateral.setTextColor(ContextCompat.getColor(this, R.color.red));
                tvInclinacaoLongitudinal.setTextColor(ContextCompat.getColor(this, R.color.red));
            }
        }
        else {
            tvInclinacaoLongitudinal.setText("");
            tvInclinacaoLateral.setText("");
        }

        if (mcHabilitado) {
            // 255 is checked before formatting; any other value is shown as a whole number
            // followed by a label.
            if (craneDevice.getPorcentagemMc() == 255) {
                tvMc.setText(R.string.dda_ecom);
                tvMc.setTextColor(ContextCompat.getColor(this, R.color.red));
            }
            else {
                // A value of 40 shows "40%", or "40L" when the free-moment bit is set.
                String label = "%";
                if (mcLivre)
                    label = "L";

                tvMc.setText(String.format("%d%s", craneDevice.getPorcentagemMc(), label));

                // The value shows in white only with neither the alert nor the free bit; either
                // one makes it blink in red.
                if ((mcAlerta == false)&&(mcLivre == false))
                    tvMc.setTextColor(ContextCompat.getColor(this, R.color.white));
                else {
                    if (pisca) {
                        tvMc.setTextColor(ContextCompat.getColor(this, R.color.red));
                    } else {
                        tvMc.setText("");
                    }
                }
            }
        }
        else
            tvMc.setText("");

        if (ventoHabilitado) {
            // 65535 shows dda_ecom in red, 65520 shows dda_erf in black, and any other value shows
            // as speed text such as "12 Km/h".
            if (craneDevice.getVelocidadeVento() == 65535) {
                tvVento.setText(R.string.dda_ecom);
                tvVento.setTextColor(ContextCompat.getColor(this, R.color.red));
            } else if (craneDevice.getVelocidadeVento() == 65520) {
                tvVento.setText(R.string.dda_erf);
                tvVento.setTextColor(ContextCompat.getColor(this, R.color.black));
            } else {
                tvVento.setText(String.format("%d Km/h", craneDevice.getVelocidadeVento()));
                if (ventoAlerta == false)
                    tvVento.setTextColor(ContextCompat.getColor(this, R.color.black));
                else {
                    if (pisca)
                        tvVento.setTextColor(ContextCompat.getColor(this, R.color.red));
                    else
                        tvVento.setText("");
                }
            }
        }
        else {
            tvVento.setText("");
        }

        if (patolasHabilitadas) {

            // If any one leg reads 600, all four leg fields show dda_ecom in red and the per-leg
            // drawing below is skipped.
            if ((craneDevice.getPDD() == 600)
                    ||(craneDevice.getPDE() == 600)
                    ||(craneDevice.getPTD() == 600)
                    ||(craneDevice.getPTE() == 600)) {

                tvPdd.setText(R.string.dda_ecom);
                tvPde.setText(R.string.dda_ecom);
                tvPtd.setText(R.string.dda_ecom);
                tvPte.setText(R.string.dda_ecom);

                tvPdd.setTextColor(ContextCompat.getColor(this, R.color.red));
                tvPde.setTextColor(ContextCompat.getColor(this, R.color.red));
                tvPtd.setTextColor(ContextCompat.getColor(this, R.color.red));
                tvPte.setTextColor(ContextCompat.getColor(this, R.color.red));
            }
            else {
                //(0 - Analogico), (1 - Digital), (2 - Sem patolas)
                int tipoModuloPatola = craneDevice.getTipoModuloPatola();

                // For the disabled leg type this block is skipped and the four leg fields keep
                // whatever text they had.
                if (craneDevice.getTipoModuloPatola() != CraneDevice.TIPO_PATOLA_DESABILITADO) {
                    if (pddAlerta == false) {
                        // Without an alert, 500 shows "L", the support type shows the leg's label
                        // resource, and other values show the number, all in green.
                        if (craneDevice.getPDD() == 500)
                            tvPdd.setText(String.format("%s", "L"));
                        else if (tipoModuloPatola == CraneDevice.TIPO_PATOLA_APOIO) {
                            tvPdd.setText(R.string.dda_PDD);
                        }
                        else {
                            tvPdd.setText(String.format("%d", craneDevice.getPDD()));
                        }
                        tvPdd.setTextColor(ContextCompat.getColor(this, R.color.green));
                    } else {
                        // In alert the leg is drawn red only when both the blink phase and the
                        // leg's own blink bit are set; otherwise it is cleared, so with the blink
                        // bit off the field stays blank.
                        if ((pisca == true) && (pddPisca == true)) {
                            if (tipoModuloPatola == CraneDevice.TIPO_PATOLA_APOIO) {
                                tvPdd.setText(R.string.dda_PDD);
                            }
                            else {
                                tvPdd.setText(String.format("%d", craneDevice.getPDD()));
                            }
                            tvPdd.setTextColor(ContextCompat.getColor(this, R.color.red));
                        } else {
                            tvPdd.setText("");
                        }
                    }

                    if (pdeAlerta == false) {
                        if (craneDevice.getPDE() == 500)
                            tvPde.setText(String.format("%s", "L"));
                        else if (tipoModuloPatola == CraneDevice.TIPO_PATOLA_APOIO) {
                            tvPde.setText(R.string.dda_PDE);
                        }
                        else {
                            tvPde.setText(String.format("%d", craneDevice.getPDE()));
                        }
                        tvPde.setTextColor(ContextCompat.getColor(this, R.color.green));
                    } else {
                        if ((pisca == true) && (pdePisca == true))
                        {
                            if (tipoModuloPatola == CraneDevice.TIPO_PATOLA_APOIO) {
                                tvPde.setText(R.string.dda_PDE);
                            }
                            else {
                                tvPde.setText(String.format("%d", craneDevice.getPDE()));
                            }
                            tvPde.setTextColor(ContextCompat.getColor(this, R.color.red));
                        } else {
                            tvPde.setText("");
                        }
                    }
                    // The two rear legs are drawn only when isPatolasDianteiras is false;
                    // otherwise their fields are blanked.
                    if (craneDevice.isPatolasDianteiras() == false) {
                        if (ptdAlerta == false) {
                            if (craneDevice.getPTD() == 500)
                                tvPtd.setText(String.format("%s", "L"));
                            else if (tipoModuloPatola == CraneDevice.TIPO_PATOLA_APOIO) {
                                tvPtd.setText(R.string.dda_PTD);
                            }
                            else {
                                tvPtd.setText(String.format("%d", craneDevice.getPTD()));
                            }
                            tvPtd.setTextColor(ContextCompat.getColor(this, R.color.green));
                        } else {
                            if ((pisca == true) && (ptdPisca == true)) {
                                if (tipoModuloPatola == CraneDevice.TIPO_PATOLA_APOIO) {
                                    tvPtd.setText(R.string.dda_PTD);
                                }
                                else {
                                    tvPtd.setText(String.format("%d", craneDevice.getPTD()));
                                }
                                tvPtd.setTextColor(ContextCompat.getColor(this, R.color.red));
                            } else {
                                tvPtd.setText("");
                            }
                        }

                        if (pteAlerta == false) {
                            if (craneDevice.getPTE() == 500)
                                tvPte.setText(String.format("%s", "L"));
                            else if (tipoModuloPatola == CraneDevice.TIPO_PATOLA_APOIO) {
                                tvPte.setText(R.string.dda_PTE);
                            }
                            else {
                                tvPte.setText(String.format("%d", craneDevice.getPTE()));
                            }
                            tvPte.setTextColor(ContextCompat.getColor(this, R.color.green));
                        } else {
                            if ((pisca == true) && (ptePisca == true)) {
                                if (tipoModuloPatola == CraneDevice.TIPO_PATOLA_APOIO) {
                                    tvPte.setText(R.string.dda_PTE);
                                }
                                else {
                                    tvPte.setText(String.format("%d", craneDevice.getPTE()));
                                }
                                tvPte.setTextColor(ContextCompat.getColor(this, R.color.red));
                            } else {
                                tvPte.setText("");
                            }
                        }
                    }
                    else {
                        tvPtd.setText("");
                        tvPte.setText("");
                    }
                }
            }

        }
        else {
            tvPdd.setText("");
            tvPde.setText("");
            tvPtd.setText("");
            tvPte.setText("");
        }

        // 65535 shows dda_ecom in red; any other value is whole kilograms, for example 1500 shows
        // "1500 Kg".
        if (pesoHabilitado) {
            if (craneDevice.getPeso() == 65535) {
                tvPeso.setText(R.string.dda_ecom);
                tvPeso.setTextColor(ContextCompat.getColor(this, R.color.red));
            } else {
                tvPeso.setText(String.format("%d Kg", craneDevice.getPeso()));
                if (pesoAlerta == false)
                    tvPeso.setTextColor(ContextCompat.getColor(this, R.color.black));
                else {
                    if (pisca)
                        tvPeso.setTextColor(ContextCompat.getColor(this, R.color.red));
                    else {
                        tvPeso.setText("");
                    }
                }
            }
        }
        else {
            tvPeso.setText("");
        }
    }

    /**
     * Binds the toolbar, the floating button and the reading fields; it runs again after a
     * configuration change because setContentView then creates new view objects.
     */
    private void inicializaView() {

        toolbar = (Toolbar) findViewById(R.id.tb_device_detail);
        toolbar.setTitle(craneDevice.getNome());

        // The toolbar must be set as the support action bar before getSupportActionBar can return
        // it for the Up arrow.
        setSupportActionBar(toolbar);

        // habilita o botão de navegar para cima
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab_detail);

        // The button starts a configuration download for this device, guarded against repeated
        // taps in two ways.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // The view ignores clicks for one second; the Handler is created on the main
                // thread inside the click, so re-enabling runs there too.
                view.setClickable(false);
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                view.setClickable(true);
                            }
                        }, 1000);

                // f_fab stays true from the first accepted tap until the download task is started,
                // so taps during the optional three-second wait are dropped.
                if (f_fab)
                    return;
                f_fab = true;

                // No requests go out while the configuration download runs. The receiver restarts
                // the timer on finish, error or cancel.
                desativaTimer();

                long l_delay = 0;
                // With a request still pending, a Snackbar is shown and the download waits 3000
                // ms; otherwise it starts with no delay.
                if (enviou )
                {
                    Snackbar.make(view, R.string.dda_snackbar_content_baixando_configuracoes, Snackbar.LENGTH_LONG).show();
                    l_delay = 3000;
                }

                // The device model is handed to DownloadConfiguracaoTask, whose finish, error and
                // cancel broadcasts reach the receiver and restart the timer.
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {

                                new DownloadConfiguracaoTask(CraneDetailActivity.this).execute(craneDevice);
                                f_fab = false;

                            }
                        }, l_delay);
            }
        });

        // The Snackbar anchor and the reading fields are bound after the button, before any
        // refresh writes to them.
        cl = (CoordinatorLayout) findViewById(R.id.cl_device_detail_activity);
        tvVento     = (TextView) findViewById(R.id.tv_vento);
        tvPdd       = (TextView) findViewById(R.id.tv_pdd);
        tvPde       = (TextView) findViewById(R.id.tv_pde);
        tvPte       = (TextView) findViewById(R.id.tv_pte);
        tvPtd       = (TextView) findViewById(R.id.tv_ptd);
        tvInclinacaoLateral  = (TextView) findViewById(R.id.tv_inc_lateral);
        tvPeso      = (TextView) findViewById(R.id.tv_peso);
        tvMc        = (TextView) findViewById(R.id.tv_mc);
        tvInclinacaoLongitudinal = (TextView) findViewById(R.id.tv_inc_longitudinal);
    }

    /**
     * Android calls this only for configuration changes the manifest declares as handled by the
     * activity; in that case the activity is not recreated and its timer, receiver and flags carry
     * on.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if(config.orientation == Configuration.ORIENTATION_PORTRAIT){
            // Both orientations inflate the same layout, so the orientation check only decides
            // whether the layout is inflated again before rebinding.
            setContentView(R.layout.activity_device_detail);
        }
        else if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
            setContentView(R.layout.activity_device_detail);
        }
        // Without rebinding, the fields would still point at the views of the layout just
        // replaced, and refreshes would not reach the screen.
        inicializaView();
        atualizaView();
    }

    /**
     * Builds a dialog that cannot be dismissed by back or outside touch; its OK callback does
     * nothing itself.
     */
    private void mensagemDesconectado() {
        new MaterialDialog.Builder(this)
                .title(R.string.dda_md_title_errocomunicacao)
                .content(R.string.dda_md_content_errocomunicacao)
                .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                .cancelable(false)
                .positiveText(R.string.alert_dialog_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }
                })
                .show();
    }

}
