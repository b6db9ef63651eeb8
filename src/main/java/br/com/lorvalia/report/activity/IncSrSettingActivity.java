/*
 * Lets the user view and edit the inclinometer setpoints, address, lambda time and date/time sync
 * of one IncSr device, then send them over BLE or store them in the app's database. onCreate finds
 * the device by its address extra and makes a working copy, mTelaIncSrDevice. Most controls edit
 * only that copy, and verificaAlteracaoTela compares it with the device object to colour changed
 * items, tick the date box and enable the send button. enviar snapshots the device config, copies
 * the screen config into it and runs SendConfiguracaoTask; the broadcast receiver then saves on
 * success or restores the snapshot on cancel or error. onStart sets up the receiver, auto-connect
 * and a one-second polling timer, and onStop undoes them.
 */
package br.com.lorvalia.report.activity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import br.com.lorvalia.report.R;
import br.com.lorvalia.report.ReportApplication;
import br.com.lorvalia.report.extras.MaterialCheckBox;
import br.com.lorvalia.report.extras.TypesUtil;
import br.com.lorvalia.report.model.CraneDevice;
import br.com.lorvalia.report.model.IncSrDevice;
import br.com.lorvalia.report.model.LorvaliaDevice;
import br.com.lorvalia.report.task.BleTask;
import br.com.lorvalia.report.task.IncSrTask;
import br.com.lorvalia.report.task.SendConfiguracaoTask;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class IncSrSettingActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "DeviceSttingsActivity";
    /**
     * Pattern for the clock subtitle, used both when the view is built and on every timer tick.
     */
    private final String dateFormat = "dd/MM/yyyy HH:mm";
    private ReportApplication app;
    /**
     * mIncSrDevice is the object the app holds for this address, read by the timer, the receiver
     * and the BLE commands. mTelaIncSrDevice is the working copy the screen edits.
     * mRollBackIncSrDevice holds the device config taken just before a send, so that a cancel or
     * error can restore it.
     */
    private IncSrDevice mIncSrDevice, mTelaIncSrDevice, mRollBackIncSrDevice;
    private Toolbar toolbar;
    private ActionBar actionBar;
    private CoordinatorLayout cl;
    private FloatingActionButton fab;
    private CollapsingToolbarLayout ctl;
    private MaterialCheckBox mcbDataHora;
    private TextView tvSubtitleDataHora, tvSubtitleEndereco, tvSubtitleAlertaLongitudinal, tvSubtitleBloqueioLongitudinal, tvSubtitleAlertaLateral, tvSubtitleBloqueioLateral, tvSubtitleCalibracaoInclinacao, tvSubtitleTempoLambda, tvSubtitleTempoOn, tvSubtitleTempoBypass, tvTempoLambda;
    /**
     * configuracoesModificadas is recomputed by verificaAlteracaoTela and gates back navigation
     * and calibration. senhaLorvalia enables address editing. enviou is true from sending an
     * update request until its reply or a send outcome arrives, so the timer keeps at most one
     * request open. f_click blocks a nested onClick while a case runs. conectado tracks the BLE
     * link as seen by onStart and the receiver.
     */
    private boolean configuracoesModificadas, senhaLorvalia, enviou, f_click, pisca, conectado;
    /**
     * All four bars use a ×10 scale from 0 to 600, so progress 35 stands for 3.5 and 0 shows as
     * disabled.
     */
    private SeekBarCompat sbcAlertaLongitudinal, sbcBloqueioLongitudinal, sbcAlertaLateral, sbcBloqueioLateral;
    private DateFormat dfDH = new SimpleDateFormat(dateFormat, Locale.US);
    private DecimalFormat dfInc = new DecimalFormat("00.0");
    private DecimalFormat dfFloat = new DecimalFormat("0.00");
    private MenuItem menuItemBleConectado;

    /**
     * One Timer serves the whole life of the activity. Each ativaTimer schedules a fresh TimerTask
     * on it, because a cancelled TimerTask can't be scheduled again.
     */
    private Timer timerAtual = new Timer();
    private TimerTask task;
    /**
     * Bound to the main thread. It runs the delayed start in onStart and carries timer ticks off
     * the Timer's own thread.
     */
    private final Handler timer_handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inc_sr_setting);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        cl = (CoordinatorLayout) findViewById(R.id.cl_incsr_settings);
        ctl = (CollapsingToolbarLayout) findViewById(R.id.ctl_incsr_sttings);
        app = (ReportApplication) getApplication();
        Intent intent = getIntent();

        // The device comes from the app's shared list, looked up by the address extra. When the
        // lookup gives null, the activity closes before any view or field is used.
        mIncSrDevice = (IncSrDevice) app.getLorvaliaDevice(intent.getStringExtra(LorvaliaDevice.EXTRA_LORVALIA_ADDRESS));
        if (mIncSrDevice == null) {
            Log.e(TAG, "Erro, mIncSrDevice null");
            finish();
            return;
        } else {
            setTitle(mIncSrDevice.getNome());
            // Address editing is enabled only when this extra is true.
            senhaLorvalia = intent.getBooleanExtra(IncSrDevice.EXTRA_TIPO_SENHA, false);
            // The working copy starts as a fresh object that clonar then fills from the device.
            // Edits therefore reach mIncSrDevice only when a send or save copies them back; the
            // address dialog is the one exception.
            mTelaIncSrDevice = new IncSrDevice(0, "INCSR-TELA ", 0, "AA-BB-CC-DD-EE-FF-GG");
            mTelaIncSrDevice.clonar(mIncSrDevice);
        }
        fab = (FloatingActionButton) findViewById(R.id.fab_incsr_settings);
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The button stays unclickable for one second, so a quick second tap does not
                    // start another send.
                    view.setClickable(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.setClickable(true);
                        }
                    }, 1000);
                    enviar();
                }
            });
        }
        // This must run after mTelaIncSrDevice is set, because every item reads its values from
        // the working copy.
        inicializaView();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // From API 33 the flagged overload is used. RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps away from this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(updateTask, updateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(updateTask, updateIntentFilter());
        }
        // Delay
        timer_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ativaTimer();
                if ((mIncSrDevice.getStatus() == LorvaliaDevice.STATUS_DESCONECTADO) || (mIncSrDevice.getStatus() == LorvaliaDevice.STATUS_DISPONIVEL)) {
                    app.getReportService().setAddrDesejaAutoConectar(mIncSrDevice.getMacAddress());
                    app.getReportService().setBuscaAutomatica(true);
                    menuItemBleConectado.setVisible(false);
                } else if (mIncSrDevice.getStatus() == LorvaliaDevice.STATUS_PRONTO) {
                    conectado = true;
                    menuItemBleConectado.setVisible(true);
                }
            }
        }, 1500);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart. Unregistering a receiver that is not registered
        // throws, so the two must stay matched.
        unregisterReceiver(updateTask);
        desativaTimer();
        // Drops the delayed start of onStart if it has not run yet; the next onStart posts it again.
        timer_handler.removeCallbacksAndMessages(null);
        // Automatic search for this device is wanted only while the screen is visible, so both
        // service settings are cleared here.
        app.getReportService().setBuscaAutomatica(false);
        app.getReportService().setAddrDesejaAutoConectar(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Timer is cancelled only here, which ends its thread. After this, ativaTimer must not
        // be called again.
        timerAtual.cancel();
    }

    @Override
    public void onBackPressed() {
        // With unsent changes, back opens a send, don't-send or cancel dialog instead of leaving.
        if (configuracoesModificadas) {
            mensagemConfiguracoesDiferentes();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_device_settings, menu);
        // The connection icon starts hidden. The delayed step in onStart or the connect broadcast
        // shows it.
        menuItemBleConectado = menu.findItem(R.id.ic_bl_connect);
        menuItemBleConectado.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Up navigation follows the same rule as back.
                if (configuracoesModificadas) {
                    mensagemConfiguracoesDiferentes();
                } else {
                    finish();
                }
                return true;
            case R.id.action_settings_importar:
                // The list holds every known IncSr device name plus one final slot for a default
                // device built here. With two known devices, the names are [first, second,
                // "INCSR-DEFAULT"] and finalIndexDefault ends at 2.
                final String[] equipamentos = new String[app.getIncSrDevices().size() + 1];
                int indexDefault = 0;
                final IncSrDevice incSrDeviceDefault = new IncSrDevice(0, "INCSR-DEFAULT", 10, "");
                for (IncSrDevice d : app.getIncSrDevices()) {
                    equipamentos[indexDefault++] = d.getNome();
                }
                equipamentos[indexDefault] = incSrDeviceDefault.getNome();

                final int finalIndexDefault = indexDefault;
                new MaterialDialog.Builder(this)
                        .title(R.string.alert_dialog_title_importar_configuracoes)
                        .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                        .items(equipamentos)
                        .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int indexSelected, CharSequence text) {
                                // A negative index means nothing was picked. The index of the last
                                // slot selects the default object; any lower index selects the
                                // device at that position in the same list that built the names.
                                if (indexSelected >= 0) {
                                    if (indexSelected == finalIndexDefault) {
                                        // Import copies into the working copy only, so nothing
                                        // reaches the device until a send or save.
                                        mTelaIncSrDevice.clonarConfiguração(incSrDeviceDefault);
                                    } else {
                                        mTelaIncSrDevice.clonarConfiguração(app.getIncSrDevices().get(indexSelected));
                                    }
                                    // Rebuilding the view loads the imported values into the bars
                                    // and subtitles. The check that follows then colours whatever
                                    // now differs from the device.
                                    inicializaView();
                                    verificaAlteracaoTela();
                                    Snackbar.make(cl, R.string.snackbar_cfg_importadas, Snackbar.LENGTH_SHORT).show();
                                }
                                // Returning true accepts the selection.
                                return true;
                            }
                        })
                        .positiveText(R.string.alert_dialog_ok)
                        .show();
                return true;
            case R.id.action_settings_salvar:
                // When connected, save sends to the device, and the database write follows from
                // the finish broadcast. When offline, it only stores the working copy in the
                // database.
                if (conectado) {
                    enviar();
                } else {
                    salvar(false);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(final View view) {
        // f_click is set here and cleared after the switch. Dialogs return at once, so it only
        // stops a nested call while a case runs; the one-second unclickable view handles fast
        // repeat taps.
        if (f_click) {
            return;
        }

        f_click = true;
        view.setClickable(false);
        // Delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reativa o clique após 1 seg
                view.setClickable(true);
            }
        }, 1000);

        switch (view.getId()) {
            case R.id.sie_data_hora:
                // Toggling the box fires its listener, which runs verificaAlteracaoTela.
                mcbDataHora.setChecked(!mcbDataHora.isChecked());
                break;
            case R.id.sis_alerta_lateral:
                // The dialog is prefilled with the current working value, and its entry is limited
                // to 1 to 4 characters.
                String alarmeAtual = CraneDevice.inclinacaoToString(mTelaIncSrDevice.getSpAlertaInclinacaoLateral());
                new MaterialDialog.Builder(this)
                        .title(R.string.dsa_item_title_alarme_lateral)
                        .content(R.string.dsa_dialog_content_max_inc)
                        .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                        .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                        .inputRange(1, 4)
                        .positiveText(R.string.alert_dialog_ok)
                        .negativeText(R.string.alert_dialog_cancelar)
                        .input("03.0", alarmeAtual, false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                double inc;
                                try {
                                    // A comma is accepted as the decimal separator. The value is
                                    // capped at 60, and the bar's listener snaps it, stores it and
                                    // keeps alert ≤ block. For example, "12.3" gives progress 123,
                                    // which snaps to 125, so 12.5 is kept; an entry of 75 becomes
                                    // 60, the bar maximum of 600.
                                    inc = Double.parseDouble(input.toString().replace(",", "."));
                                } catch (NumberFormatException e) {
                                    return; // a lone separator: the value stays
                                }
                                if (inc > 60D) {
                                    inc = 60D;
                                }
                                sbcAlertaLateral.setProgress((int) (inc * 10D));
                                verificaAlteracaoTela();
                            }
                        }).show();
                break;
            case R.id.sis_alerta_longitudinal:
                String alarmeLongitudinalAtual = CraneDevice.inclinacaoToString(mTelaIncSrDevice.getSpAlertaInclinacaoLongitudinal());
                new MaterialDialog.Builder(this)
                        .title(R.string.dsa_item_title_alarme_longitudinal)
                        .content(R.string.dsa_dialog_content_max_inc)
                        .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                        .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                        .inputRange(1, 4)
                        .positiveText(R.string.alert_dialog_ok)
                        .negativeText(R.string.alert_dialog_cancelar)
                        .input("03.0", alarmeLongitudinalAtual, false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                double inc;
                                try {
                                    inc = Double.parseDouble(input.toString().replace(",", "."));
                                } catch (NumberFormatException e) {
                                    return; // a lone separator: the value stays
                                }
                                if (inc > 60D) {
                                    inc = 60D;
                                }
                                // Setting progress runs the longitudinal alert listener. If the
                                // new alert lies above the longitudinal block bar, that bar is
                                // raised to the same value.
                                sbcAlertaLongitudinal.setProgress((int) (inc * 10D));
                                verificaAlteracaoTela();
                            }
                        }).show();
                break;
            case R.id.sis_bloqueio_lateral:
                String bloqueioLateralAtual = CraneDevice.inclinacaoToString(mTelaIncSrDevice.getSpBloqueioInclinacaoLateral());
                new MaterialDialog.Builder(this)
                        .title(R.string.dsa_item_title_bloqueio_lateral)
                        .content(R.string.dsa_dialog_content_max_inc)
                        .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                        .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                        .inputRange(1, 4)
                        .positiveText(R.string.alert_dialog_ok)
                        .negativeText(R.string.alert_dialog_cancelar)
                        .input("05.0", bloqueioLateralAtual, false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                double inc;
                                try {
                                    inc = Double.parseDouble(input.toString().replace(",", "."));
                                } catch (NumberFormatException e) {
                                    return; // a lone separator: the value stays
                                }
                                if (inc > 60D) {
                                    inc = 60D;
                                }
                                // Setting a block below the lateral alert pulls the alert down
                                // with it. For example, block 2.0 with alert 3.0 leaves both bars
                                // at 20.
                                sbcBloqueioLateral.setProgress((int) (inc * 10D));
                                verificaAlteracaoTela();
                            }
                        }).show();
                break;
            case R.id.sis_bloqueio_longitudinal:
                String bloqueioAtual = CraneDevice.inclinacaoToString(mTelaIncSrDevice.getSpBloqueioInclinacaoLongitudinal());
                new MaterialDialog.Builder(this)
                        .title(R.string.dsa_item_title_bloqueio_longitudinal)
                        .content(R.string.dsa_dialog_content_max_inc)
                        .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                        .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                        .inputRange(1, 4)
                        .positiveText(R.string.alert_dialog_ok)
                        .negativeText(R.string.alert_dialog_cancelar)
                        .input("05.0", bloqueioAtual, false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                double inc;
                                try {
                                    inc = Double.parseDouble(input.toString().replace(",", "."));
                                } catch (NumberFormatException e) {
                                    return; // a lone separator: the value stays
                                }
                                if (inc > 60D) {
                                    inc = 60D;
                                }
                                // An entry of 0 gives progress 0, which shows as disabled and also
                                // drags the longitudinal alert to 0.
                                sbcBloqueioLongitudinal.setProgress((int) (inc * 10D));
                                verificaAlteracaoTela();
                            }
                        }).show();
                break;
            case R.id.sie_tempo_lambda:
                new MaterialDialog.Builder(this)
                        .title(R.string.dsa_item_title_tempo_lambda)
                        .content(R.string.dsa_item_title_tempo_lambda_content)
                        .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                        .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                        .inputRange(1, 5)
                        .positiveText(R.string.alert_dialog_ok)
                        .negativeText(R.string.alert_dialog_cancelar)
                        .input("0.3", tvSubtitleTempoLambda.getText(), false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                Float tempoLambda;
                                try {
                                    // The lambda time is stored in tenths of a second. It is
                                    // clamped to 0.1–3.0 s, divided by 0.1 and rounded, so 1.5 s
                                    // is stored as 15, 5 s as 30 and 0 as 1. The subtitle shows
                                    // the clamped value as typed, while inicializaView prints the
                                    // stored tenths with one decimal.
                                    tempoLambda = Float.valueOf(input.toString().replace(",", "."));
                                } catch (NumberFormatException e) {
                                    return; // a lone separator: the value stays
                                }
                                if (tempoLambda > 3F) {
                                    tempoLambda = 3F;
                                } else if (tempoLambda <= 0F) {
                                    tempoLambda = 0.1F;
                                }
                                tvSubtitleTempoLambda.setText(String.format("%ss", tempoLambda).replace(",", "."));
                                mTelaIncSrDevice.setSpTempoLambda((int) Math.round(tempoLambda / 0.1));
                                verificaAlteracaoTela();
                            }
                        }).show();
                break;
            case R.id.sie_endereco:
                // When bit 7 of getStatusLinkSlave is set, the handheld message replaces the
                // address dialog. enviar applies the same test.
                if (TypesUtil.bitTest(mIncSrDevice.getStatusLinkSlave(), 7)) {
                    mensagemHandHeldConectado();
                    break;
                }
                new MaterialDialog.Builder(this)
                        .title(R.string.dsa_item_title_endereco)
                        .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                        .content(R.string.dsa_item_title_content_novo_endereco)
                        .inputType(InputType.TYPE_CLASS_NUMBER)
                        .inputRange(5, 5)
                        .positiveText(R.string.alert_dialog_enviar)
                        .negativeText(R.string.alert_dialog_cancelar)
                        .input("12345", tvSubtitleEndereco.getText(), false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                // The address goes out at once rather than with a send, and only
                                // on a ready device. It is capped at 65535, though five digits
                                // allow up to 99999. Writing it into both copies keeps it from
                                // counting as a pending change. For example, 70000 becomes 65535,
                                // and a stored 42 prints as 00042.
                                if (mIncSrDevice.getStatus() == LorvaliaDevice.STATUS_PRONTO) {
                                    long endereco = Integer.parseInt(input.toString());
                                    endereco = (endereco > 65535) ? 65535 : endereco;
                                    tvSubtitleEndereco.setText(String.format("%05d", endereco));
                                    mTelaIncSrDevice.setEndereco((int) endereco);
                                    mIncSrDevice.setEndereco((int) endereco);
                                    verificaAlteracaoTela();
                                    ((IncSrTask) mIncSrDevice.getBleTask()).enviaPacote(IncSrTask.COMANDO_CONFIGURA_ENDERECO_CONTROLADOR);
                                } else {
                                    mensagemDesconectado();
                                }
                            }
                        }).show();
                break;
            case R.id.sie_calibracao_inclinacao:
                // Calibration uses the settings already on the device. With pending edits, the
                // user is offered a send instead, and calibration needs another tap after it.
                if (configuracoesModificadas) {
                    new MaterialDialog.Builder(this)
                            .title(R.string.dsa_item_title_calibracao_inclinacao)
                            .content(R.string.item_cfg_content_cfg_modificadas)
                            .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                            .positiveText(R.string.alert_dialog_enviar)
                            .negativeText(R.string.alert_dialog_cancelar)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    enviar();
                                }
                            })
                            .show();
                } else {
                    // Both block setpoints on the device object must be nonzero, or a dialog
                    // reports missing parameters and nothing is sent. The calibration result
                    // arrives later as the ACTION_CAL_INC or ACTION_CAL_INC_ERRO broadcast.
                    if ((mIncSrDevice.getSpBloqueioInclinacaoLateral() != 0) && (mIncSrDevice.getSpBloqueioInclinacaoLongitudinal() != 0)) {
                        new MaterialDialog.Builder(this)
                                .title(R.string.dsa_item_title_calibracao_inclinacao)
                                .content(R.string.dsa_dialog_content_aviso_calibrar_inclinacao)
                                .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                                .positiveText(R.string.dsa_dialog_action_calibrar)
                                .negativeText(R.string.alert_dialog_cancelar)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        if (mIncSrDevice.getStatus() == LorvaliaDevice.STATUS_PRONTO) {
                                            ((IncSrTask) mIncSrDevice.getBleTask()).enviaPacote(IncSrTask.COMANDO_CONFIGURA_CALIBRA_INCLINACAO);
                                        } else {
                                            mensagemDesconectado();
                                        }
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
            default:
                break;
        }
        f_click = false;
    }

    /**
     * Binds each settings item to its views and listeners, and loads the working copy into them.
     * It runs from onCreate and again after an import; the setters replace earlier listeners
     * rather than adding more, so repeating it is harmless.
     */
    private void inicializaView() {
        View item;
        // Data Hora
        item = findViewById(R.id.sie_data_hora);
        item.setOnClickListener(this);
        TextView title = (TextView) item.findViewById(R.id.tv_item_check_title);
        title.setText(R.string.dsa_item_title_data_hora);
        tvSubtitleDataHora = (TextView) item.findViewById(R.id.tv_item_check_subtitle);
        // The clock subtitle shows the current time and is refreshed on every tick. Ticking the
        // box makes the date/time count as a change.
        tvSubtitleDataHora.setText(String.format("%s", dfDH.format(Calendar.getInstance().getTime())));
        mcbDataHora = (MaterialCheckBox) item.findViewById(R.id.mcb_item_checkbox);
        mcbDataHora.setOnCheckedChangedListener(new MaterialCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View v, boolean isChecked) {
                verificaAlteracaoTela();
            }
        });
        // ENDERECO
        item = findViewById(R.id.sie_endereco);
        // Without the extra, the listener is removed and the item made unclickable, so the address
        // is read-only.
        if (senhaLorvalia) {
            item.setOnClickListener(this);
            item.setClickable(true);
        } else {
            item.setOnClickListener(null);
            item.setClickable(false);
        }
        title = (TextView) item.findViewById(R.id.tv_item_edit_title);
        title.setText(R.string.dsa_item_title_endereco);
        tvSubtitleEndereco = (TextView) item.findViewById(R.id.tv_item_edit_subtitle);
        // The address always prints with five digits, padded with zeros.
        tvSubtitleEndereco.setText(String.format("%05d", mTelaIncSrDevice.getEndereco()));
        // Inclinômetro
        // Alerta Lateral
        item = findViewById(R.id.sis_alerta_lateral);
        item.setClickable(true);
        item.setOnClickListener(this);
        title = (TextView) item.findViewById(R.id.tv_item_seek_title);
        title.setText(R.string.dsa_item_title_alarme_lateral);
        tvSubtitleAlertaLateral = (TextView) item.findViewById(R.id.tv_item_seek_subtitle);

        // Bloqueio Lateral
        item = findViewById(R.id.sis_bloqueio_lateral);
        item.setClickable(true);
        item.setOnClickListener(this);
        title = (TextView) item.findViewById(R.id.tv_item_seek_title);
        title.setText(R.string.dsa_item_title_bloqueio_lateral);
        tvSubtitleBloqueioLateral = (TextView) item.findViewById(R.id.tv_item_seek_subtitle);

        // Alarme Longitudinal
        item = findViewById(R.id.sis_alerta_longitudinal);
        item.setClickable(true);
        item.setOnClickListener(this);
        title = (TextView) item.findViewById(R.id.tv_item_seek_title);
        title.setText(R.string.dsa_item_title_alarme_longitudinal);
        tvSubtitleAlertaLongitudinal = (TextView) item.findViewById(R.id.tv_item_seek_subtitle);

        // Bloqueio Longitudinal
        item = findViewById(R.id.sis_bloqueio_longitudinal);
        item.setClickable(true);
        item.setOnClickListener(this);
        title = (TextView) item.findViewById(R.id.tv_item_seek_title);
        title.setText(R.string.dsa_item_title_bloqueio_longitudinal);
        tvSubtitleBloqueioLongitudinal = (TextView) item.findViewById(R.id.tv_item_seek_subtitle);

        // Seekbar
        sbcAlertaLateral = (SeekBarCompat) findViewById(R.id.sis_alerta_lateral).findViewById(R.id.sbc_item_seekbar);
        sbcBloqueioLateral = (SeekBarCompat) findViewById(R.id.sis_bloqueio_lateral).findViewById(R.id.sbc_item_seekbar);
        sbcAlertaLongitudinal = (SeekBarCompat) findViewById(R.id.sis_alerta_longitudinal).findViewById(R.id.sbc_item_seekbar);
        sbcBloqueioLongitudinal = (SeekBarCompat) findViewById(R.id.sis_bloqueio_longitudinal).findViewById(R.id.sbc_item_seekbar);

        // 600 on the ×10 scale is 60.0, the same ceiling the input dialogs clamp to.
        sbcAlertaLateral.setMax(600);
        sbcBloqueioLateral.setMax(600);
        sbcAlertaLongitudinal.setMax(600);
        sbcBloqueioLongitudinal.setMax(600);

        sbcAlertaLateral.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int final_progress = 0;
                // Snaps progress to a multiple of 5, half steps on the ×10 scale. A remainder of 3
                // to 7 goes to the 5 in that ten, above 7 to the next ten, and 0 to 2 down. For
                // example 123 becomes 125, 138 becomes 140 and 121 becomes 120. For non-negative
                // progress, progress % 100 % 10 is the same as progress % 10.
                int resto = (progress % 100 % 10);
                final_progress = progress - resto;
                if ((resto > 2) && (resto <= 7)) {
                    final_progress = final_progress + 5;
                }
                // Se o resto for maior que sete, arredonda para a próxima dezena
                else if (resto > 7) {
                    final_progress = final_progress + 10;
                }
                // Setting the snapped value can call this listener again. That second pass
                // computes the same value, so it goes no further.
                seekBar.setProgress(final_progress);

                // Stores what the bar holds after snapping. A 0 shows as disabled instead of an
                // angle.
                mTelaIncSrDevice.setSpAlertaInclinacaoLateral(seekBar.getProgress());
                if (final_progress == 0) {
                    tvSubtitleAlertaLateral.setText(R.string.item_cfg_desabilitado);
                } else {
                    tvSubtitleAlertaLateral.setText(CraneDevice.inclinacaoGToString(mTelaIncSrDevice.getSpAlertaInclinacaoLateral()));
                }
                // An alert may not exceed its block. Raising the lateral alert above the lateral
                // block pushes the block bar up, and the block listener then stores the new block
                // value.
                if (final_progress > sbcBloqueioLateral.getProgress()) {
                    sbcBloqueioLateral.setProgress(final_progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Differences are checked only when the finger lifts, not on every step. Code that
                // calls setProgress directly calls verificaAlteracaoTela itself.
                verificaAlteracaoTela();
            }
        });

        sbcBloqueioLateral.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int final_progress = 0;
                // Uses the same snapping to multiples of 5 as the alert bar.
                int resto = (progress % 100 % 10);
                final_progress = progress - resto;
                if ((resto > 2) && (resto <= 7)) {
                    final_progress = final_progress + 5;
                }
                // Se o resto for maior que sete, arredonda para a próxima dezena
                else if (resto > 7) {
                    final_progress = final_progress + 10;
                }
                seekBar.setProgress(final_progress);

                mTelaIncSrDevice.setSpBloqueioInclinacaoLateral(seekBar.getProgress());
                if (final_progress == 0) {
                    tvSubtitleBloqueioLateral.setText(R.string.item_cfg_desabilitado);
                } else {
                    tvSubtitleBloqueioLateral.setText(CraneDevice.inclinacaoGToString(mTelaIncSrDevice.getSpBloqueioInclinacaoLateral()));
                }
                // This is the block side of the same rule. Lowering the lateral block below the
                // lateral alert drags the alert down, so alert ≤ block holds whichever bar moves.
                if (final_progress < sbcAlertaLateral.getProgress()) {
                    sbcAlertaLateral.setProgress(final_progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                verificaAlteracaoTela();
            }
        });

        sbcAlertaLongitudinal.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int final_progress = 0;
                int resto = (progress % 100 % 10);
                final_progress = progress - resto;
                if ((resto > 2) && (resto <= 7)) {
                    final_progress = final_progress + 5;
                }
                // Se o resto for maior que sete, arredonda para a próxima dezena
                else if (resto > 7) {
                    final_progress = final_progress + 10;
                }
                seekBar.setProgress(final_progress);

                mTelaIncSrDevice.setSpAlertaInclinacaoLongitudinal(seekBar.getProgress());
                if (final_progress == 0) {
                    tvSubtitleAlertaLongitudinal.setText(R.string.item_cfg_desabilitado);
                } else {
                    tvSubtitleAlertaLongitudinal.setText(CraneDevice.inclinacaoGToString(mTelaIncSrDevice.getSpAlertaInclinacaoLongitudinal()));
                }
                // The longitudinal pair keeps the alert ≤ block rule on its own, separate from the
                // lateral pair.
                if (final_progress > sbcBloqueioLongitudinal.getProgress()) {
                    sbcBloqueioLongitudinal.setProgress(final_progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                verificaAlteracaoTela();
            }
        });

        sbcBloqueioLongitudinal.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int final_progress = 0;
                int resto = (progress % 100 % 10);
                final_progress = progress - resto;
                if ((resto > 2) && (resto <= 7)) {
                    final_progress = final_progress + 5;
                }
                // Se o resto for maior que sete, arredonda para a próxima dezena
                else if (resto > 7) {
                    final_progress = final_progress + 10;
                }
                seekBar.setProgress(final_progress);

                mTelaIncSrDevice.setSpBloqueioInclinacaoLongitudinal(seekBar.getProgress());
                if (final_progress == 0) {
                    tvSubtitleBloqueioLongitudinal.setText(R.string.item_cfg_desabilitado);
                } else {
                    tvSubtitleBloqueioLongitudinal.setText(CraneDevice.inclinacaoGToString(mTelaIncSrDevice.getSpBloqueioInclinacaoLongitudinal()));
                }
                // Lowering the longitudinal block below the longitudinal alert drags the alert
                // down, mirroring the lateral case.
                if (final_progress < sbcAlertaLongitudinal.getProgress()) {
                    sbcAlertaLongitudinal.setProgress(final_progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                verificaAlteracaoTela();
            }
        });

        // The block value is read before the alert bar is set. Setting the alert can push the
        // block bar, whose listener would overwrite the block field. For example, with the block
        // bar at 0, an alert of 30 raises the block to 30 and loses a stored 50; setting the block
        // afterwards from valor restores 50.
        int valor;
        valor = mTelaIncSrDevice.getSpBloqueioInclinacaoLateral();
        sbcAlertaLateral.setProgress(mTelaIncSrDevice.getSpAlertaInclinacaoLateral());
        // The disabled label is set here for 0 because a bar already at 0 may not call its
        // listener, which would otherwise write the subtitle.
        if (sbcAlertaLateral.getProgress() == 0) {
            tvSubtitleAlertaLateral.setText(R.string.item_cfg_desabilitado);
        }
        // If the stored block lies below the alert just set, this pulls the alert bar down to
        // match.
        sbcBloqueioLateral.setProgress(valor);
        if (sbcBloqueioLateral.getProgress() == 0) {
            tvSubtitleBloqueioLateral.setText(R.string.item_cfg_desabilitado);
        }
        valor = mTelaIncSrDevice.getSpBloqueioInclinacaoLongitudinal();
        sbcAlertaLongitudinal.setProgress(mTelaIncSrDevice.getSpAlertaInclinacaoLongitudinal());
        if (sbcAlertaLongitudinal.getProgress() == 0) {
            tvSubtitleAlertaLongitudinal.setText(R.string.item_cfg_desabilitado);
        }
        // Mirrors the lateral order: the block is read first and applied last, so its stored value
        // survives the alert step.
        sbcBloqueioLongitudinal.setProgress(valor);
        if (sbcBloqueioLongitudinal.getProgress() == 0) {
            tvSubtitleBloqueioLongitudinal.setText(R.string.item_cfg_desabilitado);
        }

        item = findViewById(R.id.sie_tempo_lambda);
        item.setOnClickListener(this);
        tvTempoLambda = (TextView) item.findViewById(R.id.tv_item_edit_title);
        tvTempoLambda.setText(R.string.dsa_item_title_tempo_lambda);
        tvSubtitleTempoLambda = (TextView) item.findViewById(R.id.tv_item_edit_subtitle);
        // Lambda time exists only from version 20; older versions show not available.
        // setClickable(false) comes after setOnClickListener, which makes an Android view
        // clickable, so this order leaves the item inert.
        if (mTelaIncSrDevice.getVersao() < 20) {
            tvSubtitleTempoLambda.setText(R.string.nao_disponivel_nesta_versao);
            item.setClickable(false);
        } else {
            // getSpTempoLambda is in tenths, so 15 prints as 1.5s. The replace turns a locale's
            // decimal comma into a point.
            tvSubtitleTempoLambda.setText(String.format(Locale.getDefault(), "%1.1fs", (0.1 * mTelaIncSrDevice.getSpTempoLambda())).replace(",", "."));
        }

        item = findViewById(R.id.sie_calibracao_inclinacao);
        item.setOnClickListener(this);
        title = (TextView) item.findViewById(R.id.tv_item_edit_title);
        title.setText(R.string.dsa_item_title_calibracao_inclinacao);
        tvSubtitleCalibracaoInclinacao = (TextView) item.findViewById(R.id.tv_item_edit_subtitle);
        tvSubtitleCalibracaoInclinacao.setText(R.string.dsa_item_subtitle_calibracao_inclinacao);

        // A last pass colours the items and sets the button state for the values just loaded.
        verificaAlteracaoTela();
    }

    /**
     * Compares each item between the working copy and the device object. A difference colours the
     * item's subtitle with the primary colour and sets configuracoesModificadas; a match restores
     * the secondary colour. A ticked date box counts as a change on its own.
     */
    private void verificaAlteracaoTela() {
        configuracoesModificadas = false;
        if (mcbDataHora.isChecked()) {
            tvSubtitleDataHora.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitleDataHora.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }

        if (mTelaIncSrDevice.getEndereco() != mIncSrDevice.getEndereco()) {
            tvSubtitleEndereco.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitleEndereco.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }

        if (mTelaIncSrDevice.getSpAlertaInclinacaoLateral() != mIncSrDevice.getSpAlertaInclinacaoLateral()) {
            tvSubtitleAlertaLateral.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitleAlertaLateral.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }
        if (mTelaIncSrDevice.getSpBloqueioInclinacaoLateral() != mIncSrDevice.getSpBloqueioInclinacaoLateral()) {
            tvSubtitleBloqueioLateral.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitleBloqueioLateral.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }
        if (mTelaIncSrDevice.getSpAlertaInclinacaoLongitudinal() != mIncSrDevice.getSpAlertaInclinacaoLongitudinal()) {
            tvSubtitleAlertaLongitudinal.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitleAlertaLongitudinal.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }
        if (mTelaIncSrDevice.getSpBloqueioInclinacaoLongitudinal() != mIncSrDevice.getSpBloqueioInclinacaoLongitudinal()) {
            tvSubtitleBloqueioLongitudinal.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitleBloqueioLongitudinal.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }

        if (mTelaIncSrDevice.getSpTempoLambda() != mIncSrDevice.getSpTempoLambda()) {
            tvSubtitleTempoLambda.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitleTempoLambda.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }

        // The box then follows the flag, so any other difference ticks it. Unticking it while
        // another difference remains reruns this check, which ticks it again.
        if (configuracoesModificadas != mcbDataHora.isChecked()) {
            mcbDataHora.setChecked(configuracoesModificadas);
        }

        // The button is enabled only while there is something to send.
        habilitaFab(configuracoesModificadas);
    }

    private void habilitaFab(boolean config) {
        if (config) {
            fab.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.primary_dark));
        } else {
            fab.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.control_highlight));
        }
        // A disabled button ignores taps regardless of tint, so this line alone decides whether a
        // send can start from it.
        fab.setEnabled(config);
    }

    /**
     * Sends the working config to the device, unless bit 7 of getStatusLinkSlave is set, in which
     * case it only shows the handheld message.
     */
    private void enviar() {
        // Condição de equipamento HandHeld conectado
        if (TypesUtil.bitTest(mIncSrDevice.getStatusLinkSlave(), 7)) {
            mensagemHandHeldConectado();
        } else {
            // Polling stops so that no update request overlaps the send. The receiver restarts it
            // on finish, cancel or error.
            desativaTimer();
            long tempo = 0;
            // If an update request is still unanswered, the send waits one second; otherwise it
            // starts at once.
            if (enviou) {
                tempo = 1000;
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The device's current config is kept as a rollback before the working copy
                    // overwrites it. The task then gets the device object, and its outcome arrives
                    // as one of the three SendConfiguracaoTask broadcasts.
                    mRollBackIncSrDevice = new IncSrDevice(0, "CRANE-ROLBK ", 0, "AA-BB-CC-DD-EE-FF-GG");
                    mRollBackIncSrDevice.clonarConfiguração(mIncSrDevice);
                    mIncSrDevice.clonarConfiguração(mTelaIncSrDevice);
                    new SendConfiguracaoTask(IncSrSettingActivity.this).execute(mIncSrDevice);
                }
            }, tempo);
        }
    }

    /**
     * Copies the working config into the device object and writes it to the app's database.
     * finalizaActivity asks for the activity to close afterwards, but every caller in this class
     * passes false.
     */
    private void salvar(final boolean finalizaActivity) {
        final Snackbar snackbar = Snackbar.make(cl, R.string.snackbar_salvando, Snackbar.LENGTH_SHORT);

        // Once the copies match, the check that follows can only flag the date box, and it also
        // disables the button.
        mIncSrDevice.clonarConfiguração(mTelaIncSrDevice);
        verificaAlteracaoTela();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The database write runs on its own thread. The result text is then switched on
                // the main thread, because the snackbar is a view.
                final boolean banco = app.getBanco().atualizarInclinometroSrDevice(mIncSrDevice);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (banco) {
                            snackbar.setText(R.string.snackbar_salvo);
                        } else {
                            snackbar.setText(R.string.snackbar_erro_salvar);
                        }
                    }
                });
                try {
                    // The pause delays any finish by one second, so the result text can be seen
                    // first.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (finalizaActivity) {
                    finish();
                }
            }
        }).start();
        // The snackbar shows the saving text at once; the worker thread later replaces it with
        // saved or error.
        snackbar.show();
    }

    /**
     * A modal error dialog that can't be dismissed by back or by tapping outside. Only OK closes
     * it, and OK does nothing else.
     */
    private void mensagemDesconectado() {
        new MaterialDialog.Builder(IncSrSettingActivity.this)
                .title(R.string.dda_md_title_errocomunicacao)
                .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                .content(R.string.dda_md_content_errocomunicacao)
                .cancelable(false)
                .positiveText(R.string.alert_dialog_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {}
                })
                .show();
    }

    /**
     * Send runs enviar and stays on the screen. Don't send finishes without saving. Cancel only
     * closes the dialog.
     */
    private void mensagemConfiguracoesDiferentes() {
        new MaterialDialog.Builder(IncSrSettingActivity.this)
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
     * Shown instead of sending or editing the address when bit 7 of getStatusLinkSlave is set.
     */
    private void mensagemHandHeldConectado() {
        new MaterialDialog.Builder(IncSrSettingActivity.this)
                .title(R.string.mensagem_title_handheld)
                .content(R.string.mensagem_cfg_handheld)
                .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                .positiveText(R.string.alert_dialog_ok)
                .show();
    }

    /**
     * The first tick comes after 1 s, then one every second. TimerTask runs on the Timer's own
     * thread, so each tick is posted to timer_handler to run int_timer1 on the main thread, where
     * views may be touched.
     */
    public void ativaTimer() {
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
        timerAtual.schedule(task, 1000L, 1000L);   // Inicia a tarefa
    }

    /**
     * Only the task is cancelled. timerAtual stays usable for the next ativaTimer until onDestroy
     * cancels it.
     */
    public void desativaTimer() {
        // task is null before the first ativaTimer. Cancelling a task that is already cancelled
        // has no effect.
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Runs once a second on the main thread while the timer is active.
     */
    private void int_timer1() {
        pisca = !pisca;
        // Keeps the date/time subtitle matching the clock.
        tvSubtitleDataHora.setText(dfDH.format(Calendar.getInstance().getTime()));

        // An update request is sent only to a ready device with no request open. enviou stays true
        // until ACTION_PACOTE_ATUALIZACAO_RECEBIDO or a send outcome clears it.
        if ((mIncSrDevice.getStatus() == LorvaliaDevice.STATUS_PRONTO) && !enviou) {
            ((IncSrTask) mIncSrDevice.getBleTask()).enviaPacote(IncSrTask.COMANDO_ATUALIZACAO_SMARTPHONE_CONTROLADOR);
            enviou = true;
        }
    }

    /**
     * Handles every action from updateIntentFilter on the main thread, so it may touch views and
     * the flags the timer uses. It is live only between onStart and onStop.
     */
    private final BroadcastReceiver updateTask = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BleTask.ACTION_DEVICE_CONECTED.equals(action)) {
                BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only events for this device's MAC address count; events for other devices are
                // ignored.
                if (device.getAddress().compareTo(mIncSrDevice.getMacAddress()) == 0) {
                    conectado = true;
                    if (mIncSrDevice.getMacAddress().compareTo(device.getAddress()) == 0) {
                        // Automatic search is stopped because the wanted device is now connected.
                        app.getReportService().setBuscaAutomatica(false);
                        app.getReportService().setAddrDesejaAutoConectar(null);
                        Snackbar.make(cl, R.string.acd_snackbar_content_conectado, Snackbar.LENGTH_LONG).show();
                        menuItemBleConectado.setVisible(true);
                        // With pending edits, the title and the working copy's name are refreshed
                        // from the device, and the differences are checked again.
                        if (configuracoesModificadas) {
                            ctl.setTitle(mIncSrDevice.getNome());
                            mTelaIncSrDevice.setNome(mIncSrDevice.getNome());
                            verificaAlteracaoTela();
                        }
                    }
                }
            } else if (BleTask.ACTION_DEVICE_DISCONECTED.equals(action)) {
                // Device has disconnected. Start scanning again.
                BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The conectado test ignores a disconnect for a device this screen did not see as
                // connected.
                if ((device.getAddress().compareTo(mIncSrDevice.getMacAddress()) == 0) && conectado) {
                    conectado = false;
                    // Delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Reativa a Busca automatica após 5 seg
                            app.getReportService().setAddrDesejaAutoConectar(mIncSrDevice.getMacAddress());
                            app.getReportService().setBuscaAutomatica(true);
                        }
                    }, 5000);
                    Snackbar.make(cl, R.string.acd_snackbar_content_desconectado, Snackbar.LENGTH_LONG).show();
                    menuItemBleConectado.setVisible(false);
                    // With no link, the send button is disabled until the next difference check
                    // enables it again.
                    habilitaFab(false);
                }
            } else if (BleTask.ACTION_ERRO.equals(action)) {
                Log.e(TAG, "Erro de comunicação");
            } else if (IncSrTask.ACTION_CAL_INC.equals(action)) {
                Snackbar.make(cl, "Inclinômetro Calibrado", Snackbar.LENGTH_SHORT).show();
            } else if (IncSrTask.ACTION_CAL_INC_ERRO.equals(action)) {
                Snackbar.make(cl, "Erro ao calibrar Inclinômetro", Snackbar.LENGTH_SHORT).show();
            } else if (IncSrTask.ACTION_PACOTE_ATUALIZACAO_RECEBIDO.equals(action)) {
                // The reply to the update request lets the timer send the next one.
                enviou = false;
            } else if (SendConfiguracaoTask.ACTION_SEND_CONFIGURACAO_TASK_FINISH.equals(action)) {
                // On success the sent values are saved, the date box is cleared and polling
                // restarts. On cancel or error, the device copy is rolled back and polling
                // restarts without saving.
                salvar(false);
                enviou = false;
                mcbDataHora.setChecked(false);
                ativaTimer();
            } else if (SendConfiguracaoTask.ACTION_SEND_CONFIGURACAO_TASK_CANCEL.equals(action)) {
                // Restores the config snapshot that enviar took just before the send.
                mIncSrDevice.clonarConfiguração(mRollBackIncSrDevice);
                enviou = false;
                ativaTimer();
            } else if (SendConfiguracaoTask.ACTION_SEND_CONFIGURACAO_TASK_ERROR.equals(action)) {
                // Erro no envio: restaura a cópia do dispositivo e reativa o timer
                mIncSrDevice.clonarConfiguração(mRollBackIncSrDevice);
                enviou = false;
                ativaTimer();
            } else {
                // Only reached by an action added to the filter without a branch here.
                Log.e(TAG, "Broadcast Receiver - Intenção não tratada: " + intent.getAction());
            }
        }
    };

    /**
     * Lists every action the receiver handles. An action added to the receiver must also be added
     * here, or it is never delivered.
     */
    private static IntentFilter updateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BleTask.ACTION_DEVICE_CONECTED);
        intentFilter.addAction(BleTask.ACTION_DEVICE_DISCONECTED);
        intentFilter.addAction(BleTask.ACTION_ERRO);
        intentFilter.addAction(IncSrTask.ACTION_CAL_INC);
        intentFilter.addAction(IncSrTask.ACTION_CAL_INC_ERRO);
        intentFilter.addAction(IncSrTask.ACTION_PACOTE_ATUALIZACAO_RECEBIDO);
        intentFilter.addAction(SendConfiguracaoTask.ACTION_SEND_CONFIGURACAO_TASK_FINISH);
        intentFilter.addAction(SendConfiguracaoTask.ACTION_SEND_CONFIGURACAO_TASK_CANCEL);
        intentFilter.addAction(SendConfiguracaoTask.ACTION_SEND_CONFIGURACAO_TASK_ERROR);
        return intentFilter;
    }
}
