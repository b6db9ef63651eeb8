/*
 * Shows live inclination and input states for one IncG41Device, chosen by MAC address, and polls
 * it over BLE while the screen is visible. A broadcast receiver, registered in onStart and
 * unregistered in onStop, handles connect, disconnect, packet-update and configuration-download
 * events. It flips the conectado and enviou flags and starts or stops the one-second timer. Each
 * timer tick is posted to the main thread, where int_timer1 sends an update request every third
 * tick and atualizaView redraws the labels from the device model. The floating button pauses the
 * timer and starts a configuration download, and that download's end broadcast restarts polling;
 * while the device is unlinked the report service is asked to auto-connect to this MAC.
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
import android.support.text.emoji.widget.EmojiTextView;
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
import br.com.lorvalia.report.model.IncG41Device;
import br.com.lorvalia.report.model.LorvaliaDevice;
import br.com.lorvalia.report.task.BleTask;
import br.com.lorvalia.report.task.DownloadConfiguracaoTask;
import br.com.lorvalia.report.task.IncG41Task;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class IncG41Activity extends AppCompatActivity {

    private final String TAG = "IncG41Activity";

    private ReportApplication app;
    /**
     * Looked up in the application by the MAC extra, and every handler reads its state. onCreate
     * finishes the activity when the lookup fails.
     */
    private IncG41Device incg41Device;

    private Toolbar toolbar;
    private MenuItem menuItemBleConectado;
    private MenuItem menuItemBleTransferindo;

    private CoordinatorLayout cl;

    private TextView tvHabilitaPto;
    private TextView tvHabilitaCx;
    private EmojiTextView tvInclinacaoLateral;
    private EmojiTextView tvInclinacaoLongitudinal;

    /**
     * Holds the current scheduled task so desativaTimer can cancel it before a new one is
     * scheduled.
     */
    private TimerTask task;
    /**
     * Created during construction on the main thread, so its posts run on the main looper. It
     * carries both the timer ticks and the delayed onStart check.
     */
    private final Handler timer_handler = new Handler();
    /**
     * There is one Timer for the activity's life. Only its tasks are cancelled on stop; the Timer
     * itself is cancelled in onDestroy.
     */
    private Timer timerAtual = new Timer();
    /**
     * True from a fab press until the download is launched, so further presses in that window do
     * nothing.
     */
    private boolean f_fab;
    private boolean enviou;
    /**
     * Tracks whether this screen's device is linked. The disconnect branch acts only while it is
     * true, and atualizaView hides the readings while it is false.
     */
    private boolean conectado;
    private boolean pisca;
    private int t;
    /**
     * Prints two integer digits and one decimal, so 12.3 prints as 12.3 and 0.5 as 00.5.
     */
    private DecimalFormat dfInc = new DecimalFormat("00.0");
    private DecimalFormat dfFloat = new DecimalFormat("0.00");

    /**
     * Lists the seven actions the receiver handles and is built fresh at each registration in
     * onStart.
     */
    private static IntentFilter updateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(BleTask.ACTION_DEVICE_CONECTED);
        intentFilter.addAction(BleTask.ACTION_DEVICE_DISCONECTED);
        intentFilter.addAction(IncG41Task.ACTION_UPDATE_PACOTE_ATUALIZACAO);
        intentFilter.addAction(BleTask.ACTION_ERRO);
        intentFilter.addAction(DownloadConfiguracaoTask.ACTION_CONFIGURACAO_TASK_FINISH);
        intentFilter.addAction(DownloadConfiguracaoTask.ACTION_CONFIGURACAO_TASK_ERROR);
        intentFilter.addAction(DownloadConfiguracaoTask.ACTION_CONFIGURACAO_TASK_CANCEL);

        return intentFilter;
    }


    /**
     * Runs on the main thread and only between onStart and onStop, since registration follows that
     * pair.
     */
    private final BroadcastReceiver updateIncG41Task = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BleTask.ACTION_DEVICE_CONECTED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // Events for any other device are ignored.
                if (device.getAddress().compareTo(incg41Device.getMacAddress()) != 0)
                    return;

                conectado = true;

                // Verifica se o dispositivo que foi conectado é o que estamos visualizando.
                if (incg41Device.getMacAddress().compareTo(device.getAddress()) == 0) {
                    // The wanted device is linked, so the service's automatic search for this MAC
                    // is turned off.
                    app.getReportService().setBuscaAutomatica(false);
                    app.getReportService().setAddrDesejaAutoConectar(null);
                    Snackbar.make(cl, R.string.acd_snackbar_content_conectado, Snackbar.LENGTH_SHORT).show();
                    menuItemBleConectado.setVisible(true);
                    // Clears any stale pending flag and restarts polling, so the first request
                    // goes out about 3 s later.
                    enviou = false;
                    ativaTimer();
                }

            } else if (BleTask.ACTION_DEVICE_DISCONECTED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // Apenas no caso do device que está conectado e que foi desconectado é o mesmo que a view está.
                if (device.getAddress().compareTo(incg41Device.getMacAddress()) != 0)
                    return;

                // Guards against a repeated disconnect broadcast running the reaction twice.
                if (conectado) {
                    conectado = false;
                    // Hands this MAC back to the service for automatic reconnection; the connect
                    // branch turns that off again.
                    app.getReportService().setAddrDesejaAutoConectar(incg41Device.getMacAddress());
                    app.getReportService().setBuscaAutomatica(true);
                    Snackbar.make(cl, R.string.acd_snackbar_content_desconectado, Snackbar.LENGTH_SHORT).show();
                    menuItemBleConectado.setVisible(false);
                    menuItemBleTransferindo.setVisible(false);
                    desativaTimer();
                    atualizaView();
                    enviou = false;
                }

            } else if (BleTask.ACTION_ERRO.equals(action)) {
                Log.e(TAG, "Erro de comunica\u00e7\u00e3o");

            } else if (IncG41Task.ACTION_UPDATE_PACOTE_ATUALIZACAO.equals(action)) {
                // A packet update arrived, so the next third tick may send a new request. The
                // labels redraw at once instead of waiting for a tick.
                enviou = false;
                atualizaView();

            } else if (DownloadConfiguracaoTask.ACTION_CONFIGURACAO_TASK_FINISH.equals(action)) {
                // The fab stopped the timer before the download, so polling resumes here. The
                // error and cancel branches below do the same.
                enviou = false;
                ativaTimer();

            } else if (DownloadConfiguracaoTask.ACTION_CONFIGURACAO_TASK_ERROR.equals(action)) {
                enviou = false;
                ativaTimer();

            } else if (DownloadConfiguracaoTask.ACTION_CONFIGURACAO_TASK_CANCEL.equals(action)) {
                enviou = false;
                ativaTimer();

            } else {
                Log.e(TAG, "Broadcast Receiver - Inten\u00e7\u00e3o n\u00e3o tratada: " + intent.getAction());
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The MAC extra selects which registered device this screen shows.
        Intent intent = getIntent();
        String macAddress = intent.getStringExtra(LorvaliaDevice.EXTRA_LORVALIA_ADDRESS);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inc_g41);

        app = (ReportApplication) getApplication();
        incg41Device = (IncG41Device) app.getLorvaliaDevice(macAddress);

        // With no device for that MAC, the activity closes without building its views.
        if (incg41Device == null) {
            finish();
            return;
        }

        inicializaView();
        atualizaView();

        Snackbar.make(cl, R.string.dda_snackbar_content_baixando_dados, Snackbar.LENGTH_SHORT).show();

    }

    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(updateIncG41Task, updateIntentFilter());

        // Posted through timer_handler, so onStop removes it if it has not run yet.
        timer_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Após a criação da activity inica o timer
                ativaTimer();

                // Runs a second after start. A disconnected or available device gets an
                // auto-connect request and its readings hidden. A ready device is marked
                // connected. Any other status leaves conectado unchanged.
                if (incg41Device.getStatus() == LorvaliaDevice.STATUS_DESCONECTADO || incg41Device.getStatus() == LorvaliaDevice.STATUS_DISPONIVEL) {
                    // O aparelho não está conectado então inica a busca automática
                    app.getReportService().setAddrDesejaAutoConectar(incg41Device.getMacAddress());
                    app.getReportService().setBuscaAutomatica(true);
                    menuItemBleConectado.setVisible(false);
                    conectado = false;
                    atualizaView();
                } else if (incg41Device.getStatus() == LorvaliaDevice.STATUS_PRONTO) {
                    conectado = true;
                    menuItemBleConectado.setVisible(true);
                }
            }
        }, 1000);
        toolbar.setTitle(incg41Device.getNome());
        // Starts with no request pending, so the first third tick can send one.
        enviou = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the ticks and drops queued posts before the receiver goes away. It then withdraws
        // the auto-connect request so the service stops searching on this screen's behalf.
        desativaTimer();
        timer_handler.removeCallbacksAndMessages(null);
        unregisterReceiver(updateIncG41Task);
        app.getReportService().setBuscaAutomatica(false);
        app.getReportService().setAddrDesejaAutoConectar(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this the Timer accepts no new tasks. A new activity instance builds its own Timer.
        timerAtual.cancel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_device_detail, menu);
        // Kept in fields because the receiver and the timer toggle their visibility. The connect
        // icon starts visible, and the delayed onStart check may hide it.
        this.menuItemBleConectado = menu.findItem(R.id.ic_bl_connect);
        this.menuItemBleConectado.setVisible(true);
        this.menuItemBleTransferindo = menu.findItem(R.id.ic_bl_transfer);
        this.menuItemBleTransferindo.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;

            // Opens the report screen for the same device, passing the MAC under the same extra
            // key that onCreate reads.
            case R.id.action_report:
                Intent intent = new Intent(this, RelatorioActivity.class);
                intent.putExtra(LorvaliaDevice.EXTRA_LORVALIA_ADDRESS, incg41Device.getMacAddress());
                startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // =====================================================================================================================================================================================
    // Timer do device detail, ações serão executadas dentro desse timer
    // =====================================================================================================================================================================================

    public void ativaTimer() {
        Log.d(TAG, "ativaTimerDeviceDetail");
        // Apenas por garantia chama o desativaTimer para desligar algum que estava ativo.
        desativaTimer();
        // The Timer thread only posts, and int_timer1 runs on the main thread through
        // timer_handler because it touches views.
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
        // The first tick comes after 1 s and then every 1 s, so with t at 0 the first request goes
        // out about 3 s after activation.
        timerAtual.schedule(task, 1000, 1000);

    }

    public void desativaTimer() {
        // Cancels only the task and not the Timer, so ativaTimer can schedule a new one later.
        if (task != null) task.cancel();
    }

    /**
     * Runs on the main thread once a second. pisca flips on every tick and drives both the
     * blinking transfer icon and the blinking alarm text. A request goes out only on every third
     * tick (t counts 1, 2, 3 and then resets to 0), so about every 3 s. It is sent only while the
     * status is 4 and no reply is pending. enviou stays true until a packet update, a connect or
     * disconnect, or the end, error or cancel of a configuration download clears it.
     */
    private void int_timer1() {
        pisca ^= true;


        if (++t >= 3) {
            t = 0;
            if (incg41Device.getStatus() == LorvaliaDevice.STATUS_PRONTO) {
                if (!enviou) {
                    Log.d(TAG, "requisitando...");
                    IncG41Task incg41Task = (IncG41Task) incg41Device.getBleTask();
                    // enviou stays set until ACTION_UPDATE_PACOTE_ATUALIZACAO or another clearing
                    // broadcast is received.
                    incg41Task.enviaPacote(IncG41Task.REQUISICAO_ATUALIZACAO);
                    enviou = true;
                }
            }
        }
        // With a request pending, the transfer icon shows on one tick and hides on the next. Once
        // enviou is cleared it stays hidden.
        if (enviou)
            menuItemBleTransferindo.setVisible(pisca);
        else
            menuItemBleTransferindo.setVisible(false);

        // Redraws on every tick so the alarm labels blink in step with pisca.
        atualizaView();
    }

    // =====================================================================================================================================================================================
    // Tratando a interface do usuário
    // =====================================================================================================================================================================================
    private void atualizaView() {
        // Entradas
        tvHabilitaPto.setVisibility(View.VISIBLE);
        tvHabilitaCx.setVisibility(View.VISIBLE);
        tvInclinacaoLateral.setVisibility(View.VISIBLE);
        tvInclinacaoLongitudinal.setVisibility(View.VISIBLE);

        // All four labels are shown first and hidden again when not connected. Their texts are
        // refreshed either way.
        if (!conectado) {
            tvHabilitaPto.setVisibility(View.INVISIBLE);
            tvHabilitaCx.setVisibility(View.INVISIBLE);
            tvInclinacaoLateral.setVisibility(View.INVISIBLE);
            tvInclinacaoLongitudinal.setVisibility(View.INVISIBLE);

        }

        // If either reading equals -32750, both labels show the dda_ecom text in red and neither
        // value is formatted.
        if (incg41Device.getInclinacaoLg() == -32750 || incg41Device.getInclinacaoLt() == -32750) {
            this.tvInclinacaoLateral.setText(R.string.dda_ecom);
            this.tvInclinacaoLongitudinal.setText(R.string.dda_ecom);
            this.tvInclinacaoLateral.setTextColor(ContextCompat.getColor(this, R.color.red));
            this.tvInclinacaoLongitudinal.setTextColor(ContextCompat.getColor(this, R.color.red));
        } else {
            // A reading of -32760 blanks only this label. Otherwise the value is in tenths of a
            // degree: -123 shows a left arrow and 12.3°, 45 a right arrow and 04.5°, and 0 no
            // arrow and 00.0°.
            if (incg41Device.getInclinacaoLt() != -32760) {
                if (incg41Device.getInclinacaoLt() < 0)     // Botando um simbolo para mostrar se inclinado para a esquerda
                    this.tvInclinacaoLateral.setText(getString(R.string.tv_inclinacao_lateral).concat(" ").concat("\u2b05\ufe0f").concat(String.format("%s\u00b0", dfInc.format((double) incg41Device.getInclinacaoLt() * -1 / 10.0))));
                else if (incg41Device.getInclinacaoLt() > 0) // Botando um simbolo para mostrar se inclinado para a direita
                    this.tvInclinacaoLateral.setText(getString(R.string.tv_inclinacao_lateral).concat(" ").concat("\u27a1\ufe0f").concat(String.format("%s\u00b0", dfInc.format((double) incg41Device.getInclinacaoLt() / 10.0))));
                else
                    this.tvInclinacaoLateral.setText(getString(R.string.tv_inclinacao_lateral).concat(" ").concat(String.format("%s\u00b0", dfInc.format((double) incg41Device.getInclinacaoLt() / 10.0))));
                // Alarm bit 6 makes the lateral label flash. On a pisca tick it is redrawn in red,
                // and on the next tick it is emptied. Without the alarm the label is black.
                if (TypesUtil.bitTest(TypesUtil.byteToInt(incg41Device.getAlarmes()), 6) && pisca)
                    this.tvInclinacaoLateral.setTextColor(ContextCompat.getColor(this, R.color.red));
                else if (TypesUtil.bitTest(TypesUtil.byteToInt(incg41Device.getAlarmes()), 6))
                    this.tvInclinacaoLateral.setText("");
                else
                    this.tvInclinacaoLateral.setTextColor(ContextCompat.getColor(this, R.color.black));
            } else {
                this.tvInclinacaoLateral.setText("");
            }

            // Same rules for the longitudinal reading, with a down arrow for negative values and
            // an up arrow for positive ones.
            if (incg41Device.getInclinacaoLg() != -32760) {
                if (incg41Device.getInclinacaoLg() < 0)     // Botando um simbolo para mostrar o sentido da inclinação (seta para baixo)
                    this.tvInclinacaoLongitudinal.setText(getString(R.string.tv_inclinacao_longitudinal).concat(" ").concat("\u2b07\ufe0f\ufe0f").concat(String.format("%s\u00b0", dfInc.format((double) incg41Device.getInclinacaoLg() * -1 / 10.0))));
                else if (incg41Device.getInclinacaoLg() > 0) // Botando um simbolo para mostrar o sentido da inclinação (seta para cima)
                    this.tvInclinacaoLongitudinal.setText(getString(R.string.tv_inclinacao_longitudinal).concat(" ").concat("\u2b06\ufe0f").concat(String.format("%s\u00b0", dfInc.format((double) incg41Device.getInclinacaoLg() / 10.0))));
                else
                    this.tvInclinacaoLongitudinal.setText(getString(R.string.tv_inclinacao_longitudinal).concat(" ").concat(String.format("%s\u00b0", dfInc.format((double) incg41Device.getInclinacaoLg() / 10.0))));
                // Bit 5 of the alarm byte drives the longitudinal blink the same way.
                if (TypesUtil.bitTest(TypesUtil.byteToInt(incg41Device.getAlarmes()), 5) && pisca)
                    this.tvInclinacaoLongitudinal.setTextColor(ContextCompat.getColor(this, R.color.red));
                else if (TypesUtil.bitTest(TypesUtil.byteToInt(incg41Device.getAlarmes()), 5))
                    this.tvInclinacaoLongitudinal.setText("");
                else
                    this.tvInclinacaoLongitudinal.setTextColor(ContextCompat.getColor(this, R.color.black));

            } else {
                this.tvInclinacaoLongitudinal.setText("");
            }
        }
        // When the input is enabled, bit 0x80 of the input status selects engaged or disengaged;
        // otherwise the disabled text is shown. For example, status 0xC0 gives engaged here and,
        // through bit 0x40, the low position below.
        String str = incg41Device.isHabilitaEntradaPto() ? (incg41Device.getStatusEntradas() & 0x80) > 0 ? getString(R.string.tv_tomada_forca_acionada) : getString(R.string.tv_tomada_forca_desacionada) : getString(R.string.tv_desabilitada);
        tvHabilitaPto.setText(getString(R.string.tv_tomada_forca).concat(" ").concat(str));

        // Bit 0x40 selects the low box position when set and the high position when clear.
        str = incg41Device.isHabilitaEntradaCaixaBaixa() ? (incg41Device.getStatusEntradas() & 0x40) > 0 ? getString(R.string.tv_posicao_caixa_baixa) : getString(R.string.tv_posicao_caixa_alta) : getString(R.string.tv_desabilitada);
        tvHabilitaCx.setText(getString(R.string.tv_posicao_caixa).concat(" ").concat(str));

    }

    private void inicializaView() {
        // Looks up every view again. onConfigurationChanged calls this after replacing the layout,
        // so the fields point at the new views.
        toolbar = findViewById(R.id.tb_incg41_detail);
        toolbar.setTitle(incg41Device.getNome());
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        // The up arrow arrives as android.R.id.home, which onOptionsItemSelected answers with
        // finish.
        if (ab != null) ab.setDisplayHomeAsUpEnabled(true);


        FloatingActionButton fab = findViewById(R.id.fab_incg41);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The button stays unclickable for one second, which absorbs rapid repeated taps.
                view.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setClickable(true);
                    }
                }, 1000);

                // A download already queued blocks further presses until it is launched.
                if (f_fab) return;
                f_fab = true;

                // The timer stops so no new request overlaps the download. It is restarted by the
                // configuration FINISH, ERROR or CANCEL broadcast.
                desativaTimer();
                long delay = 0;
                // With a request pending, the download is held back 3 s and a snackbar tells the
                // user. With none, the delay stays 0 and the download is posted straight away.
                if (enviou) {
                    Snackbar.make(view, R.string.dda_snackbar_content_baixando_configuracoes, Snackbar.LENGTH_LONG).show();
                    delay = 3000;
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The download receives this device, and its end, error or cancel
                        // broadcast restarts polling. f_fab is cleared as soon as the task is
                        // launched, not when it ends.
                        new DownloadConfiguracaoTask(IncG41Activity.this).execute(new LorvaliaDevice[]{incg41Device});
                        f_fab = false;
                    }
                }, delay);

            }
        });

        this.cl = findViewById(R.id.cl_incg41_detail_activity);
        tvInclinacaoLateral = findViewById(R.id.tv_incg4_lt);
        tvInclinacaoLongitudinal = findViewById(R.id.tv_incg4_lg);
        tvHabilitaPto = findViewById(R.id.tv_incg41_pto);
        tvHabilitaCx = findViewById(R.id.tv_incg41_cx);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Both orientations load the same layout. Reloading it creates new views, so the fields
        // are rebound and the labels redrawn below.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            setContentView(R.layout.activity_inc_g41);

        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_inc_g41);
        }
        inicializaView();
        atualizaView();

    }

    private void mensagemDesconectado() {
        // Shows a non-cancellable communication-error dialog whose OK button only closes it.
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
