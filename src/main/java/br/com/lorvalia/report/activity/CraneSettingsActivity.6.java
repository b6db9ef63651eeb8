package br.com.lorvalia.report.activity;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.lorvalia.report.R;
import br.com.lorvalia.report.extras.MaterialCheckBox;
import br.com.lorvalia.report.model.CraneDevice;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class CraneSettingsActivity extends AppCompatActivity implements View.OnClickListener {

    //Views
    //region
    private TextView tvSubtitleDataHora;

    private TextView tvTitleMcNominal;
    private TextView tvSubtitleMcNominal;
    private TextView tvTitleMcNominalReduzido;
    private TextView tvSubtitleMcNominalReduzido;
    private TextView tvSubtitleParametrosMc;
    private TextView tvSubtitleCalibracaoMc;
    private TextView tvSubtitlePressaoPatola;
    private TextView tvTitleAlarmeMc;
    private TextView tvTitleMaxMc;

    private View viewCalibracaoMc;
    private View viewParametrosMc;
    private View viewAlarmePatola;
    private View viewPressaoPatola;
    private View viewPatolasDianteiras;

    private MaterialCheckBox mcbPatolasDianteiras;
    //endregion

    //Dados
    //region
    private CraneDevice mCraneDevice;
    /**
     * Values as edited on screen. configuraViewModuloPatola overwrites its pressure setpoints and
     * compares its module type with mCraneDevice.
     */
    private CraneDevice mTelaCraneDevice;
    //endregion

    //Timer
    //region
    private DateFormat dfDH;
    private TimerTask task;
    private Timer timerAtual;
    private boolean pisca;
    private final Handler timer_handler;
    //endregion

    private void configuraViewModuloPatola() {

        // The on-screen copy decides the layout. Values outside 0 to 2 match no case, so the views
        // and setpoints stay as they were.
        switch (mTelaCraneDevice.getTipoModuloPatola()) {

            case 0: // limite de pressao nao configuravel, bloqueio por subida indevida disponivel

                // Patola
                tvSubtitlePressaoPatola.setText(R.string.item_cfg_nao_configuravel_no_apoio);
                viewPressaoPatola.setClickable(false);

                // Indevida
                viewPatolasDianteiras.setClickable(true);
                mcbPatolasDianteiras.setEnabled(true);

                // Alarme
                viewAlarmePatola.setClickable(true);


                // Maximums are zeroed while all four minimums are forced to 300, unlike cases 1
                // and 2, which zero both.
                mTelaCraneDevice.setSpMaxPressaoPdd(0);
                mTelaCraneDevice.setSpMaxPressaoPde(0);
                mTelaCraneDevice.setSpMaxPressaoPtd(0);
                mTelaCraneDevice.setSpMaxPressaoPte(0);

                mTelaCraneDevice.setSpMinPressaoPdd(300);
                mTelaCraneDevice.setSpMinPressaoPde(300);
                mTelaCraneDevice.setSpMinPressaoPtd(300);
                mTelaCraneDevice.setSpMinPressaoPte(300);
                break;

            case 1: // patola apoiada sem possibilidade de ativar bloqueio por subida indevida

                // Ativar o limite maximo de pressao
                viewPressaoPatola.setClickable(true);

                // Desativar bloqueio de subida indevida
                mcbPatolasDianteiras.setChecked(false);
                viewPatolasDianteiras.setClickable(false);
                mcbPatolasDianteiras.setEnabled(false);

                // Alarme
                viewAlarmePatola.setClickable(true);

                // Setpoints are cleared only when the module type differs from the one in
                // mCraneDevice. Returning to type 1 when mCraneDevice is already type 1 keeps its
                // limits.
                if (mCraneDevice.getTipoModuloPatola() != 1) {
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

                // Each pair is min then max, in the order pdd, pde, ptd, pte. Each %d needs an
                // integral value, or formatting throws at run time.
                tvSubtitlePressaoPatola.setText(String.format("%s %d - %s %d\n%s %d - %s %d\n%s %d - %s %d\n%s %d - %s %d",
                        getString(R.string.item_cfg_min_pdd), mTelaCraneDevice.getSpMinPressaoPdd(), getString(R.string.item_cfg_max_pdd), mTelaCraneDevice.getSpMaxPressaoPdd(),
                        getString(R.string.item_cfg_min_pde), mTelaCraneDevice.getSpMinPressaoPde(), getString(R.string.item_cfg_max_pde), mTelaCraneDevice.getSpMaxPressaoPde(),
                        getString(R.string.item_cfg_min_ptd), mTelaCraneDevice.getSpMinPressaoPtd(), getString(R.string.item_cfg_max_ptd), mTelaCraneDevice.getSpMaxPressaoPtd(),
                        getString(R.string.item_cfg_min_pte), mTelaCraneDevice.getSpMinPressaoPte(), getString(R.string.item_cfg_max_pte), mTelaCraneDevice.getSpMaxPressaoPte()
                ));

                break;

            case 2: // patola desabilitada

                // With the module disabled, the pressure row, the front-outrigger option and the
                // alarm row all stop responding to clicks.
                tvSubtitlePressaoPatola.setText(R.string.item_cfg_desabilitado);
                viewPressaoPatola.setClickable(false);

                // Subida Indevida
                mcbPatolasDianteiras.setChecked(false);
                viewPatolasDianteiras.setClickable(false);
                mcbPatolasDianteiras.setEnabled(false);

                // Alarme
                viewAlarmePatola.setClickable(false);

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
        // Cases 1 and 2 set the same views. The nominal fields are shown in bar instead of kgfm,
        // and the parameter and calibration rows stop responding to clicks.
        switch (mTelaCraneDevice.getTipoLeituraMomento()){

            // Momento de carga pelos parametros do cilindro
            case 0:

                viewParametrosMc.setClickable(true);
                viewCalibracaoMc.setClickable(true);

                // Titles are set on every call, because cases 1 and 2 replace them with pressure
                // wording.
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

                // Restores the subtitle that cases 1 and 2 replace when the reading type switches
                // back.
                tvSubtitleCalibracaoMc.setText(R.string.item_cfg_cal_mc_calibrar);

                break;

            // Leitura por pressao
            case 1:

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
            case 2:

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
     * Both fields must be filled for a true result. An empty field counts as 0 and is marked
     * invalid. When the second value is not 0, it must exceed the first. For example, "100" and
     * "150" give true; "100" and "80" mark both red and give false; "50" and "0" skip the
     * comparison and give true. Non-numeric or out-of-range int text makes Integer.parseInt throw
     * NumberFormatException.
     */
    private boolean validaParametrosPressao(EditText etPressao1, EditText etPressao2)
    {
        boolean result = true;

        int valor1, valor2;

        boolean etPressao1IsValid = false;
        boolean etPressao2IsValid = false;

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
            // A rejected pair marks both fields, because either one may be the wrong one.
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

        if (etPressao1IsValid && etPressao2IsValid) result = true;
        else result = false;

        Log.i("DeviceSttingsActivity", "Resultado: " + result);
        return result;
    }

    //region DISPOSITIVO
    private void mensagemDesconectado(){

        // cancelable(false) stops the back key and outside touches from closing the dialog. Only
        // the OK button closes it, and its callback does nothing more.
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
        Log.d("DeviceSttingsActivity", "ativaTimerSettings");
        // The TimerTask runs on the Timer's own thread. Posting through timer_handler moves the
        // TextView update onto the handler's thread.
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
        // First tick after 1 s, then one every 1 s. Each call creates a new task and keeps only
        // the newest in task. Calling twice without desativaTimer leaves the older task ticking
        // with no way to cancel it.
        timerAtual.schedule(task, 1000, 1000);
    }

    public void desativaTimer() {
        // The null check covers calls before ativaTimer. Only the task is cancelled; timerAtual
        // and its thread remain.
        if (task != null) {
            task.cancel();
        }
    }

    private void int_timer1() {
        pisca = !pisca;
        tvSubtitleDataHora.setText(dfDH.format(Calendar.getInstance().getTime()));
    }
    //endregion

    private static IntentFilter updateIntentFilter() {
        // Actions are matched as exact strings. The report and crane prefixes differ, so each must
        // be spelled as broadcast.
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("br.com.lorvalia.report.task.ACTION_DEVICE_CONECTED");
        intentFilter.addAction("br.com.lorvalia.report.task.ACTION_DEVICE_DISCONECTED");
        intentFilter.addAction("br.com.lorvalia.report.task.ACTION_ERRO");

        intentFilter.addAction("br.com.lorvalia.crane.task.ACTION_CAL_INC");
        intentFilter.addAction("br.com.lorvalia.crane.task.ACTION_CAL_INC_ERRO");
        intentFilter.addAction("br.com.lorvalia.crane.task.ACTION_CAL_MC");
        intentFilter.addAction("br.com.lorvalia.crane.task.ACTION_CAL_MC_ERRO");

        intentFilter.addAction("br.com.lorvalia.report.task.downloadconfiguracaotask.ACTION_SEND_CONFIGURACAO_TASK_FINISH");
        intentFilter.addAction("br.com.lorvalia.report.task.downloadconfiguracaotask.ACTION_SEND_CONFIGURACAO_TASK_CANCEL");
        intentFilter.addAction("br.com.lorvalia.report.task.downloadconfiguracaotask.ACTION_SEND_CONFIGURACAO_TASK_ERROR");

        return intentFilter;
    }
}
