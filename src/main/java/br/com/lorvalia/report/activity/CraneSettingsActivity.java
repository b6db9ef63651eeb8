/*
 * Edits one crane unit's configuration over Bluetooth LE and stores it in the local database.
 * mCraneDevice is the application's instance and holds the stored values. mTelaCraneDevice is the
 * copy that the dialogs, check boxes and seek bars write into. mRollBackCraneDevice is a snapshot
 * taken before each send. After edits, verificaAlteracaoTela compares the first two objects field
 * by field, colours the changed subtitles and enables the floating button. enviar copies the
 * screen into the device and runs SendConfiguracaoTask, whose broadcasts lead either to salvar or
 * to restoring the snapshot; onStart starts the receiver, clock and auto-connect, and onStop
 * undoes them.
 */
package br.com.lorvalia.report.activity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.CollapsingToolbarLayout;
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
import android.widget.EditText;
import android.widget.TextView;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import br.com.lorvalia.report.R;
import br.com.lorvalia.report.ReportApplication;
import br.com.lorvalia.report.extras.MaterialCheckBox;
import br.com.lorvalia.report.model.CraneDevice;
import br.com.lorvalia.report.model.LorvaliaDevice;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.SeekBar;
import android.widget.Toast;
import br.com.lorvalia.report.extras.TypesUtil;
import br.com.lorvalia.report.task.BleTask;
import br.com.lorvalia.report.task.CraneTask;
import br.com.lorvalia.report.task.SendConfiguracaoTask;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CraneSettingsActivity extends AppCompatActivity
        implements View.OnClickListener {
    /**
     * Log tag shared by every Log call in this activity.
     */
    private static final String TAG = "DeviceSttingsActivity";

    /**
     * Fields of the cylinder-parameter dialog built in the sie_parametros_mc case of onClick. They
     * are reassigned each time that dialog is built, so they point at the views of the most recent
     * dialog. The six text watchers and the positive callback read them through these fields
     * rather than through locals.
     */
    private EditText etParametroA, etParametroB, etParametroC, etParametroH, etParametroDcamisa, etParametroDhaste;
    /**
     * Minimum and maximum fields for the four outrigger pressure pairs Pdd, Pde, Ptd and Pte, in
     * the dialog built by the sis_patola_max_min case. They are reassigned on every build and read
     * by that dialog's watchers, by validaParametrosPressao and by its positive callback.
     */
    private EditText etDialogMinPdd, etDialogMaxPdd, etDialogMinPde, etDialogMaxPde, etDialogMinPtd, etDialogMaxPtd, etDialogMinPte, etDialogMaxPte;

    /**
     * One Timer for the whole activity. ativaTimer schedules a new task on it at each start and
     * desativaTimer cancels only that task. onDestroy cancels the Timer itself, after which it
     * accepts no further tasks.
     */
    private Timer timerAtual = new Timer();
    /**
     * Most recent task scheduled by ativaTimer, which desativaTimer cancels. It stays null until
     * the first delayed start in onStart has run, which is why desativaTimer checks it.
     */
    private TimerTask task;
    /**
     * Created with the activity on the main thread, so everything posted to it runs there. It
     * holds the delayed start posted in onStart and relays each Timer tick to int_timer1. onStop
     * clears all its pending callbacks and messages at once.
     */
    private final Handler timer_handler = new Handler();
    private ActionBar actionBar;
    private Toolbar toolbar;
    private CollapsingToolbarLayout ctl;
    /**
     * The four inclination bars run 0..600 in tenths of a degree, the two load-moment bars 0..100
     * percent and the boom-angle bar 0..90, as inicializaView sets their maxima.
     */
    private SeekBarCompat sbcAlertaLongitudinal, sbcBloqueioLongitudinal, sbcAlertaLateral, sbcBloqueioLateral, sbcMaxAnguloLanca, sbcAlarmeMc, sbcMaxMc;
    /**
     * Check boxes bound in inicializaView. onClick flips them with setChecked, and their listeners
     * copy the new state into mTelaCraneDevice. mcbDataHora is the exception: it maps to no device
     * field and only counts as a change in verificaAlteracaoTela.
     */
    private MaterialCheckBox mcbAutoReset, mcbInverteSentidoLg, mcbInverteLgLt, mcbInverteSentidoLt, mcbDataHora, mcbModuloBalanca,mcbPatolasDianteiras;
    /**
     * Display labels resolved from resource ids in onCreate. The position in each array is the
     * numeric value the device stores, so the code indexes them with getters such as getEntrada1
     * and stores a dialog's selected index straight back with the matching setter.
     */
    private String[] tiposEntradaString, tiposLeituraInclinacaoString, tiposLeituraMomentoString, tiposModuloPatolaString, tiposAlarmePatolaString, tiposHabilitaBloqueioModulos;
    private TextView tvSubtitleEndereco;
    private TextView tvSubtitleBloqueioVento, tvSubtitleAlarmeVento, tvSubtitleConstanteVento;
    private TextView tvSubtitleAlertaLongitudinal, tvSubtitleBloqueioLongitudinal;
    private TextView tvSubtitleAlertaLateral, tvSubtitleBloqueioLateral;
    private TextView tvSubtitleMaxAnguloLanca;
    private TextView tvSubtitleInverteSentidoLg, tvSubtitleInverteLgLt, tvSubtitleInverteSentidoLt;
    private TextView tvSubtitleCalibracaoInclinacao, tvSubtitleTipoLeituraInclinacao;
    private TextView tvSubtitleTipoLeituraMc, tvSubtitleMcNominal, tvTitleMcNominal, tvSubtitleMcNominalReduzido, tvTitleMcNominalReduzido, tvSubtitleAlarmeMc,
            tvTitleAlarmeMc, tvSubtitleMaxMc, tvTitleMaxMc, tvSubtitleCorrecaoMc, tvTitleCorrecaoMc, tvSubtitleCalibracaoMc, tvSubtitleParametrosMc;
    private TextView tvSubtitleAutoReset,tvSubtitleDataHora;
    private View viewCalibracaoMc, viewParametrosMc,viewPatolasDianteiras;
    private TextView tvSubtitlePatolasDianteiras, tvSubtitleModuloBalanca, tvSubtitleentrada1, tvSubtitleentrada2, tvSubtitleSpBalanca;
    private TextView tvSubtitleTempoBypass, tvSubtitleTempoOn;
    private TextView tvSubtitleSenhaConfiguracao, tvSubtitleSenhaForcaOperacao;
    private TextView tvSubtitleHabilitaBloqueioModulos;
    private TextView tvSubtitleTipoModuloPatola;
    private CoordinatorLayout cl;
    private FloatingActionButton fab;
    /**
     * Becomes true when a connect broadcast for this address arrives or when the delayed start
     * finds STATUS_PRONTO. It becomes false after a matching disconnect. The save menu item uses
     * it to choose between sending to the crane and saving only locally.
     */
    private boolean conectado;
    private boolean pisca;
    private ReportApplication app;
    /**
     * Instance held by ReportApplication for the address in the intent. It stands for the last
     * stored configuration and is what verificaAlteracaoTela compares against. In this file its
     * configuration changes only through enviar, salvar and the rollback copies in the receiver.
     */
    private CraneDevice mCraneDevice;
    /**
     * Screen copy that the widgets edit. It starts as a clone of mCraneDevice and is copied back
     * by enviar and salvar.
     */
    private CraneDevice mTelaCraneDevice;
    /**
     * Snapshot of mCraneDevice's configuration taken by enviar before the screen values overwrite
     * it. The receiver copies it back when the send is cancelled or fails. It is null until the
     * first send.
     */
    private CraneDevice mRollBackCraneDevice;
    /**
     * Connection indicator in the action bar, assigned in onCreateOptionsMenu. The delayed start
     * in onStart and the receiver show or hide it.
     */
    private MenuItem menuItemBleConectado;
    private MenuItem menuItemBleTransferindo;
    private int t_erro;
    private final String dateFormat = "dd/MM/yyyy HH:mm";
    /**
     * Clock format for the date/time row. It has minute resolution, so the text refreshed every
     * second by int_timer1 only visibly changes once a minute.
     */
    private DateFormat dfDH = new SimpleDateFormat(dateFormat, Locale.US);
    private DecimalFormat dfInc = new DecimalFormat("00.0");
    private DecimalFormat dfFloat = new DecimalFormat("0.00");
    private View viewPressaoPatola;
    private TextView tvSubtitlePressaoPatola;
    private TextView tvSubtitleAlarmePatola;
    private View viewAlarmePatola;
    private int tentativas_reenvio;
    /**
     * Recomputed from scratch by each verificaAlteracaoTela call. It is true when any compared
     * field differs or the date/time box is ticked. Back, Up and both calibration entries consult
     * it before acting.
     */
    private boolean configuracoesModificadas;
    /**
     * Set at the top of onClick and cleared at its end, within the same call.
     */
    private boolean f_click;
    private boolean enviou;
    /**
     * Working copies for the module-lock dialog. They are loaded from the screen copy when the
     * dialog opens and rewritten by the multi-choice callback on every tick. Only the positive
     * button commits them, so cancelling leaves mTelaCraneDevice untouched.
     */
    byte auxTipoEntradaMonitorLanca = 0;
    byte auxHabilitaBloqueio = 0;


    /**
     * Builds the label arrays, looks up the device, clones it into the screen copy, and wires the
     * toolbar, the floating button and the rows. If the device or the action bar is missing, the
     * activity finishes instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_settings);

        // Five input-type labels. inicializaView indexes this array with getEntrada1 and
        // getEntrada2, so those stored values must lie in 0..4.
        tiposEntradaString = new String[]{getString(CraneDevice.tipos_entrada[0]),
                getString(CraneDevice.tipos_entrada[1]),
                getString(CraneDevice.tipos_entrada[2]),
                getString(CraneDevice.tipos_entrada[3]),
                getString(CraneDevice.tipos_entrada[4])};

        tiposLeituraInclinacaoString = new String[]{getString(CraneDevice.tiposLeituraInclinacao[0]),
                getString(CraneDevice.tiposLeituraInclinacao[1])};

        tiposLeituraMomentoString = new String[]{getString(CraneDevice.tiposLeituraMomento[0]),
                getString(CraneDevice.tiposLeituraMomento[1]),
                getString(CraneDevice.tiposLeituraMomento[2])};

        tiposModuloPatolaString = new String[]{getString(CraneDevice.tiposModuloPatola[0]),
                getString(CraneDevice.tiposModuloPatola[1]),
                getString(CraneDevice.tiposModuloPatola[2])};

        tiposAlarmePatolaString = new String[]{getString(CraneDevice.tiposAlarmePatola[0]),
                getString(CraneDevice.tiposAlarmePatola[1]),
                getString(CraneDevice.tiposAlarmePatola[2])};

        // Nine entries for the module-lock multi-choice. Positions 0 and 1 are the two
        // boom-monitor input modes and both stand for bit 0 of the mask. Positions 2..8 map to
        // bits 1..7. getSelectedIndicesBloqueioModulos and the sie_bloqueio_modulos case translate
        // in each direction.
        tiposHabilitaBloqueioModulos = new String[]{getString(R.string.monitor_lanca_rede),
                getString(R.string.monitor_lanca_entrada),
                getString(R.string.angulo_lanca),
                getString(R.string.balanca),
                getString(R.string.anemometro),
                getString(R.string.monitor_de_patolas),
                getString(R.string.inclinacao_lg),
                getString(R.string.inclinacao_lt),
                getString(R.string.momento_de_carga)};

        app = (ReportApplication) getApplication();
        Intent intent = getIntent();

        // The calling screen passes the device address as a string extra; it is the key into the
        // application's device list.
        String addr = intent.getStringExtra(LorvaliaDevice.EXTRA_LORVALIA_ADDRESS);

        mCraneDevice = (CraneDevice) app.getLorvaliaDevice(addr);
        // For an unknown address the activity finishes and returns before any view or the screen
        // copy exists. Android then calls onDestroy without running onStart, which dereferences
        // mCraneDevice.
        if (mCraneDevice == null) {
            Log.e(TAG, "Erro, mCraneTecnic null");
            finish();
            return;
        }
        // The screen copy is a separate object filled by clonar from the device. Edits therefore
        // stay off mCraneDevice until enviar or salvar copies them across, and
        // verificaAlteracaoTela can compare the two.
        mTelaCraneDevice = new CraneDevice(0L, "CRANE-TELA ", 0, "AA-BB-CC-DD-EE-FF-GG");
        mTelaCraneDevice.clonar(mCraneDevice);
        toolbar = (Toolbar) findViewById(R.id.toolbar_settings);
        ctl = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout_settings);
        // The toolbar has to be installed as the action bar before getSupportActionBar can return
        // it.
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        // The floating button, the coordinator layout that every Snackbar is attached to, and all
        // rows are wired only in this branch. Without an action bar the activity closes.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            setTitle(mCraneDevice.getNome());
            cl = (CoordinatorLayout) findViewById(R.id.cl_device_settings);
            fab = (FloatingActionButton) findViewById(R.id.fab_settings);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    enviar();
                }
            });
            // inicializaView reads mTelaCraneDevice, so it has to run after the clone above.
            inicializaView();
        } else finish();
    }

    /**
     * Runs on every return to the foreground. The receiver registered here and the timer task
     * started by the delayed runnable are both torn down in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Register for device connection and settings task broadcasts
        registerReceiver(updateCraneTask, updateIntentFilter());
        // This runs 1500 ms after start and calls menuItemBleConectado directly.
        // onCreateOptionsMenu must already have assigned it by then. onStop removes it if the
        // screen stops first.
        timer_handler.postDelayed(new Runnable() {
            public void run() {
                // Schedules a fresh task on timerAtual each time this runs. It ticks once per
                // second after a one-second delay.
                ativaTimer();
                // If the crane is not connected yet, the address is handed to the service and its
                // automatic search is turned on. The outcome arrives later as a connect broadcast
                // to updateCraneTask.
                if ((mCraneDevice.getStatus() == LorvaliaDevice.STATUS_DESCONECTADO) || (mCraneDevice.getStatus() == LorvaliaDevice.STATUS_DISPONIVEL)) {

                    app.getReportService().setAddrDesejaAutoConectar(mCraneDevice.getMacAddress());
                    app.getReportService().setBuscaAutomatica(true);
                    menuItemBleConectado.setVisible(false);

                } else if (mCraneDevice.getStatus() == LorvaliaDevice.STATUS_PRONTO) {
                    conectado = true;
                    menuItemBleConectado.setVisible(true);
                }
            }
        }, 1500);


    }

    /**
     * Mirror of onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Matches the registerReceiver in onStart, so broadcasts that arrive while the screen is
        // stopped are not seen.
        unregisterReceiver(updateCraneTask);
        // Stops the clock task and drops the delayed start if it has not run yet. Automatic search
        // is then turned off, so the service stops looking for this address while the screen is
        // hidden.
        desativaTimer();
        timer_handler.removeCallbacksAndMessages(null);
        app.getReportService().setBuscaAutomatica(false);
        app.getReportService().setAddrDesejaAutoConectar(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the Timer's thread; ativaTimer cannot schedule on it afterwards.
        timerAtual.cancel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar.
        getMenuInflater().inflate(R.menu.menu_device_settings, menu);
        // The indicator starts hidden. The delayed start in onStart and the receiver reveal it
        // once the crane is known to be connected.
        menuItemBleConectado = menu.findItem(R.id.ic_bl_connect);
        menuItemBleConectado.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Asks what to do with unsent edits. Send calls enviar and stays on this screen. Don't send
     * finishes and drops the screen copy, while mCraneDevice keeps its values. The neutral button
     * has no callback and only closes the dialog.
     */
    private void mensagemConfiguracoesDiferentes() {
        new MaterialDialog.Builder(this)
                .content(R.string.mensagem_cfg_diferentes)
                .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                .positiveText(R.string.alert_dialog_enviar)
                .negativeText(R.string.alert_dialog_nao_enviar)
                .neutralText(R.string.alert_dialog_cancelar)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        enviar();
                    }
                })
                .show();
    }

    /**
     * With pending edits, Back shows the send/discard question instead of leaving.
     */
    @Override
    public void onBackPressed() {
        if (configuracoesModificadas) {
            mensagemConfiguracoesDiferentes();
        } else
            super.onBackPressed();
    }

    /**
     * Import copies another configuration into the screen copy, save sends or stores it, and Up
     * behaves like Back.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.action_settings_importar:
                // One slot per known crane plus one for a default. With three known cranes, nomes
                // has length 4, indices 0..2 name the cranes and indiceDefault becomes 3. The
                // crane being edited is listed too.
                final String[] nomes = new String[app.getCraneDevices().size() + 1];
                // A freshly built device whose configuration is copied when the last entry is
                // picked.
                final CraneDevice cdDefault = new CraneDevice(0L, "CRANE-DEFAULT", 40, "");
                int i = 0;
                for (CraneDevice cd : app.getCraneDevices())
                    nomes[i++] = cd.getNome();

                // The last entry is the default configuration
                nomes[i] = cdDefault.getNome();
                final int indiceDefault = i;
                new MaterialDialog.Builder(this)
                        .title(R.string.alert_dialog_title_importar_configuracoes)
                        .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                        .items(nomes)
                        .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {

                            @Override
                            public boolean onSelection(MaterialDialog dialogo, View view, int which, CharSequence text) {
                                // which is -1 when OK is pressed with nothing selected. Both paths
                                // return true.
                                if (which >= 0) {
                                    // The chosen configuration only reaches the screen copy.
                                    // mCraneDevice stays untouched until a send or a save, so
                                    // every imported difference shows as changed.
                                    if (which == indiceDefault)
                                        mTelaCraneDevice.clonarConfiguração(cdDefault);
                                    else
                                        mTelaCraneDevice.clonarConfiguração(app.getCraneDevices().get(which));
                                    // Rebuilds every row from the imported values, then recolours
                                    // them against the stored configuration.
                                    inicializaView();
                                    verificaAlteracaoTela();
                                    Snackbar.make(cl, R.string.snackbar_cfg_importadas, Snackbar.LENGTH_SHORT).show();
                                    return true;
                                }
                                return true;
                            }
                        })
                        .positiveText(R.string.alert_dialog_ok)
                        .show();
                return true;

            // When connected, enviar runs, and its finish broadcast then calls salvar. When
            // offline, salvar(false) stores the configuration locally without reaching the crane.
            case R.id.action_settings_salvar:
                if (this.conectado) enviar();
                else salvar(false);
                return true;

            case android.R.id.home: // Respond to the action bar's Up/Home button
                if (configuracoesModificadas) {
                    mensagemConfiguracoesDiferentes();
                } else
                    this.finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only logs the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Checks the orientation of the screen
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.i(TAG, "onConfigurationChanged (ORIENTATION_PORTRAIT)");
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i(TAG, "onConfigurationChanged (ORIENTATION_LANDSCAPE)");
        }
    }

    /**
     * Registered with updateIntentFilter in onStart and unregistered in onStop. It runs on the
     * main thread, so it updates views directly.
     */
    private final BroadcastReceiver updateCraneTask = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // Connect: acts only when the broadcast's device has this crane's MAC address.
            if (BleTask.ACTION_DEVICE_CONECTED.equals(action)) {
                BluetoothDevice dispositivo = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (dispositivo.getAddress().compareTo(mCraneDevice.getMacAddress()) == 0) {
                    conectado = true;

                    if (mCraneDevice.getMacAddress().compareTo(dispositivo.getAddress()) == 0) {
                        // The wanted device is connected, so automatic search and the auto-connect
                        // address are switched off.
                        app.getReportService().setBuscaAutomatica(false);
                        app.getReportService().setAddrDesejaAutoConectar(null);
                        Snackbar.make(cl, R.string.acd_snackbar_content_conectado, Snackbar.LENGTH_LONG).show();

                        menuItemBleConectado.setVisible(true);
                        // With pending edits, the screen name is reset to the device's name and
                        // the date/time box is cleared before recomputing. verificaAlteracaoTela
                        // ticks the box again if other fields still differ, because it keeps the
                        // box in step with configuracoesModificadas.
                        if (configuracoesModificadas) {
                            ctl.setTitle(mCraneDevice.getNome());
                            tvSubtitleEndereco.setText(mCraneDevice.getNome());
                            mTelaCraneDevice.setNome(mCraneDevice.getNome());
                            mcbDataHora.setChecked(false);
                            verificaAlteracaoTela();
                        }
                    }
                }

            } else if (BleTask.ACTION_DEVICE_DISCONECTED.equals(action)) {
                // Disconnect: only a matching broadcast that arrives while conectado is true acts,
                // so repeated disconnect broadcasts are ignored.
                BluetoothDevice dispositivo = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (dispositivo.getAddress().compareTo(mCraneDevice.getMacAddress()) == 0)
                    if (conectado) {
                        // The runnable below is posted to a new Handler created here on the main
                        // thread, separate from timer_handler, and runs five seconds later on the
                        // main thread.
                        conectado = false;
                        // Re-enable automatic reconnection after a short delay
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                app.getReportService().setAddrDesejaAutoConectar(mCraneDevice.getMacAddress());
                                app.getReportService().setBuscaAutomatica(true);
                            }
                        }, 5000);
                        Snackbar.make(cl, R.string.acd_snackbar_content_desconectado, Snackbar.LENGTH_LONG).show();
                        menuItemBleConectado.setVisible(false);
                        // Sending needs the link, so the floating button is disabled even when
                        // edits are pending.
                        habilitaFab(false);
                    }
            } else if (BleTask.ACTION_ERRO.equals(action)) {
                Log.e(TAG, "Erro de comunicação");
            } else if (CraneTask.ACTION_CAL_INC.equals(action)) {
                Snackbar.make(cl, R.string.acd_snackbar_content_calibrado, Snackbar.LENGTH_SHORT).show();
            } else if (CraneTask.ACTION_CAL_INC_ERRO.equals(action)) {
                Snackbar.make(cl, R.string.acd_snackbar_content_erro_ao_calibrar, Snackbar.LENGTH_SHORT).show();
            } else if (SendConfiguracaoTask.ACTION_SEND_CONFIGURACAO_TASK_FINISH.equals(action)) {
                // The send finished, so salvar stores the already-copied configuration in the
                // database, and then the date/time box is cleared. At this point screen and device
                // agree, so the box was the only difference left for verificaAlteracaoTela to
                // report.
                salvar(false);
                mcbDataHora.setChecked(false);
            } else if (SendConfiguracaoTask.ACTION_SEND_CONFIGURACAO_TASK_CANCEL.equals(action)) {
                Log.e(TAG, "Erro ACTION_SEND_CONFIGURACAO_TASK_CANCEL");
                // Nothing reached the device: it gets back the settings enviar copied aside.
                mCraneDevice.clonarConfiguração(mRollBackCraneDevice);
            } else if (SendConfiguracaoTask.ACTION_SEND_CONFIGURACAO_TASK_ERROR.equals(action)) {
                // Same restore as the cancel branch. The screen copy keeps the edits, so they show
                // as changed again on the next verificaAlteracaoTela call.
                Log.e(TAG, "Erro ACTION_SEND_CONFIGURACAO_TASK_ERROR");
                mCraneDevice.clonarConfiguração(mRollBackCraneDevice);
            } else {
                // Reached by the moment-calibration actions and by any other action without its
                // own branch.
                Log.e(TAG, "Broadcast Receiver - Intenção não tratada: " + intent.getAction());
            }
        }

    };

    /**
     * Dispatches clicks from the rows set up in inicializaView. Most rows open a dialog whose
     * callback writes the screen copy and calls verificaAlteracaoTela, while check rows just flip
     * their box.
     */
    @Override
    public void onClick(final View v) {
        // f_click is set here and cleared at the end of this same call; every case leaves the
        // switch through break and reaches that line.
        if (f_click)
            return;
        f_click = true;
        // The tapped view is made unclickable and re-enabled after one second, which absorbs
        // double taps that would open the same dialog twice.
        v.setClickable(false);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setClickable(true);
            }
        }, 1000);

        switch (v.getId()) {
            case R.id.sie_data_hora:
                mcbDataHora.setChecked(!mcbDataHora.isChecked());
                break;

            // Address row. The subtitle holds the name, for example CRANE-ABC123, and characters
            // 6..11 are the editable suffix, here ABC123. If the subtitle is shorter than 12
            // characters, an error toast is shown and no dialog opens.
            case R.id.sie_endereco:
                int TAMANHO_ENDERECO = 6;
                int TAMANHO_LIMITE_CARACTERES_ENTRADA = 6;
                String enderecoAtual = "";

                if (tvSubtitleEndereco.getText().length() >= 12) {
                    enderecoAtual = tvSubtitleEndereco.getText().subSequence(TAMANHO_ENDERECO, 12).toString();
                } else {
                    Toast.makeText(this, R.string.erro, Toast.LENGTH_SHORT).show();
                    break;
                }

                new MaterialDialog.Builder(this)
                        .title(R.string.dsa_item_title_endereco)
                        .content(R.string.dsa_item_title_content_novo_endereco)
                        .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                        .inputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
                        .inputRange(TAMANHO_LIMITE_CARACTERES_ENTRADA, TAMANHO_LIMITE_CARACTERES_ENTRADA)
                        .positiveText(R.string.alert_dialog_enviar)
                        .negativeText(R.string.alert_dialog_cancelar)
                        .input("ABC123", enderecoAtual, false, new MaterialDialog.InputCallback() {
                            // Only with the crane ready, the new suffix goes onto the screen and
                            // into the screen name, and is sent at once through enviaEndereco
                            // rather than waiting for enviar. When offline, the disconnected
                            // message is shown and nothing changes. The input range allows exactly
                            // six characters.
                            @Override public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                if (mCraneDevice.getStatus() == LorvaliaDevice.STATUS_PRONTO) {
                                    tvSubtitleEndereco.setText(String.format("CRANE-%s", input));
                                    mTelaCraneDevice.setNome("CRANE-" + input);
                                    verificaAlteracaoTela();
                                    ((CraneTask) mCraneDevice.getBleTask()).enviaEndereco(String.format("%s", input));
                                } else
                                    mensagemDesconectado();
                            }
                        }).show();
                break;

            // Input 1 type: the dialog preselects the stored index, and the chosen index is stored
            // as is, in the same order as the label array. Input 2 below works the same way.
            case R.id.sie_entrada1:
                new MaterialDialog.Builder(this)
                        .title(R.string.dsa_item_title_entrada1)
                        .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                        .items(tiposEntradaString)
                        .itemsCallbackSingleChoice(mTelaCraneDevice.getEntrada1(), new MaterialDialog.ListCallbackSingleChoice() {
                            @Override public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // which is negative when OK is pressed with nothing selected;
                                // nothing changes then.
                                if (which >= 0) {
                                    tvSubtitleentrada1.setText(tiposEntradaString[which]);
                                    mTelaCraneDevice.setEntrada1(which);
                                    verificaAlteracaoTela();
                                }
                                return true;
                            }
                        })
                        .positiveText(R.string.alert_dialog_ok)
                        .negativeText(R.string.alert_dialog_cancelar)
                        .show();
                break;

            case R.id.sie_entrada2:
                new MaterialDialog.Builder(this)
                        .title(R.string.dsa_item_title_entrada2)
                        .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                        .items(tiposEntradaString)
                        .itemsCallbackSingleChoice(mTelaCraneDevice.getEntrada2(), new MaterialDialog.ListCallbackSingleChoice() {
                            @Override public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                if (which >= 0) {
                                    tvSubtitleentrada2.setText(tiposEntradaString[which]);
                                    mTelaCraneDevice.setEntrada2(which);
                                    verificaAlteracaoTela();
                                }
                                return true;
                            }
                        })
                        .positiveText(R.string.alert_dialog_ok)
                        .negativeText(R.string.alert_dialog_cancelar)
                        .show();
                break;

            // These toggles rely on the check box listeners from inicializaView to copy the new
            // state into the screen copy and recompute.
            case R.id.sic_auto_reset:
                mcbAutoReset.setChecked(!mcbAutoReset.isChecked());
                break;

            case R.id.sic_inverte_lg_lt:
                mcbInverteLgLt.setChecked(!mcbInverteLgLt.isChecked());
                break;

            case R.id.sic_inverte_sentido_lg:
                mcbInverteSentidoLg.setChecked(!mcbInverteSentidoLg.isChecked());
                break;

            case R.id.sic_inverte_sentido_lt:
                mcbInverteSentidoLt.setChecked(!mcbInverteSentidoLt.isChecked());
                break;

            // Load-moment calibration. With pending edits, the only offer is to send them, so
            // calibration is reachable only when the screen and the stored configuration agree.
            case R.id.sie_calibracao_mc:
                if (configuracoesModificadas) {
                    new MaterialDialog.Builder(this)
                            .title(R.string.item_cfg_cal_mc)
                            .content(R.string.item_cfg_content_cfg_modificadas)
                            .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                            .positiveText(R.string.alert_dialog_enviar)
                            .negativeText(R.string.alert_dialog_cancelar)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    enviar();
                                }
                            }).show();
                } else {
                    // The check reads the stored values on mCraneDevice, not the screen copy. The
                    // moment setpoint and all six cylinder parameters must be non-zero; otherwise
                    // a message asks for them.
                    if (mCraneDevice.getSpMomento() != 0 &&
                            mCraneDevice.getParametroMcA() != 0 && mCraneDevice.getParametroMcB() != 0 &&
                            mCraneDevice.getParametroMcC() != 0 &&  mCraneDevice.getParametroMcH() != 0 &&
                            mCraneDevice.getParametroMcDCamisa() != 0 && mCraneDevice.getParametroMcDHaste() != 0) {
                        new MaterialDialog.Builder(this)
                                .title(R.string.item_cfg_cal_mc)
                                .content(R.string.item_cfg_content_dialog_calibrar_mc)
                                .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                                .positiveText(R.string.item_cfg_action_dialog_calibrar_mc)
                                .negativeText(R.string.alert_dialog_cancelar)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // The crane must be ready. The calibration process flag is
                                        // set before the request, and CalibrarMcActivity opens
                                        // with the same address extra this screen received.
                                        if (mCraneDevice.getStatus() == LorvaliaDevice.STATUS_PRONTO) {
                                            ((CraneTask) mCraneDevice.getBleTask()).setProcessoCalMc(0x01);
                                            ((CraneTask) mCraneDevice.getBleTask()).enviaRequisicao(CraneTask.REQUISICAO_CAL_MC);
                                            Intent intent = new Intent(CraneSettingsActivity.this, CalibrarMcActivity.class);
                                            intent.putExtra(LorvaliaDevice.EXTRA_LORVALIA_ADDRESS, mCraneDevice.getMacAddress());
                                            startActivity(intent);
                                        } else
                                            mensagemDesconectado();
                                    }
                                }).show();
                    } else {
                        new MaterialDialog.Builder(this)
                                .title(R.string.item_cfg_cal_mc)
                                .content(R.string.item_cfg_content_dialog_parametros_nao_preenchidos)
                                .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                                .positiveText(R.string.alert_dialog_ok)
                                .negativeText(R.string.alert_dialog_cancelar)
                                .show();
                    }
                }
                break;

            // Moment correction. The text is parsed after turning a decimal comma into a point,
            // then clamped: above 5 it becomes 5, and at zero or below it becomes 0.1. For
            // example, 7 gives 5.0, 1,25 gives 1.25 and 0 gives 0.1.
            case R.id.sie_correcao_mc:
                float MAX_CORRECAO_MC = 5;
                new MaterialDialog.Builder(this)
                        .title(R.string.item_cfg_correcao_momento)
                        .content(R.string.item_cfg_correcao_momento_range)
                        .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                        .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                        .inputRange(1, 5)
                        .positiveText(R.string.alert_dialog_ok)
                        .negativeText(R.string.alert_dialog_cancelar)
                        .input("1.0", tvSubtitleCorrecaoMc.getText(), false, new MaterialDialog.InputCallback() {
                            @Override public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                float correcao;
                                try {
                                    correcao = Float.valueOf(input.toString().replace(",", "."));
                                } catch (NumberFormatException e) {
                                    return; // a lone separator: the value stays
                                }

                                if (correcao > MAX_CORRECAO_MC)
                                    correcao = MAX_CORRECAO_MC;
                                else if (correcao <= 0)
                                    correcao = 0.1f;

                                // String.format with %s prints the float as Float.toString does,
                                // for example 1.25.
                                tvSubtitleCorrecaoMc.setText(String.format("%s", correcao).replace(",", "."));
                                mTelaCraneDevice.setCorrecaoMomento(correcao);
                                verificaAlteracaoTela();
                            }
                        }).show();
                break;

            // Wind constant: the same parsing and clamping as the correction, with a limit of 5
            // and at most three characters. For example, 2,4 gives 2.4 and 9 gives 5.0.
            case R.id.sie_constante_vento:
                float MAX_CONSTANTE_VENTO = 5;
                new MaterialDialog.Builder(this)
                        .title(R.string.item_cfg_constante_vento)
                        .content(R.string.item_cfg_constante_vento)
                        .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                        .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                        .inputRange(1, 3)
                        .positiveText(R.string.alert_dialog_ok)
                        .negativeText(R.string.alert_dialog_cancelar)
                        .input("2.4", tvSubtitleConstanteVento.getText(), false, new MaterialDialog.InputCallback() {
                            @Override public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                float constanteVento;
                                try {
                                    constanteVento = Float.valueOf(input.toString().replace(",", "."));
                                } catch (NumberFormatException e) {
                                    return; // a lone separator: the value stays
                                }

                                if (constanteVento > MAX_CONSTANTE_VENTO)
                                    constanteVento = MAX_CONSTANTE_VENTO;
                                else if (constanteVento <= 0)
                                    constanteVento = 0.1f;

                                tvSubtitleConstanteVento.setText(String.format("%s", constanteVento).replace(",", "."));
                                mTelaCraneDevice.setConstanteVento(constanteVento);
                                verificaAlteracaoTela();
                            }
                        }).show();
                break;

            // Cylinder-parameter dialog. It is built before being shown so that its custom view
            // and positive button exist. The six fields are then found, prefilled and watched, so
            // OK is enabled only while none of them is empty.
            case R.id.sie_parametros_mc:
                final MaterialDialog construcao = new MaterialDialog.Builder(this)
                        .title(R.string.item_cfg_parametros_momento)
                        .customView(R.layout.dialog_parametros, true)
                        .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                        .positiveText(R.string.alert_dialog_ok)
                        .negativeText(R.string.alert_dialog_cancelar)
                        .neutralText(R.string.alert_dialog_ajuda)
                        .onNeutral(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                startActivity(new Intent(CraneSettingsActivity.this, ParametrosActivity.class));
                            }
                        })
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The summary uses the raw field texts. The six values are then
                                // parsed as longs into the screen copy; OK can only be pressed
                                // when every field has text.
                                tvSubtitleParametrosMc.setText(String.format("%s %smm\n%s %smm\n%s %smm\n%s %smm\n%s %smm\n%s %smm",
                                        getString(R.string.item_cfg_parametro_a), etParametroA.getText().toString(),
                                        getString(R.string.item_cfg_parametro_b), etParametroB.getText().toString(),
                                        getString(R.string.item_cfg_parametro_c), etParametroC.getText().toString(),
                                        getString(R.string.item_cfg_parametro_h), etParametroH.getText().toString(),
                                        getString(R.string.item_cfg_parametro_d_camisa), etParametroDcamisa.getText().toString(),
                                        getString(R.string.item_cfg_parametro_d_haste), etParametroDhaste.getText().toString()));

                                mTelaCraneDevice.setParametroMcA(Long.parseLong(etParametroA.getText().toString()));
                                mTelaCraneDevice.setParametroMcB(Long.parseLong(etParametroB.getText().toString()));
                                mTelaCraneDevice.setParametroMcC(Long.parseLong(etParametroC.getText().toString()));
                                mTelaCraneDevice.setParametroMcH(Long.parseLong(etParametroH.getText().toString()));
                                mTelaCraneDevice.setParametroMcDCamisa(Long.parseLong(etParametroDcamisa.getText().toString()));
                                mTelaCraneDevice.setParametroMcDHaste(Long.parseLong(etParametroDhaste.getText().toString()));
                                verificaAlteracaoTela();
                            }
                        }).build();

                // The positive button is captured so the watchers below can enable and disable it.
                final View positiveAction = construcao.getActionButton(DialogAction.POSITIVE);

                etParametroA = (EditText) construcao.getCustomView().findViewById(R.id.et_dialog_parametro_a);
                etParametroB = (EditText) construcao.getCustomView().findViewById(R.id.et_dialog_parametro_b);
                etParametroC = (EditText) construcao.getCustomView().findViewById(R.id.et_dialog_parametro_c);
                etParametroH = (EditText) construcao.getCustomView().findViewById(R.id.et_dialog_parametro_h);
                etParametroDcamisa = (EditText) construcao.getCustomView().findViewById(R.id.et_dialog_parametro_d_camisa);
                etParametroDhaste = (EditText) construcao.getCustomView().findViewById(R.id.et_dialog_parametro_d_haste);

                // A positive stored value is prefilled. Zero leaves the field empty, so the hint,
                // set to the stored number, is what the user sees.
                if (mTelaCraneDevice.getParametroMcA() > 0)
                    etParametroA.setText(String.format("%d", mTelaCraneDevice.getParametroMcA()));
                etParametroA.setHint(String.format("%d", mTelaCraneDevice.getParametroMcA()));
                if (mTelaCraneDevice.getParametroMcB() > 0)
                    etParametroB.setText(String.format("%d", mTelaCraneDevice.getParametroMcB()));
                etParametroB.setHint(String.format("%d", mTelaCraneDevice.getParametroMcB()));
                if (mTelaCraneDevice.getParametroMcC() > 0)
                    etParametroC.setText(String.format("%d", mTelaCraneDevice.getParametroMcC()));
                etParametroC.setHint(String.format("%d", mTelaCraneDevice.getParametroMcC()));
                if (mTelaCraneDevice.getParametroMcH() > 0)
                    etParametroH.setText(String.format("%d", mTelaCraneDevice.getParametroMcH()));
                etParametroH.setHint(String.format("%d", mTelaCraneDevice.getParametroMcH()));
                if (mTelaCraneDevice.getParametroMcDCamisa() > 0)
                    etParametroDcamisa.setText(String.format("%d", mTelaCraneDevice.getParametroMcDCamisa()));
                etParametroDcamisa.setHint(String.format("%d", mTelaCraneDevice.getParametroMcDCamisa()));
                if (mTelaCraneDevice.getParametroMcDHaste() > 0)
                    etParametroDhaste.setText(String.format("%d", mTelaCraneDevice.getParametroMcDHaste()));
                etParametroDhaste.setHint(String.format("%d", mTelaCraneDevice.getParametroMcDHaste()));

                // Each watcher re-checks all six fields, so emptying any one of them disables OK.
                etParametroA.addTextChangedListener(new TextWatcher() {
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (etParametroA.getText().length() > 0 && etParametroB.getText().length() > 0 &&
                                etParametroC.getText().length() > 0 && etParametroH.getText().length() > 0 &&
                                etParametroDcamisa.getText().length() > 0 && etParametroDhaste.getText().length() > 0)
                            positiveAction.setEnabled(true);
                        else
                            positiveAction.setEnabled(false);
                    }
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override public void afterTextChanged(Editable s) {}
                });
                etParametroB.addTextChangedListener(new TextWatcher() {
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (etParametroA.getText().length() > 0 && etParametroB.getText().length() > 0 &&
                                etParametroC.getText().length() > 0 && etParametroH.getText().length() > 0 &&
                                etParametroDcamisa.getText().length() > 0 && etParametroDhaste.getText().length() > 0)
                            positiveAction.setEnabled(true);
                        else
                            positiveAction.setEnabled(false);
                    }
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override public void afterTextChanged(Editable s) {}
                });
                etParametroC.addTextChangedListener(new TextWatcher() {
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (etParametroA.getText().length() > 0 && etParametroB.getText().length() > 0 &&
                                etParametroC.getText().length() > 0 && etParametroH.getText().length() > 0 &&
                                etParametroDcamisa.getText().length() > 0 && etParametroDhaste.getText().length() > 0)
                            positiveAction.setEnabled(true);
                        else
                            positiveAction.setEnabled(false);
                    }
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override public void afterTextChanged(Editable s) {}
                });
                etParametroH.addTextChangedListener(new TextWatcher() {
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (etParametroA.getText().length() > 0 && etParametroB.getText().length() > 0 &&
                                etParametroC.getText().length() > 0 && etParametroH.getText().length() > 0 &&
                                etParametroDcamisa.getText().length() > 0 && etParametroDhaste.getText().length() > 0)
                            positiveAction.setEnabled(true);
                        else
                            positiveAction.setEnabled(false);
                    }
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override public void afterTextChanged(Editable s) {}
                });
                etParametroDcamisa.addTextChangedListener(new TextWatcher() {
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (etParametroA.getText().length() > 0 && etParametroB.getText().length() > 0 &&
                                etParametroC.getText().length() > 0 && etParametroH.getText().length() > 0 &&
                                etParametroDcamisa.getText().length() > 0 && etParametroDhaste.getText().length() > 0)
                            positiveAction.setEnabled(true);
                        else
                            positiveAction.setEnabled(false);
                    }
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override public void afterTextChanged(Editable s) {}
                });
                etParametroDhaste.addTextChangedListener(new TextWatcher() {
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (etParametroA.getText().length() > 0 && etParametroB.getText().length() > 0 &&
                                etParametroC.getText().length() > 0 && etParametroH.getText().length() > 0 &&
                                etParametroDcamisa.getText().length() > 0 && etParametroDhaste.getText().length() > 0)
                            positiveAction.setEnabled(true);
                        else
                            positiveAction.setEnabled(false);
                    }
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override public void afterTextChanged(Editable s) {}
                });

                construcao.show();
                // The prefill above ran before the watchers were attached, so the button's first
                // state is computed here. For example, if only A and B are stored above zero, four
                // fields stay empty and OK starts disabled.
                if (etParametroA.getText().length() > 0 && etParametroB.getText().length() > 0 &&
                        etParametroC.getText().length() > 0 && etParametroH.getText().length() > 0 &&
                        etParametroDcamisa.getText().length() > 0 && etParametroDhaste.getText().length() > 0)
                    positiveAction.setEnabled(true);
                else
                    positiveAction.setEnabled(false);
                break;

            // Inclinometer calibration. As with the moment calibration, pending edits can only be
            // sent. Otherwise both stored lock setpoints on mCraneDevice must be non-zero before
            // the request goes to a ready crane. The result comes back as ACTION_CAL_INC or
            // ACTION_CAL_INC_ERRO.
            case R.id.sie_calibracao_inclinacao:
                if (configuracoesModificadas) {
                    new MaterialDialog.Builder(this)
                            .title(R.string.dsa_item_title_calibracao_inclinacao)
                            .content(R.string.item_cfg_content_cfg_modificadas)
                            .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                            .positiveText(R.string.alert_dialog_enviar)
                            .negativeText(R.string.alert_dialog_cancelar)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    enviar();
                                }
                            }).show();
                } else {
                    if (mCraneDevice.getSpBloqueioInclinacaoLateral() != 0 && mCraneDevice.getSpBloqueioInclinacaoLongitudinal() != 0) {
                        new MaterialDialog.Builder(this)
                                .title(R.string.dsa_item_title_calibracao_inclinacao)
                                .content(R.string.dsa_dialog_content_aviso_calibrar_inclinacao)
                                .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                                .positiveText(R.string.dsa_dialog_action_calibrar)
                                .negativeText(R.string.alert_dialog_cancelar)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        if (mCraneDevice.getStatus() == LorvaliaDevice.STATUS_PRONTO)
                                            ((CraneTask) mCraneDevice.getBleTask()).enviaRequisicao(CraneTask.REQUISICAO_CAL_INCLINOMETRO);
                                        else
                                            mensagemDesconectado();
                                    }
                                }).show();
                    } else {
                        new MaterialDialog.Builder(this)
                                .title(R.string.dsa_item_title_calibracao_inclinacao)
                                .content(R.string.item_cfg_content_dialog_parametros_inc_nao_preenchidos)
                                .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                                .positiveText(R.string.alert_dialog_ok)
                                .negativeText(R.string.alert_dialog_cancelar)
                                .show();
                    }
                }
                break;

            // Inclination reading type; the chosen index is stored as is, like the input types.
            case R.id.sie_tipo_leitura_inclinacao:
                new MaterialDialog.Builder(this)
                        .title(R.string.dsa_item_title_tipo_leitura_inclinacao)
                        .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                        .items(tiposLeituraInclinacaoString)
                        .itemsCallbackSingleChoice(mTelaCraneDevice.getTipoLeituraInclinacao(), new MaterialDialog.ListCallbackSingleChoice() {
                            @Override public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                if (which >= 0) {
                                    tvSubtitleTipoLeituraInclinacao.setText(tiposLeituraInclinacaoString[which]);
                                    mTelaCraneDevice.setTipoLeituraInclinacao(which);
                                    verificaAlteracaoTela();
                                }
                                return true;
                            }
                        })
                        .positiveText(R.string.alert_dialog_ok)
                        .negativeText(R.string.alert_dialog_cancelar)
                        .show();
                break;

            // Longitudinal alert. The dialog shows the stored tenths through inclinacaoToString
            // and reads degrees written with a comma or a point, capped at 60.0. The value is
            // stored in tenths and truncated: 3.5 gives 35, 4.25 gives 42 and 75 gives 600.
            case R.id.sis_alerta_longitudinal:
                String spAlertaLongitudinal = CraneDevice.inclinacaoToString(mTelaCraneDevice.getSpAlertaInclinacaoLongitudinal());
                new MaterialDialog.Builder(this)
                        .title(R.string.dsa_item_title_alarme_longitudinal)
                        .content(R.string.dsa_dialog_content_max_inc)
                        .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                        .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                        .inputRange(1, 4)
                        .positiveText(R.string.alert_dialog_ok)
                        .negativeText(R.string.alert_dialog_cancelar)
                        .input("03.0", spAlertaLongitudinal, false, new MaterialDialog.InputCallback() {
                            @Override public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                double valorDigitado;
                                try {
                                    valorDigitado = Double.parseDouble(input.toString().replace(",", "."));
                                } catch (NumberFormatException e) {
                                    return; // a lone separator: the value stays
                                }
                                if (valorDigitado > 60.0)
                                    valorDigitado = 60.0;
                                // setProgress runs the bar's listener, which also writes the
                                // setpoint and lifts the lock bar if the alert passes it. The
                                // explicit setter then stores the same value.
                                sbcAlertaLongitudinal.setProgress((int) (valorDigitado * 10));
                                mTelaCraneDevice.setSpAlertaInclinacaoLongitudinal(((int)(valorDigitado * 10)));
                                verificaAlteracaoTela();
                            }
                        }).show();
                break;

            // Longitudinal lock: same parsing and cap. A lock set below the alert pulls the alert
            // bar down to it through the lock bar's listener.
            case R.id.sis_bloqueio_longitudinal:
                String spBloqueioLongitudinal = CraneDevice.inclinacaoToString(mTelaCraneDevice.getSpBloqueioInclinacaoLongitudinal());
                new MaterialDialog.Builder(this)
                        .title(R.string.dsa_item_title_bloqueio_longitudinal)
                        .content(R.string.dsa_dialog_content_max_inc)
                        .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                        .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                        .inputRange(1, 4)
                        .positiveText(R.string.alert_dialog_ok)
                        .negativeText(R.string.alert_dialog_cancelar)
                        .input("05.0", spBloqueioLongitudinal, false, new MaterialDialog.InputCallback() {
                            @Override public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                double valorDigitado;
                                try {
                                    valorDigitado = Double.parseDouble(input.toString().replace(",", "."));
                                } catch (NumberFormatException e) {
                                    return; // a lone separator: the value stays
                                }
                                if (valorDigitado > 60.0)
                                    valorDigitado = 60.0;
                                sbcBloqueioLongitudinal.setProgress((int) (valorDigitado * 10));
                                mTelaCraneDevice.setSpBloqueioInclinacaoLongitudinal(((int)(valorDigitado * 10)));
                                verificaAlteracaoTela();
                            }
                        }).show();
                break;

            // The lateral alert and lock below follow the same rules as the longitudinal pair.
            case R.id.sis_alerta_lateral:
                String spAlertaLateral = CraneDevice.inclinacaoToString(mTelaCraneDevice.getSpAlertaInclinacaoLateral());
                new MaterialDialog.Builder(this)
                        .title(R.string.dsa_item_title_alarme_lateral)
                        .content(R.string.dsa_dialog_content_max_inc)
                        .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                        .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                        .inputRange(1, 4)
                        .positiveText(R.string.alert_dialog_ok)
                        .negativeText(R.string.alert_dialog_cancelar)
                        .input("03.0", spAlertaLateral, false, new MaterialDialog.InputCallback() {
                            @Override public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                double valorDigitado;
                                try {
                                    valorDigitado = Double.parseDouble(input.toString().replace(",", "."));
                                } catch (NumberFormatException e) {
                                    return; // a lone separator: the value stays
                                }
                                if (valorDigitado > 60.0)
                                    valorDigitado = 60.0;
                                mTelaCraneDevice.setSpAlertaInclinacaoLateral((int)(valorDigitado * 10));
                                sbcAlertaLateral.setProgress(((int)(valorDigitado * 10)));                                verificaAlteracaoTela();
                            }
                        }).show();
                break;

            case R.id.sis_bloqueio_lateral:
                String spBloqueioLateral = CraneDevice.inclinacaoToString(mTelaCraneDevice.getSpBloqueioInclinacaoLateral());
                new MaterialDialog.Builder(this)
                        .title(R.string.dsa_item_title_bloqueio_lateral)
                        .content(R.string.dsa_dialog_content_max_inc)
                        .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                        .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                        .inputRange(1, 4)
                        .positiveText(R.string.alert_dialog_ok)
                        .negativeText(R.string.alert_dialog_cancelar)
                        .input("05.0", spBloqueioLateral, false, new MaterialDialog.InputCallback() {
                            @Override public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                double valorDigitado;
                                try {
                                    valorDigitado = Double.parseDouble(input.toString().replace(",", "."));
                                } catch (NumberFormatException e) {
                                    return; // a lone separator: the value stays
                                }
                                if (valorDigitado > 60.0)
                                    valorDigitado = 60.0;
                                sbcBloqueioLateral.setProgress((int) (valorDigitado * 10));
                                mTelaCraneDevice.setSpBloqueioInclinacaoLateral(((int)(valorDigitado * 10)));
                                verificaAlteracaoTela();
                            }
                        }).show();
                break;

            // Configuration password: exactly three digits, kept as a string in the screen copy
            // and compared as a string.
            case R.id.sie_senha_configuracao:
                new MaterialDialog.Builder(this)
                        .title(R.string.dsa_item_title_senha_configuracao)
                        .content(R.string.password)
                        .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                        .inputType(InputType.TYPE_CLASS_NUMBER)
                        .inputRange(3, 3)
                        .positiveText(R.string.alert_dialog_ok)
                        .negativeText(R.string.alert_dialog_cancelar)
                        .input("200", tvSubtitleSenhaConfiguracao.getText(), false, new MaterialDialog.InputCallback() {
                            @Override public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                tvSubtitleSenhaConfiguracao.setText(input);
                                mTelaCraneDevice.setSenhaConfiguracao(input.toString());
                                verificaAlteracaoTela();
                            }
                        }).show();
                break;

            // Force-operation password: same three-digit rule as the configuration password.
            case R.id.sie_senha_forca_operacao:
                new MaterialDialog.Builder(this)
                        .title(R.string.dsa_item_title_senha_forca)
                        .content(R.string.password)
                        .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                        .inputType(InputType.TYPE_CLASS_NUMBER)
                        .inputRange(3, 3)
                        .positiveText(R.string.alert_dialog_ok)
                        .negativeText(R.string.alert_dialog_cancelar)
                        .input("100", tvSubtitleSenhaForcaOperacao.getText(), false, new MaterialDialog.InputCallback() {
                            @Override public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                tvSubtitleSenhaForcaOperacao.setText(input);
                                mTelaCraneDevice.setSenhaForcaOperacao(input.toString());
                                verificaAlteracaoTela();
                            }
                        }).show();
                break;

            // Moment maximum. The two branches differ only in wording, for load moment or for
            // pressure percentage. The value is capped at 100, so 120 gives 100. The bar's
            // listener also writes it and, from version 44, pulls the alarm bar down if the alarm
            // sits higher.
            case R.id.sis_max_mc:
                if (mTelaCraneDevice.getTipoLeituraMomento() == CraneDevice.LEITURA_MOMENTO_MC) {
                    new MaterialDialog.Builder(this)
                            .title(R.string.item_cfg_maximo_momento)
                            .content(R.string.item_cfg_inc_dialog_content_max_momento)
                            .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                            .inputType(InputType.TYPE_CLASS_NUMBER)
                            .inputRange(1, 3)
                            .positiveText(R.string.alert_dialog_ok)
                            .negativeText(R.string.alert_dialog_cancelar)
                            .input("90", mTelaCraneDevice.getSpMomento() + "", false, new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                    Integer valor = Integer.valueOf(input.toString());
                                    if (valor > 100)
                                        valor = 100;
                                    sbcMaxMc.setProgress(valor);
                                    mTelaCraneDevice.setSpMomento(valor);
                                    verificaAlteracaoTela();
                                }
                            }).show();
                } else {
                    new MaterialDialog.Builder(this)
                            .title(R.string.item_cfg_title_max_porcentagem_pressao)
                            .content(R.string.item_cfg_inc_dialog_content_max_porcentagem_pressao)
                            .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                            .inputType(InputType.TYPE_CLASS_NUMBER)
                            .inputRange(1, 3)
                            .positiveText(R.string.alert_dialog_ok)
                            .negativeText(R.string.alert_dialog_cancelar)
                            .input("90", mTelaCraneDevice.getSpMomento() + "", false, new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                    Integer valor = Integer.valueOf(input.toString());
                                    if (valor > 100)
                                        valor = 100;
                                    sbcMaxMc.setProgress(valor);
                                    mTelaCraneDevice.setSpMomento(valor);
                                    verificaAlteracaoTela();
                                }
                            }).show();
                }
                break;

            // Boom angle limit: at most two digits, capped at 90, so 95 gives 90. The bar's
            // listener only updates the text, so the setpoint is written here explicitly.
            case R.id.sis_max_angulo_lanca:
                String spAngulo = String.format("%s", mTelaCraneDevice.getSpAnguloLanca());
                new MaterialDialog.Builder(this)
                        .title(R.string.item_cfg_maximo_angulo_lanca)
                        .content(R.string.item_cfg_inc_dialog_content_max_angulo_lanca)
                        .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                        .inputType(InputType.TYPE_CLASS_NUMBER)
                        .inputRange(1, 2)
                        .positiveText(R.string.alert_dialog_ok)
                        .negativeText(R.string.alert_dialog_cancelar)
                        .input("0", spAngulo, false, new MaterialDialog.InputCallback() {
                            @Override public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                int valorDigitado = Integer.parseInt(input.toString());
                                if (valorDigitado > 90)
                                    valorDigitado = 90;
                                sbcMaxAnguloLanca.setProgress(valorDigitado);
                                mTelaCraneDevice.setSpAnguloLanca(valorDigitado);
                                verificaAlteracaoTela();
                            }
                        }).show();
                break;

            // Reading type. Switching into load-moment mode sets both nominal values to 50.
            // Switching to another type sets them to 0, and picking the current type keeps them.
            // The comparison runs before the new type is stored.
            case R.id.sie_tipo_leitura_mc:
                new MaterialDialog.Builder(this)
                        .title(R.string.item_cfg_tipo_leitura_momento)
                        .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                        .items(tiposLeituraMomentoString)
                        .itemsCallbackSingleChoice(mTelaCraneDevice.getTipoLeituraMomento(), new MaterialDialog.ListCallbackSingleChoice() {
                            @Override public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                if (which >= 0) {
                                    tvSubtitleTipoLeituraMc.setText(tiposLeituraMomentoString[which]);
                                    // Example: going from a pressure mode to LEITURA_MOMENTO_MC
                                    // gives 50 and 50. Going from load moment to a pressure mode
                                    // gives 0 and 0.
                                    if (which != mTelaCraneDevice.getTipoLeituraMomento() && which == CraneDevice.LEITURA_MOMENTO_MC) {
                                        mTelaCraneDevice.setMomentoNominal(50L);
                                        mTelaCraneDevice.setMomentoNominalReduzido(50L);
                                    } else if (which != mTelaCraneDevice.getTipoLeituraMomento()) {
                                        mTelaCraneDevice.setMomentoNominal(0L);
                                        mTelaCraneDevice.setMomentoNominalReduzido(0L);
                                    }
                                    mTelaCraneDevice.setTipoLeituraMomento(which);
                                    // Relabels the moment rows and their units for the new type
                                    // before recolouring.
                                    configuraViewModuloMomento();
                                    verificaAlteracaoTela();
                                }
                                return true;
                            }
                        })
                        .positiveText(R.string.alert_dialog_ok)
                        .negativeText(R.string.alert_dialog_cancelar)
                        .show();
                break;

            case R.id.sis_patolas_dianteiras:
                mcbPatolasDianteiras.setChecked(!mcbPatolasDianteiras.isChecked());
                break;

            // Nominal moment. In load-moment mode, two to five digits are stored without a cap and
            // shown with the kgfm label. In the pressure modes, two or three digits are capped at
            // MAX_PRESSAO_BAR, so 480 gives 450 bar.
            case R.id.sie_mc_nominal:
                if (mTelaCraneDevice.getTipoLeituraMomento() == CraneDevice.LEITURA_MOMENTO_MC) {
                    new MaterialDialog.Builder(this)
                            .title(R.string.item_cfg_momento_nominal)
                            .content(R.string.item_cfg_mc_nominal_em_kgfm)
                            .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                            .inputType(InputType.TYPE_CLASS_NUMBER)
                            .inputRange(2, 5)
                            .positiveText(R.string.alert_dialog_ok)
                            .negativeText(R.string.alert_dialog_cancelar)
                            .input("", String.format("%d", mTelaCraneDevice.getMomentoNominal()), false, new MaterialDialog.InputCallback() {
                                @Override public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                    tvSubtitleMcNominal.setText(String.format("%s %s", input, getString(R.string.item_cfg_kgfm)));
                                    mTelaCraneDevice.setMomentoNominal(Long.valueOf(input.toString()));
                                    verificaAlteracaoTela();
                                }
                            }).show();
                } else {
                    long MAX_PRESSAO_BAR = 450;
                    new MaterialDialog.Builder(this)
                            .title(R.string.item_cfg_title_max_pressao)
                            .content(R.string.item_cfg_max_pressao_em_bar)
                            .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                            .inputType(InputType.TYPE_CLASS_NUMBER)
                            .inputRange(2, 3)
                            .positiveText(R.string.alert_dialog_ok)
                            .negativeText(R.string.alert_dialog_cancelar)
                            .input("", String.format("%d", mTelaCraneDevice.getMomentoNominal()), false, new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                    long valorDigitado = Long.valueOf(input.toString());
                                    if (valorDigitado > MAX_PRESSAO_BAR)
                                        valorDigitado = MAX_PRESSAO_BAR;
                                    tvSubtitleMcNominal.setText(String.format("%d %s", valorDigitado, getString(R.string.item_cfg_bar)));
                                    mTelaCraneDevice.setMomentoNominal(valorDigitado);
                                    verificaAlteracaoTela();
                                }
                            }).show();
                }
                break;

            // The reduced nominal value follows the same rules as the nominal value above.
            case R.id.sie_mc_nominal_reduzido:
                if (mTelaCraneDevice.getTipoLeituraMomento() == CraneDevice.LEITURA_MOMENTO_MC) {
                    new MaterialDialog.Builder(this)
                            .title(R.string.item_cfg_momento_nominal_reduzido)
                            .content(R.string.item_cfg_mc_nominal_em_kgfm)
                            .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                            .inputType(InputType.TYPE_CLASS_NUMBER)
                            .inputRange(2, 5)
                            .positiveText(R.string.alert_dialog_ok)
                            .negativeText(R.string.alert_dialog_cancelar)
                            .input("", String.format("%d", mTelaCraneDevice.getMomentoNominalReduzido()), false, new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                    tvSubtitleMcNominalReduzido.setText(String.format("%s %s", input, getString(R.string.item_cfg_kgfm)));
                                    mTelaCraneDevice.setMomentoNominalReduzido(Long.valueOf(input.toString()));
                                    verificaAlteracaoTela();
                                }
                            }).show();
                } else {
                    long MAX_PRESSAO_BAR = 450;
                    new MaterialDialog.Builder(this)
                            .title(R.string.item_cfg_title_max_pressao_reduzida)
                            .content(R.string.item_cfg_max_pressao_em_bar)
                            .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                            .inputType(InputType.TYPE_CLASS_NUMBER)
                            .inputRange(2, 3)
                            .positiveText(R.string.alert_dialog_ok)
                            .negativeText(R.string.alert_dialog_cancelar)
                            .input("", String.format("%d", mTelaCraneDevice.getMomentoNominalReduzido()), false, new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                    long valorDigitado = Long.valueOf(input.toString());
                                    if (valorDigitado > MAX_PRESSAO_BAR)
                                        valorDigitado = MAX_PRESSAO_BAR;
                                    tvSubtitleMcNominalReduzido.setText(String.format("%d %s", valorDigitado, getString(R.string.item_cfg_bar)));
                                    mTelaCraneDevice.setMomentoNominalReduzido(valorDigitado);
                                    verificaAlteracaoTela();
                                }
                            }).show();
                }
                break;

            // Weight limit: at most five digits, shown with a Kg suffix. The current value serves
            // as both hint and prefill.
            case R.id.sis_sp_balanca:
                String spBalanca = String.format("%s", mTelaCraneDevice.getSpBalanca());
                new MaterialDialog.Builder(this)
                        .title(R.string.item_cfg_maximo_peso)
                        .content(getString(R.string.item_cfg_maximo_peso) + ":")
                        .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                        .inputType(InputType.TYPE_CLASS_NUMBER)
                        .inputRange(1, 5)
                        .positiveText(R.string.alert_dialog_ok)
                        .negativeText(R.string.alert_dialog_cancelar)
                        .input(spBalanca, spBalanca, false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                tvSubtitleSpBalanca.setText(String.format("%sKg", input));
                                mTelaCraneDevice.setSpBalanca(Integer.valueOf(input.toString()));
                                verificaAlteracaoTela();
                            }
                        }).show();
                break;

            // Wind lock. An empty prefill for zero leaves the hint 40 showing. The entry is capped
            // at 200, the alert is lowered to the lock when it is higher, and zero disables both.
            // For example, alert 40 with a new lock of 30 gives alert 30.
            case R.id.sie_bloqueio_vento:
                String bloqueioVento = "";
                if (mTelaCraneDevice.getSpBloqueioVento() > 0)
                    bloqueioVento = String.format("%s", mTelaCraneDevice.getSpBloqueioVento());
                new MaterialDialog.Builder(this)
                        .title(R.string.item_cfg_bloqueio_vento)
                        .content(R.string.item_cfg_bloqueio_vento)
                        .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                        .inputType(InputType.TYPE_CLASS_NUMBER)
                        .inputRange(1, 3)
                        .positiveText(R.string.alert_dialog_ok)
                        .negativeText(R.string.alert_dialog_cancelar)
                        .input("40", bloqueioVento, false, new MaterialDialog.InputCallback() {
                            @Override public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                mTelaCraneDevice.setSpBloqueioVento(Integer.parseInt(input.toString()));
                                if (mTelaCraneDevice.getSpBloqueioVento() > 200)
                                    mTelaCraneDevice.setSpBloqueioVento(200);
                                if (mTelaCraneDevice.getSpAlertaVento() > mTelaCraneDevice.getSpBloqueioVento()) {
                                    mTelaCraneDevice.setSpAlertaVento(mTelaCraneDevice.getSpBloqueioVento());
                                    tvSubtitleAlarmeVento.setText(String.format("%d Km/h", mTelaCraneDevice.getSpAlertaVento()));
                                }
                                // A lock of zero forces the alert to zero too, and both rows read
                                // as disabled.
                                if (mTelaCraneDevice.getSpBloqueioVento() == 0) {
                                    mTelaCraneDevice.setSpAlertaVento(0);
                                    tvSubtitleAlarmeVento.setText(R.string.item_cfg_desabilitado);
                                    tvSubtitleBloqueioVento.setText(R.string.item_cfg_desabilitado);
                                } else
                                    tvSubtitleBloqueioVento.setText(String.format("%d Km/h", mTelaCraneDevice.getSpBloqueioVento()));
                                verificaAlteracaoTela();
                            }
                        }).show();
                break;


            // Wind alert, capped at 200. A higher alert raises the lock to match, so lock 40 with
            // alert 50 gives lock 50. Zero disables only the alert; the lock keeps its value.
            case R.id.sie_alerta_vento:
                String alerta = "";
                if (mTelaCraneDevice.getSpAlertaVento() > 0)
                    alerta = String.format("%s", mTelaCraneDevice.getSpAlertaVento());
                new MaterialDialog.Builder(this)
                        .title(R.string.item_cfg_alarme_vento)
                        .content(R.string.item_cfg_alarme_vento)
                        .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                        .inputType(InputType.TYPE_CLASS_NUMBER)
                        .inputRange(1, 3)
                        .positiveText(R.string.alert_dialog_ok)
                        .negativeText(R.string.alert_dialog_cancelar)
                        .input("30", alerta, false, new MaterialDialog.InputCallback() {
                            @Override public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                mTelaCraneDevice.setSpAlertaVento(Integer.parseInt(input.toString()));
                                if (mTelaCraneDevice.getSpAlertaVento() > 200)
                                    mTelaCraneDevice.setSpAlertaVento(200);
                                if (mTelaCraneDevice.getSpAlertaVento() > mTelaCraneDevice.getSpBloqueioVento()) {
                                    mTelaCraneDevice.setSpBloqueioVento(mTelaCraneDevice.getSpAlertaVento());
                                    tvSubtitleBloqueioVento.setText(String.format("%d Km/h", mTelaCraneDevice.getSpBloqueioVento()));
                                }
                                if (mTelaCraneDevice.getSpAlertaVento() == 0)
                                    tvSubtitleAlarmeVento.setText(R.string.item_cfg_desabilitado);
                                else
                                    tvSubtitleAlarmeVento.setText(String.format("%d Km/h", mTelaCraneDevice.getSpAlertaVento()));
                                verificaAlteracaoTela();
                            }
                        }).show();
                break;

            case R.id.sis_modulo_balanca:
                mcbModuloBalanca.setChecked(!mcbModuloBalanca.isChecked());
                break;

            // Outrigger module type. configuraViewModuloPatola then enables the related rows and
            // may reset the pressure setpoints in the screen copy.
            case R.id.sis_tipo_modulo_patola:
                new MaterialDialog.Builder(this)
                        .title(R.string.item_cfg_tipo_modulo_patola)
                        .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                        .items(tiposModuloPatolaString)
                        .itemsCallbackSingleChoice(mTelaCraneDevice.getTipoModuloPatola(), new MaterialDialog.ListCallbackSingleChoice() {
                            @Override public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                if (which >= 0) {
                                    tvSubtitleTipoModuloPatola.setText(tiposModuloPatolaString[which]);
                                    mTelaCraneDevice.setTipoModuloPatola(which);
                                    configuraViewModuloPatola();
                                    verificaAlteracaoTela();
                                }
                                return true;
                            }
                        })
                        .positiveText(R.string.alert_dialog_ok)
                        .negativeText(R.string.alert_dialog_cancelar)
                        .show();
                break;

            // Outrigger alarm type, stored as the chosen index.
            case R.id.sis_alarme_patola:
                new MaterialDialog.Builder(this)
                        .title(R.string.item_cfg_tipo_alarme_patola)
                        .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                        .items(tiposAlarmePatolaString)
                        .itemsCallbackSingleChoice(mTelaCraneDevice.getTipoAlarmePatola(), new MaterialDialog.ListCallbackSingleChoice() {
                            @Override public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                if (which >= 0) {
                                    tvSubtitleAlarmePatola.setText(tiposAlarmePatolaString[which]);
                                    mTelaCraneDevice.setTipoAlarmePatola(which);
                                    verificaAlteracaoTela();
                                }
                                return true;
                            }
                        })
                        .positiveText(R.string.alert_dialog_ok)
                        .negativeText(R.string.alert_dialog_cancelar)
                        .show();
                break;

            // Moment alarm, capped at 100. Through the bar's listener, an alarm above the maximum
            // raises the maximum bar with it, so alarm 95 over maximum 90 makes both 95.
            case R.id.sis_alarme_max_mc:
                if (mTelaCraneDevice.getTipoLeituraMomento() == CraneDevice.LEITURA_MOMENTO_MC) {
                    new MaterialDialog.Builder(this)
                            .title("Alarme Momento de Carga")
                            .content("Alarme Momento de Carga de 0 à 100%.")
                            .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                            .inputType(InputType.TYPE_CLASS_NUMBER)
                            .inputRange(1, 3)
                            .positiveText(R.string.alert_dialog_ok)
                            .negativeText(R.string.alert_dialog_cancelar)
                            .input("90", mTelaCraneDevice.getSpAlarmeMomento()  + "", false, new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                    Integer valor = Integer.valueOf(input.toString());
                                    if (valor > 100)
                                        valor = 100;
                                    sbcAlarmeMc.setProgress(valor);
                                    mTelaCraneDevice.setSpAlarmeMomento(valor);
                                    verificaAlteracaoTela();
                                }
                            }).show();
                } else {
                    new MaterialDialog.Builder(this)
                            .title("Alarme Máxima Pressão")
                            .content("Alarme Máxima Porcentagem de Pressão de 0 à 100%.")
                            .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                            .inputType(InputType.TYPE_CLASS_NUMBER)
                            .inputRange(1, 3)
                            .positiveText(R.string.alert_dialog_ok)
                            .negativeText(R.string.alert_dialog_cancelar)
                            .input("90", mTelaCraneDevice.getSpAlarmeMomento() + "", false, new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                    Integer valor = Integer.valueOf(input.toString());
                                    if (valor > 100)
                                        valor = 100;
                                    sbcAlarmeMc.setProgress(valor);
                                    mTelaCraneDevice.setSpAlarmeMomento(valor);
                                    verificaAlteracaoTela();
                                }
                            }).show();
                }
                break;

            // Module-lock dialog. The aux fields start from the screen copy, and the list opens
            // with the indices derived from them.
            case R.id.sie_bloqueio_modulos:
                auxTipoEntradaMonitorLanca = mTelaCraneDevice.getTipoEntradaMonitorLanca();
                auxHabilitaBloqueio = mTelaCraneDevice.getHabilitaBloqueioModulos();

                // alwaysCallMultiChoiceCallback makes the library call onSelection on every tick,
                // not only on OK, so the mode logic below runs while the user is choosing.
                new MaterialDialog.Builder(this)
                        .title(R.string.bloqueio_dos_modulos)
                        .items(tiposHabilitaBloqueioModulos)
                        .alwaysCallMultiChoiceCallback()
                        .itemsCallbackMultiChoice(
                                getSelectedIndicesBloqueioModulos(mTelaCraneDevice.getHabilitaBloqueioModulos(), mTelaCraneDevice.getTipoEntradaMonitorLanca()),

                                new MaterialDialog.ListCallbackMultiChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                                boolean isNPantogrof = false;
                                boolean isPantogrof = false;

                                // The mask is rebuilt from the current selection on each call.
                                // Positions 2..8 set bits 1..7, and positions 0 and 1 both set bit
                                // 0 and record which of the two modes is ticked.
                                auxHabilitaBloqueio = 0;
                                for (int i=0; i<which.length; i++) {
                                    if (which[i] > 1) {
                                        auxHabilitaBloqueio = TypesUtil.bitSet(auxHabilitaBloqueio, which[i]-1);
                                    } else if (which[i] == 0) {
                                        isNPantogrof = true;
                                        auxHabilitaBloqueio = TypesUtil.bitSet(auxHabilitaBloqueio, 0);
                                    } else if (which[i] == 1) {
                                        isPantogrof = true;
                                        auxHabilitaBloqueio = TypesUtil.bitSet(auxHabilitaBloqueio, 0);
                                    }
                                }

                                // Positions 0 and 1 exclude each other. If both are ticked, the
                                // mode that was active gives way to the other one and the dialog
                                // is reset to the matching indices. For example, with mode
                                // HABILITADO at position 1, ticking 0 makes the mode REDE and
                                // unticks position 1.
                                if (isNPantogrof && isPantogrof && auxTipoEntradaMonitorLanca == CraneDevice.TIPO_ENTRADA_MONITOR_LANCA_HABILITADO) {
                                    auxTipoEntradaMonitorLanca = CraneDevice.TIPO_ENTRADA_MONITOR_LANCA_REDE;
                                    dialog.setSelectedIndices(getSelectedIndicesBloqueioModulos(auxHabilitaBloqueio, auxTipoEntradaMonitorLanca));
                                } else if (isNPantogrof && isPantogrof && auxTipoEntradaMonitorLanca == CraneDevice.TIPO_ENTRADA_MONITOR_LANCA_REDE) {
                                    auxTipoEntradaMonitorLanca = CraneDevice.TIPO_ENTRADA_MONITOR_LANCA_HABILITADO;
                                    dialog.setSelectedIndices(getSelectedIndicesBloqueioModulos(auxHabilitaBloqueio, auxTipoEntradaMonitorLanca));
                                } else if (isNPantogrof) {
                                    auxTipoEntradaMonitorLanca = CraneDevice.TIPO_ENTRADA_MONITOR_LANCA_REDE;
                                } else if (isPantogrof) {
                                    auxTipoEntradaMonitorLanca = CraneDevice.TIPO_ENTRADA_MONITOR_LANCA_HABILITADO;
                                }  else {
                                    auxTipoEntradaMonitorLanca = CraneDevice.TIPO_ENTRADA_MONITOR_LANCA_DESABILITADO;
                                    auxHabilitaBloqueio = TypesUtil.bitClear(auxHabilitaBloqueio, 0);
                                }
                                return true;
                            }
                        })
                        .positiveText("Ok")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Only OK commits the aux values; Cancel leaves the screen copy as
                                // it was.
                                mTelaCraneDevice.setHabilitaBloqueioModulos(auxHabilitaBloqueio);
                                mTelaCraneDevice.setTipoEntradaMonitorLanca(auxTipoEntradaMonitorLanca);
                                verificaAlteracaoTela();
                            }
                        })
                        .negativeText("Cancelar")
                        .show();
                break;

            // Outrigger pressure dialog. It is built first so that its eight fields and its OK
            // button exist, then prefilled and watched, so OK is enabled only while all eight
            // fields have text.
            case R.id.sis_patola_max_min:

                final MaterialDialog construcaoPatolaMaxMin = new MaterialDialog.Builder(this)
                        .title(R.string.item_cfg_max_min_pressoes_patola)
                        .customView(R.layout.dialog_pressoes_patola, true)
                        .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                        .negativeText(R.string.alert_dialog_cancelar)
                        .positiveText(R.string.alert_dialog_ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Each min/max pair must pass validaParametrosPressao; any failure
                                // shows an error dialog and stores nothing. On success, the eight
                                // values go into the screen copy and the summary lists each corner
                                // as its minimum, a dash and its maximum.
                                if (validaParametrosPressao(etDialogMinPdd, etDialogMaxPdd) && validaParametrosPressao(etDialogMinPde, etDialogMaxPde) &&
                                        validaParametrosPressao(etDialogMinPtd, etDialogMaxPtd) && validaParametrosPressao(etDialogMinPte, etDialogMaxPte)) {
                                    mTelaCraneDevice.setSpMinPressaoPdd(Integer.parseInt(etDialogMinPdd.getText().toString()));
                                    mTelaCraneDevice.setSpMaxPressaoPdd(Integer.parseInt(etDialogMaxPdd.getText().toString()));

                                    mTelaCraneDevice.setSpMinPressaoPde(Integer.parseInt(etDialogMinPde.getText().toString()));
                                    mTelaCraneDevice.setSpMaxPressaoPde(Integer.parseInt(etDialogMaxPde.getText().toString()));

                                    mTelaCraneDevice.setSpMinPressaoPtd(Integer.parseInt(etDialogMinPtd.getText().toString()));
                                    mTelaCraneDevice.setSpMaxPressaoPtd(Integer.parseInt(etDialogMaxPtd.getText().toString()));

                                    mTelaCraneDevice.setSpMinPressaoPte(Integer.parseInt(etDialogMinPte.getText().toString()));
                                    mTelaCraneDevice.setSpMaxPressaoPte(Integer.parseInt(etDialogMaxPte.getText().toString()));

                                    tvSubtitlePressaoPatola.setText(String.format("%s %d - %s %d\n%s %d - %s %d\n%s %d - %s %d\n%s %d - %s %d",
                                            getString(R.string.item_cfg_min_pdd), mTelaCraneDevice.getSpMinPressaoPdd(), getString(R.string.item_cfg_max_pdd), mTelaCraneDevice.getSpMaxPressaoPdd(),
                                            getString(R.string.item_cfg_min_pde), mTelaCraneDevice.getSpMinPressaoPde(), getString(R.string.item_cfg_max_pde), mTelaCraneDevice.getSpMaxPressaoPde(),
                                            getString(R.string.item_cfg_min_ptd), mTelaCraneDevice.getSpMinPressaoPtd(), getString(R.string.item_cfg_max_ptd), mTelaCraneDevice.getSpMaxPressaoPtd(),
                                            getString(R.string.item_cfg_min_pte), mTelaCraneDevice.getSpMinPressaoPte(), getString(R.string.item_cfg_max_pte), mTelaCraneDevice.getSpMaxPressaoPte()));
                                    verificaAlteracaoTela();
                                } else
                                    new MaterialDialog.Builder(CraneSettingsActivity.this)
                                            .title(R.string.erro)
                                            .content(R.string.item_cfg_content_dialog_erro_max_min)
                                            .positiveText(R.string.alert_dialog_ok)
                                            .show();
                            }
                        }).build();

                // The positive button is captured so the watchers below can toggle it.
                final View positiveActionDialogMaxMinPatola = construcaoPatolaMaxMin.getActionButton(DialogAction.POSITIVE);

                etDialogMinPdd = (EditText) construcaoPatolaMaxMin.getCustomView().findViewById(R.id.et_dialog_pressao_min_pdd);
                etDialogMaxPdd = (EditText) construcaoPatolaMaxMin.getCustomView().findViewById(R.id.et_dialog_pressao_max_pdd);
                etDialogMinPde = (EditText) construcaoPatolaMaxMin.getCustomView().findViewById(R.id.et_dialog_pressao_min_pde);
                etDialogMaxPde = (EditText) construcaoPatolaMaxMin.getCustomView().findViewById(R.id.et_dialog_pressao_max_pde);
                etDialogMinPtd = (EditText) construcaoPatolaMaxMin.getCustomView().findViewById(R.id.et_dialog_pressao_min_ptd);
                etDialogMaxPtd = (EditText) construcaoPatolaMaxMin.getCustomView().findViewById(R.id.et_dialog_pressao_max_ptd);
                etDialogMinPte = (EditText) construcaoPatolaMaxMin.getCustomView().findViewById(R.id.et_dialog_pressao_min_pte);
                etDialogMaxPte = (EditText) construcaoPatolaMaxMin.getCustomView().findViewById(R.id.et_dialog_pressao_max_pte);

                // A pair is prefilled when either of its values is positive. Otherwise the fields
                // stay empty and show the hints below: 25 for the minimum and 0 for the maximum.
                if (mTelaCraneDevice.getSpMinPressaoPdd() > 0 || mTelaCraneDevice.getSpMaxPressaoPdd() > 0) {
                    etDialogMaxPdd.setText(String.format("%d", mTelaCraneDevice.getSpMaxPressaoPdd()));
                    etDialogMinPdd.setText(String.format("%d", mTelaCraneDevice.getSpMinPressaoPdd()));
                }
                etDialogMaxPdd.setHint(String.format("%d", 0));
                etDialogMinPdd.setHint(String.format("%d", 25));
                if (mTelaCraneDevice.getSpMinPressaoPde() > 0 || mTelaCraneDevice.getSpMaxPressaoPde() > 0) {
                    etDialogMaxPde.setText(String.format("%d", mTelaCraneDevice.getSpMaxPressaoPde()));
                    etDialogMinPde.setText(String.format("%d", mTelaCraneDevice.getSpMinPressaoPde()));
                }
                etDialogMaxPde.setHint(String.format("%d", 0));
                etDialogMinPde.setHint(String.format("%d", 25));
                if (mTelaCraneDevice.getSpMinPressaoPtd() > 0 || mTelaCraneDevice.getSpMaxPressaoPtd() > 0) {
                    etDialogMaxPtd.setText(String.format("%d", mTelaCraneDevice.getSpMaxPressaoPtd()));
                    etDialogMinPtd.setText(String.format("%d", mTelaCraneDevice.getSpMinPressaoPtd()));
                }
                etDialogMaxPtd.setHint(String.format("%d", 0));
                etDialogMinPtd.setHint(String.format("%d", 25));
                if (mTelaCraneDevice.getSpMinPressaoPte() > 0 || mTelaCraneDevice.getSpMaxPressaoPte() > 0) {
                    etDialogMaxPte.setText(String.format("%d", mTelaCraneDevice.getSpMaxPressaoPte()));
                    etDialogMinPte.setText(String.format("%d", mTelaCraneDevice.getSpMinPressaoPte()));
                }
                etDialogMaxPte.setHint(String.format("%d", 0));
                etDialogMinPte.setHint(String.format("%d", 25));

                // Each watcher re-checks all eight fields, so emptying any one of them disables
                // OK.
                etDialogMinPdd.addTextChangedListener(new TextWatcher() {
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (etDialogMinPdd.getText().length() > 0 && etDialogMaxPdd.getText().length() > 0 &&
                                etDialogMinPde.getText().length() > 0 && etDialogMaxPde.getText().length() > 0 &&
                                etDialogMinPtd.getText().length() > 0 && etDialogMaxPtd.getText().length() > 0 &&
                                etDialogMinPte.getText().length() > 0 && etDialogMaxPte.getText().length() > 0)
                            positiveActionDialogMaxMinPatola.setEnabled(true);
                        else
                            positiveActionDialogMaxMinPatola.setEnabled(false);
                    }
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override public void afterTextChanged(Editable s) {}
                });
                etDialogMaxPdd.addTextChangedListener(new TextWatcher() {
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (etDialogMinPdd.getText().length() > 0 && etDialogMaxPdd.getText().length() > 0 &&
                                etDialogMinPde.getText().length() > 0 && etDialogMaxPde.getText().length() > 0 &&
                                etDialogMinPtd.getText().length() > 0 && etDialogMaxPtd.getText().length() > 0 &&
                                etDialogMinPte.getText().length() > 0 && etDialogMaxPte.getText().length() > 0)
                            positiveActionDialogMaxMinPatola.setEnabled(true);
                        else
                            positiveActionDialogMaxMinPatola.setEnabled(false);
                    }
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override public void afterTextChanged(Editable s) {}
                });
                etDialogMinPde.addTextChangedListener(new TextWatcher() {
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (etDialogMinPdd.getText().length() > 0 && etDialogMaxPdd.getText().length() > 0 &&
                                etDialogMinPde.getText().length() > 0 && etDialogMaxPde.getText().length() > 0 &&
                                etDialogMinPtd.getText().length() > 0 && etDialogMaxPtd.getText().length() > 0 &&
                                etDialogMinPte.getText().length() > 0 && etDialogMaxPte.getText().length() > 0)
                            positiveActionDialogMaxMinPatola.setEnabled(true);
                        else
                            positiveActionDialogMaxMinPatola.setEnabled(false);
                    }
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override public void afterTextChanged(Editable s) {}
                });
                etDialogMaxPde.addTextChangedListener(new TextWatcher() {
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (etDialogMinPdd.getText().length() > 0 && etDialogMaxPdd.getText().length() > 0 &&
                                etDialogMinPde.getText().length() > 0 && etDialogMaxPde.getText().length() > 0 &&
                                etDialogMinPtd.getText().length() > 0 && etDialogMaxPtd.getText().length() > 0 &&
                                etDialogMinPte.getText().length() > 0 && etDialogMaxPte.getText().length() > 0)
                            positiveActionDialogMaxMinPatola.setEnabled(true);
                        else
                            positiveActionDialogMaxMinPatola.setEnabled(false);
                    }
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override public void afterTextChanged(Editable s) {}
                });
                etDialogMinPtd.addTextChangedListener(new TextWatcher() {
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (etDialogMinPdd.getText().length() > 0 && etDialogMaxPdd.getText().length() > 0 &&
                                etDialogMinPde.getText().length() > 0 && etDialogMaxPde.getText().length() > 0 &&
                                etDialogMinPtd.getText().length() > 0 && etDialogMaxPtd.getText().length() > 0 &&
                                etDialogMinPte.getText().length() > 0 && etDialogMaxPte.getText().length() > 0)
                            positiveActionDialogMaxMinPatola.setEnabled(true);
                        else
                            positiveActionDialogMaxMinPatola.setEnabled(false);
                    }
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override public void afterTextChanged(Editable s) {}
                });
                etDialogMaxPtd.addTextChangedListener(new TextWatcher() {
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (etDialogMinPdd.getText().length() > 0 && etDialogMaxPdd.getText().length() > 0 &&
                                etDialogMinPde.getText().length() > 0 && etDialogMaxPde.getText().length() > 0 &&
                                etDialogMinPtd.getText().length() > 0 && etDialogMaxPtd.getText().length() > 0 &&
                                etDialogMinPte.getText().length() > 0 && etDialogMaxPte.getText().length() > 0)
                            positiveActionDialogMaxMinPatola.setEnabled(true);
                        else
                            positiveActionDialogMaxMinPatola.setEnabled(false);
                    }
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override public void afterTextChanged(Editable s) {}
                });
                etDialogMinPte.addTextChangedListener(new TextWatcher() {
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (etDialogMinPdd.getText().length() > 0 && etDialogMaxPdd.getText().length() > 0 &&
                                etDialogMinPde.getText().length() > 0 && etDialogMaxPde.getText().length() > 0 &&
                                etDialogMinPtd.getText().length() > 0 && etDialogMaxPtd.getText().length() > 0 &&
                                etDialogMinPte.getText().length() > 0 && etDialogMaxPte.getText().length() > 0)
                            positiveActionDialogMaxMinPatola.setEnabled(true);
                        else
                            positiveActionDialogMaxMinPatola.setEnabled(false);
                    }
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override public void afterTextChanged(Editable s) {}
                });
                etDialogMaxPte.addTextChangedListener(new TextWatcher() {
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (etDialogMinPdd.getText().length() > 0 && etDialogMaxPdd.getText().length() > 0 &&
                                etDialogMinPde.getText().length() > 0 && etDialogMaxPde.getText().length() > 0 &&
                                etDialogMinPtd.getText().length() > 0 && etDialogMaxPtd.getText().length() > 0 &&
                                etDialogMinPte.getText().length() > 0 && etDialogMaxPte.getText().length() > 0)
                            positiveActionDialogMaxMinPatola.setEnabled(true);
                        else
                            positiveActionDialogMaxMinPatola.setEnabled(false);
                    }
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override public void afterTextChanged(Editable s) {}
                });

                construcaoPatolaMaxMin.show();
                // The prefill happened before the watchers existed, so OK's first state is set
                // here.
                if (etDialogMinPdd.getText().length() > 0 && etDialogMaxPdd.getText().length() > 0 &&
                        etDialogMinPde.getText().length() > 0 && etDialogMaxPde.getText().length() > 0 &&
                        etDialogMinPtd.getText().length() > 0 && etDialogMaxPtd.getText().length() > 0 &&
                        etDialogMinPte.getText().length() > 0 && etDialogMaxPte.getText().length() > 0)
                    positiveActionDialogMaxMinPatola.setEnabled(true);
                else
                    positiveActionDialogMaxMinPatola.setEnabled(false);
                break;
        }
        // Clears the guard set at the top of this call.
        f_click = false;
    }
    // Maps the screen flag and the module bitmask (bits 1..7) to the selected list indices
    private Integer[] getSelectedIndicesBloqueioModulos(byte b, byte tipoEntradaMonitorLanca) {
        // Inverse of the mask built in the sie_bloqueio_modulos case. The mode byte picks position
        // 0 for REDE, position 1 for HABILITADO, or neither, and bits 1..7 of b add positions
        // 2..8. Bit 0 is not read. For example, HABILITADO with bits 2 and 5 set gives {1, 3, 6},
        // in ascending order.
        List itens = new ArrayList();
        if(tipoEntradaMonitorLanca == CraneDevice.TIPO_ENTRADA_MONITOR_LANCA_REDE)
            itens.add(0);
        else if(tipoEntradaMonitorLanca == CraneDevice.TIPO_ENTRADA_MONITOR_LANCA_HABILITADO)
            itens.add(1);
        if(TypesUtil.bitTest(TypesUtil.byteToInt(b), 1))
            itens.add(2);
        if(TypesUtil.bitTest(TypesUtil.byteToInt(b), 2))
            itens.add(3);
        if(TypesUtil.bitTest(TypesUtil.byteToInt(b), 3))
            itens.add(4);
        if(TypesUtil.bitTest(TypesUtil.byteToInt(b), 4))
            itens.add(5);
        if(TypesUtil.bitTest(TypesUtil.byteToInt(b), 5))
            itens.add(6);
        if(TypesUtil.bitTest(TypesUtil.byteToInt(b), 6))
            itens.add(7);
        if(TypesUtil.bitTest(TypesUtil.byteToInt(b), 7))
            itens.add(8);
        // The raw list holds only Integer values added above, so the casts match.
        Integer[] indices = new Integer[itens.size()];
        for(int i = 0;i<itens.size();i++){
            indices[i] = (Integer) itens.get(i);
        }
        return indices;
    }


    /**
     * Snapshots the device's configuration, overwrites it with the screen copy and starts
     * SendConfiguracaoTask on it. The device object is the application's instance, so the new
     * values are in place before the task reports. updateCraneTask then saves the configuration or
     * restores the snapshot. Each call replaces the previous snapshot.
     */
    private void enviar(){
        //salvar rollback
        mRollBackCraneDevice = new CraneDevice(0,"CRANE-ROLBK ",0,"AA-BB-CC-DD-EE-FF-GG");
        // The snapshot has to be taken before the next line overwrites mCraneDevice.
        mRollBackCraneDevice.clonarConfiguração(mCraneDevice);
        mCraneDevice.clonarConfiguração(mTelaCraneDevice);
        // No recolouring happens here, so the floating button stays enabled until the finish
        // broadcast leads to salvar.
        new SendConfiguracaoTask(this).execute(mCraneDevice);
    }


    /**
     * Copies the screen into the device, recolours, writes the device to the database on a worker
     * thread and reports the result on the Snackbar. Both calls in this class pass false; with
     * true, the activity would finish about a second after the write.
     */
    private void salvar(boolean finshActivity){
        //snackbar
        final Snackbar snackbar = Snackbar.make(cl, R.string.snackbar_salvando, Snackbar.LENGTH_SHORT);
        //salvar
        mCraneDevice.clonarConfiguração(mTelaCraneDevice);
        // After the copy every compared field matches, so only a ticked date/time box can still
        // count as a change.
        verificaAlteracaoTela();
        //salvar no banco
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The database call runs off the main thread; the Snackbar text is changed on the
                // UI thread through runOnUiThread.
                final boolean resultado = app.getBanco().atualizarCraneDevice(mCraneDevice);
                runOnUiThread(new Runnable() {
                    public void run() {
                        if(resultado)
                            snackbar.setText(R.string.snackbar_salvo);
                        else
                            snackbar.setText(R.string.snackbar_erro_salvar);
                    }
                });
                try {
                    // Waits about a second before the optional finish, leaving time for the
                    // Snackbar to show the result.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(finshActivity){
                    finish();
                }
            }
        });
        thread.start();
        //exibir snackbar
        snackbar.show();
    }

    /**
     * Binds the rows of the layout to this activity's click handler, fills titles and subtitles
     * from the screen copy, and attaches the seek bar and check box listeners. It runs from
     * onCreate and again after an import, so views may already hold values and listeners. Rows for
     * features missing before version 44 are disabled.
     */
    private void inicializaView() {

        View sieSenhaForcaOperacao = findViewById(R.id.sie_senha_forca_operacao);
        sieSenhaForcaOperacao.setOnClickListener(this);
        ((TextView) sieSenhaForcaOperacao.findViewById(R.id.tv_item_edit_title)).setText(R.string.dsa_item_title_senha_forca);
        tvSubtitleSenhaForcaOperacao = (TextView) sieSenhaForcaOperacao.findViewById(R.id.tv_item_edit_subtitle);
        // Passwords are shown as stored strings.
        tvSubtitleSenhaForcaOperacao.setText(mTelaCraneDevice.getSenhaForcaOperacao());

        View sieSenhaConfiguracao = findViewById(R.id.sie_senha_configuracao);
        sieSenhaConfiguracao.setOnClickListener(this);
        ((TextView) sieSenhaConfiguracao.findViewById(R.id.tv_item_edit_title)).setText(R.string.dsa_item_title_senha_configuracao);
        tvSubtitleSenhaConfiguracao = (TextView) sieSenhaConfiguracao.findViewById(R.id.tv_item_edit_subtitle);
        tvSubtitleSenhaConfiguracao.setText(mTelaCraneDevice.getSenhaConfiguracao());

        View sieDataHora = findViewById(R.id.sie_data_hora);
        sieDataHora.setOnClickListener(this);
        ((TextView) sieDataHora.findViewById(R.id.tv_item_check_title)).setText(R.string.dsa_item_title_data_hora);
        tvSubtitleDataHora = (TextView) sieDataHora.findViewById(R.id.tv_item_check_subtitle);
        // Current time when the row is bound; int_timer1 keeps it up to date.
        tvSubtitleDataHora.setText(String.format("%s", dfDH.format(Calendar.getInstance().getTime())));
        mcbDataHora = (MaterialCheckBox) sieDataHora.findViewById(R.id.mcb_item_checkbox);
        // The date/time box maps to no device field, so toggling it only recomputes.
        // verificaAlteracaoTela counts a ticked box as a change and also sets the box to match
        // configuracoesModificadas, so it cannot stay cleared while other fields differ.
        mcbDataHora.setOnCheckedChangedListener(new MaterialCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View mcb, boolean isChecked) {
                verificaAlteracaoTela();
            }
        });

        View sieEndereco = findViewById(R.id.sie_endereco);
        sieEndereco.setOnClickListener(this);
        ((TextView) sieEndereco.findViewById(R.id.tv_item_edit_title)).setText(R.string.dsa_item_title_endereco);
        tvSubtitleEndereco = (TextView) sieEndereco.findViewById(R.id.tv_item_edit_subtitle);
        // The address row shows the whole name; the address dialog edits only the part after the
        // first six characters.
        tvSubtitleEndereco.setText(mTelaCraneDevice.getNome());

        View sieTempoOn = findViewById(R.id.sie_tempo_on);
        // Read-only counters with no click listener. The format shows 12 hours and 5 minutes as
        // 0012:05h.
        sieTempoOn.setClickable(false);
        ((TextView) sieTempoOn.findViewById(R.id.tv_item_edit_title)).setText(R.string.dsa_item_title_tempo_ligado);
        tvSubtitleTempoOn = (TextView) sieTempoOn.findViewById(R.id.tv_item_edit_subtitle);
        tvSubtitleTempoOn.setText(String.format("%04d:%02dh", mTelaCraneDevice.getTempoLigadoHoras(), mTelaCraneDevice.getTempoLigadoMinutos()));

        View sieTempoBypass = findViewById(R.id.sie_tempo_bypass);
        sieTempoBypass.setClickable(false);
        ((TextView) sieTempoBypass.findViewById(R.id.tv_item_edit_title)).setText(R.string.dsa_item_title_tempo_bypass);
        tvSubtitleTempoBypass = (TextView) sieTempoBypass.findViewById(R.id.tv_item_edit_subtitle);
        tvSubtitleTempoBypass.setText(String.format("%04d:%02dh", mTelaCraneDevice.getTempoBypassHoras(), mTelaCraneDevice.getTempoBypassMinutos()));

        View sicAutoReset = findViewById(R.id.sic_auto_reset);
        sicAutoReset.setOnClickListener(this);
        ((TextView) sicAutoReset.findViewById(R.id.tv_item_check_title)).setText(R.string.dsa_item_title_auto_reset);
        tvSubtitleAutoReset = (TextView) sicAutoReset.findViewById(R.id.tv_item_check_subtitle);
        tvSubtitleAutoReset.setText(R.string.dsa_item_subtitle_auto_reset);
        mcbAutoReset = (MaterialCheckBox) sicAutoReset.findViewById(R.id.mcb_item_checkbox);
        mcbAutoReset.setChecked(mTelaCraneDevice.isAutoReset());
        // Copies the box into the screen copy and recomputes; onClick's toggle for this row
        // depends on it.
        mcbAutoReset.setOnCheckedChangedListener(new MaterialCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View mcb, boolean isChecked) {
                mTelaCraneDevice.setAutoReset(isChecked);
                verificaAlteracaoTela();
            }
        });

        View sieEntrada1 = findViewById(R.id.sie_entrada1);
        sieEntrada1.setOnClickListener(this);
        ((TextView)sieEntrada1.findViewById(R.id.tv_item_edit_title)).setText(R.string.dsa_item_title_entrada1);
        tvSubtitleentrada1 = (TextView) sieEntrada1.findViewById(R.id.tv_item_edit_subtitle);
        // Indexed by the stored value, using the label arrays built in onCreate.
        tvSubtitleentrada1.setText(tiposEntradaString[mTelaCraneDevice.getEntrada1()]);

        View sieEntrada2 = findViewById(R.id.sie_entrada2);
        sieEntrada2.setOnClickListener(this);
        ((TextView)sieEntrada2.findViewById(R.id.tv_item_edit_title)).setText(R.string.dsa_item_title_entrada2);
        tvSubtitleentrada2 = (TextView) sieEntrada2.findViewById(R.id.tv_item_edit_subtitle);
        tvSubtitleentrada2.setText(tiposEntradaString[mTelaCraneDevice.getEntrada2()]);

        View sisAlertaLateral = findViewById(R.id.sis_alerta_lateral);
        // The seek rows are clickable, so a tap opens the numeric dialog in onClick while the bar
        // itself can still be dragged.
        sisAlertaLateral.setClickable(true);
        sisAlertaLateral.setOnClickListener(this);
        ((TextView)sisAlertaLateral.findViewById(R.id.tv_item_seek_title)).setText(R.string.dsa_item_title_alarme_lateral);
        tvSubtitleAlertaLateral = (TextView) sisAlertaLateral.findViewById(R.id.tv_item_seek_subtitle);

        View sisBloqueioLateral = findViewById(R.id.sis_bloqueio_lateral);
        sisBloqueioLateral.setClickable(true);
        sisBloqueioLateral.setOnClickListener(this);
        ((TextView)sisBloqueioLateral.findViewById(R.id.tv_item_seek_title)).setText(R.string.dsa_item_title_bloqueio_lateral);
        tvSubtitleBloqueioLateral = (TextView) sisBloqueioLateral.findViewById(R.id.tv_item_seek_subtitle);

        View sisAlertaLongitudinal = findViewById(R.id.sis_alerta_longitudinal);
        sisAlertaLongitudinal.setClickable(true);
        sisAlertaLongitudinal.setOnClickListener(this);
        ((TextView)sisAlertaLongitudinal.findViewById(R.id.tv_item_seek_title)).setText(R.string.dsa_item_title_alarme_longitudinal);
        tvSubtitleAlertaLongitudinal = (TextView) sisAlertaLongitudinal.findViewById(R.id.tv_item_seek_subtitle);

        View sisBloqueioLongitudinal = findViewById(R.id.sis_bloqueio_longitudinal);
        sisBloqueioLongitudinal.setClickable(true);
        sisBloqueioLongitudinal.setOnClickListener(this);
        ((TextView)sisBloqueioLongitudinal.findViewById(R.id.tv_item_seek_title)).setText(R.string.dsa_item_title_bloqueio_longitudinal);
        tvSubtitleBloqueioLongitudinal = (TextView) sisBloqueioLongitudinal.findViewById(R.id.tv_item_seek_subtitle);

        sbcAlertaLateral = (SeekBarCompat) sisAlertaLateral.findViewById(R.id.sbc_item_seekbar);
        sbcBloqueioLateral = (SeekBarCompat) sisBloqueioLateral.findViewById(R.id.sbc_item_seekbar);
        sbcAlertaLongitudinal = (SeekBarCompat) sisAlertaLongitudinal.findViewById(R.id.sbc_item_seekbar);
        sbcBloqueioLongitudinal = (SeekBarCompat) sisBloqueioLongitudinal.findViewById(R.id.sbc_item_seekbar);

        // 600 tenths is 60.0 degrees, matching the cap in the inclination dialogs.
        sbcAlertaLateral.setMax(600);
        sbcBloqueioLateral.setMax(600);
        sbcAlertaLongitudinal.setMax(600);
        sbcBloqueioLongitudinal.setMax(600);

        // Writes the setpoint on every progress change, whether from the user or from code. It
        // keeps the lock at or above the alert by pushing the lock bar up, and the lock bar's own
        // listener then writes the lock.
        sbcAlertaLateral.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar sbc, int progress, boolean fromUser) {
                mTelaCraneDevice.setSpAlertaInclinacaoLateral(sbc.getProgress());
                if (progress == 0) {
                    tvSubtitleAlertaLateral.setText(R.string.item_cfg_desabilitado);
                } else {
                    tvSubtitleAlertaLateral.setText(CraneDevice.inclinacaoGToString(mTelaCraneDevice.getSpAlertaInclinacaoLateral()));
                }
                if (progress > sbcBloqueioLateral.getProgress()) {
                    sbcBloqueioLateral.setProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar sbc) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar sbc) {
                // Recolouring waits until the finger lifts. The dialogs that call setProgress
                // recompute on their own.
                verificaAlteracaoTela();
            }
        });
        // Lock counterpart of the alert listener: a lock below the alert drags the alert bar down
        // to it.
        sbcBloqueioLateral.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar sbc, int progress, boolean fromUser) {
                mTelaCraneDevice.setSpBloqueioInclinacaoLateral(sbc.getProgress());
                if (progress == 0) {
                    tvSubtitleBloqueioLateral.setText(R.string.item_cfg_desabilitado);
                } else {
                    tvSubtitleBloqueioLateral.setText(CraneDevice.inclinacaoGToString(mTelaCraneDevice.getSpBloqueioInclinacaoLateral()));
                }
                if (progress < sbcAlertaLateral.getProgress()) {
                    sbcAlertaLateral.setProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar sbc) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar sbc) {
                verificaAlteracaoTela();
            }
        });
        sbcAlertaLongitudinal.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar sbc, int progress, boolean fromUser) {
                mTelaCraneDevice.setSpAlertaInclinacaoLongitudinal(sbc.getProgress());
                if (progress == 0) {
                    tvSubtitleAlertaLongitudinal.setText(R.string.item_cfg_desabilitado);
                } else {
                    tvSubtitleAlertaLongitudinal.setText(CraneDevice.inclinacaoGToString(mTelaCraneDevice.getSpAlertaInclinacaoLongitudinal()));
                }
                if (progress > sbcBloqueioLongitudinal.getProgress()) {
                    sbcBloqueioLongitudinal.setProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar sbc) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar sbc) {
                verificaAlteracaoTela();
            }
        });
        sbcBloqueioLongitudinal.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar sbc, int progress, boolean fromUser) {
                mTelaCraneDevice.setSpBloqueioInclinacaoLongitudinal(sbc.getProgress());
                if (progress == 0) {
                    tvSubtitleBloqueioLongitudinal.setText(R.string.item_cfg_desabilitado);
                } else {
                    tvSubtitleBloqueioLongitudinal.setText(CraneDevice.inclinacaoGToString(mTelaCraneDevice.getSpBloqueioInclinacaoLongitudinal()));
                }
                if (progress < sbcAlertaLongitudinal.getProgress()) {
                    sbcAlertaLongitudinal.setProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar sbc) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar sbc) {
                verificaAlteracaoTela();
            }
        });

        //Preenche dados dos ajustes.
        int seekBarBloqueioLateral = mTelaCraneDevice.getSpBloqueioInclinacaoLateral();
        // The lock value was saved to a local before this line because setting the alert can push
        // the lock bar, whose listener would overwrite the stored lock. For example, with alert
        // 30, lock 50 and the lock bar at 10, the alert pushes the lock to 30, and the saved 50 is
        // restored below.
        sbcAlertaLateral.setProgress(mTelaCraneDevice.getSpAlertaInclinacaoLateral());
        // SeekBar does not call onProgressChanged when setProgress gives the value it already has,
        // so the disabled text for 0 is set by hand.
        if (sbcAlertaLateral.getProgress() == 0) {
            tvSubtitleAlertaLateral.setText(R.string.item_cfg_desabilitado);
        }
        sbcBloqueioLateral.setProgress(seekBarBloqueioLateral);
        if (sbcBloqueioLateral.getProgress() == 0) {
            tvSubtitleBloqueioLateral.setText(R.string.item_cfg_desabilitado);
        }
        // Same save-then-restore order for the longitudinal pair.
        int seekBarBloqueioLongitudinal = mTelaCraneDevice.getSpBloqueioInclinacaoLongitudinal();
        sbcAlertaLongitudinal.setProgress(mTelaCraneDevice.getSpAlertaInclinacaoLongitudinal());
        if (sbcAlertaLongitudinal.getProgress() == 0) {
            tvSubtitleAlertaLongitudinal.setText(R.string.item_cfg_desabilitado);
        }
        sbcBloqueioLongitudinal.setProgress(seekBarBloqueioLongitudinal);
        if (sbcBloqueioLongitudinal.getProgress() == 0) {
            tvSubtitleBloqueioLongitudinal.setText(R.string.item_cfg_desabilitado);
        }

        View sieTipoLeituraInclinacao = findViewById(R.id.sie_tipo_leitura_inclinacao);
        sieTipoLeituraInclinacao.setOnClickListener(this);
        ((TextView)sieTipoLeituraInclinacao.findViewById(R.id.tv_item_edit_title)).setText(R.string.dsa_item_title_tipo_leitura_inclinacao);
        tvSubtitleTipoLeituraInclinacao = (TextView) sieTipoLeituraInclinacao.findViewById(R.id.tv_item_edit_subtitle);
        tvSubtitleTipoLeituraInclinacao.setText(tiposLeituraInclinacaoString[mTelaCraneDevice.getTipoLeituraInclinacao()]);

        View sicInverteLgLt = findViewById(R.id.sic_inverte_lg_lt);
        sicInverteLgLt.setOnClickListener(this);
        ((TextView)sicInverteLgLt.findViewById(R.id.tv_item_check_title)).setText(R.string.Inverte_lg_lt);
        tvSubtitleInverteLgLt = (TextView) sicInverteLgLt.findViewById(R.id.tv_item_check_subtitle);
        mcbInverteLgLt = (MaterialCheckBox) sicInverteLgLt.findViewById(R.id.mcb_item_checkbox);

        //Informação não disponível em versões anteriores à 44
        if (mTelaCraneDevice.getVersao() < 44){
            tvSubtitleInverteLgLt.setText(R.string.nao_disponivel_nesta_versao);
            // Before version 44, the row and its box are disabled; the stored flag is still shown
            // and compared.
            sicInverteLgLt.setClickable(false);
            mcbInverteLgLt.setEnabled(false);
        }else {
            tvSubtitleInverteLgLt.setText(R.string.inverte_eixos_lg_lt);
        }

        // The initial state is set before the listener is attached, so binding does not write back
        // or recompute through it.
        mcbInverteLgLt.setChecked(mTelaCraneDevice.isInverteLgLt());
        mcbInverteLgLt.setOnCheckedChangedListener(new MaterialCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View mcb, boolean isChecked) {
                mTelaCraneDevice.setInverteLgLt(isChecked);
                verificaAlteracaoTela();
            }
        });

        View sicInverteSentidoLg = findViewById(R.id.sic_inverte_sentido_lg);
        sicInverteSentidoLg.setOnClickListener(this);
        ((TextView)sicInverteSentidoLg.findViewById(R.id.tv_item_check_title)).setText(R.string.inverte_lg);
        tvSubtitleInverteSentidoLg = (TextView) sicInverteSentidoLg.findViewById(R.id.tv_item_check_subtitle);
        mcbInverteSentidoLg = (MaterialCheckBox) sicInverteSentidoLg.findViewById(R.id.mcb_item_checkbox);

        //Informação não disponível em versões anteriores à 44
        if (mTelaCraneDevice.getVersao() < 44){
            tvSubtitleInverteSentidoLg.setText(R.string.nao_disponivel_nesta_versao);
            sicInverteSentidoLg.setClickable(false);
            mcbInverteSentidoLg.setEnabled(false);
        }else {
            tvSubtitleInverteSentidoLg.setText(R.string.inverte_sentido_lg);
        }
        mcbInverteSentidoLg.setChecked(mTelaCraneDevice.isInverteSentidoLg());
        mcbInverteSentidoLg.setOnCheckedChangedListener(new MaterialCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View mcb, boolean isChecked) {
                mTelaCraneDevice.setInverteSentidoLg(isChecked);
                verificaAlteracaoTela();
            }
        });

        View sicInverteSentidoLt = findViewById(R.id.sic_inverte_sentido_lt);
        sicInverteSentidoLt.setOnClickListener(this);
        ((TextView)sicInverteSentidoLt.findViewById(R.id.tv_item_check_title)).setText(R.string.inverte_lt);
        tvSubtitleInverteSentidoLt = (TextView) sicInverteSentidoLt.findViewById(R.id.tv_item_check_subtitle);
        mcbInverteSentidoLt = (MaterialCheckBox) sicInverteSentidoLt.findViewById(R.id.mcb_item_checkbox);
        if (mTelaCraneDevice.getVersao() < 44){
            tvSubtitleInverteSentidoLt.setText(R.string.nao_disponivel_nesta_versao);
            sicInverteSentidoLt.setClickable(false);
            mcbInverteSentidoLt.setEnabled(false);
        }else {
            tvSubtitleInverteSentidoLt.setText(R.string.inverte_sentido_lt);
        }
        mcbInverteSentidoLt.setChecked(mTelaCraneDevice.isInverteSentidoLt());
        mcbInverteSentidoLt.setOnCheckedChangedListener(new MaterialCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View mcb, boolean isChecked) {
                mTelaCraneDevice.setInverteSentidoLt(isChecked);
                verificaAlteracaoTela();
            }
        });

        View sieCalibracaoInclinacao = findViewById(R.id.sie_calibracao_inclinacao);
        sieCalibracaoInclinacao.setOnClickListener(this);
        ((TextView)sieCalibracaoInclinacao.findViewById(R.id.tv_item_edit_title)).setText(R.string.dsa_item_title_calibracao_inclinacao);
        tvSubtitleCalibracaoInclinacao = (TextView) sieCalibracaoInclinacao.findViewById(R.id.tv_item_edit_subtitle);
        tvSubtitleCalibracaoInclinacao.setText(R.string.dsa_item_subtitle_calibracao_inclinacao);

        // sbcMaxMc is looked up before the alarm listener is attached, because that listener reads
        // it.
        View sisAlarmeMaxMc = findViewById(R.id.sis_alarme_max_mc);
        View sisMaxMc = findViewById(R.id.sis_max_mc);

        sisAlarmeMaxMc.setClickable(true);
        sisAlarmeMaxMc.setOnClickListener(this);
        tvTitleAlarmeMc = ((TextView)sisAlarmeMaxMc.findViewById(R.id.tv_item_seek_title));
        tvSubtitleAlarmeMc = (TextView) sisAlarmeMaxMc.findViewById(R.id.tv_item_seek_subtitle);
        sbcAlarmeMc = (SeekBarCompat) sisAlarmeMaxMc.findViewById(R.id.sbc_item_seekbar);
        sbcAlarmeMc.setMax(100);
        sbcMaxMc = (SeekBarCompat) sisMaxMc.findViewById(R.id.sbc_item_seekbar);
        sbcMaxMc.setMax(100);
        // Alarm percentage is written on every change, and an alarm above the maximum raises the
        // maximum bar.
        sbcAlarmeMc.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar sbc, int progress, boolean fromUser) {
                mTelaCraneDevice.setSpAlarmeMomento(sbc.getProgress());
                if (progress == 0) {
                    tvSubtitleAlarmeMc.setText(R.string.item_cfg_desabilitado);
                } else {
                    tvSubtitleAlarmeMc.setText(String.format("%d%%", progress));
                }
                if (progress > sbcMaxMc.getProgress()) {
                    sbcMaxMc.setProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar sbc) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar sbc) {
                verificaAlteracaoTela();
            }
        });
        // Loads the stored alarm. On the first bind, the maximum bar has no listener yet, so any
        // push it gets moves only the bar; the stored maximum is applied further down.
        sbcAlarmeMc.setProgress(mTelaCraneDevice.getSpAlarmeMomento());
        if (sbcAlarmeMc.getProgress() == 0) {
            tvSubtitleAlarmeMc.setText(R.string.item_cfg_desabilitado);
        }
        //Informação não disponível em versões anteriores à 44
        if (mTelaCraneDevice.getVersao() < 44) {
            // Before version 44, the alarm is disabled and labelled as not available, replacing
            // any text the progress set.
            tvSubtitleAlarmeMc.setText(R.string.nao_disponivel_nesta_versao);
            sbcAlarmeMc.setEnabled(false);
            sisAlarmeMaxMc.setClickable(false);
        }

        sisMaxMc.setClickable(true);
        sisMaxMc.setOnClickListener(this);
        tvTitleMaxMc = ((TextView)sisMaxMc.findViewById(R.id.tv_item_seek_title));
        tvSubtitleMaxMc = (TextView) sisMaxMc.findViewById(R.id.tv_item_seek_subtitle);
        sbcMaxMc.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar sbc, int progress, boolean fromUser) {
                mTelaCraneDevice.setSpMomento(sbc.getProgress());
                if (progress == 0) {
                    tvSubtitleMaxMc.setText(R.string.item_cfg_desabilitado);
                } else {
                    tvSubtitleMaxMc.setText(String.format("%d%%", progress));
                }
                // The alarm is pulled down only from version 44, where the alarm bar is active.
                if (progress < sbcAlarmeMc.getProgress()&& mTelaCraneDevice.getVersao() >= 44) {
                    sbcAlarmeMc.setProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar sbc) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar sbc) {
                verificaAlteracaoTela();
            }
        });
        // Loads the stored maximum. From version 44, a stored alarm above it is pulled down
        // through the listener.
        sbcMaxMc.setProgress(mTelaCraneDevice.getSpMomento());
        if (sbcMaxMc.getProgress() == 0) {
            tvSubtitleMaxMc.setText(R.string.item_cfg_desabilitado);
        }

        // Titles and subtitles for these rows depend on the reading type and are filled by
        // configuraViewModuloMomento.
        View sieMcNominal = findViewById(R.id.sie_mc_nominal);
        sieMcNominal.setOnClickListener(this);
        tvTitleMcNominal = (TextView) sieMcNominal.findViewById(R.id.tv_item_edit_title);
        tvSubtitleMcNominal = (TextView) sieMcNominal.findViewById(R.id.tv_item_edit_subtitle);

        View sieMcNominalReduzido = findViewById(R.id.sie_mc_nominal_reduzido);
        sieMcNominalReduzido.setOnClickListener(this);
        tvTitleMcNominalReduzido = (TextView) sieMcNominalReduzido.findViewById(R.id.tv_item_edit_title);
        tvSubtitleMcNominalReduzido = (TextView) sieMcNominalReduzido.findViewById(R.id.tv_item_edit_subtitle);

        View sieCorrecaoMc = findViewById(R.id.sie_correcao_mc);
        sieCorrecaoMc.setOnClickListener(this);
        tvTitleCorrecaoMc = (TextView) sieCorrecaoMc.findViewById(R.id.tv_item_edit_title);
        tvTitleCorrecaoMc.setText(R.string.item_cfg_correcao_momento);
        tvSubtitleCorrecaoMc = (TextView) sieCorrecaoMc.findViewById(R.id.tv_item_edit_subtitle);
        // The correction is shown as float text with a decimal point, for example 1.5.
        tvSubtitleCorrecaoMc.setText(String.format("%s", mTelaCraneDevice.getCorrecaoMomento()).replace(",", "."));

        viewParametrosMc = findViewById(R.id.sie_parametros_mc);
        viewParametrosMc.setOnClickListener(this);
        ((TextView) viewParametrosMc.findViewById(R.id.tv_item_edit_title)).setText(R.string.item_cfg_parametros_momento);
        tvSubtitleParametrosMc = (TextView) viewParametrosMc.findViewById(R.id.tv_item_edit_subtitle);

        View sisMaxAnguloLanca = findViewById(R.id.sis_max_angulo_lanca);
        sisMaxAnguloLanca.setClickable(true);
        sisMaxAnguloLanca.setOnClickListener(this);
        ((TextView) sisMaxAnguloLanca.findViewById(R.id.tv_item_seek_title)).setText(R.string.item_cfg_maximo_angulo_lanca);
        tvSubtitleMaxAnguloLanca = (TextView) sisMaxAnguloLanca.findViewById(R.id.tv_item_seek_subtitle);
        sbcMaxAnguloLanca = (SeekBarCompat) sisMaxAnguloLanca.findViewById(R.id.sbc_item_seekbar);
        sbcMaxAnguloLanca.setMax(90);
        // Unlike the other bars, this one writes the setpoint only when dragging stops, so
        // setProgress calls, including the one below, change only the text. The text reads, for
        // example, 30 G, or disabled at 0.
        sbcMaxAnguloLanca.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar sbc, int progress, boolean fromUser) {
                if (progress == 0) {
                    tvSubtitleMaxAnguloLanca.setText(R.string.item_cfg_desabilitado);
                } else {
                    tvSubtitleMaxAnguloLanca.setText(String.format("%d G", progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar sbc) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar sbc) {
                // A drag stores the final position once, then recolours.
                mTelaCraneDevice.setSpAnguloLanca(sbc.getProgress());
                verificaAlteracaoTela();
            }
        });
        sbcMaxAnguloLanca.setProgress(mTelaCraneDevice.getSpAnguloLanca());
        if (sbcMaxAnguloLanca.getProgress() == 0) {
            tvSubtitleMaxAnguloLanca.setText(R.string.item_cfg_desabilitado);
        }

        View sieTipoLeituraMc = findViewById(R.id.sie_tipo_leitura_mc);
        sieTipoLeituraMc.setOnClickListener(this);
        ((TextView) sieTipoLeituraMc.findViewById(R.id.tv_item_edit_title)).setText(R.string.item_cfg_tipo_leitura_momento);
        tvSubtitleTipoLeituraMc = (TextView) sieTipoLeituraMc.findViewById(R.id.tv_item_edit_subtitle);
        // Label chosen by the reading-type index.
        tvSubtitleTipoLeituraMc.setText(tiposLeituraMomentoString[mTelaCraneDevice.getTipoLeituraMomento()]);

        viewCalibracaoMc = findViewById(R.id.sie_calibracao_mc);
        viewCalibracaoMc.setOnClickListener(this);
        ((TextView) viewCalibracaoMc.findViewById(R.id.tv_item_edit_title)).setText(R.string.item_cfg_cal_mc);
        tvSubtitleCalibracaoMc = (TextView) viewCalibracaoMc.findViewById(R.id.tv_item_edit_subtitle);
        tvSubtitleCalibracaoMc.setText(R.string.item_cfg_cal_mc_calibrar);

        // Needs the moment rows above to be bound first.
        configuraViewModuloMomento();

        View sieTipoModuloPatola = findViewById(R.id.sis_tipo_modulo_patola);
        sieTipoModuloPatola.setOnClickListener(this);
        ((TextView) sieTipoModuloPatola.findViewById(R.id.tv_item_edit_title)).setText(R.string.item_cfg_tipo_modulo_patola);
        tvSubtitleTipoModuloPatola = (TextView) sieTipoModuloPatola.findViewById(R.id.tv_item_edit_subtitle);
        tvSubtitleTipoModuloPatola.setText(tiposModuloPatolaString[mTelaCraneDevice.getTipoModuloPatola()]);

        viewPatolasDianteiras = findViewById(R.id.sis_patolas_dianteiras);
        viewPatolasDianteiras.setOnClickListener(this);
        TextView tvPatolasDianteiras = (TextView) viewPatolasDianteiras.findViewById(R.id.tv_item_check_title);
        tvSubtitlePatolasDianteiras = (TextView) viewPatolasDianteiras.findViewById(R.id.tv_item_check_subtitle);
        tvPatolasDianteiras.setText(R.string.item_cfg_tipo_patolas_dianteiras);
        tvSubtitlePatolasDianteiras.setText(R.string.item_cfg_tipo_indica_patolas_dianteiras);
        mcbPatolasDianteiras = (MaterialCheckBox) viewPatolasDianteiras.findViewById(R.id.mcb_item_checkbox);
        mcbPatolasDianteiras.setChecked(mTelaCraneDevice.isPatolasDianteiras());

        viewAlarmePatola = findViewById(R.id.sis_alarme_patola);
        viewAlarmePatola.setOnClickListener(this);
        ((TextView) viewAlarmePatola.findViewById(R.id.tv_item_edit_title)).setText(R.string.item_cfg_tipo_alarme_patola);
        tvSubtitleAlarmePatola = (TextView) viewAlarmePatola.findViewById(R.id.tv_item_edit_subtitle);
        tvSubtitleAlarmePatola.setText(tiposAlarmePatolaString[mTelaCraneDevice.getTipoAlarmePatola()]);

        viewPressaoPatola = findViewById(R.id.sis_patola_max_min);
        viewPressaoPatola.setOnClickListener(this);
        // Provisional state: configuraViewModuloPatola below sets this row's clickability again
        // for each module type it handles.
        if (mTelaCraneDevice.getTipoAlarmePatola() != 1) {
            viewPressaoPatola.setClickable(false);
        } else {
            viewPressaoPatola.setClickable(true);
        }
        ((TextView) viewPressaoPatola.findViewById(R.id.tv_item_edit_title)).setText(R.string.item_cfg_max_min_pressoes_patola);
        tvSubtitlePressaoPatola = (TextView) viewPressaoPatola.findViewById(R.id.tv_item_edit_subtitle);

        // Besides setting row states, this may reset the outrigger pressure setpoints in the
        // screen copy. Pressure differences are compared only in pressure mode, so a reset in the
        // other modes is not flagged as a change.
        configuraViewModuloPatola();

        View sieAlertaVento = findViewById(R.id.sie_alerta_vento);
        sieAlertaVento.setOnClickListener(this);
        ((TextView) sieAlertaVento.findViewById(R.id.tv_item_edit_title)).setText(R.string.item_cfg_alarme_vento);
        tvSubtitleAlarmeVento = (TextView) sieAlertaVento.findViewById(R.id.tv_item_edit_subtitle);
        // Zero shows as disabled; other values show in Km/h.
        if (mTelaCraneDevice.getSpAlertaVento() == 0) {
            tvSubtitleAlarmeVento.setText(R.string.item_cfg_desabilitado);
        } else {
            tvSubtitleAlarmeVento.setText(String.format("%d Km/h", mTelaCraneDevice.getSpAlertaVento()));
        }

        View sieBloqueioVento = findViewById(R.id.sie_bloqueio_vento);
        sieBloqueioVento.setOnClickListener(this);
        ((TextView) sieBloqueioVento.findViewById(R.id.tv_item_edit_title)).setText(R.string.item_cfg_bloqueio_vento);
        tvSubtitleBloqueioVento = (TextView) sieBloqueioVento.findViewById(R.id.tv_item_edit_subtitle);
        if (mTelaCraneDevice.getSpBloqueioVento() == 0) {
            tvSubtitleBloqueioVento.setText(R.string.item_cfg_desabilitado);
        } else {
            tvSubtitleBloqueioVento.setText(String.format("%d Km/h", mTelaCraneDevice.getSpBloqueioVento()));
        }

        View sieConstanteVento = findViewById(R.id.sie_constante_vento);
        sieConstanteVento.setOnClickListener(this);
        ((TextView) sieConstanteVento.findViewById(R.id.tv_item_edit_title)).setText(R.string.item_cfg_constante_vento);
        tvSubtitleConstanteVento = (TextView) sieConstanteVento.findViewById(R.id.tv_item_edit_subtitle);
        // The constant is shown as float text, for example 2.4.
        tvSubtitleConstanteVento.setText(String.format("%s", mTelaCraneDevice.getConstanteVento()));

        View sisModuloBalanca = findViewById(R.id.sis_modulo_balanca);
        sisModuloBalanca.setOnClickListener(this);
        TextView tvModuloBalanca = (TextView) sisModuloBalanca.findViewById(R.id.tv_item_check_title);
        tvSubtitleModuloBalanca = (TextView) sisModuloBalanca.findViewById(R.id.tv_item_check_subtitle);
        tvModuloBalanca.setText(R.string.item_cfg_modulo_balanca);
        tvSubtitleModuloBalanca.setText(R.string.item_cfg_habilita_modulo_balanca);
        mcbModuloBalanca = (MaterialCheckBox) sisModuloBalanca.findViewById(R.id.mcb_item_checkbox);
        mcbModuloBalanca.setChecked(mTelaCraneDevice.isBalancaHabilitada());

        View sisSpBalanca = findViewById(R.id.sis_sp_balanca);
        sisSpBalanca.setOnClickListener(this);
        ((TextView) sisSpBalanca.findViewById(R.id.tv_item_edit_title)).setText(R.string.item_cfg_maximo_peso);
        tvSubtitleSpBalanca = (TextView) sisSpBalanca.findViewById(R.id.tv_item_edit_subtitle);
        tvSubtitleSpBalanca.setText(String.format("%sKg", String.valueOf(mTelaCraneDevice.getSpBalanca())));

        // These two listeners are attached after the initial setChecked calls, so binding does not
        // trigger a recompute through them.
        mcbPatolasDianteiras.setOnCheckedChangedListener(new MaterialCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View mcb, boolean isChecked) {
                mTelaCraneDevice.setPatolasDianteiras(isChecked);
                verificaAlteracaoTela();
            }
        });

        mcbModuloBalanca.setOnCheckedChangedListener(new MaterialCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View mcb, boolean isChecked) {
                mTelaCraneDevice.setBalancaHabilitada(isChecked);
                verificaAlteracaoTela();
            }
        });

        View sieBloqueioModulos = findViewById(R.id.sie_bloqueio_modulos);
        sieBloqueioModulos.setOnClickListener(this);
        ((TextView) sieBloqueioModulos.findViewById(R.id.tv_item_edit_title)).setText(R.string.bloqueio_dos_modulos);
        tvSubtitleHabilitaBloqueioModulos = (TextView) sieBloqueioModulos.findViewById(R.id.tv_item_edit_subtitle);
        tvSubtitleHabilitaBloqueioModulos.setText(R.string.habilita_bloqueio_modulos);
        // Before version 44 the module-lock row is not clickable.
        if (mTelaCraneDevice.getVersao() < 44) {
            sieBloqueioModulos.setClickable(false);
            tvSubtitleHabilitaBloqueioModulos.setText(R.string.nao_disponivel_nesta_versao);
        }

    }

    /**
     * Compares the settings on screen with the stored crane device settings, colours each
     * subtitle to show whether it changed, and enables or disables the floating action button.
     */
    private void verificaAlteracaoTela() {
        // Cleared first and then set by any check below, so the result reflects only this
        // comparison.
        configuracoesModificadas = false;
        // The primary colour marks a changed value and the secondary text colour an unchanged one;
        // the same pattern repeats for each field below. Strings are compared with compareTo.
        if(mTelaCraneDevice.getSenhaForcaOperacao().compareTo(mCraneDevice.getSenhaForcaOperacao()) != 0) {
            tvSubtitleSenhaForcaOperacao.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitleSenhaForcaOperacao.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }

        if(mTelaCraneDevice.getSenhaConfiguracao().compareTo(mCraneDevice.getSenhaConfiguracao()) != 0) {
            tvSubtitleSenhaConfiguracao.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitleSenhaConfiguracao.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }

        // A ticked box counts as a change on its own.
        if(mcbDataHora.isChecked()) {
            tvSubtitleDataHora.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitleDataHora.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }

        // The name edited through the address dialog.
        if(mTelaCraneDevice.getNome().compareTo(mCraneDevice.getNome()) != 0) {
            tvSubtitleEndereco.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitleEndereco.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }

        if(mTelaCraneDevice.isAutoReset() != mCraneDevice.isAutoReset()) {
            tvSubtitleAutoReset.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitleAutoReset.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }

        if(mTelaCraneDevice.getEntrada1() != mCraneDevice.getEntrada1()) {
            tvSubtitleentrada1.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitleentrada1.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }

        if(mTelaCraneDevice.getEntrada2() != mCraneDevice.getEntrada2()) {
            tvSubtitleentrada2.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitleentrada2.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }

        if(mTelaCraneDevice.getSpAlertaInclinacaoLateral() != mCraneDevice.getSpAlertaInclinacaoLateral()) {
            tvSubtitleAlertaLateral.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitleAlertaLateral.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }

        if(mTelaCraneDevice.getSpBloqueioInclinacaoLateral() != mCraneDevice.getSpBloqueioInclinacaoLateral()) {
            tvSubtitleBloqueioLateral.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitleBloqueioLateral.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }

        if(mTelaCraneDevice.getSpAlertaInclinacaoLongitudinal() != mCraneDevice.getSpAlertaInclinacaoLongitudinal()) {
            tvSubtitleAlertaLongitudinal.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitleAlertaLongitudinal.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }

        if(mTelaCraneDevice.getSpBloqueioInclinacaoLongitudinal() != mCraneDevice.getSpBloqueioInclinacaoLongitudinal()) {
            tvSubtitleBloqueioLongitudinal.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitleBloqueioLongitudinal.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }

        if(mTelaCraneDevice.getTipoLeituraInclinacao() != mCraneDevice.getTipoLeituraInclinacao()) {
            tvSubtitleTipoLeituraInclinacao.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitleTipoLeituraInclinacao.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }

        if(mTelaCraneDevice.isInverteLgLt() != mCraneDevice.isInverteLgLt()) {
            tvSubtitleInverteLgLt.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitleInverteLgLt.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }

        if(mTelaCraneDevice.isInverteSentidoLg() != mCraneDevice.isInverteSentidoLg()) {
            tvSubtitleInverteSentidoLg.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitleInverteSentidoLg.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }

        if(mTelaCraneDevice.isInverteSentidoLt() != mCraneDevice.isInverteSentidoLt()) {
            tvSubtitleInverteSentidoLt.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitleInverteSentidoLt.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }

        if(mTelaCraneDevice.getSpMomento() != mCraneDevice.getSpMomento()) {
            tvSubtitleMaxMc.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitleMaxMc.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }

        if(mTelaCraneDevice.getMomentoNominal() != mCraneDevice.getMomentoNominal()) {
            tvSubtitleMcNominal.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitleMcNominal.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }

        if(mTelaCraneDevice.getMomentoNominalReduzido() != mCraneDevice.getMomentoNominalReduzido()) {
            tvSubtitleMcNominalReduzido.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitleMcNominalReduzido.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }

        // Exact float comparison; values copied from the stored device compare equal.
        if(mTelaCraneDevice.getCorrecaoMomento() != mCraneDevice.getCorrecaoMomento()) {
            tvSubtitleCorrecaoMc.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitleCorrecaoMc.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }

        // One colour and one flag cover all six cylinder parameters.
        if((mTelaCraneDevice.getParametroMcA() != mCraneDevice.getParametroMcA()) ||
                (mTelaCraneDevice.getParametroMcB() != mCraneDevice.getParametroMcB()) ||
                (mTelaCraneDevice.getParametroMcC() != mCraneDevice.getParametroMcC()) ||
                (mTelaCraneDevice.getParametroMcH() != mCraneDevice.getParametroMcH()) ||
                (mTelaCraneDevice.getParametroMcDCamisa() != mCraneDevice.getParametroMcDCamisa()) ||
                (mTelaCraneDevice.getParametroMcDHaste() != mCraneDevice.getParametroMcDHaste())
                ) {
            tvSubtitleParametrosMc.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitleParametrosMc.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }

        if(mTelaCraneDevice.getSpAnguloLanca() != mCraneDevice.getSpAnguloLanca()) {
            tvSubtitleMaxAnguloLanca.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitleMaxAnguloLanca.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }

        if(mTelaCraneDevice.getTipoLeituraMomento() != mCraneDevice.getTipoLeituraMomento()) {
            tvSubtitleTipoLeituraMc.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitleTipoLeituraMc.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }

        if(mTelaCraneDevice.getTipoModuloPatola() != mCraneDevice.getTipoModuloPatola()) {
            tvSubtitleTipoModuloPatola.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitleTipoModuloPatola.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }

        if(mTelaCraneDevice.isPatolasDianteiras() != mCraneDevice.isPatolasDianteiras()) {
            tvSubtitlePatolasDianteiras.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitlePatolasDianteiras.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }

        if(mTelaCraneDevice.getTipoAlarmePatola() != mCraneDevice.getTipoAlarmePatola()) {
            tvSubtitleAlarmePatola.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitleAlarmePatola.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }

        // Pressure setpoints are compared only when the screen copy is in pressure mode; otherwise
        // the row colour stays as it was.
        if(mTelaCraneDevice.getTipoModuloPatola() == CraneDevice.TIPO_PATOLA_PRESSAO) {
            if (mTelaCraneDevice.getSpMinPressaoPdd() != mCraneDevice.getSpMinPressaoPdd() ||
                    mTelaCraneDevice.getSpMinPressaoPde() != mCraneDevice.getSpMinPressaoPde() ||
                    mTelaCraneDevice.getSpMinPressaoPtd() != mCraneDevice.getSpMinPressaoPtd() ||
                    mTelaCraneDevice.getSpMinPressaoPte() != mCraneDevice.getSpMinPressaoPte() ||
                    mTelaCraneDevice.getSpMaxPressaoPdd() != mCraneDevice.getSpMaxPressaoPdd() ||
                    mTelaCraneDevice.getSpMaxPressaoPde() != mCraneDevice.getSpMaxPressaoPde() ||
                    mTelaCraneDevice.getSpMaxPressaoPtd() != mCraneDevice.getSpMaxPressaoPtd() ||
                    mTelaCraneDevice.getSpMaxPressaoPte() != mCraneDevice.getSpMaxPressaoPte()) {
                tvSubtitlePressaoPatola.setTextColor(ContextCompat.getColor(this, R.color.primary));
                configuracoesModificadas = true;
            } else {
                tvSubtitlePressaoPatola.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
            }
        }

        if(mTelaCraneDevice.getSpAlertaVento() != mCraneDevice.getSpAlertaVento()) {
            tvSubtitleAlarmeVento.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitleAlarmeVento.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }

        if(mTelaCraneDevice.getSpBloqueioVento() != mCraneDevice.getSpBloqueioVento()) {
            tvSubtitleBloqueioVento.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitleBloqueioVento.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }

        if(mTelaCraneDevice.getConstanteVento() != mCraneDevice.getConstanteVento()) {
            tvSubtitleConstanteVento.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitleConstanteVento.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }

        if(mTelaCraneDevice.isBalancaHabilitada() != mCraneDevice.isBalancaHabilitada()) {
            tvSubtitleModuloBalanca.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitleModuloBalanca.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }

        if(mTelaCraneDevice.getSpBalanca() != mCraneDevice.getSpBalanca()) {
            tvSubtitleSpBalanca.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitleSpBalanca.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }

        // The test is inverted here: the row counts as unchanged only when both the mask and the
        // boom-monitor mode match.
        if((mTelaCraneDevice.getHabilitaBloqueioModulos() == mCraneDevice.getHabilitaBloqueioModulos()) &&
                (mTelaCraneDevice.getTipoEntradaMonitorLanca() == mCraneDevice.getTipoEntradaMonitorLanca())) {
            tvSubtitleHabilitaBloqueioModulos.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        } else {
            tvSubtitleHabilitaBloqueioModulos.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        }

        if(mTelaCraneDevice.getSpAlarmeMomento() != mCraneDevice.getSpAlarmeMomento()) {
            tvSubtitleAlarmeMc.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitleAlarmeMc.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }

        // Keeps the date/time box in step with the result, ticked whenever anything differs.
        // setChecked runs only on a mismatch, so repeated calls do not keep toggling the box.
        if(configuracoesModificadas != mcbDataHora.isChecked()) {
            mcbDataHora.setChecked(configuracoesModificadas);
        }

        // The floating button follows the result.
        habilitaFab(configuracoesModificadas);
    }

    /**
     * Tint and enabled state change together; a disabled button ignores taps, so enviar cannot be
     * reached through it.
     */
    private void habilitaFab(boolean b) {
        if (b) {
            fab.setBackgroundTintList(getResources().getColorStateList(R.color.primary_dark));
        } else {
            fab.setBackgroundTintList(getResources().getColorStateList(R.color.control_highlight));
        }
        fab.setEnabled(b);
    }
    //endregion

    private void configuraViewModuloPatola() {

        // Sets the clickability of the pressure, front-outrigger and alarm rows for the module
        // type, and adjusts the pressure setpoints in the screen copy. Any other type value
        // changes nothing.
        switch (mTelaCraneDevice.getTipoModuloPatola()) {

            case CraneDevice.TIPO_PATOLA_APOIO: // limite de pressao nao configuravel, bloqueio por subida indevida disponivel

                // Patola
                tvSubtitlePressaoPatola.setText(R.string.item_cfg_nao_configuravel_no_apoio);
                viewPressaoPatola.setClickable(false);

                // Indevida
                viewPatolasDianteiras.setClickable(true);
                mcbPatolasDianteiras.setEnabled(true);

                // Alarme
                viewAlarmePatola.setClickable(true);


                // Pressure limits are fixed in this mode: every maximum is 0 and every minimum is
                // 300.
                mTelaCraneDevice.setSpMaxPressaoPdd(0);
                mTelaCraneDevice.setSpMaxPressaoPde(0);
                mTelaCraneDevice.setSpMaxPressaoPtd(0);
                mTelaCraneDevice.setSpMaxPressaoPte(0);

                mTelaCraneDevice.setSpMinPressaoPdd(300);
                mTelaCraneDevice.setSpMinPressaoPde(300);
                mTelaCraneDevice.setSpMinPressaoPtd(300);
                mTelaCraneDevice.setSpMinPressaoPte(300);
                break;

            case CraneDevice.TIPO_PATOLA_PRESSAO: // patola apoiada sem possibilidade de ativar bloqueio por subida indevida

                // Ativar o limite maximo de pressao
                viewPressaoPatola.setClickable(true);

                // Desativar bloqueio de subida indevida
                mcbPatolasDianteiras.setChecked(false);
                viewPatolasDianteiras.setClickable(false);
                mcbPatolasDianteiras.setEnabled(false);

                // Alarme
                viewAlarmePatola.setClickable(true);

                // When the stored type is not pressure, all eight setpoints start at 0 for the
                // user to fill in. When the stored type already is pressure, the current values
                // stay.
                if (mCraneDevice.getTipoModuloPatola() != CraneDevice.TIPO_PATOLA_PRESSAO) {
                    mTelaCraneDevice.setSpMaxPressaoPdd(0);
                    mTelaCraneDevice.setSpMaxPressaoPde(0);
                    mTelaCraneDevice.setSpMaxPressaoPtd(0);
                    mTelaCraneDevice.setSpMaxPressaoPte(0);

                    // Redefinindo os limites minimos para o padrao
                    mTelaCraneDevice.setSpMinPressaoPdd(0);
                    mTelaCraneDevice.setSpMinPressaoPde(0);
                    mTelaCraneDevice.setSpMinPressaoPtd(0);
                    mTelaCraneDevice.setSpMinPressaoPte(0);
                }

                // The summary lists the four corners, each as a minimum label and value, a dash,
                // and a maximum label and value.
                tvSubtitlePressaoPatola.setText(String.format("%s %d - %s %d\n%s %d - %s %d\n%s %d - %s %d\n%s %d - %s %d",
                        getString(R.string.item_cfg_min_pdd), mTelaCraneDevice.getSpMinPressaoPdd(), getString(R.string.item_cfg_max_pdd), mTelaCraneDevice.getSpMaxPressaoPdd(),
                        getString(R.string.item_cfg_min_pde), mTelaCraneDevice.getSpMinPressaoPde(), getString(R.string.item_cfg_max_pde), mTelaCraneDevice.getSpMaxPressaoPde(),
                        getString(R.string.item_cfg_min_ptd), mTelaCraneDevice.getSpMinPressaoPtd(), getString(R.string.item_cfg_max_ptd), mTelaCraneDevice.getSpMaxPressaoPtd(),
                        getString(R.string.item_cfg_min_pte), mTelaCraneDevice.getSpMinPressaoPte(), getString(R.string.item_cfg_max_pte), mTelaCraneDevice.getSpMaxPressaoPte()
                ));

                break;

            case CraneDevice.TIPO_PATOLA_DESABILITADO: // patola desabilitada

                tvSubtitlePressaoPatola.setText(R.string.item_cfg_desabilitado);
                viewPressaoPatola.setClickable(false);

                // Subida Indevida
                mcbPatolasDianteiras.setChecked(false);
                viewPatolasDianteiras.setClickable(false);
                mcbPatolasDianteiras.setEnabled(false);

                // Alarme
                viewAlarmePatola.setClickable(false);

                // With the module off, every setpoint is zeroed and the alarm row is disabled as
                // well.
                mTelaCraneDevice.setSpMaxPressaoPdd(0);
                mTelaCraneDevice.setSpMaxPressaoPde(0);
                mTelaCraneDevice.setSpMaxPressaoPtd(0);
                mTelaCraneDevice.setSpMaxPressaoPte(0);

                mTelaCraneDevice.setSpMinPressaoPdd(0);
                mTelaCraneDevice.setSpMinPressaoPde(0);
                mTelaCraneDevice.setSpMinPressaoPtd(0);
                mTelaCraneDevice.setSpMinPressaoPte(0);
                break;
        }
    }

    private void configuraViewModuloMomento()
    {
        // Relabels the moment rows. Load-moment mode enables the cylinder-parameter and
        // calibration rows and uses the kgfm unit. Both pressure modes disable those rows and use
        // the bar unit. An unhandled type leaves the labels as they were.
        switch (mTelaCraneDevice.getTipoLeituraMomento()){

            // Momento de carga pelos parametros do cilindro
            case CraneDevice.LEITURA_MOMENTO_MC:

                viewParametrosMc.setClickable(true);
                viewCalibracaoMc.setClickable(true);

                tvTitleMaxMc.setText(R.string.bloqueio_momento_carga);
                tvTitleAlarmeMc.setText(R.string.alarme_momento_carga);

                tvTitleMcNominal.setText(R.string.item_cfg_momento_nominal);
                tvSubtitleMcNominal.setText(String.format("%s %s", mTelaCraneDevice.getMomentoNominal(), getString(R.string.item_cfg_kgfm)));

                tvTitleMcNominalReduzido.setText(R.string.item_cfg_momento_nominal_reduzido);
                tvSubtitleMcNominalReduzido.setText(String.format("%s %s", mTelaCraneDevice.getMomentoNominalReduzido(), getString(R.string.item_cfg_kgfm)));

                tvSubtitleParametrosMc.setText(String.format("%s %dmm\n%s %dmm\n%s %dmm\n%s %dmm\n%s %dmm\n%s %dmm",
                        getString(R.string.item_cfg_parametro_a), mTelaCraneDevice.getParametroMcA(),
                        getString(R.string.item_cfg_parametro_b), mTelaCraneDevice.getParametroMcB(),
                        getString(R.string.item_cfg_parametro_c), mTelaCraneDevice.getParametroMcC(),
                        getString(R.string.item_cfg_parametro_h), mTelaCraneDevice.getParametroMcH(),
                        getString(R.string.item_cfg_parametro_d_camisa), mTelaCraneDevice.getParametroMcDCamisa(),
                        getString(R.string.item_cfg_parametro_d_haste), mTelaCraneDevice.getParametroMcDHaste()
                ));

                tvSubtitleCalibracaoMc.setText(R.string.item_cfg_cal_mc_calibrar);

                break;

            // Leitura por pressao
            case CraneDevice.LEITURA_MOMENTO_DIF_PRESSAO:

                // Both pressure modes get identical presentation.
                viewParametrosMc.setClickable(false);
                viewCalibracaoMc.setClickable(false);

                tvTitleMaxMc.setText(R.string.item_cfg_title_max_porcentagem_pressao);
                tvTitleAlarmeMc.setText(R.string.alarme_maxima_pressao);

                tvTitleMcNominal.setText(R.string.item_cfg_title_max_pressao);
                tvSubtitleMcNominal.setText(String.format("%s %s", mTelaCraneDevice.getMomentoNominal(), getString(R.string.item_cfg_bar)));

                tvTitleMcNominalReduzido.setText(R.string.item_cfg_title_max_pressao_reduzida);
                tvSubtitleMcNominalReduzido.setText(String.format("%s %s", mTelaCraneDevice.getMomentoNominalReduzido(), getString(R.string.item_cfg_bar)));

                tvSubtitleParametrosMc.setText(R.string.item_cfg_subtitle_parametros_mc_desabilitados);
                tvSubtitleCalibracaoMc.setText(R.string.item_cfg_subtitle_parametros_mc_desabilitados);

                break;

            // Leitura por pressao
            case CraneDevice.LEITURA_MOMENTO_PRESSAO_AV:

                viewParametrosMc.setClickable(false);
                viewCalibracaoMc.setClickable(false);

                tvTitleMaxMc.setText(R.string.item_cfg_title_max_porcentagem_pressao);
                tvTitleAlarmeMc.setText(R.string.alarme_maxima_pressao);

                tvTitleMcNominal.setText(R.string.item_cfg_title_max_pressao);
                tvSubtitleMcNominal.setText(String.format("%s %s", mTelaCraneDevice.getMomentoNominal(), getString(R.string.item_cfg_bar)));

                tvTitleMcNominalReduzido.setText(R.string.item_cfg_title_max_pressao_reduzida);
                tvSubtitleMcNominalReduzido.setText(String.format("%s %s", mTelaCraneDevice.getMomentoNominalReduzido(), getString(R.string.item_cfg_bar)));

                tvSubtitleParametrosMc.setText(R.string.item_cfg_subtitle_parametros_mc_desabilitados);
                tvSubtitleCalibracaoMc.setText(R.string.item_cfg_subtitle_parametros_mc_desabilitados);

                break;
        }
    }

    /**
     * A pair is valid only when both fields have text and, if the second value is non-zero, it is
     * greater than the first. For example, 25 and 200 pass, 25 and 20 fail, 25 and 0 pass, and an
     * empty minimum fails. Each field's selection highlight is set to accent or red, and the
     * result is logged.
     */
    private boolean validaParametrosPressao(EditText etPressao1, EditText etPressao2)
    {
        boolean result = true;

        int valor1, valor2;

        boolean etPressao1IsValid = false;
        boolean etPressao2IsValid = false;

        // An empty field counts as 0 for the comparison but marks that field invalid.
        if (etPressao1.getText().length() == 0) valor1 = 0;
        else
        {
            etPressao1IsValid = true;
            valor1 = Integer.parseInt(etPressao1.getText().toString());
        }

        if (etPressao2.getText().length() == 0) valor2 = 0;
        else
        {
            etPressao2IsValid = true;
            valor2 = Integer.parseInt(etPressao2.getText().toString());
        }

        // O segundo valor, quando informado, deve ser maior que o primeiro
        if(valor2 != 0)
        {
            // Equal values fail too, for example 100 and 100, and both fields are marked invalid.
            if(valor2 <= valor1)
            {
                etPressao1IsValid = false;
                etPressao2IsValid = false;
            }
        }

        // ET Pressao 2
        if(etPressao2IsValid) etPressao2.setHighlightColor(ContextCompat.getColor(CraneSettingsActivity.this, R.color.accent));
        else etPressao2.setHighlightColor(ContextCompat.getColor(CraneSettingsActivity.this, R.color.red));

        // ET Pressao 1
        if(etPressao1IsValid) etPressao1.setHighlightColor(ContextCompat.getColor(CraneSettingsActivity.this, R.color.accent));
        else etPressao1.setHighlightColor(ContextCompat.getColor(CraneSettingsActivity.this, R.color.red));

        // The pair passes only when both fields are valid.
        if (etPressao1IsValid && etPressao2IsValid) result = true;
        else result = false;

        Log.i(TAG, "Resultado: " + result);
        return result;
    }

    //region DISPOSITIVO
    private void mensagemDesconectado(){

        // Non-cancelable notice that the crane is not connected; OK only closes it.
        MaterialDialog alertDialog = new MaterialDialog.Builder(this)
                .title(R.string.dda_md_title_errocomunicacao)
                .content(R.string.dda_md_content_errocomunicacao)
                .cancelable(false)

                .positiveText(R.string.alert_dialog_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }
                })
                .build();

        alertDialog.show();
    }
    //endregion

    //region TIMER
    public void ativaTimer() {
        // The TimerTask runs on the Timer's own thread, so it posts to timer_handler to reach the
        // main thread before touching views.
        Log.d(TAG, "ativaTimerSettings");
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
        // First tick after one second, then one every second until desativaTimer or onDestroy.
        timerAtual.schedule(task, 1000, 1000);
    }

    public void desativaTimer() {
        // Only the task is cancelled, so timerAtual stays usable for the next onStart.
        if (task != null) {
            task.cancel();
        }
    }

    private void int_timer1() {
        // Runs on the main thread once a second. pisca flips on every tick, and the clock text is
        // rewritten from the current time.
        pisca = !pisca;
        tvSubtitleDataHora.setText(dfDH.format(Calendar.getInstance().getTime()));
    }
    //endregion

    private static IntentFilter updateIntentFilter() {
        // Every action handled in updateCraneTask, plus the two moment-calibration actions, which
        // reach its final else branch.
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(BleTask.ACTION_DEVICE_CONECTED);
        intentFilter.addAction(BleTask.ACTION_DEVICE_DISCONECTED);
        intentFilter.addAction(BleTask.ACTION_ERRO);

        intentFilter.addAction(CraneTask.ACTION_CAL_INC);
        intentFilter.addAction(CraneTask.ACTION_CAL_INC_ERRO);
        intentFilter.addAction(CraneTask.ACTION_CAL_MC);
        intentFilter.addAction(CraneTask.ACTION_CAL_MC_ERRO);

        intentFilter.addAction(SendConfiguracaoTask.ACTION_SEND_CONFIGURACAO_TASK_FINISH);
        intentFilter.addAction(SendConfiguracaoTask.ACTION_SEND_CONFIGURACAO_TASK_CANCEL);
        intentFilter.addAction(SendConfiguracaoTask.ACTION_SEND_CONFIGURACAO_TASK_ERROR);

        return intentFilter;
    }
}
