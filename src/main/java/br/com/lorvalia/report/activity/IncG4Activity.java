/*
 * Shows the live lateral and longitudinal inclination of one IncG4 device, chosen by the MAC
 * address in the launching intent, and polls it over BLE. A broadcast receiver, registered between
 * onStart and onStop, reacts to connect, disconnect, data-packet and configuration-download
 * events. It switches the report service's automatic reconnection on or off and starts or stops a
 * one-second timer. Each tick runs int_timer1 on the main thread, which every third tick requests
 * inclination when the device is ready and no reply is pending, then redraws through atualizaView.
 * The enviou flag ties these paths together, and the floating button pauses polling to download
 * configuration.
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
import br.com.lorvalia.report.model.IncG4Device;
import br.com.lorvalia.report.model.LorvaliaDevice;
import br.com.lorvalia.report.task.BleTask;
import br.com.lorvalia.report.task.DownloadConfiguracaoTask;
import br.com.lorvalia.report.task.IncG4Task;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class IncG4Activity extends AppCompatActivity {

    private final String TAG = "IncG4DetailActivity";

    /**
     * Looked up in onCreate, and dereferenced by every handler below, which is why onCreate
     * finishes when it is missing.
     */
    private IncG4Device incg4Device;
    /**
     * Created on the main thread, so runnables posted here, the delayed startup check and each
     * timer tick, run on the UI thread where views may be touched.
     */
    private final Handler timer_handler = new Handler();
    /**
     * Current periodic task; ativaTimer cancels it before replacing it, so at most one is
     * scheduled at a time.
     */
    private TimerTask task;
    /**
     * One Timer shared by all tasks; once onDestroy cancels it, it can schedule nothing more.
     */
    private Timer timerAtual = new Timer();
    /**
     * Pattern for tenths of a degree: raw 123 becomes 12.3 and formats as "12.3", while raw 5
     * becomes 0.5 and formats as "00.5".
     */
    private DecimalFormat dfInc = new DecimalFormat("00.0");
    private DecimalFormat dfFloat = new DecimalFormat("0.00");
    private ReportApplication app;
    /**
     * True while the device is known to be connected; the disconnect branch acts only when it is
     * set, so a repeated disconnect broadcast is ignored.
     */
    private boolean conectado;
    private MenuItem menuItemBleConectado;
    private MenuItem menuItemBleTransferindo;
    /**
     * Blink phase, flipped on every tick, so blinking items alternate each second and repeat every
     * two.
     */
    private boolean pisca;
    /**
     * Tick counter cycling 1, 2, then 3, which resets it to 0 and opens a request slot, so
     * requests go out at most once every three seconds.
     */
    private int t;
    /**
     * Set while a button-triggered configuration download waits to start, so further taps are
     * ignored until it begins.
     */
    private boolean f_fab;
    private CoordinatorLayout cl;
    private Toolbar toolbar;

    /**
     * True from sending an inclination request until a packet arrives, the connection changes or a
     * configuration download ends; while true no new request is sent and the transfer icon blinks.
     */
    private boolean enviou;

    private TextView tvInclinacaoLateral;
    private TextView tvInclinacaoLongitudinal;
    private TextView tvPeso;
    private TextView tvPde;
    private TextView tvPdd;
    private TextView tvPte;
    private TextView tvPtd;
    private TextView tvMc;
    private TextView tvVento;

    /**
     * Runs on the main thread for each broadcast matching updateIntentFilter; connection events
     * for other devices are dropped by comparing MAC addresses.
     */
    private final BroadcastReceiver updateIncG4Task = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BleTask.ACTION_DEVICE_CONECTED.equals(action)) {
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // compareTo returns 0 only for equal strings, so only this activity's device is
                // handled.
                if (device.getAddress().compareTo(incg4Device.getMacAddress()) == 0) {
                    conectado = true;
                    if (incg4Device.getMacAddress().compareTo(device.getAddress()) == 0) {
                        // Once connected, automatic search is switched off and the auto-connect
                        // target cleared, so the service stops looking for the device.
                        app.getReportService().setBuscaAutomatica(false);
                        app.getReportService().setAddrDesejaAutoConectar(null);
                        Snackbar snackbar =
                                Snackbar.make(cl, R.string.acd_snackbar_content_conectado, Snackbar.LENGTH_SHORT);
                        snackbar.show();
                        menuItemBleConectado.setVisible(true);
                        // Clearing enviou before restarting the timer lets the next request slot
                        // send at once instead of waiting for a reply tied to the old link.
                        enviou = false;
                        ativaTimer();
                    }
                }
            } else if (BleTask.ACTION_DEVICE_DISCONECTED.equals(action)) {
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device.getAddress().compareTo(incg4Device.getMacAddress()) == 0) {
                    // Only a change from connected counts: the device is handed back to the
                    // service for automatic reconnection, polling stops and the view is redrawn.
                    if (conectado) {
                        conectado = false;
                        app.getReportService().setAddrDesejaAutoConectar(incg4Device.getMacAddress());
                        app.getReportService().setBuscaAutomatica(true);
                        Snackbar snackbar =
                                Snackbar.make(cl, R.string.acd_snackbar_content_desconectado, Snackbar.LENGTH_SHORT);
                        snackbar.show();
                        menuItemBleConectado.setVisible(false);
                        menuItemBleTransferindo.setVisible(false);
                        desativaTimer();
                        atualizaView();
                        enviou = false;
                    }
                }
            } else if (BleTask.ACTION_ERRO.equals(action)) {
                Log.e(TAG, "Erro de comunicação");
            } else if (IncG4Task.ACTION_PACOTE_ATUALIZACAO_RECEBIDO.equals(action)) {
                // A reply arrived, so the next request slot may send again, and the new readings
                // are drawn right away.
                enviou = false;
                atualizaView();
            } else if (DownloadConfiguracaoTask.ACTION_CONFIGURACAO_TASK_FINISH.equals(action)) {
                enviou = false;
                // The FAB stops the timer before downloading the configuration; finishing,
                // failing or cancelling that download restarts it here.
                ativaTimer();
            } else if (DownloadConfiguracaoTask.ACTION_CONFIGURACAO_TASK_ERROR.equals(action)) {
                enviou = false;
                ativaTimer();
            } else if (DownloadConfiguracaoTask.ACTION_CONFIGURACAO_TASK_CANCEL.equals(action)) {
                enviou = false;
                ativaTimer();
            } else {
                Log.e(TAG, "Broadcast Receiver - Intenção não tratada: " + intent.getAction());
            }

        }
    };

    /**
     * Lists every action the receiver handles; a new filter is built for each registration in
     * onStart.
     */
    private static IntentFilter updateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BleTask.ACTION_DEVICE_CONECTED);
        intentFilter.addAction(BleTask.ACTION_DEVICE_DISCONECTED);
        intentFilter.addAction(IncG4Task.ACTION_PACOTE_ATUALIZACAO_RECEBIDO);
        intentFilter.addAction(BleTask.ACTION_ERRO);
        intentFilter.addAction(DownloadConfiguracaoTask.ACTION_CONFIGURACAO_TASK_FINISH);
        intentFilter.addAction(DownloadConfiguracaoTask.ACTION_CONFIGURACAO_TASK_ERROR);
        intentFilter.addAction(DownloadConfiguracaoTask.ACTION_CONFIGURACAO_TASK_CANCEL);
        return intentFilter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate; this address is the key passed to getLorvaliaDevice.
        final String enderecoDesejado = getIntent().getStringExtra(LorvaliaDevice.EXTRA_LORVALIA_ADDRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inc_g4);

        app = (ReportApplication) getApplication();
        incg4Device = (IncG4Device) app.getLorvaliaDevice(enderecoDesejado);

        // With no device for the address the activity finishes before any view is set up; Android
        // then skips onStart, so nothing below runs with a null device.
        if (incg4Device == null) {
            finish();
            return;
        }

        // Must precede atualizaView, which writes to the text views bound here.
        inicializaView();

        atualizaView();

        Snackbar snackbar =
                Snackbar.make(cl, R.string.dda_snackbar_content_baixando_dados, Snackbar.LENGTH_SHORT);
        snackbar.show();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so broadcasts are handled only while the
        // activity is started.
        registerReceiver(updateIncG4Task, updateIntentFilter());

        // The runnable uses menuItemBleConectado, which is only assigned in onCreateOptionsMenu,
        // and it runs one second after onStart; onStop removes it if it has not run yet.
        timer_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The timer starts whatever the link state; int_timer1 itself sends only when the
                // status is STATUS_PRONTO.
                ativaTimer();
                // A disconnected or available device makes the service search for and connect to
                // this MAC; a ready one is just marked connected.
                if (incg4Device.getStatus() == LorvaliaDevice.STATUS_DESCONECTADO) {
                    app.getReportService().setAddrDesejaAutoConectar(incg4Device.getMacAddress());
                    app.getReportService().setBuscaAutomatica(true);
                    menuItemBleConectado.setVisible(false);
                } else if (incg4Device.getStatus() == LorvaliaDevice.STATUS_DISPONIVEL) {
                    app.getReportService().setAddrDesejaAutoConectar(incg4Device.getMacAddress());
                    app.getReportService().setBuscaAutomatica(true);
                    menuItemBleConectado.setVisible(false);

                } else if (incg4Device.getStatus() == LorvaliaDevice.STATUS_PRONTO) {
                    conectado = true;
                    menuItemBleConectado.setVisible(true);
                }
            }
        }, 1000);

        // Picks up the device's current name on every start, not only in onCreate.
        toolbar.setTitle(incg4Device.getNome());

        // Reset so that polling is not blocked by a request left pending when the activity last
        // stopped.
        enviou = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops polling, drops the startup runnable if still queued, removes the receiver and
        // withdraws the auto-connect request, undoing what onStart and the receiver set up.
        desativaTimer();
        timer_handler.removeCallbacksAndMessages(null);
        unregisterReceiver(updateIncG4Task);
        app.getReportService().setBuscaAutomatica(false);
        app.getReportService().setAddrDesejaAutoConectar(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Timer thread itself, whereas desativaTimer only cancels tasks.
        timerAtual.cancel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_device_detail, menu);

        // These fields stay null until the menu is built; the timer tick and the receiver write to
        // them, so the menu must exist before either runs.
        menuItemBleConectado = menu.findItem(R.id.ic_bl_connect);
        menuItemBleConectado.setVisible(true);

        menuItemBleTransferindo = menu.findItem(R.id.ic_bl_transfer);
        menuItemBleTransferindo.setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Home closes this screen; the report item opens RelatorioActivity for the same device,
        // named by its MAC address extra.
        switch (id) {
            case android.R.id.home: {
                finish();
                return true;
            }

            case R.id.action_report: {
                Intent intent = new Intent(this, RelatorioActivity.class);
                intent.putExtra(LorvaliaDevice.EXTRA_LORVALIA_ADDRESS, incg4Device.getMacAddress());
                startActivity(intent);
                return true;
            }

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Cancels any running task and schedules a new one that first fires after one second and then
     * every second; each run posts int_timer1 to timer_handler so it executes on the main thread,
     * not the Timer thread.
     */
    public void ativaTimer() {
        Log.d(TAG, "ativaTimerDeviceDetail");
        desativaTimer();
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
        timerAtual.schedule(task, 1000, 1000);
    }

    /**
     * A cancelled TimerTask cannot be scheduled again, so ativaTimer always builds a new one;
     * timerAtual itself stays usable until onDestroy cancels it.
     */
    public void desativaTimer() {
        // task is null until the first ativaTimer call, so stopping before then does nothing.
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * One-second tick: advances the blink phase and the three-tick counter, sends a request in the
     * request slot, sets the transfer icon and redraws.
     */
    private void int_timer1() {

        pisca = !pisca;

        t++;
        if (t >= 3) {
            t = 0;

            // A request goes out only when the device reports STATUS_PRONTO and no earlier request
            // awaits a reply; otherwise the slot passes and counting starts again, so with ticks
            // at 1 s, 2 s and 3 s the send happens at 3 s.
            if (incg4Device.getStatus() == LorvaliaDevice.STATUS_PRONTO
                    && !enviou) {
                // Envia pacote e espera 3s
                Log.d(TAG, "requisitando...");
                ((IncG4Task) incg4Device.getBleTask()).enviaPacote(IncG4Task.COMANDO_REQ_INCLINACAO);
                enviou = true;
            }

        }

        // While a reply is pending the transfer icon follows pisca, shown one second and hidden
        // the next.
        if (enviou) {
            menuItemBleTransferindo.setVisible(pisca);
        } else {
            menuItemBleTransferindo.setVisible(false);
        }

        atualizaView();
    }

    /**
     * Refreshes the device's alarm flags, then draws each axis on its own from values in tenths of
     * a degree; only -32750 on either axis replaces both texts with dda_ecom in red.
     */
    private void atualizaView() {

        // Verifica se os alarmes estão ativos
        IncG4Device.setAlarmeStatus(incg4Device);

        // Inclinação
        if ((incg4Device.getInclinacaoLg() == -32750) || (incg4Device.getInclinacaoLt() == -32750)) {
            tvInclinacaoLateral.setText(R.string.dda_ecom);
            tvInclinacaoLongitudinal.setText(R.string.dda_ecom);

            tvInclinacaoLateral.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvInclinacaoLongitudinal.setTextColor(ContextCompat.getColor(this, R.color.red));
        } else {

            // -32760 on one axis blanks only that field.
            if (incg4Device.getInclinacaoLt() == -32760) {
                // Vazio não conectado
                tvInclinacaoLateral.setText("");

            } else {
                // For example, a raw -45 divides to -4.5 and shows as "LT: -04.5°".
                tvInclinacaoLateral.setText(
                        "LT: " +
                                String.format("%s°", dfInc.format((double) incg4Device.getInclinacaoLt() / 10.0)));

                // With a lateral alarm the field blinks: red text on one tick, empty on the next,
                // after which the text is written again above.
                if (incg4Device.isAlarme_lt_al() || incg4Device.isAlarme_lt_ct()) {
                    if (pisca) {
                        tvInclinacaoLateral.setTextColor(ContextCompat.getColor(this, R.color.red));
                    } else {
                        tvInclinacaoLateral.setText("");
                    }
                } else {
                    // Without an alarm the colour goes back to black, which also clears red left
                    // by the dda_ecom branch or an earlier alarm.
                    tvInclinacaoLateral.setTextColor(ContextCompat.getColor(this, R.color.black));
                }
            }

            if (incg4Device.getInclinacaoLg() == -32760) {
                // Vazio não conectado
                tvInclinacaoLongitudinal.setText("");
            } else {
                tvInclinacaoLongitudinal.setText(
                        "LG: " +
                                String.format("%s°", dfInc.format((double) incg4Device.getInclinacaoLg() / 10.0)));

                // Same blinking rule as the lateral axis, driven by the longitudinal alarm flags.
                if (incg4Device.isAlarme_lg_al() || incg4Device.isAlarme_lg_ct()) {
                    if (pisca) {
                        tvInclinacaoLongitudinal.setTextColor(ContextCompat.getColor(this, R.color.red));
                    } else {
                        tvInclinacaoLongitudinal.setText("");
                    }
                } else {
                    tvInclinacaoLongitudinal.setTextColor(ContextCompat.getColor(this, R.color.black));
                }

            }
        }
    }

    /**
     * Binds views and wires listeners; it runs again after a configuration change, when the
     * content view is replaced and every field must point at the new views.
     */
    private void inicializaView() {
        toolbar = (Toolbar) findViewById(R.id.tb_incg4_detail);
        toolbar.setTitle(incg4Device.getNome());
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        FloatingActionButton fab =
                (FloatingActionButton) findViewById(R.id.fab_incg4);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the button for one second absorbs double taps; f_fab below also blocks
                // taps until the delayed download starts.
                view.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setClickable(true);
                    }
                }, 1000);

                if (f_fab) {
                    return;
                }
                f_fab = true;

                // Stops periodic requests so none overlaps the configuration download; a finish,
                // error or cancel broadcast restarts the timer.
                desativaTimer();

                // Zero starts the download on the next main-loop pass; with a request pending it
                // waits 3000 ms, the span the polling cycle gives a reply.
                long tempoRestante = 0;

                // Caso esteja baixando os dados, continua até solicitar a configuração
                if (enviou) {
                    Snackbar snackbar =
                            Snackbar.make(view, R.string.dda_snackbar_content_baixando_configuracoes, Snackbar.LENGTH_LONG);
                    snackbar.show();
                    tempoRestante = 3000;
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The task gets this activity as context and the device in an array; f_fab
                        // clears only once it has started, so a tap during the wait is ignored.
                        new DownloadConfiguracaoTask(IncG4Activity.this).execute(new LorvaliaDevice[]{incg4Device});
                        f_fab = false;
                    }
                }, tempoRestante);
            }
        });

        cl = (CoordinatorLayout) findViewById(R.id.cl_incg4_detail_activity);
        tvInclinacaoLateral = (TextView) findViewById(R.id.tv_incg4_lt);
        tvInclinacaoLongitudinal = (TextView) findViewById(R.id.tv_incg4_lg);


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both orientations inflate the same layout; this discards the old views, so
        // inicializaView rebinds them and atualizaView redraws the current readings.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.activity_inc_g4);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_inc_g4);
        }
        inicializaView();
        atualizaView();
    }

    private void mensagemDesconectado() {
        // Builds a non-cancelable dialog with a single OK button, so the user must acknowledge it
        // to dismiss it.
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
