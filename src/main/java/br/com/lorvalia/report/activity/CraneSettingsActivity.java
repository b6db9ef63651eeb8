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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen for editing one crane device's settings. Edits go to mTelaCraneDevice, not to
 * mCraneDevice, and are either sent to the device or saved locally. configuracoesModificadas
 * decides whether leaving the screen asks for confirmation.
 */
public class CraneSettingsActivity extends AppCompatActivity
        implements View.OnClickListener {
    private static final String TAG = "DeviceSttingsActivity";

    private EditText etParametroA, etParametroB, etParametroC, etParametroH, etParametroDcamisa, etParametroDhaste;
    private EditText etDialogMinPdd, etDialogMaxPdd, etDialogMinPde, etDialogMaxPde, etDialogMinPtd, etDialogMaxPtd, etDialogMinPte, etDialogMaxPte;

    private Timer timerAtual = new Timer();
    private TimerTask task;
    private final Handler timer_handler = new Handler();
    private ActionBar actionBar;
    private Toolbar toolbar;
    private CollapsingToolbarLayout ctl;
    private SeekBarCompat sbcAlertaLongitudinal, sbcBloqueioLongitudinal, sbcAlertaLateral, sbcBloqueioLateral, sbcMaxAnguloLanca, sbcAlarmeMc, sbcMaxMc;
    private MaterialCheckBox mcbAutoReset, mcbInverteSentidoLg, mcbInverteLgLt, mcbInverteSentidoLt, mcbDataHora, mcbModuloBalanca,mcbPatolasDianteiras;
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
    private boolean conectado;
    private boolean pisca;
    private ReportApplication app;
    private CraneDevice mCraneDevice;
    private CraneDevice mTelaCraneDevice;
    private CraneDevice mRollBackCraneDevice;
    private MenuItem menuItemBleConectado;
    private MenuItem menuItemBleTransferindo;
    private int t_erro;
    private final String dateFormat = "dd/MM/yyyy HH:mm";
    /**
     * The fixed pattern and Locale.US keep the text independent of the device locale. Output is
     * day/month/year then 24-hour time, such as "dd/MM/yyyy 14:07".
     */
    private DateFormat dfDH = new SimpleDateFormat(dateFormat, Locale.US);
    /**
     * This keeps at least two integer digits and one decimal: 3.5 gives "03.5" and 5.27 gives
     * "05.3".
     */
    private DecimalFormat dfInc = new DecimalFormat("00.0");
    /**
     * This always shows two decimals: 0.5 gives "0.50" and 12.345 gives "12.35" or "12.34",
     * depending on DecimalFormat's half-even rounding of the stored double.
     */
    private DecimalFormat dfFloat = new DecimalFormat("0.00");
    private View viewPressaoPatola;
    private TextView tvSubtitlePressaoPatola;
    private TextView tvSubtitleAlarmePatola;
    private View viewAlarmePatola;
    private int tentativas_reenvio;
    private boolean configuracoesModificadas;
    private boolean f_click;
    private boolean enviou;
    byte auxTipoEntradaMonitorLanca = 0;
    byte auxHabilitaBloqueio = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_settings);

        // Each label array keeps the index order of its CraneDevice resource array, so a stored
        // type index picks the matching label. The fixed counts (5, 2, 3, 3, 3) must not exceed
        // those arrays' lengths.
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

        // These are the nine module labels in a fixed order. Code that maps positions to modules
        // depends on this order.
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

        String addr = intent.getStringExtra("br.com.lorvalia.report.EXTRA_LORVALIA_ADDRESS");

        mCraneDevice = (CraneDevice) app.getLorvaliaDevice(addr);
        // Without a device for the given address the screen cannot work. finish() plus return here
        // means onStart's delayed work never runs against a null device.
        if (mCraneDevice == null) {
            Log.e(TAG, "Erro, mCraneTecnic null");
            finish();
            return;
        }
        // A separate screen object is built with fixed constructor values and then filled from the
        // stored device. The screen never writes into mCraneDevice directly.
        mTelaCraneDevice = new CraneDevice(0L, "CRANE-TELA ", 0, "AA-BB-CC-DD-EE-FF-GG");
        mTelaCraneDevice.clonar(mCraneDevice);
        toolbar = (Toolbar) findViewById(R.id.toolbar_settings);
        ctl = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout_settings);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        // The FAB, the coordinator layout and all views are only set up when an action bar exists.
        // Otherwise the activity closes.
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
            inicializaView();
        } else finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Register for device connection and settings task broadcasts
        registerReceiver(updateCraneTask, updateIntentFilter());
        // This runs 1500 ms after start and calls menuItemBleConectado directly.
        // onCreateOptionsMenu must already have assigned it by then.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ativaTimer();
                // With status 1 or 2 the service is asked to search for and auto-connect to this
                // device. With status 4 the screen treats the device as already connected.
                if ((mCraneDevice.getStatus() == 1) || (mCraneDevice.getStatus() == 2)) {

                    app.getReportService().setAddrDesejaAutoConectar(mCraneDevice.getMacAddress());
                    app.getReportService().setBuscaAutomatica(true);
                    menuItemBleConectado.setVisible(false);

                } else if (mCraneDevice.getStatus() == 4) {
                    conectado = true;
                    menuItemBleConectado.setVisible(true);
                }
            }
        }, 1500);


    }

    /**
     * This mirrors onStart. The receiver is unregistered and the service's automatic search is
     * switched off and its target cleared, so reconnecting stops once the screen is no longer
     * visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(updateCraneTask);
        desativaTimer();
        app.getReportService().setBuscaAutomatica(false);
        app.getReportService().setAddrDesejaAutoConectar(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar.
        getMenuInflater().inflate(R.menu.menu_device_settings, menu);
        menuItemBleConectado = menu.findItem(R.id.ic_bl_connect);
        // The connected icon stays hidden until a connect broadcast arrives or the start check
        // sees status 4.
        menuItemBleConectado.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Send calls enviar(). Don't send closes the screen and drops the edits. The neutral Cancel
     * only dismisses the dialog and stays on the screen.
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

    @Override
    public void onBackPressed() {
        if (configuracoesModificadas) {
            mensagemConfiguracoesDiferentes();
        } else
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.action_settings_importar:
                // There is one slot per known device plus one extra for the default configuration.
                // After the loop i equals the device count, so the default always takes the last
                // index.
                final String[] nomes = new String[app.getCraneDevices().size() + 1];
                // The default template is built fresh each time the menu opens, with fixed
                // constructor values.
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
                                // which is -1 when nothing was chosen; the dialog is dismissed
                                // either way. Indices below indiceDefault map one-to-one onto
                                // app.getCraneDevices().
                                if (which >= 0) {
                                    if (which == indiceDefault)
                                        mTelaCraneDevice.clonarConfiguração(cdDefault);
                                    else
                                        mTelaCraneDevice.clonarConfiguração((CraneDevice) app.getCraneDevices().get(which));
                                    // The view is refilled from the imported values, then the
                                    // modified flag is recomputed against the stored device.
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

            case R.id.action_settings_salvar:
                // With a live connection, saving means sending to the device. Offline it only
                // stores locally.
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

    private final BroadcastReceiver updateCraneTask = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // These action strings must match exactly the ones the service broadcasts. Any other
            // action falls through to the final log branch.
            if ("br.com.lorvalia.report.task.ACTION_DEVICE_CONECTED".equals(action)) {
                BluetoothDevice dispositivo = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only broadcasts for this screen's device are handled. Other devices' connect and
                // disconnect events are ignored.
                if (dispositivo.getAddress().compareTo(mCraneDevice.getMacAddress()) == 0) {
                    conectado = true;

                    if (mCraneDevice.getMacAddress().compareTo(dispositivo.getAddress()) == 0) {
                        // Once connected, the service is told to stop searching so it does not
                        // start another connection attempt.
                        app.getReportService().setBuscaAutomatica(false);
                        app.getReportService().setAddrDesejaAutoConectar(null);
                        Snackbar.make(cl, R.string.acd_snackbar_content_conectado, Snackbar.LENGTH_LONG).show();

                        menuItemBleConectado.setVisible(true);
                        // With pending edits, the device's current name is copied onto the screen
                        // object and the date/time option is unchecked, then the modified flag is
                        // rechecked.
                        if (configuracoesModificadas) {
                            ctl.setTitle(mCraneDevice.getNome());
                            tvSubtitleEndereco.setText(mCraneDevice.getNome());
                            mTelaCraneDevice.setNome(mCraneDevice.getNome());
                            mcbDataHora.setChecked(false);
                            verificaAlteracaoTela();
                        }
                    }
                }

            } else if ("br.com.lorvalia.report.task.ACTION_DEVICE_DISCONECTED".equals(action)) {
                BluetoothDevice dispositivo = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The conectado guard makes only the first disconnect while connected act, so
                // repeated disconnect broadcasts do nothing.
                if (dispositivo.getAddress().compareTo(mCraneDevice.getMacAddress()) == 0)
                    if (conectado) {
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
                        // The send button is disabled while there is no connection.
                        habilitaFab(false);
                    }
            } else if ("br.com.lorvalia.report.task.ACTION_ERRO".equals(action)) {
                Log.e(TAG, "Erro de comunicação");
            } else if ("br.com.lorvalia.crane.task.ACTION_CAL_INC".equals(action)) {
                Snackbar.make(cl, R.string.acd_snackbar_content_calibrado, Snackbar.LENGTH_SHORT).show();
            } else if ("br.com.lorvalia.crane.task.ACTION_CAL_INC_ERRO".equals(action)) {
                Snackbar.make(cl, R.string.acd_snackbar_content_erro_ao_calibrar, Snackbar.LENGTH_SHORT).show();
            } else if ("br.com.lorvalia.report.task.downloadconfiguracaotask.ACTION_SEND_CONFIGURACAO_TASK_FINISH".equals(action)) {
                // After a completed send the values are also stored locally and the date/time
                // option is unchecked, the same as after a reconnect with pending edits.
                salvar(false);
                mcbDataHora.setChecked(false);
            } else if ("br.com.lorvalia.report.task.downloadconfiguracaotask.ACTION_SEND_CONFIGURACAO_TASK_CANCEL".equals(action)) {
                Log.e(TAG, "Erro ACTION_SEND_CONFIGURACAO_TASK_CANCEL");
            } else if ("br.com.lorvalia.report.task.downloadconfiguracaotask.ACTION_SEND_CONFIGURACAO_TASK_ERROR".equals(action)) {
                Log.e(TAG, "Erro ACTION_SEND_CONFIGURACAO_TASK_ERROR");
            } else {
                Log.e(TAG, "Broadcast Receiver - Intenção não tratada: " + intent.getAction());
            }
        }

    };


}
