/*
 * Edits the stored configuration of one IncG4 inclinometer device and pushes it to the device over
 * Bluetooth or saves it to the local database. Three IncG4Device objects are involved: the live
 * device from the application, a working copy that every dialog, checkbox and seek bar writes
 * into, and a rollback snapshot taken just before a send. After each edit, verificaAlteracaoTela
 * compares the working copy with the live device, highlights the fields that differ and enables
 * the send button while anything differs. enviar copies the working copy into the live device and
 * starts SendConfiguracaoTask, and the broadcast receiver then either persists the result through
 * salvar or restores the snapshot. The receiver is active only between onStart and onStop, and it
 * also tracks connection state and drives the report service's automatic reconnection.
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
import android.widget.Toast;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import br.com.lorvalia.report.R;
import br.com.lorvalia.report.ReportApplication;
import br.com.lorvalia.report.extras.MaterialCheckBox;
import br.com.lorvalia.report.model.IncG4Device;
import br.com.lorvalia.report.model.LorvaliaDevice;
import br.com.lorvalia.report.task.BleTask;
import br.com.lorvalia.report.task.CraneTask;
import br.com.lorvalia.report.task.IncG4Task;
import br.com.lorvalia.report.task.SendConfiguracaoTask;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is itself the click listener for the setting rows that inicializaView wires up, and
 * onClick dispatches on the row's view id.
 */
public class IncG4SettingActivity extends AppCompatActivity implements View.OnClickListener {
    //Constantes
    private static final String TAG = "IncG4SettingActivity";
    /**
     * Day/month/year with a 24-hour time, used both for the initial date/time subtitle and for
     * every timer tick that refreshes it.
     */
    private final String dateFormat = "dd/MM/yyyy HH:mm";

    // Variáveis Locais
    private ReportApplication app;
    /**
     * mIncG4Device is the application's live device and the reference for comparisons.
     * mTelaIncG4Device holds the values shown on screen. mRollBackIncG4Device is created only in
     * enviar and read only by the receiver's cancel and error branches.
     */
    private IncG4Device mIncG4Device, mTelaIncG4Device, mRollBackIncG4Device;
    /**
     * configuracoesModificadas is written only by verificaAlteracaoTela. conectado is set from the
     * connection broadcasts and from the status check in onStart. f_click guards onClick against
     * re-entry.
     */
    private boolean configuracoesModificadas, conectado, f_click;
    private boolean enviou;
    private int tentativas_reenvio;
    private boolean pisca;
    private int t_erro;
    /**
     * One Timer serves the whole activity lifetime: each onStart schedules a fresh task on it and
     * each onStop cancels that task, but the Timer itself is cancelled only in onDestroy, after
     * which it can no longer schedule anything.
     */
    private Timer timerAtual = new Timer();
    private TimerTask task;
    /**
     * SimpleDateFormat is not thread-safe, but here it is used only on the main thread, because
     * timer ticks are posted through timer_handler before they format anything.
     */
    private DateFormat dfDH = new SimpleDateFormat(dateFormat, Locale.US);

    // Variáveis para o Layout
    private FloatingActionButton fab;
    private ActionBar actionBar;
    private CoordinatorLayout cl;
    private CollapsingToolbarLayout ctl;
    private Toolbar toolbar;
    private MaterialCheckBox mcbDataHora, mcbAutoReset, mcbAutoLiga;
    private SeekBarCompat sbcAlertaLateral, sbcAlertaLongitudinal;
    private SeekBarCompat sbcBloqueioLateral, sbcBloqueioLongitudinal;

    private TextView tvSubtitleAutoReset, tvSubtitleAutoLiga, tvSubtitleEndereco;
    private TextView tvSubtitleDataHora, tvSubtitleSenhaForcaOperacao, tvSubtitleSenhaConfiguracao;
    private TextView tvSubtitleAlertaLateral, tvSubtitleBloqueioLateral, tvSubtitleAlertaLongitudinal, tvSubtitleBloqueioLongitudinal;
    private TextView tvSubtitleCalibracaoInclinacao, tvSubtitleTempoOn, tvSubtitleTempoBypass;
    private TextView tvSubtitleAutoDesliga;

    private MenuItem menuItemBleConectado;

    /**
     * The handler is created while the activity is constructed on the main thread, so everything
     * posted to it runs on the UI thread. onStop clears every pending post, including the delayed
     * startup work and any queued clock ticks.
     */
    private final Handler timer_handler = new Handler();


    // Receber informações sobre as configurações do dipositivo
    private final BroadcastReceiver updateIncG4Task = new BroadcastReceiver() {

        // Runs on the main thread for the eight actions added in updateIntentFilter. Connection
        // events matter only when the device in the intent has the same MAC address as the edited
        // device, and send outcomes are applied to the live device.
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            final String action = intent.getAction();

            // A connection to this device stops the service's automatic search, because the device
            // it was looking for has been found.
            if (BleTask.ACTION_DEVICE_CONECTED.equals(action)) {
                BluetoothDevice dispositivo = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // compareTo returning 0 means the two address strings are identical.
                if(dispositivo.getAddress().compareTo(mIncG4Device.getMacAddress()) == 0) {
                    conectado = true;

                    if (mIncG4Device.getMacAddress().compareTo(dispositivo.getAddress()) == 0) {
                        app.getReportService().setBuscaAutomatica(false);
                        app.getReportService().setAddrDesejaAutoConectar(null);

                        Snackbar.make(cl, R.string.acd_snackbar_content_conectado, Snackbar.LENGTH_LONG).show();
                        
                        // alterar icone da barra de menu
                        menuItemBleConectado.setVisible(true);
                        // When there are pending edits at reconnection, the working copy's name is
                        // reset to the device's name, so any renamed address is dropped. The
                        // date/time box is cleared and the remaining differences are evaluated
                        // again. If other fields still differ, verificaAlteracaoTela sets the box
                        // again to match the flag.
                        if (configuracoesModificadas) {
                            ctl.setTitle(mIncG4Device.getNome());
                            tvSubtitleEndereco.setText(mIncG4Device.getNome());
                            mTelaIncG4Device.setNome(mIncG4Device.getNome());

                            mcbDataHora.setChecked(false);
                            verificaAlteracaoTela();
                        }
                    }

                }
            } else if (BleTask.ACTION_DEVICE_DISCONECTED.equals(action)) {
                final BluetoothDevice dispositivo = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Disconnection is handled only when conectado was true. A repeated disconnect
                // broadcast, or one arriving before any connection, therefore shows no second
                // snackbar and schedules no second reconnection.
                if(dispositivo.getAddress().compareTo(mIncG4Device.getMacAddress()) == 0){
                    if(conectado) {
                        conectado = false;

                        //Inicia a busca Automática após 5 segundos
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                app.getReportService().setAddrDesejaAutoConectar(mIncG4Device.getMacAddress());
                                app.getReportService().setBuscaAutomatica(true);
                            }
                        }, 5000);

                        Snackbar.make(cl, R.string.acd_snackbar_content_desconectado, Snackbar.LENGTH_LONG).show();
                        menuItemBleConectado.setVisible(false);
                        // Sending is impossible while disconnected, so the button is disabled
                        // whatever the pending edits are. The next call to verificaAlteracaoTela
                        // enables it again if differences remain.
                        habilitaFab(false);
                    }

                }
            }  else if (BleTask.ACTION_ERRO.equals(action)) {
                Log.e(TAG, "Erro de comunicação");
            } else if (CraneTask.ACTION_CAL_INC.equals(action)) {
                Snackbar.make(cl, R.string.acd_snackbar_content_calibrado, Snackbar.LENGTH_SHORT).show();
            } else if (CraneTask.ACTION_CAL_INC_ERRO.equals(action)) {
                Snackbar.make(cl, R.string.acd_snackbar_content_erro_ao_calibrar, Snackbar.LENGTH_SHORT).show();
            } else if (SendConfiguracaoTask.ACTION_SEND_CONFIGURACAO_TASK_FINISH.equals(action)) {
                // A completed send is persisted. salvar copies the working copy into the live
                // device, which already matches it after enviar, re-evaluates the screen and
                // writes the device to the database. The date/time box is then cleared, because
                // while it is checked it alone keeps configuracoesModificadas true.
                salvar(false);
                mcbDataHora.setChecked(false);

            } else if (SendConfiguracaoTask.ACTION_SEND_CONFIGURACAO_TASK_CANCEL.equals(action)) {
                Log.e(TAG, "Erro ACTION_SEND_CONFIGURACAO_TASK_CANCEL");
                // A cancelled send restores the live device from the snapshot that enviar took
                // just before the transfer. The working copy keeps the user's edits.
                mIncG4Device.clonar(mRollBackIncG4Device);


            } else if (SendConfiguracaoTask.ACTION_SEND_CONFIGURACAO_TASK_ERROR.equals(action)) {
                Log.e(TAG, "Erro ACTION_SEND_CONFIGURACAO_TASK_ERROR");
                // An error is treated like a cancellation: the live device goes back to its values
                // from before the send.
                mIncG4Device.clonar(mRollBackIncG4Device);

            } else {
                Log.e(TAG, "Broadcast Receiver - Intenção não tratada: " + intent.getAction());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inc_g4_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        cl = (CoordinatorLayout) findViewById(R.id.cl_incg4_settings);
        ctl = (CollapsingToolbarLayout) findViewById(R.id.ctl_incg4_sttings);

        app = (ReportApplication) getApplication();
        // The device is looked up by the address passed in the intent and cast to IncG4Device. If
        // no device is found, the activity finishes before any view or field is set up. A finish()
        // call inside onCreate goes straight to onDestroy without onStart or onStop, so nothing
        // else here touches the null device.
        mIncG4Device = (IncG4Device) app.getLorvaliaDevice(getIntent().getStringExtra(LorvaliaDevice.EXTRA_LORVALIA_ADDRESS));
        if (mIncG4Device == null) {
            Log.e(TAG, "Erro, mIncG4Device null");
            finish();
            return;
        }

        setTitle(mIncG4Device.getNome());

         // Inicializando um IncG4 para armazenas as informaçõe da tela
        mTelaIncG4Device = new IncG4Device(0, "INCSR-TELA ", 0, "AA-BB-CC-DD-EE-FF-GG");
        mTelaIncG4Device.clonar(mIncG4Device);


        fab = (FloatingActionButton) findViewById(R.id.fab_incg4_settings);
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The button stays unclickable for 1000 ms, so a quick double tap does not
                    // start two SendConfiguracaoTask runs.
                    v.setClickable(false); // Botão Bloqueado no onClick

                    // Botão Liberado a cada 1 segundo
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setClickable(true);
                        }
                    }, 1000);//1 seg

                    enviar();
                }
            });
        }

        // This must come after mTelaIncG4Device is filled, because every row reads its initial
        // value from the working copy.
        inicializaView();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered here and unregistered in onStop, so broadcasts are handled only while the
        // activity is visible.
        registerReceiver(updateIncG4Task, updateIntentFilter());

        // After 1500 ms this starts the clock timer and reads the device status. Disconnected or
        // available devices get an automatic reconnection request, and a ready device marks the
        // screen as connected. For any other status neither branch runs and conectado keeps its
        // value. The runnable uses menuItemBleConectado, which onCreateOptionsMenu assigns.
        timer_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ativaTimer();
                if (mIncG4Device.getStatus() == LorvaliaDevice.STATUS_DESCONECTADO || mIncG4Device.getStatus() == LorvaliaDevice.STATUS_DISPONIVEL) { // Estava desconectado
                        app.getReportService().setAddrDesejaAutoConectar(mIncG4Device.getMacAddress());
                        app.getReportService().setBuscaAutomatica(true);
                    menuItemBleConectado.setVisible(false);
                } else if (mIncG4Device.getStatus() == LorvaliaDevice.STATUS_PRONTO) { // Equipamento Conectado
                        conectado = true;
                        menuItemBleConectado.setVisible(true);

                }
            }
        }, 1500);

    }

    @Override
    protected void onStop() {
        super.onStop();

        // This reverses onStart: broadcasts stop, the clock task is cancelled, pending handler
        // posts are dropped, and the service's automatic search is switched off and its target
        // cleared.
        unregisterReceiver(updateIncG4Task);
        desativaTimer();
        timer_handler.removeCallbacksAndMessages(null);
        app.getReportService().setBuscaAutomatica(false);
        app.getReportService().setAddrDesejaAutoConectar(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the timer's background thread. The periodic task has already been cancelled in
        // onStop.
        timerAtual.cancel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_device_settings, menu);
        // The connected icon starts hidden, and the receiver or the delayed onStart check shows it
        // once a connection is known.
        menuItemBleConectado = menu.findItem(R.id.ic_bl_connect);
        menuItemBleConectado.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }
    
    private void  mensagemConfiguracoesDiferentes(){
        // Leaving with unsaved edits offers three choices. Send runs enviar and keeps the activity
        // open. Don't send finishes and discards the working copy. The neutral button has no
        // callback, so the activity stays open with its edits.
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
        // The hardware back button follows the same rule as the toolbar's up arrow.
        if(configuracoesModificadas)
            mensagemConfiguracoesDiferentes();
        else
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch(menuItem.getItemId()) {
            case android.R.id.home:  //MenuItem Voltar
                //verifica se configurações modificadas
                if(configuracoesModificadas) {
                    mensagemConfiguracoesDiferentes();
                } else {
                    finish();
                }
                return true;

            // When connected, the edits are sent to the device, and the database write follows
            // when the FINISH broadcast arrives. When offline, salvar(false) copies the working
            // copy into the live device and writes it to the database only.
            case R.id.action_settings_salvar:  //MenuItem Salvar
                if(conectado)
                    enviar();
                    else
                        salvar(false);
                return true;

            case R.id.action_settings_importar:  //MenuItem Importar
                // One slot per known device plus a final slot for the default entry. For example,
                // with 3 devices the names fill indexes 0 to 2 and the default takes index 3.
                final String[] itensEquipamentos = new String[app.getIncG4Devices().size() + 1];
                int position = 0;
                // The default entry is built from fixed values and serves only as a source of
                // settings for clonarConfigurações. It is never stored in the application's device
                // list.
                final IncG4Device equipamentoNulo = new IncG4Device(0, "INCG4-DEFAULT", 40, "");

                // The list includes the device being edited, and the iteration order matches the
                // indexes that onSelection later uses with get(position).
                for(IncG4Device incG4Device : app.getIncG4Devices()){
                    itensEquipamentos[position] = incG4Device.getNome();
                    position++;
                }

                // Adiciona o Equipamento padrão
                itensEquipamentos[position] = equipamentoNulo.getNome();

                // In the single-choice dialog, -1 means no item is preselected.
                new MaterialDialog.Builder(this)
                        .title(R.string.alert_dialog_title_importar_configuracoes)
                        .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                        .items(itensEquipamentos)
                        .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int position, CharSequence itemSelecionado) {
                                // A negative position means nothing was chosen, and then the
                                // working copy is left unchanged.
                                if(position >= 0) {
                                    // The last index always belongs to the default entry, and
                                    // every lower index maps straight back into the device list.
                                    if(position == itensEquipamentos.length-1)
                                        mTelaIncG4Device.clonarConfigurações(equipamentoNulo);
                                    else
                                        mTelaIncG4Device.clonarConfigurações(app.getIncG4Devices().get(position));

                                    // Only the working copy changed, so the views are rebuilt from
                                    // it and the differences against the live device are then
                                    // re-evaluated.
                                    inicializaView();
                                    verificaAlteracaoTela();
                                    Snackbar.make(cl, R.string.snackbar_cfg_importadas, Snackbar.LENGTH_SHORT).show();
                                }
                                return true;
                            }
                        })
                        .positiveText(R.string.alert_dialog_ok)
                        .show();
                return true;

            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Orientation changes are only logged, and no state is rebuilt here.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            Log.i(TAG, "onConfigurationChanged (ORIENTATION_PORTRAIT)");
        else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            Log.i(TAG, "onConfigurationChanged (ORIENTATION_LANDSCAPE)");
    }

    @Override
    public void onClick(final View v) {
        // f_click is cleared at the end of this same call, so it blocks only clicks arriving while
        // the method is still running. The 1000 ms unclickable window below is what damps repeated
        // taps on a row.
        if(f_click)
            return;

        f_click = true;
        v.setClickable(false); // Botão Bloqueado no onClick

        // Botão Liberado a cada 1 segundo
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setClickable(true);
            }
        }, 1000);//1 seg

        switch (v.getId()) {

            case R.id.sie_calibracao_inclinacao:
                // Calibration is refused while edits are pending. The dialog offers to send them
                // first, and calibration must then be requested again.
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
                    // Both block setpoints on the live device must be non-zero, since 0 shows as
                    // disabled on the seek bars. If they are set, the confirm button sends the
                    // calibration command only when the device status is ready, and otherwise
                    // shows the disconnection dialog. A calibration outcome reaches the receiver
                    // as a CraneTask action.
                    if (mIncG4Device.getSpBloqueioInclinacaoLateral() != 0 &&
                            mIncG4Device.getSpBloqueioInclinacaoLongitudinal() != 0) {
                        new MaterialDialog.Builder(this)
                                .title(R.string.dsa_item_title_calibracao_inclinacao)
                                        .content(R.string.dsa_dialog_content_aviso_calibrar_inclinacao)
                                        .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                                        .positiveText(R.string.dsa_dialog_action_calibrar)
                                        .negativeText(R.string.alert_dialog_cancelar)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                // Pacote 11: calibração de inclinação
                                                if(mIncG4Device.getStatus() == LorvaliaDevice.STATUS_PRONTO)
                                                    ((IncG4Task)mIncG4Device.getBleTask()).enviaPacote(IncG4Task.COMANDO_CAL_INCLINACAO);
                                                else
                                                    mensagemDesconectado();
                                            }
                                        })
                                .show();
                    } else {
                        // This dialog only informs the user, and neither button has a callback.
                        new MaterialDialog.Builder(this)
                                .title(R.string.dsa_item_title_calibracao_inclinacao)
                                        .content(R.string.item_cfg_content_dialog_parametros_inc_nao_preenchidos)
                                        .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                                        .positiveText(R.string.alert_dialog_ok)
                                        .negativeText(R.string.alert_dialog_cancelar).show();
                    }
                }
                break;

            case R.id.sie_data_hora:
                // Toggling the box runs its change listener from inicializaView, which
                // re-evaluates the screen. While the box is checked it counts as a pending change.
                mcbDataHora.setChecked(!mcbDataHora.isChecked());
                break;

            case R.id.sie_senha_forca_operacao:{ // 100
                // The input is numeric with exactly 3 characters and must not be empty, and it is
                // prefilled with the current subtitle. Integer.parseInt drops leading zeros, so
                // typing 050 shows "050" in the subtitle while the setting holds 50.
                new MaterialDialog.Builder(this)
                        .title(R.string.dsa_item_title_senha_forca)
                        .content(R.string.password)
                        .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                        .inputType(InputType.TYPE_CLASS_NUMBER)
                        .inputRange(3, 3)
                        .positiveText(R.string.alert_dialog_ok)
                        .negativeText(R.string.alert_dialog_cancelar)
                        .input("100", tvSubtitleSenhaForcaOperacao.getText(), false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                tvSubtitleSenhaForcaOperacao.setText(input);
                                mTelaIncG4Device.setSenhaForcaOperacao(Integer.parseInt(input.toString()));
                                verificaAlteracaoTela();
                            }
                        }).show();
            }
            break;

            case R.id.sie_senha_configuracao:{ // 200
                new MaterialDialog.Builder(this)
                        .title(R.string.dsa_item_title_senha_configuracao)
                        .content(R.string.password)
                        .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                        .inputType(InputType.TYPE_CLASS_NUMBER)
                        .inputRange(3, 3)
                        .positiveText(R.string.alert_dialog_ok)
                        .negativeText(R.string.alert_dialog_cancelar)
                        .input("200", tvSubtitleSenhaConfiguracao.getText(), false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                tvSubtitleSenhaConfiguracao.setText(input);
                                mTelaIncG4Device.setSenhaConfiguracao(Integer.parseInt(input.toString()));
                                verificaAlteracaoTela();
                            }
                        }).show();
            }
            break;


            case R.id.sie_endereco: {
                //Verificar se o nome do dispositivo é valido
                if (tvSubtitleEndereco.getText().length() < 12) {
                    Toast.makeText(this, R.string.erro, Toast.LENGTH_SHORT).show();
                    break;
                }

                // The dialog takes exactly 5 characters, and the new name is rebuilt with the same
                // prefix. For example, input "XY789" gives "INCG4-0XY789".
                new MaterialDialog.Builder(this)
                        .title(R.string.dsa_item_title_endereco)
                        .content(R.string.dsa_item_title_content_novo_endereco)
                        .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                        .inputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
                        .inputRange(5,5)
                        .positiveText(R.string.alert_dialog_enviar)
                        .negativeText(R.string.alert_dialog_cancelar)
                        .input("ABC123", tvSubtitleEndereco.getText().subSequence(7, 12), false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                // The rename is accepted only while the device is ready. Otherwise
                                // the disconnection dialog is shown and the working copy keeps its
                                // name.
                                if(mIncG4Device.getStatus() == LorvaliaDevice.STATUS_PRONTO) {
                                    tvSubtitleEndereco.setText(String.format("INCG4-0%s", input));
                                    mTelaIncG4Device.setNome(String.format("INCG4-0%s", input));
                                    verificaAlteracaoTela();
                                } else
                                    mensagemDesconectado();
                            }
                        }).show();
            }
                break;

            case R.id.sic_auto_reset:
                mcbAutoReset.setChecked(!mcbAutoReset.isChecked());
                break;

            case R.id.sic_auto_liga:
                mcbAutoLiga.setChecked(!mcbAutoLiga.isChecked());
                break;

            case R.id.sis_alerta_lateral: {
                // Setpoints are stored in tenths of a degree, and this turns the current lateral
                // alert value into the text that prefills the dialog.
                String s = IncG4Device.inclinacaoToString(mTelaIncG4Device.getSpAlertaInclinacaoLateral());

                new MaterialDialog.Builder(this)
                        .title(R.string.dsa_item_title_alarme_lateral)
                                .content(R.string.dsa_dialog_content_max_inc)
                                .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                                .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                                .inputRange(1, 4)
                                .positiveText(R.string.alert_dialog_ok)
                                .negativeText(R.string.alert_dialog_cancelar)
                                .input("03.0", s, false, new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                        double d;
                                        try {
                                            // A comma is turned into a point before parsing, so
                                            // "2,5" and "2.5" both give 2.5. Text that does not
                                            // parse ends the callback with nothing changed.
                                            d = Double.parseDouble(input.toString().replace(",", "."));
                                        } catch (NumberFormatException e) {
                                            return;
                                        }
                                        // Values are capped at 60 degrees, which equals the seek
                                        // bar maximum of 600 tenths.
                                        if(d > 60) d = 60.0;
                                        // Atualizar Valor com 1 casa decimal
                                        mTelaIncG4Device.setSpAlertaInclinacaoLateral((int) (d * 10));
                                        // Moving the bar also runs its change listener. That
                                        // listener writes the same value into the working copy,
                                        // updates the subtitle and raises the lateral block bar if
                                        // the alert now exceeds it.
                                        sbcAlertaLateral.setProgress((int) (d * 10));
                                        verificaAlteracaoTela();
                                    }
                                }).show();
            }
            break;

            case R.id.sis_bloqueio_lateral: {
                String s = IncG4Device.inclinacaoToString(mTelaIncG4Device.getSpBloqueioInclinacaoLateral());

                new MaterialDialog.Builder(this)
                        .title(R.string.dsa_item_title_bloqueio_lateral)
                                .content(R.string.dsa_dialog_content_max_inc)
                                .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                                .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                                .inputRange(1, 4)
                                .positiveText(R.string.alert_dialog_ok)
                                .negativeText(R.string.alert_dialog_cancelar)
                                .input("05.0", s, false, new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                        double d;
                                        try {
                                            d = Double.parseDouble(input.toString().replace(",", "."));
                                        } catch (NumberFormatException e) {
                                            return;
                                        }
                                        if(d > 60) d = 60.0;
                                        // Atualizar Valor com 1 casa decimal
                                        sbcBloqueioLateral.setProgress((int) (d * 10));
                                        mTelaIncG4Device.setSpBloqueioInclinacaoLateral((int) (d * 10));
                                        verificaAlteracaoTela();
                                    }
                                }).show();
            }
            break;

            case R.id.sis_alerta_longitudinal: {
                String s = IncG4Device.inclinacaoToString(mTelaIncG4Device.getSpAlertaInclinacaoLongitudinal());

                new MaterialDialog.Builder(this)
                        .title(R.string.dsa_item_title_alarme_longitudinal)
                                .content(R.string.dsa_dialog_content_max_inc)
                                .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                                .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                                .inputRange(1, 4)
                                .positiveText(R.string.alert_dialog_ok)
                                .negativeText(R.string.alert_dialog_cancelar)
                                .input("03.0", s, false, new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                        double d;
                                        try {
                                            d = Double.parseDouble(input.toString().replace(",", "."));
                                        } catch (NumberFormatException e) {
                                            return;
                                        }
                                        if(d > 60) d = 60.0;
                                        // Atualizar Valor com 1 casa decimal
                                        sbcAlertaLongitudinal.setProgress((int) (d * 10));
                                        mTelaIncG4Device.setSpAlertaInclinacaoLongitudinal((int) (d * 10));
                                        verificaAlteracaoTela();
                                    }
                                }).show();
            }
            break;

            case R.id.sis_bloqueio_longitudinal: {
                String s = IncG4Device.inclinacaoToString(mTelaIncG4Device.getSpBloqueioInclinacaoLongitudinal());

                new MaterialDialog.Builder(this)
                        .title(R.string.dsa_item_title_bloqueio_longitudinal)
                                .content(R.string.dsa_dialog_content_max_inc)
                                .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                                .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                                .inputRange(1, 4)
                                .positiveText(R.string.alert_dialog_ok)
                                .negativeText(R.string.alert_dialog_cancelar)
                                .input("05.0", s, false, new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                        double d;
                                        try {
                                            d = Double.parseDouble(input.toString().replace(",", "."));
                                        } catch (NumberFormatException e) {
                                            return;
                                        }
                                        // The same parsing, the 60-degree cap and the tenths
                                        // conversion apply as for the other three setpoints. The
                                        // listener keeps the longitudinal alert at or below this
                                        // block value.
                                        if(d > 60) d = 60.0;
                                        // Atualizar Valor com 1 casa decimal
                                        sbcBloqueioLongitudinal.setProgress((int) (d * 10));
                                        mTelaIncG4Device.setSpBloqueioInclinacaoLongitudinal((int) (d * 10));
                                        verificaAlteracaoTela();
                                    }
                                }).show();
            }
            break;

            case R.id.sie_tempo_auto_desliga: {
                new MaterialDialog.Builder(this)
                        .title(R.string.dsa_item_title_tempo_auto_desliga)
                                .content(R.string.dsa_dialog_content_tempo_auto_desliga)
                                .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                                .inputType(InputType.TYPE_CLASS_NUMBER)
                                .inputRange(1, 2)
                                .positiveText(R.string.alert_dialog_ok)
                                .negativeText(R.string.alert_dialog_cancelar)
                                .input("0", tvSubtitleAutoDesliga.getText().toString().replace("s", ""), false, new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                        // The dialog accepts one or two digits, and the prefill is
                                        // the subtitle with its "s" suffix removed.
                                        mTelaIncG4Device.setTempoAutoDesliga(Integer.parseInt(input.toString()));
                                        // The subtitle is rebuilt from the stored integer, so an
                                        // input of "07" displays as "7s".
                                        tvSubtitleAutoDesliga.setText(String.format(Locale.getDefault(), "%ds", mTelaIncG4Device.getTempoAutoDesliga()));
                                        verificaAlteracaoTela();
                                    }
                                }).show();
            }
            break;

        } // End Switch

        // This is reached only after the switch returns without opening anything modal. Any
        // dialogs shown are still open but already detached from this call.
        f_click = false;
    } // End OnClick

    /**
     * Called from the button, from the Save item when connected, from the leave dialog and from
     * the calibration warning. The connection is not checked here.
     */
    private void enviar() {
        // Armazena uma cópia das configurações antes de alterar;
        mRollBackIncG4Device = new IncG4Device(0, "INCG4-ROLBK ", 40, "AA-BB-CC-DD-EE-FF-GG");
        mRollBackIncG4Device.clonar(mIncG4Device);

        // The live device now carries the edits and is the object passed to SendConfiguracaoTask.
        // The FINISH, CANCEL and ERROR broadcasts decide whether it is persisted or rolled back.
        mIncG4Device.clonar(mTelaIncG4Device);
                
        // Enviar Configurações
        new SendConfiguracaoTask(this).execute(new LorvaliaDevice[]{mIncG4Device});
    }

    /**
     * Both calls in this activity pass false, so the finishing branch never runs from here.
     */
    private void salvar(final boolean finshActivity) {
        final Snackbar snackbar = Snackbar
                .make(cl, R.string.snackbar_salvando, Snackbar.LENGTH_SHORT);


        // Once the live device matches the working copy, verificaAlteracaoTela finds no field
        // differences. Only a checked date/time box can keep the flag true.
        mIncG4Device.clonar(mTelaIncG4Device);
        verificaAlteracaoTela();


        // The database write runs off the main thread, and only the snackbar update is posted back
        // to it with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The snackbar shows the saved text when this returns true and the error text
                // otherwise.
                final boolean resultado = app.getBanco().atualizarIncG4Device(mIncG4Device);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(resultado) {
                            snackbar.setText(R.string.snackbar_salvo);
                        } else {
                            snackbar.setText(R.string.snackbar_erro_salvar);
                        }
                    }
                });

                // The thread waits 1000 ms before the optional finish so the result text can be
                // seen.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if(finshActivity) {
                    finish();
                }
            }
        }).start();
        // The snackbar is shown right after the thread starts, with its "saving" text, and the
        // background result changes that text later.
        snackbar.show();
    }

    /**
     * Binds every row to the working copy and installs its listeners. It runs from onCreate and
     * again after an import, when it replaces the earlier listeners and resets the bars and
     * subtitles from mTelaIncG4Device.
     */
    private void inicializaView() {

        View viewItem = findViewById(R.id.sie_senha_forca_operacao);
        viewItem.setOnClickListener(this);
        ((TextView) viewItem.findViewById(R.id.tv_item_edit_title)).setText(R.string.dsa_item_title_senha_forca);
        tvSubtitleSenhaForcaOperacao = ((TextView) viewItem.findViewById(R.id.tv_item_edit_subtitle));
        tvSubtitleSenhaForcaOperacao.setText(String.valueOf(mTelaIncG4Device.getSenhaForcaOperacao()));

        viewItem = findViewById(R.id.sie_senha_configuracao);
        viewItem.setOnClickListener(this);
        ((TextView) viewItem.findViewById(R.id.tv_item_edit_title)).setText(R.string.dsa_item_title_senha_configuracao);
        tvSubtitleSenhaConfiguracao = ((TextView) viewItem.findViewById(R.id.tv_item_edit_subtitle));
        tvSubtitleSenhaConfiguracao.setText(String.valueOf(mTelaIncG4Device.getSenhaConfiguracao()));


        // The date/time row stores nothing in the device. Its checkbox only marks that the clock
        // should be sent, and its subtitle shows the current time, which the timer refreshes every
        // second.
        viewItem = findViewById(R.id.sie_data_hora);
        viewItem.setOnClickListener(this);
        ((TextView) viewItem.findViewById(R.id.tv_item_check_title)).setText(R.string.dsa_item_title_data_hora);
        tvSubtitleDataHora = ((TextView) viewItem.findViewById(R.id.tv_item_check_subtitle));
        tvSubtitleDataHora.setText(String.format("%s", dfDH.format(Calendar.getInstance().getTime())));
        mcbDataHora = (MaterialCheckBox) viewItem.findViewById(R.id.mcb_item_checkbox);
        mcbDataHora.setOnCheckedChangedListener(new MaterialCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View checkBox, boolean isChecked) {
                verificaAlteracaoTela();
            }
        });

        // The address row gets no click listener and is made unclickable, so the rename dialog in
        // onClick is not opened through this row.
        viewItem = findViewById(R.id.sie_endereco);
        ((TextView) viewItem.findViewById(R.id.tv_item_edit_title)).setText(R.string.dsa_item_title_endereco);
        tvSubtitleEndereco = ((TextView) viewItem.findViewById(R.id.tv_item_edit_subtitle));
        tvSubtitleEndereco.setText(mTelaIncG4Device.getNome());
        viewItem.setClickable(false);

        viewItem = findViewById(R.id.sic_auto_reset);
        viewItem.setOnClickListener(this);
        ((TextView) viewItem.findViewById(R.id.tv_item_check_title)).setText(R.string.dsa_item_title_auto_reset);
        tvSubtitleAutoReset = ((TextView) viewItem.findViewById(R.id.tv_item_check_subtitle));
        tvSubtitleAutoReset.setText(R.string.dsa_item_subtitle_auto_reset);
        mcbAutoReset = (MaterialCheckBox) viewItem.findViewById(R.id.mcb_item_checkbox);
        mcbAutoReset.setChecked(mTelaIncG4Device.isAutoReset());
        // Each checkbox writes its state straight into the working copy before the screen is
        // re-evaluated.
        mcbAutoReset.setOnCheckedChangedListener(new MaterialCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View checkBox, boolean isChecked) {
                mTelaIncG4Device.setAutoReset(isChecked);
                verificaAlteracaoTela();
            }
        });

        viewItem = findViewById(R.id.sic_auto_liga);
        viewItem.setOnClickListener(this);
        ((TextView) viewItem.findViewById(R.id.tv_item_check_title)).setText(R.string.dsa_item_title_auto_liga);
        tvSubtitleAutoLiga = ((TextView) viewItem.findViewById(R.id.tv_item_check_subtitle));
        tvSubtitleAutoLiga.setText(R.string.dsa_item_subtitle_auto_liga);
        mcbAutoLiga = (MaterialCheckBox) viewItem.findViewById(R.id.mcb_item_checkbox);
        mcbAutoLiga.setChecked(mTelaIncG4Device.isAutoLiga());
        mcbAutoLiga.setOnCheckedChangedListener(new MaterialCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View checkBox, boolean isChecked) {
                mTelaIncG4Device.setAutoLiga(isChecked);
                verificaAlteracaoTela();
            }
        });

        View viewItemSisAlertaLateral = findViewById(R.id.sis_alerta_lateral);
        viewItemSisAlertaLateral.setClickable(true);
        viewItemSisAlertaLateral.setOnClickListener(this);
        ((TextView) viewItemSisAlertaLateral.findViewById(R.id.tv_item_seek_title)).setText(R.string.dsa_item_title_alarme_lateral);
        tvSubtitleAlertaLateral = ((TextView) viewItemSisAlertaLateral.findViewById(R.id.tv_item_seek_subtitle));

        View viewItemSisBloqueioLateral = findViewById(R.id.sis_bloqueio_lateral);
        viewItemSisBloqueioLateral.setClickable(true);
        viewItemSisBloqueioLateral.setOnClickListener(this);
        ((TextView) viewItemSisBloqueioLateral.findViewById(R.id.tv_item_seek_title)).setText(R.string.dsa_item_title_bloqueio_lateral);
        tvSubtitleBloqueioLateral = ((TextView) viewItemSisBloqueioLateral.findViewById(R.id.tv_item_seek_subtitle));

        View viewItemSisAlertaLongitudinal = findViewById(R.id.sis_alerta_longitudinal);
        viewItemSisAlertaLongitudinal.setClickable(true);
        viewItemSisAlertaLongitudinal.setOnClickListener(this);
        ((TextView) viewItemSisAlertaLongitudinal.findViewById(R.id.tv_item_seek_title)).setText(R.string.dsa_item_title_alarme_longitudinal);
        tvSubtitleAlertaLongitudinal = ((TextView) viewItemSisAlertaLongitudinal.findViewById(R.id.tv_item_seek_subtitle));

        View viewItemSisBloqueioLongitudinal = findViewById(R.id.sis_bloqueio_longitudinal);
        viewItemSisBloqueioLongitudinal.setClickable(true);
        viewItemSisBloqueioLongitudinal.setOnClickListener(this);
        ((TextView) viewItemSisBloqueioLongitudinal.findViewById(R.id.tv_item_seek_title)).setText(R.string.dsa_item_title_bloqueio_longitudinal);
        tvSubtitleBloqueioLongitudinal = ((TextView) viewItemSisBloqueioLongitudinal.findViewById(R.id.tv_item_seek_subtitle));

        sbcAlertaLateral = (SeekBarCompat) viewItemSisAlertaLateral.findViewById(R.id.sbc_item_seekbar);
        sbcBloqueioLateral = (SeekBarCompat) viewItemSisBloqueioLateral.findViewById(R.id.sbc_item_seekbar);
        sbcAlertaLongitudinal = (SeekBarCompat) viewItemSisAlertaLongitudinal.findViewById(R.id.sbc_item_seekbar);
        sbcBloqueioLongitudinal = (SeekBarCompat) viewItemSisBloqueioLongitudinal.findViewById(R.id.sbc_item_seekbar);

        // 600 tenths is 60.0 degrees, the same cap the input dialogs apply.
        sbcAlertaLateral.setMax(600);
        sbcBloqueioLateral.setMax(600);
        sbcAlertaLongitudinal.setMax(600);
        sbcBloqueioLongitudinal.setMax(600);

        // While dragging, each progress change writes the working copy and subtitle at once, but
        // differences are re-evaluated only when the touch ends. A value of 0 shows the disabled
        // text.
        sbcAlertaLateral.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mTelaIncG4Device.setSpAlertaInclinacaoLateral(seekBar.getProgress());

                if(progress == 0) // Não bloqueia
                    tvSubtitleAlertaLateral.setText(R.string.item_cfg_desabilitado);
                else
                    tvSubtitleAlertaLateral.setText(IncG4Device.inclinacaoGToString(mTelaIncG4Device.getSpAlertaInclinacaoLateral()));

                // The alert never exceeds the block. For example, with the block at 50, dragging
                // the alert to 80 moves the block bar to 80, and that bar's listener writes 80
                // into the block setpoint.
                if(progress > sbcBloqueioLateral.getProgress())
                    sbcBloqueioLateral.setProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            // The bar moved by the coupling does not re-evaluate by itself, so this call covers
            // both setpoints.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                verificaAlteracaoTela();
            }
        });

        sbcBloqueioLateral.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mTelaIncG4Device.setSpBloqueioInclinacaoLateral(seekBar.getProgress());

                if(progress == 0) // Não bloqueia
                    tvSubtitleBloqueioLateral.setText(R.string.item_cfg_desabilitado);
                else
                    tvSubtitleBloqueioLateral.setText(IncG4Device.inclinacaoGToString(mTelaIncG4Device.getSpBloqueioInclinacaoLateral()));

                // This is the other half of the rule: lowering the block below the alert pulls the
                // alert down with it.
                if(progress < sbcAlertaLateral.getProgress())
                    sbcAlertaLateral.setProgress(progress);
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
                mTelaIncG4Device.setSpAlertaInclinacaoLongitudinal(seekBar.getProgress());

                if(progress == 0) // Não bloqueia
                    tvSubtitleAlertaLongitudinal.setText(R.string.item_cfg_desabilitado);
                else
                    tvSubtitleAlertaLongitudinal.setText(IncG4Device.inclinacaoGToString(mTelaIncG4Device.getSpAlertaInclinacaoLongitudinal()));

                // The longitudinal pair follows the same rule, so the alert stays at or below the
                // block.
                if(progress > sbcBloqueioLongitudinal.getProgress())
                    sbcBloqueioLongitudinal.setProgress(progress);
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
                mTelaIncG4Device.setSpBloqueioInclinacaoLongitudinal(seekBar.getProgress());

                if(progress == 0) // Não bloqueia
                    tvSubtitleBloqueioLongitudinal.setText(R.string.item_cfg_desabilitado);
                else
                    tvSubtitleBloqueioLongitudinal.setText(IncG4Device.inclinacaoGToString(mTelaIncG4Device.getSpBloqueioInclinacaoLongitudinal()));

                // Lowering the longitudinal block below its alert pulls the alert bar down to the
                // same value.
                if(progress < sbcAlertaLongitudinal.getProgress())
                    sbcAlertaLongitudinal.setProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                verificaAlteracaoTela();
            }
        });

        int sbcBloqueio = mTelaIncG4Device.getSpBloqueioInclinacaoLateral();

        // SeekBar calls onProgressChanged only when the progress actually changes, so setting 0 on
        // a bar already at 0 never updates the subtitle. The explicit disabled text below covers
        // that case.
        sbcAlertaLateral.setProgress(mTelaIncG4Device.getSpAlertaInclinacaoLateral());
        if(sbcAlertaLateral.getProgress() == 0)
            tvSubtitleAlertaLateral.setText(R.string.item_cfg_desabilitado);

        sbcBloqueioLateral.setProgress(sbcBloqueio);
        if(sbcBloqueioLateral.getProgress() == 0)
            tvSubtitleBloqueioLateral.setText(R.string.item_cfg_desabilitado);

        // The same read-first order applies to the longitudinal pair.
        sbcBloqueio = mTelaIncG4Device.getSpBloqueioInclinacaoLongitudinal();
        sbcAlertaLongitudinal.setProgress(mTelaIncG4Device.getSpAlertaInclinacaoLongitudinal());
        if(sbcAlertaLongitudinal.getProgress() == 0)
            tvSubtitleAlertaLongitudinal.setText(R.string.item_cfg_desabilitado);

        sbcBloqueioLongitudinal.setProgress(sbcBloqueio);
        if(sbcBloqueioLongitudinal.getProgress() == 0)
            tvSubtitleBloqueioLongitudinal.setText(R.string.item_cfg_desabilitado);


        viewItem = findViewById(R.id.sie_calibracao_inclinacao);
        viewItem.setOnClickListener(this);
        ((TextView) viewItem.findViewById(R.id.tv_item_edit_title)).setText(R.string.dsa_item_title_calibracao_inclinacao);
        tvSubtitleCalibracaoInclinacao = ((TextView) viewItem.findViewById(R.id.tv_item_edit_subtitle));
        tvSubtitleCalibracaoInclinacao.setText(R.string.dsa_item_subtitle_calibracao_inclinacao);

        viewItem = findViewById(R.id.sie_tempo_auto_desliga);
        viewItem.setOnClickListener(this);
        ((TextView) viewItem.findViewById(R.id.tv_item_edit_title)).setText(R.string.dsa_item_title_tempo_auto_desliga);
        tvSubtitleAutoDesliga = ((TextView) viewItem.findViewById(R.id.tv_item_edit_subtitle));
        tvSubtitleAutoDesliga.setText(String.format(Locale.getDefault(), "%ds", mTelaIncG4Device.getTempoAutoDesliga()));

        // The date/time box is brought into line with the current flag. On the first run the flag
        // is still false, so the box starts unchecked.
        if(configuracoesModificadas != mcbDataHora.isChecked())
            mcbDataHora.setChecked(configuracoesModificadas);

        habilitaFab(configuracoesModificadas);

    } // End InicializaView

    /**
     * The flag is recomputed from scratch each time, one comparison per editable field, so an edit
     * that is undone counts as no change. Fields that differ from the live device are shown in the
     * primary color, and the rest in the secondary text color.
     */
    private void verificaAlteracaoTela() {
        configuracoesModificadas = false;

        if(mTelaIncG4Device.getSenhaForcaOperacao() != mIncG4Device.getSenhaForcaOperacao()) {
            tvSubtitleSenhaForcaOperacao.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else
            tvSubtitleSenhaForcaOperacao.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));

        if(mTelaIncG4Device.getSenhaConfiguracao() != mIncG4Device.getSenhaConfiguracao()) {
            tvSubtitleSenhaConfiguracao.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else
            tvSubtitleSenhaConfiguracao.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));

        // A checked date/time box counts as a difference by itself, even though it has no
        // counterpart in the device objects.
        if(mcbDataHora.isChecked()) {
            tvSubtitleDataHora.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else
            tvSubtitleDataHora.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));

        // The names are compared as strings, and compareTo is 0 only when they are equal.
        if(mTelaIncG4Device.getNome().compareTo(mIncG4Device.getNome()) != 0) {
            tvSubtitleEndereco.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else
            tvSubtitleEndereco.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));

        if(mTelaIncG4Device.isAutoReset()!= mIncG4Device.isAutoReset()) {
            tvSubtitleAutoReset.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else
            tvSubtitleAutoReset.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));

        if(mTelaIncG4Device.isAutoLiga() != mIncG4Device.isAutoLiga()) {
            tvSubtitleAutoLiga.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else
            tvSubtitleAutoLiga.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));

        if(mTelaIncG4Device.getSpAlertaInclinacaoLateral() != mIncG4Device.getSpAlertaInclinacaoLateral()) {
            tvSubtitleAlertaLateral.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else
            tvSubtitleAlertaLateral.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));

        if(mTelaIncG4Device.getSpBloqueioInclinacaoLateral() != mIncG4Device.getSpBloqueioInclinacaoLateral()) {
            tvSubtitleBloqueioLateral.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else
            tvSubtitleBloqueioLateral.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));

        if(mTelaIncG4Device.getSpAlertaInclinacaoLongitudinal() != mIncG4Device.getSpAlertaInclinacaoLongitudinal()) {
            tvSubtitleAlertaLongitudinal.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else
            tvSubtitleAlertaLongitudinal.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));

        if(mTelaIncG4Device.getSpBloqueioInclinacaoLongitudinal() != mIncG4Device.getSpBloqueioInclinacaoLongitudinal()) {
            tvSubtitleBloqueioLongitudinal.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else
            tvSubtitleBloqueioLongitudinal.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));

        if(mTelaIncG4Device.getTempoAutoDesliga() != mIncG4Device.getTempoAutoDesliga()) {
            tvSubtitleAutoDesliga.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else
            tvSubtitleAutoDesliga.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));

        // The box is set only when it disagrees with the flag, so it ends in the same state as the
        // flag. Any field difference checks it, and no difference with the box unchecked leaves it
        // unchecked.
        if(configuracoesModificadas != mcbDataHora.isChecked())
            mcbDataHora.setChecked(configuracoesModificadas);

        // The button is enabled only while something differs.
        habilitaFab(configuracoesModificadas);
    }

    /**
     * The tint and the enabled state always change together, so a disabled button also looks
     * disabled.
     */
    private void habilitaFab(boolean isCfgModificada) {
        if (isCfgModificada)
            fab.setBackgroundTintList(getResources().getColorStateList(R.color.primary_dark));
        else
            fab.setBackgroundTintList(getResources().getColorStateList(R.color.control_highlight));

        fab.setEnabled(isCfgModificada);
    }

    private void mensagemDesconectado() {
        // The dialog can't be dismissed by tapping outside it or by pressing back. The OK callback
        // is empty, so acknowledging it changes nothing.
        new MaterialDialog.Builder(this)
                .title(R.string.dda_md_title_errocomunicacao)
                .content(R.string.dda_md_content_errocomunicacao)
                .cancelable(false)
                .positiveText(R.string.alert_dialog_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) { }
                })
                .show();
    }

    /**
     * Called from the delayed onStart runnable, so each visible period gets a new task on the
     * shared Timer.
     */
    public void ativaTimer() {
        Log.d(TAG, "ativaTimerSettings");

        task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the tick is posted to timer_handler
                // and touches views only on the main thread.
                timer_handler.post(new Runnable() {
                    public void run() {
                        int_timer1();
                    }
                });
            }
        };
        // The first tick comes after 1000 ms, and after that one comes every 1000 ms until
        // desativaTimer cancels the task.
        timerAtual.schedule(task, 1000, 1000);
    }

    /**
     * Cancelling the task, not the Timer, leaves timerAtual usable for the next ativaTimer.
     */
    public void desativaTimer() {
        if(task != null) task.cancel();
    }

    private void int_timer1() {
        // pisca flips on every tick.
        pisca ^= true;

        // Refreshes the date/time subtitle with the current clock, using the same format as its
        // first value.
        tvSubtitleDataHora.setText(dfDH.format(Calendar.getInstance().getTime()));

    }

    /**
     * Lists the eight actions that onReceive checks. Any other action reaching the receiver would
     * fall through to its log-only branch.
     */
    private static IntentFilter updateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BleTask.ACTION_DEVICE_CONECTED);
        intentFilter.addAction(BleTask.ACTION_DEVICE_DISCONECTED);
        intentFilter.addAction(BleTask.ACTION_ERRO);
        intentFilter.addAction(CraneTask.ACTION_CAL_INC);
        intentFilter.addAction(CraneTask.ACTION_CAL_INC_ERRO);

        intentFilter.addAction(SendConfiguracaoTask.ACTION_SEND_CONFIGURACAO_TASK_FINISH);
        intentFilter.addAction(SendConfiguracaoTask.ACTION_SEND_CONFIGURACAO_TASK_CANCEL);
        intentFilter.addAction(SendConfiguracaoTask.ACTION_SEND_CONFIGURACAO_TASK_ERROR);
        return intentFilter;
    }
}
