package br.com.lorvalia.report.activity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import br.com.lorvalia.report.R;
import br.com.lorvalia.report.extras.MaterialCheckBox;
import br.com.lorvalia.report.model.CraneDevice;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Settings screen for one CraneDevice. The listeners write each change straight into
 * mTelaCraneDevice and then call verificaAlteracaoTela; this class handles clicks on the items.
 */
public class CraneSettingsActivity extends AppCompatActivity implements View.OnClickListener {
    private DateFormat dfDH;

    private MaterialCheckBox mcbAutoReset;
    private MaterialCheckBox mcbDataHora;
    private MaterialCheckBox mcbInverteLgLt;
    private MaterialCheckBox mcbInverteSentidoLg;
    private MaterialCheckBox mcbInverteSentidoLt;
    private MaterialCheckBox mcbModuloBalanca;
    private MaterialCheckBox mcbPatolasDianteiras;

    private SeekBarCompat sbcAlarmeMc;
    private SeekBarCompat sbcAlertaLateral;
    private SeekBarCompat sbcAlertaLongitudinal;
    private SeekBarCompat sbcBloqueioLateral;
    private SeekBarCompat sbcBloqueioLongitudinal;
    private SeekBarCompat sbcMaxAnguloLanca;
    private SeekBarCompat sbcMaxMc;

    private View viewAlarmePatola;
    private View viewCalibracaoMc;
    private View viewParametrosMc;
    private View viewPatolasDianteiras;
    private View viewPressaoPatola;

    /**
     * These labels are indexed directly by codes read from the device, so every stored code must
     * be a valid index into its array.
     */
    private String[] tiposAlarmePatolaString;
    private String[] tiposEntradaString;
    private String[] tiposLeituraInclinacaoString;
    private String[] tiposLeituraMomentoString;
    private String[] tiposModuloPatolaString;

    private TextView tvSubtitleAlarmeMc;
    private TextView tvTitleAlarmeMc;
    private TextView tvSubtitleAlarmePatola;
    private TextView tvSubtitleAlarmeVento;
    private TextView tvSubtitleAlertaLateral;
    private TextView tvSubtitleAlertaLongitudinal;
    private TextView tvSubtitleAutoReset;
    private TextView tvSubtitleBloqueioLateral;
    private TextView tvSubtitleBloqueioLongitudinal;
    private TextView tvSubtitleBloqueioVento;
    private TextView tvSubtitleCalibracaoInclinacao;
    private TextView tvSubtitleCalibracaoMc;
    private TextView tvSubtitleConstanteVento;
    private TextView tvSubtitleCorrecaoMc;
    private TextView tvSubtitleDataHora;
    private TextView tvSubtitleEndereco;
    private TextView tvSubtitleInverteLgLt;
    private TextView tvSubtitleInverteSentidoLg;
    private TextView tvSubtitleInverteSentidoLt;
    private TextView tvSubtitleMaxAnguloLanca;
    private TextView tvSubtitleMaxMc;
    private TextView tvTitleMaxMc;

    private TextView tvSubtitleMcNominal;
    private TextView tvSubtitleMcNominalReduzido;
    private TextView tvTitleMcNominal;
    private TextView tvTitleMcNominalReduzido;

    private TextView tvSubtitleModuloBalanca;
    private TextView tvSubtitleParametrosMc;
    private TextView tvSubtitlePatolasDianteiras;
    private TextView tvSubtitlePressaoPatola;
    private TextView tvSubtitleSenhaConfiguracao;
    private TextView tvSubtitleSenhaForcaOperacao;
    private TextView tvSubtitleSpBalanca;
    private TextView tvSubtitleTempoBypass;
    private TextView tvTitleCorrecaoMc;
    private TextView tvSubtitleTempoOn;
    private TextView tvSubtitleTipoLeituraInclinacao;
    private TextView tvSubtitleTipoLeituraMc;
    private TextView tvSubtitleTipoModuloPatola;
    private TextView tvSubtitleentrada1;
    private TextView tvSubtitleentrada2;
    private TextView tvSubtitleHabilitaBloqueioModulos;

    /**
     * The model every item is filled from and every listener writes to. It must be set before
     * inicializaView runs.
     */
    private CraneDevice mTelaCraneDevice;

    /**
     * Finds each settings item, sets its title and subtitle from mTelaCraneDevice, and attaches
     * listeners. dfDH, mTelaCraneDevice and the tipos* arrays must already be set, or this throws.
     * A stored code outside its label array throws ArrayIndexOutOfBoundsException.
     */
    private void inicializaView() {

        View sieSenhaForcaOperacao = findViewById(R.id.sie_senha_forca_operacao);
        sieSenhaForcaOperacao.setOnClickListener(this);
        ((TextView) sieSenhaForcaOperacao.findViewById(R.id.tv_item_edit_title)).setText(R.string.dsa_item_title_senha_forca);
        tvSubtitleSenhaForcaOperacao = (TextView) sieSenhaForcaOperacao.findViewById(R.id.tv_item_edit_subtitle);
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
        // Shows the phone's current clock at the moment the screen opens, not a value read from
        // the device. The checkbox only triggers the change check and writes nothing to the model.
        tvSubtitleDataHora.setText(String.format("%s", dfDH.format(Calendar.getInstance().getTime())));
        mcbDataHora = (MaterialCheckBox) sieDataHora.findViewById(R.id.mcb_item_checkbox);
        // Unlike the other checkboxes, this one is never given an initial state from the model.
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
        tvSubtitleEndereco.setText(mTelaCraneDevice.getNome());

        View sieTempoOn = findViewById(R.id.sie_tempo_on);
        // Read-only item. It has no click listener, and clicks are turned off.
        sieTempoOn.setClickable(false);
        ((TextView) sieTempoOn.findViewById(R.id.tv_item_edit_title)).setText(R.string.dsa_item_title_tempo_ligado);
        tvSubtitleTempoOn = (TextView) sieTempoOn.findViewById(R.id.tv_item_edit_subtitle);
        // Hours are padded to four digits and minutes to two. For example, 123 h and 5 min shows
        // as "0123:05h".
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
        // The checked state is set before the listener is attached, so filling the screen does not
        // count as a change.
        mcbAutoReset.setChecked(mTelaCraneDevice.isAutoReset());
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
        // The input code is used as an index, so codes past the end of tiposEntradaString throw.
        tvSubtitleentrada1.setText(tiposEntradaString[mTelaCraneDevice.getEntrada1()]);

        View sieEntrada2 = findViewById(R.id.sie_entrada2);
        sieEntrada2.setOnClickListener(this);
        ((TextView)sieEntrada2.findViewById(R.id.tv_item_edit_title)).setText(R.string.dsa_item_title_entrada2);
        tvSubtitleentrada2 = (TextView) sieEntrada2.findViewById(R.id.tv_item_edit_subtitle);
        tvSubtitleentrada2.setText(tiposEntradaString[mTelaCraneDevice.getEntrada2()]);

        View sisAlertaLateral = findViewById(R.id.sis_alerta_lateral);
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

        // Tilt set points range from 0 to 600, and 0 means disabled. The text for any other value
        // comes from CraneDevice.inclinacaoGToString.
        sbcAlertaLateral.setMax(600);
        sbcBloqueioLateral.setMax(600);
        sbcAlertaLongitudinal.setMax(600);
        sbcBloqueioLongitudinal.setMax(600);

        sbcAlertaLateral.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar sbc, int progress, boolean fromUser) {
                // The model is written on every progress change, including ones made from code.
                // The change check runs only when a drag ends.
                mTelaCraneDevice.setSpAlertaInclinacaoLateral(sbc.getProgress());
                if (progress == 0) {
                    tvSubtitleAlertaLateral.setText(R.string.item_cfg_desabilitado);
                } else {
                    tvSubtitleAlertaLateral.setText(CraneDevice.inclinacaoGToString(mTelaCraneDevice.getSpAlertaInclinacaoLateral()));
                }
                // This keeps alert ≤ block. Raising the block bar fires its own listener, which
                // stores the new block value. That listener's lower-the-alert test is then false
                // because the two are equal, so the calls stop there.
                if (progress > sbcBloqueioLateral.getProgress()) {
                    sbcBloqueioLateral.setProgress(progress);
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
        sbcBloqueioLateral.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar sbc, int progress, boolean fromUser) {
                mTelaCraneDevice.setSpBloqueioInclinacaoLateral(sbc.getProgress());
                if (progress == 0) {
                    tvSubtitleBloqueioLateral.setText(R.string.item_cfg_desabilitado);
                } else {
                    tvSubtitleBloqueioLateral.setText(CraneDevice.inclinacaoGToString(mTelaCraneDevice.getSpBloqueioInclinacaoLateral()));
                }
                // This is the mirror of the alert rule: lowering the block below the alert pulls
                // the alert down with it.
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
                // Same alert ≤ block rule as the lateral pair.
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
                // Lowering the longitudinal block pulls the longitudinal alert down with it.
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
        // Setting the alert fires its listener, which can raise the block bar and overwrite the
        // stored block value. That is why the block value is read into a local first. For example,
        // with stored alert 300 and block 200: this line raises the block to 300, then the next
        // setProgress restores 200 and the block listener lowers the alert to 200.
        sbcAlertaLateral.setProgress(mTelaCraneDevice.getSpAlertaInclinacaoLateral());
        // setProgress with the bar's current value, such as 0 on a fresh bar, fires no
        // onProgressChanged. The disabled text therefore has to be set here directly.
        if (sbcAlertaLateral.getProgress() == 0) {
            tvSubtitleAlertaLateral.setText(R.string.item_cfg_desabilitado);
        }
        // Restores the block value saved before the alert was set. If that value is below the
        // alert, this also lowers the alert.
        sbcBloqueioLateral.setProgress(seekBarBloqueioLateral);
        if (sbcBloqueioLateral.getProgress() == 0) {
            tvSubtitleBloqueioLateral.setText(R.string.item_cfg_desabilitado);
        }
        // Same saved-value order as the lateral pair above.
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
        // The reading type code is used as an index into its label array.
        tvSubtitleTipoLeituraInclinacao.setText(tiposLeituraInclinacaoString[mTelaCraneDevice.getTipoLeituraInclinacao()]);

        View sicInverteLgLt = findViewById(R.id.sic_inverte_lg_lt);
        sicInverteLgLt.setOnClickListener(this);
        ((TextView)sicInverteLgLt.findViewById(R.id.tv_item_check_title)).setText(R.string.Inverte_lg_lt);
        tvSubtitleInverteLgLt = (TextView) sicInverteLgLt.findViewById(R.id.tv_item_check_subtitle);
        mcbInverteLgLt = (MaterialCheckBox) sicInverteLgLt.findViewById(R.id.mcb_item_checkbox);

        //Informação não disponível em versões anteriores à 44
        if (mTelaCraneDevice.getVersao() < 44){
            tvSubtitleInverteLgLt.setText(R.string.nao_disponivel_nesta_versao);
            sicInverteLgLt.setClickable(false);
            mcbInverteLgLt.setEnabled(false);
        }else {
            tvSubtitleInverteLgLt.setText(R.string.inverte_eixos_lg_lt);
        }

        // The stored value is still shown on versions below 44, even though the checkbox is
        // disabled.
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
        // Same version-44 gate and ordering as the two items above.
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

        View sisAlarmeMaxMc = findViewById(R.id.sis_alarme_max_mc);
        View sisMaxMc = findViewById(R.id.sis_max_mc);

        sisAlarmeMaxMc.setClickable(true);
        sisAlarmeMaxMc.setOnClickListener(this);
        tvTitleAlarmeMc = ((TextView)sisAlarmeMaxMc.findViewById(R.id.tv_item_seek_title));
        tvSubtitleAlarmeMc = (TextView) sisAlarmeMaxMc.findViewById(R.id.tv_item_seek_subtitle);
        sbcAlarmeMc = (SeekBarCompat) sisAlarmeMaxMc.findViewById(R.id.sbc_item_seekbar);
        // Alarm and maximum moment are percentages from 0 to 100, and 0 means disabled.
        sbcAlarmeMc.setMax(100);
        // sbcMaxMc must exist before the alarm listener runs at the next setProgress, because that
        // listener reads and raises it.
        sbcMaxMc = (SeekBarCompat) sisMaxMc.findViewById(R.id.sbc_item_seekbar);
        sbcMaxMc.setMax(100);
        sbcAlarmeMc.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar sbc, int progress, boolean fromUser) {
                // The model is written on every change, including changes made from code.
                mTelaCraneDevice.setSpAlarmeMomento(sbc.getProgress());
                if (progress == 0) {
                    tvSubtitleAlarmeMc.setText(R.string.item_cfg_desabilitado);
                } else {
                    // A progress of 75 shows as "75%".
                    tvSubtitleAlarmeMc.setText(String.format("%d%%", progress));
                }
                // This keeps alarm ≤ maximum. During the initial fill, sbcMaxMc has no listener
                // yet, so raising it here does not write setSpMomento. The stored maximum is
                // applied afterwards.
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
        // This fires the alarm listener, which sets the subtitle and may raise sbcMaxMc.
        sbcAlarmeMc.setProgress(mTelaCraneDevice.getSpAlarmeMomento());
        if (sbcAlarmeMc.getProgress() == 0) {
            tvSubtitleAlarmeMc.setText(R.string.item_cfg_desabilitado);
        }
        //Informação não disponível em versões anteriores à 44
        if (mTelaCraneDevice.getVersao() < 44) {
            tvSubtitleAlarmeMc.setText(R.string.nao_disponivel_nesta_versao);
            sbcAlarmeMc.setEnabled(false);
            sisAlarmeMaxMc.setClickable(false);
        }

        sisMaxMc.setClickable(true);
        sisMaxMc.setOnClickListener(this);
        // The title is kept as a field and gets no text here.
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
                // On versions below 44 the alarm bar is disabled, so the maximum never moves it.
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
        // Restores the stored maximum. If it is below the alarm, the listener lowers the alarm
        // (version 44 and above only).
        sbcMaxMc.setProgress(mTelaCraneDevice.getSpMomento());
        if (sbcMaxMc.getProgress() == 0) {
            tvSubtitleMaxMc.setText(R.string.item_cfg_desabilitado);
        }

        // These title and subtitle fields get no text in this method.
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
        // Forces a dot as the decimal separator in the shown value. For example, "1,5" becomes
        // "1.5".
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
        // The boom angle ranges from 0 to 90, and 0 means disabled. A value of 45 shows as "45 G".
        sbcMaxAnguloLanca.setMax(90);
        sbcMaxAnguloLanca.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar sbc, int progress, boolean fromUser) {
                // Only the text changes while dragging. The model is not written here.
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
                // The boom angle is stored only when a drag ends. As a result, the initial
                // setProgress below and any change made from code never write it.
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
        // The moment reading type code is used as an index into tiposLeituraMomentoString.
        tvSubtitleTipoLeituraMc.setText(tiposLeituraMomentoString[mTelaCraneDevice.getTipoLeituraMomento()]);

        viewCalibracaoMc = findViewById(R.id.sie_calibracao_mc);
        viewCalibracaoMc.setOnClickListener(this);
        ((TextView) viewCalibracaoMc.findViewById(R.id.tv_item_edit_title)).setText(R.string.item_cfg_cal_mc);
        tvSubtitleCalibracaoMc = (TextView) viewCalibracaoMc.findViewById(R.id.tv_item_edit_subtitle);
        tvSubtitleCalibracaoMc.setText(R.string.item_cfg_cal_mc_calibrar);

        // The moment fields and views above are all assigned before this call.
        configuraViewModuloMomento();

        View sieTipoModuloPatola = findViewById(R.id.sis_tipo_modulo_patola);
        sieTipoModuloPatola.setOnClickListener(this);
        ((TextView) sieTipoModuloPatola.findViewById(R.id.tv_item_edit_title)).setText(R.string.item_cfg_tipo_modulo_patola);
        tvSubtitleTipoModuloPatola = (TextView) sieTipoModuloPatola.findViewById(R.id.tv_item_edit_subtitle);
        // The outrigger module type code is used as an index into tiposModuloPatolaString.
        tvSubtitleTipoModuloPatola.setText(tiposModuloPatolaString[mTelaCraneDevice.getTipoModuloPatola()]);

        viewPatolasDianteiras = findViewById(R.id.sis_patolas_dianteiras);
        viewPatolasDianteiras.setOnClickListener(this);
        TextView tvPatolasDianteiras = (TextView) viewPatolasDianteiras.findViewById(R.id.tv_item_check_title);
        tvSubtitlePatolasDianteiras = (TextView) viewPatolasDianteiras.findViewById(R.id.tv_item_check_subtitle);
        tvPatolasDianteiras.setText(R.string.item_cfg_tipo_patolas_dianteiras);
        tvSubtitlePatolasDianteiras.setText(R.string.item_cfg_tipo_indica_patolas_dianteiras);
        mcbPatolasDianteiras = (MaterialCheckBox) viewPatolasDianteiras.findViewById(R.id.mcb_item_checkbox);
        // The state is set here, but the listener is attached further down, so filling the screen
        // marks no change.
        mcbPatolasDianteiras.setChecked(mTelaCraneDevice.isPatolasDianteiras());

        viewAlarmePatola = findViewById(R.id.sis_alarme_patola);
        viewAlarmePatola.setOnClickListener(this);
        ((TextView) viewAlarmePatola.findViewById(R.id.tv_item_edit_title)).setText(R.string.item_cfg_tipo_alarme_patola);
        tvSubtitleAlarmePatola = (TextView) viewAlarmePatola.findViewById(R.id.tv_item_edit_subtitle);
        // The outrigger alarm type code is used as an index into tiposAlarmePatolaString.
        tvSubtitleAlarmePatola.setText(tiposAlarmePatolaString[mTelaCraneDevice.getTipoAlarmePatola()]);

        viewPressaoPatola = findViewById(R.id.sis_patola_max_min);
        viewPressaoPatola.setOnClickListener(this);
        // The pressure item can be clicked only when the outrigger alarm type is 1. This must
        // follow setOnClickListener, which makes a view clickable.
        if (mTelaCraneDevice.getTipoAlarmePatola() != 1) {
            viewPressaoPatola.setClickable(false);
        } else {
            viewPressaoPatola.setClickable(true);
        }
        ((TextView) viewPressaoPatola.findViewById(R.id.tv_item_edit_title)).setText(R.string.item_cfg_max_min_pressoes_patola);
        tvSubtitlePressaoPatola = (TextView) viewPressaoPatola.findViewById(R.id.tv_item_edit_subtitle);

        // The outrigger views and subtitles above are all assigned before this call.
        configuraViewModuloPatola();

        View sieAlertaVento = findViewById(R.id.sie_alerta_vento);
        sieAlertaVento.setOnClickListener(this);
        ((TextView) sieAlertaVento.findViewById(R.id.tv_item_edit_title)).setText(R.string.item_cfg_alarme_vento);
        tvSubtitleAlarmeVento = (TextView) sieAlertaVento.findViewById(R.id.tv_item_edit_subtitle);
        // Wind set points show 0 as disabled and any other value in km/h. For example, 40 shows as
        // "40 Km/h".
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
        // The constant is shown as its plain string form, with no unit.
        tvSubtitleConstanteVento.setText(String.format("%s", mTelaCraneDevice.getConstanteVento()));

        View sisModuloBalanca = findViewById(R.id.sis_modulo_balanca);
        sisModuloBalanca.setOnClickListener(this);
        TextView tvModuloBalanca = (TextView) sisModuloBalanca.findViewById(R.id.tv_item_check_title);
        tvSubtitleModuloBalanca = (TextView) sisModuloBalanca.findViewById(R.id.tv_item_check_subtitle);
        tvModuloBalanca.setText(R.string.item_cfg_modulo_balanca);
        tvSubtitleModuloBalanca.setText(R.string.item_cfg_habilita_modulo_balanca);
        mcbModuloBalanca = (MaterialCheckBox) sisModuloBalanca.findViewById(R.id.mcb_item_checkbox);
        // The state is set before the listener is attached below, so the initial value is not
        // taken as a change.
        mcbModuloBalanca.setChecked(mTelaCraneDevice.isBalancaHabilitada());

        View sisSpBalanca = findViewById(R.id.sis_sp_balanca);
        sisSpBalanca.setOnClickListener(this);
        ((TextView) sisSpBalanca.findViewById(R.id.tv_item_edit_title)).setText(R.string.item_cfg_maximo_peso);
        tvSubtitleSpBalanca = (TextView) sisSpBalanca.findViewById(R.id.tv_item_edit_subtitle);
        // A stored value of 5000 shows as "5000Kg".
        tvSubtitleSpBalanca.setText(String.format("%sKg", String.valueOf(mTelaCraneDevice.getSpBalanca())));

        // These two listeners are attached only after both checkboxes have their initial state.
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
        // Below version 44 the item is shown but does not react to clicks. This comes after
        // setOnClickListener, which would otherwise make it clickable again.
        if (mTelaCraneDevice.getVersao() < 44) {
            sieBloqueioModulos.setClickable(false);
            tvSubtitleHabilitaBloqueioModulos.setText(R.string.nao_disponivel_nesta_versao);
        }

    }

}
