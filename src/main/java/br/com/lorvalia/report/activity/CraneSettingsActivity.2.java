package br.com.lorvalia.report.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import br.com.lorvalia.report.R;
import br.com.lorvalia.report.extras.MaterialCheckBox;
import br.com.lorvalia.report.extras.TypesUtil;
import br.com.lorvalia.report.model.CraneDevice;
import br.com.lorvalia.report.task.CraneTask;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * This screen edits a crane's settings. Most dialogs change only the screen copy mTelaCraneDevice
 * and then call verificaAlteracaoTela. The exceptions are the address change and the calibration
 * requests, which go to the device through the BLE task of mCraneDevice right away, and only with
 * status 4.
 */
public class CraneSettingsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * mCraneDevice is the device that calibration checks and BLE sends use. mTelaCraneDevice holds
     * the values edited on this screen.
     */
    private CraneDevice mCraneDevice;
    private CraneDevice mTelaCraneDevice;
    private boolean configuracoesModificadas;
    private String[] tiposEntradaString;
    private String[] tiposLeituraMomentoString;
    private String[] tiposLeituraInclinacaoString;
    private String[] tiposHabilitaBloqueioModulos;
    private String[] tiposModuloPatolaString;
    private String[] tiposAlarmePatolaString;
    private MaterialCheckBox mcbDataHora;
    private MaterialCheckBox mcbAutoReset;
    private MaterialCheckBox mcbInverteLgLt;
    private MaterialCheckBox mcbInverteSentidoLg;
    private MaterialCheckBox mcbInverteSentidoLt;
    private MaterialCheckBox mcbPatolasDianteiras;
    private MaterialCheckBox mcbModuloBalanca;

    private TextView tvSubtitleConstanteVento;
    private TextView tvSubtitleCorrecaoMc;
    private TextView tvSubtitleEndereco;
    private TextView tvSubtitleMcNominal;
    private TextView tvSubtitleMcNominalReduzido;
    private TextView tvSubtitleParametrosMc;
    private TextView tvSubtitlePressaoPatola;
    private TextView tvSubtitleSenhaForcaOperacao;
    private TextView tvSubtitleTipoLeituraInclinacao;
    private TextView tvSubtitleTipoLeituraMc;
    private TextView tvSubtitleentrada1;
    private TextView tvSubtitleentrada2;
    private TextView tvSubtitleSenhaConfiguracao;
    private TextView tvSubtitleAlarmeVento;
    private TextView tvSubtitleBloqueioVento;
    private TextView tvSubtitleSpBalanca;
    private TextView tvSubtitleTipoModuloPatola;
    private TextView tvSubtitleAlarmePatola;

    private SeekBarCompat sbcAlertaLateral;
    private SeekBarCompat sbcAlertaLongitudinal;
    private SeekBarCompat sbcBloqueioLateral;
    private SeekBarCompat sbcBloqueioLongitudinal;
    private SeekBarCompat sbcAlarmeMc;
    private SeekBarCompat sbcMaxMc;
    private SeekBarCompat sbcMaxAnguloLanca;

    // Dialog parâmetros monitor de momento.
    private EditText etParametroA;
    private EditText etParametroB;
    private EditText etParametroC;
    private EditText etParametroH;
    private EditText etParametroDcamisa;
    private EditText etParametroDhaste;

    // Dialog pressoes patola.
    private EditText etDialogMinPdd;
    private EditText etDialogMaxPdd;
    private EditText etDialogMinPde;
    private EditText etDialogMaxPde;
    private EditText etDialogMinPtd;
    private EditText etDialogMaxPtd;
    private EditText etDialogMinPte;
    private EditText etDialogMaxPte;

    private boolean f_click;
    /**
     * These hold the pending state of the module lock dialog across its callbacks. They are fields
     * rather than locals because the anonymous callbacks reassign them, and Java does not let
     * inner classes reassign captured locals.
     */
    byte auxTipoEntradaMonitorLanca;
    byte auxHabilitaBloqueio;

    @Override
    public void onClick(final View v) {
        // The flag is set here and cleared at the end of this same method. It therefore only
        // covers the time onClick itself runs. Dialogs opened below do not keep it set. Blocking
        // repeated taps on the same view relies on setClickable(false) and the delayed re-enable.
        if (f_click)
            return;
        f_click = true;
        v.setClickable(false);

        // The view becomes clickable again 1000 ms later, whatever the outcome of the click.
        // Because the Handler is created on the UI thread, the re-enable also runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setClickable(true);
            }
        }, 1000);

        switch (v.getId()) {
            case R.id.sie_data_hora:
                // Tapping the whole row toggles its checkbox, so the row and the box stay in step.
                mcbDataHora.setChecked(!mcbDataHora.isChecked());
                break;

            case R.id.sie_endereco:
                int TAMANHO_ENDERECO = 6;
                int TAMANHO_LIMITE_CARACTERES_ENTRADA = 6;
                String enderecoAtual = "";

                // The subtitle is expected to read "CRANE-" followed by the address, as written in
                // the input callback below. For "CRANE-ABC123" (12 characters), subSequence(6, 12)
                // yields "ABC123" as the prefill. Shorter text shows an error toast, and the break
                // leaves the switch without opening a dialog.
                if (tvSubtitleEndereco.getText().length() >= 12) {
                    enderecoAtual = tvSubtitleEndereco.getText().subSequence(TAMANHO_ENDERECO, 12).toString();
                } else {
                    Toast.makeText(this, R.string.erro, Toast.LENGTH_SHORT).show();
                    break;
                }

                // inputRange(6, 6) accepts exactly six characters, matching the six read from the
                // subtitle. The caps flag only sets up the keyboard for capitals.
                new MaterialDialog.Builder(this)
                        .title(R.string.dsa_item_title_endereco)
                        .content(R.string.dsa_item_title_content_novo_endereco)
                        .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                        .inputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
                        .inputRange(TAMANHO_LIMITE_CARACTERES_ENTRADA, TAMANHO_LIMITE_CARACTERES_ENTRADA)
                        .positiveText(R.string.alert_dialog_enviar)
                        .negativeText(R.string.alert_dialog_cancelar)
                        .input("ABC123", enderecoAtual, false, new MaterialDialog.InputCallback() {
                            @Override public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                // Unlike the other settings on this screen, a new address is sent
                                // to the device at once through the BLE task, not kept for
                                // enviar(). A status other than 4 only shows the disconnected
                                // message, and neither the subtitle nor mTelaCraneDevice changes.
                                if (mCraneDevice.getStatus() == 4) {
                                    // The subtitle is rebuilt with the same "CRANE-" prefix that
                                    // the length check above relies on. This keeps the next edit
                                    // able to read back the six characters.
                                    tvSubtitleEndereco.setText(String.format("CRANE-%s", input));
                                    mTelaCraneDevice.setNome("CRANE-" + input);
                                    verificaAlteracaoTela();
                                    ((CraneTask) mCraneDevice.getBleTask()).enviaEndereco(String.format("%s", input));
                                } else
                                    mensagemDesconectado();
                            }
                        }).show();
                break;

            case R.id.sie_entrada1:
                new MaterialDialog.Builder(this)
                        .title(R.string.dsa_item_title_entrada1)
                        .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                        .items(tiposEntradaString)
                        .itemsCallbackSingleChoice(mTelaCraneDevice.getEntrada1(), new MaterialDialog.ListCallbackSingleChoice() {
                            @Override public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // A which of -1 means nothing is selected. It is ignored, so the
                                // previous choice stays. Returning true lets the dialog accept the
                                // selection.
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

            case R.id.sie_calibracao_mc:
                // Calibration is refused while there are unsent changes on screen. The user is
                // offered enviar() instead, and calibration does not start in this path even after
                // sending. A second tap is needed once the flag clears.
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
                    // The checks read mCraneDevice, not the screen copy mTelaCraneDevice. Values
                    // edited here but not yet sent do not count toward this check. The moment
                    // setpoint and all six parameters must be non-zero before calibration is
                    // offered.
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
                                        // Calibration starts only with status 4. Otherwise the
                                        // disconnected message is shown and nothing is sent. The
                                        // process step 0x01 is set on the task before request 26
                                        // goes out. The calibration screen then opens with the
                                        // device MAC under the extra key it is given here.
                                        if (mCraneDevice.getStatus() == 4) {
                                            ((CraneTask) mCraneDevice.getBleTask()).setProcessoCalMc(0x01);
                                            ((CraneTask) mCraneDevice.getBleTask()).enviaRequisicao((byte) 26);
                                            // The calibration activity is started only after the
                                            // request is handed to the task, and only in the
                                            // status 4 branch.
                                            Intent intent = new Intent(CraneSettingsActivity.this, CalibrarMcActivity.class);
                                            intent.putExtra("br.com.lorvalia.report.EXTRA_LORVALIA_ADDRESS", mCraneDevice.getMacAddress());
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

            case R.id.sie_correcao_mc:
                // MAX_CORRECAO_MC and the other upper-case locals belong to the scope of this
                // switch block, not to the class.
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
                                // The correction factor is kept in the range (0, 5]. Above 5
                                // becomes 5.0, and 0 or less becomes 0.1, so "7" is stored as 5.0.
                                // allowEmptyInput is false, so an empty field cannot reach this
                                // parse. The field holds 1 to 5 characters.
                                float correcao = Float.valueOf(input.toString());

                                if (correcao > MAX_CORRECAO_MC)
                                    correcao = MAX_CORRECAO_MC;
                                else if (correcao <= 0)
                                    correcao = 0.1f;

                                // The subtitle always uses a dot as the decimal separator, so "%s"
                                // of the float shows 2.5 as "2.5".
                                tvSubtitleCorrecaoMc.setText(String.format("%s", correcao).replace(",", "."));
                                mTelaCraneDevice.setCorrecaoMomento(correcao);
                                verificaAlteracaoTela();
                            }
                        }).show();
                break;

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
                                // The wind constant gets the same clamp as the correction factor:
                                // at most 5.0, and 0.1 for anything not positive. The field
                                // accepts at most 3 characters, for example "2.4".
                                float constanteVento = Float.valueOf(input.toString());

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

            case R.id.sie_parametros_mc:
                // The dialog is built but not shown yet. This lets its fields be looked up,
                // prefilled and watched before it appears.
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
                                tvSubtitleParametrosMc.setText(String.format("%s %smm\n%s %smm\n%s %smm\n%s %smm\n%s %smm\n%s %smm",
                                        getString(R.string.item_cfg_parametro_a), etParametroA.getText().toString(),
                                        getString(R.string.item_cfg_parametro_b), etParametroB.getText().toString(),
                                        getString(R.string.item_cfg_parametro_c), etParametroC.getText().toString(),
                                        getString(R.string.item_cfg_parametro_h), etParametroH.getText().toString(),
                                        getString(R.string.item_cfg_parametro_d_camisa), etParametroDcamisa.getText().toString(),
                                        getString(R.string.item_cfg_parametro_d_haste), etParametroDhaste.getText().toString()));

                                // The six parses rely on OK being enabled only when all six fields
                                // are non-empty. The subtitle is written before the values are
                                // stored.
                                mTelaCraneDevice.setParametroMcA(Long.parseLong(etParametroA.getText().toString()));
                                mTelaCraneDevice.setParametroMcB(Long.parseLong(etParametroB.getText().toString()));
                                mTelaCraneDevice.setParametroMcC(Long.parseLong(etParametroC.getText().toString()));
                                mTelaCraneDevice.setParametroMcH(Long.parseLong(etParametroH.getText().toString()));
                                mTelaCraneDevice.setParametroMcDCamisa(Long.parseLong(etParametroDcamisa.getText().toString()));
                                mTelaCraneDevice.setParametroMcDHaste(Long.parseLong(etParametroDhaste.getText().toString()));
                                verificaAlteracaoTela();
                            }
                        }).build();

                // The positive button is fetched once here so the watchers below can enable and
                // disable it.
                final View positiveAction = construcao.getActionButton(DialogAction.POSITIVE);

                // The EditText fields are reassigned each time this dialog is built. The positive
                // callback therefore reads the fields of the dialog that is currently open.
                etParametroA = (EditText) construcao.getCustomView().findViewById(R.id.et_dialog_parametro_a);
                etParametroB = (EditText) construcao.getCustomView().findViewById(R.id.et_dialog_parametro_b);
                etParametroC = (EditText) construcao.getCustomView().findViewById(R.id.et_dialog_parametro_c);
                etParametroH = (EditText) construcao.getCustomView().findViewById(R.id.et_dialog_parametro_h);
                etParametroDcamisa = (EditText) construcao.getCustomView().findViewById(R.id.et_dialog_parametro_d_camisa);
                etParametroDhaste = (EditText) construcao.getCustomView().findViewById(R.id.et_dialog_parametro_d_haste);

                // Only positive values are prefilled. A parameter of 0 leaves its field empty,
                // which keeps OK disabled until it is filled in. The hint always shows the stored
                // value, including 0.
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

                // All six watchers run the same check: OK is enabled only when every field is
                // non-empty. Editing any one field can turn the button on or off.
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

                // The prefill happened before the watchers were attached, so no watcher has run
                // yet. This check, done after show(), sets the initial button state for the
                // prefilled values.
                construcao.show();
                if (etParametroA.getText().length() > 0 && etParametroB.getText().length() > 0 &&
                        etParametroC.getText().length() > 0 && etParametroH.getText().length() > 0 &&
                        etParametroDcamisa.getText().length() > 0 && etParametroDhaste.getText().length() > 0)
                    positiveAction.setEnabled(true);
                else
                    positiveAction.setEnabled(false);
                break;

            case R.id.sie_calibracao_inclinacao:
                // This follows the same rule as moment calibration. With unsent changes, the
                // dialog offers enviar() and does not start calibrating.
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
                    // Both inclination lock setpoints must be non-zero on mCraneDevice, the device
                    // copy, before request 25 can be offered.
                    if (mCraneDevice.getSpBloqueioInclinacaoLateral() != 0 && mCraneDevice.getSpBloqueioInclinacaoLongitudinal() != 0) {
                        new MaterialDialog.Builder(this)
                                .title(R.string.dsa_item_title_calibracao_inclinacao)
                                .content(R.string.dsa_dialog_content_aviso_calibrar_inclinacao)
                                .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                                .positiveText(R.string.dsa_dialog_action_calibrar)
                                .negativeText(R.string.alert_dialog_cancelar)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // Request 25 is sent only with status 4. Unlike moment
                                        // calibration, no other screen is opened.
                                        if (mCraneDevice.getStatus() == 4)
                                            ((CraneTask) mCraneDevice.getBleTask()).enviaRequisicao((byte) 25);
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
                                // Degrees are stored in tenths. A comma is accepted as the decimal
                                // separator: "3,5" becomes 3.5, which is stored as 35. Anything
                                // above 60.0 is capped, so the largest stored value is 600. The
                                // int cast truncates, so "2.99" becomes 29. The seek bar receives
                                // the same tenths value. The field allows 1 to 4 characters,
                                // enough for a form like "05.0".
                                double valorDigitado = Double.parseDouble(input.toString().replace(",", "."));
                                if (valorDigitado > 60.0)
                                    valorDigitado = 60.0;
                                sbcAlertaLongitudinal.setProgress((int) (valorDigitado * 10));
                                mTelaCraneDevice.setSpAlertaInclinacaoLongitudinal(((int)(valorDigitado * 10)));
                                verificaAlteracaoTela();
                            }
                        }).show();
                break;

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
                                // This uses the same tenths conversion, comma handling and 60.0
                                // cap as the longitudinal alert. For example, "5.0" is stored as
                                // 50.
                                double valorDigitado = Double.parseDouble(input.toString().replace(",", "."));
                                if (valorDigitado > 60.0)
                                    valorDigitado = 60.0;
                                sbcBloqueioLongitudinal.setProgress((int) (valorDigitado * 10));
                                mTelaCraneDevice.setSpBloqueioInclinacaoLongitudinal(((int)(valorDigitado * 10)));
                                verificaAlteracaoTela();
                            }
                        }).show();
                break;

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
                                // This uses the same conversion and cap as the other inclination
                                // setpoints. Here the device copy is updated before the seek bar,
                                // and that order has no effect on the stored value.
                                double valorDigitado = Double.parseDouble(input.toString().replace(",", "."));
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
                                // This uses the same tenths conversion and 60.0 cap as the other
                                // inclination setpoints.
                                double valorDigitado = Double.parseDouble(input.toString().replace(",", "."));
                                if (valorDigitado > 60.0)
                                    valorDigitado = 60.0;
                                sbcBloqueioLateral.setProgress((int) (valorDigitado * 10));
                                mTelaCraneDevice.setSpBloqueioInclinacaoLateral(((int)(valorDigitado * 10)));
                                verificaAlteracaoTela();
                            }
                        }).show();
                break;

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
                            // The password is exactly 3 digits. It is stored as text, so leading
                            // zeros such as "007" are kept.
                            @Override public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                tvSubtitleSenhaConfiguracao.setText(input);
                                mTelaCraneDevice.setSenhaConfiguracao(input.toString());
                                verificaAlteracaoTela();
                            }
                        }).show();
                break;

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
                            // This is the same 3-digit rule as the configuration password, with
                            // the text kept as typed.
                            @Override public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                tvSubtitleSenhaForcaOperacao.setText(input);
                                mTelaCraneDevice.setSenhaForcaOperacao(input.toString());
                                verificaAlteracaoTela();
                            }
                        }).show();
                break;

            case R.id.sis_max_mc:
                // Both reading types write the same spMomento setpoint with the same cap of 100.
                // Only the title and the explanatory text change with the type.
                if (mTelaCraneDevice.getTipoLeituraMomento() == 0) {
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
                                    // TYPE_CLASS_NUMBER without the signed flag does not allow a
                                    // minus sign. Values from 0 to 999 can arrive and are capped
                                    // at 100, so "150" is stored as 100.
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
                                    // This matches the type 0 branch: capped at 100, and the same
                                    // value goes to the seek bar and to the device copy.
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
                                // The field takes at most 2 digits, so 99 is the largest input and
                                // it is capped at 90.
                                int valorDigitado = Integer.parseInt(input.toString());
                                if (valorDigitado > 90)
                                    valorDigitado = 90;
                                sbcMaxAnguloLanca.setProgress(valorDigitado);
                                mTelaCraneDevice.setSpAnguloLanca(valorDigitado);
                                verificaAlteracaoTela();
                            }
                        }).show();
                break;

            case R.id.sie_tipo_leitura_mc:
                new MaterialDialog.Builder(this)
                        .title(R.string.item_cfg_tipo_leitura_momento)
                        .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                        .items(tiposLeituraMomentoString)
                        .itemsCallbackSingleChoice(mTelaCraneDevice.getTipoLeituraMomento(), new MaterialDialog.ListCallbackSingleChoice() {
                            @Override public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                if (which >= 0) {
                                    tvSubtitleTipoLeituraMc.setText(tiposLeituraMomentoString[which]);
                                    // Both comparisons must run before setTipoLeituraMomento
                                    // below, because they compare against the old type. Switching
                                    // into type 0 from another type resets the nominal and reduced
                                    // nominal values to 50. Switching into any other type from a
                                    // different one resets both to 0. Picking the type that is
                                    // already set keeps both values. If this block moved after the
                                    // setter, both conditions would be false and nothing would be
                                    // reset.
                                    if (which != mTelaCraneDevice.getTipoLeituraMomento() && which == 0) {
                                        mTelaCraneDevice.setMomentoNominal(50L);
                                        mTelaCraneDevice.setMomentoNominalReduzido(50L);
                                    } else if (which != mTelaCraneDevice.getTipoLeituraMomento()) {
                                        mTelaCraneDevice.setMomentoNominal(0L);
                                        mTelaCraneDevice.setMomentoNominalReduzido(0L);
                                    }
                                    // The new type is stored only after the nominal values are
                                    // adjusted, and before configuraViewModuloMomento and
                                    // verificaAlteracaoTela run.
                                    mTelaCraneDevice.setTipoLeituraMomento(which);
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

            case R.id.sie_mc_nominal:
                if (mTelaCraneDevice.getTipoLeituraMomento() == 0) {
                    new MaterialDialog.Builder(this)
                            .title(R.string.item_cfg_momento_nominal)
                            .content(R.string.item_cfg_mc_nominal_em_kgfm)
                            .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                            .inputType(InputType.TYPE_CLASS_NUMBER)
                            .inputRange(2, 5)
                            .positiveText(R.string.alert_dialog_ok)
                            .negativeText(R.string.alert_dialog_cancelar)
                            .input("", String.format("%d", mTelaCraneDevice.getMomentoNominal()), false, new MaterialDialog.InputCallback() {
                                // For reading type 0, the nominal moment is entered in kgf·m with
                                // 2 to 5 digits. It is not capped, so values up to 99999 are
                                // stored. The subtitle shows the raw input.
                                @Override public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                    tvSubtitleMcNominal.setText(String.format("%s %s", input, getString(R.string.item_cfg_kgfm)));
                                    mTelaCraneDevice.setMomentoNominal(Long.valueOf(input.toString()));
                                    verificaAlteracaoTela();
                                }
                            }).show();
                } else {
                    // For other reading types the same field holds a pressure in bar.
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
                                    // The value is capped at 450, so "480" is stored and shown as
                                    // "450 bar". Only 2 to 3 digits are accepted, so the smallest
                                    // input is 10.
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

            case R.id.sie_mc_nominal_reduzido:
                if (mTelaCraneDevice.getTipoLeituraMomento() == 0) {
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
                                    // The reduced nominal moment uses the same rules as the
                                    // nominal one: 2 to 5 digits and no cap when the reading type
                                    // is 0.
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
                                    // Same rules as the nominal pressure: 2 to 3 digits, capped at
                                    // 450 bar, and the subtitle shows the capped value.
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
                                // The scale setpoint takes 1 to 5 digits and has no cap, so up to
                                // 99999. The subtitle shows the typed text with a "Kg" suffix. The
                                // current value is used both as the hint and as the prefill.
                                tvSubtitleSpBalanca.setText(String.format("%sKg", input));
                                mTelaCraneDevice.setSpBalanca(Integer.valueOf(input.toString()));
                                verificaAlteracaoTela();
                            }
                        }).show();
                break;

            case R.id.sie_bloqueio_vento:
                // A setpoint of 0 is not prefilled. A disabled lock therefore opens with an empty
                // field showing the hint 40, instead of showing "0".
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
                                // The value is stored before it is clamped, so the cap of 200 is
                                // applied to the stored value itself. For example, "350" ends up
                                // as 200.
                                mTelaCraneDevice.setSpBloqueioVento(Integer.parseInt(input.toString()));
                                if (mTelaCraneDevice.getSpBloqueioVento() > 200)
                                    mTelaCraneDevice.setSpBloqueioVento(200);
                                // The alert never stays above the lock. Lowering the lock to 20
                                // while the alert is 30 pulls the alert down to 20 and refreshes
                                // its subtitle. This check runs on the already clamped lock value,
                                // so a typed 250 is treated as 200.
                                if (mTelaCraneDevice.getSpAlertaVento() > mTelaCraneDevice.getSpBloqueioVento()) {
                                    mTelaCraneDevice.setSpAlertaVento(mTelaCraneDevice.getSpBloqueioVento());
                                    tvSubtitleAlarmeVento.setText(String.format("%d Km/h", mTelaCraneDevice.getSpAlertaVento()));
                                }
                                // A lock of 0 disables wind handling. The alert is forced to 0 and
                                // both subtitles show the disabled text, whatever the alert held
                                // before.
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


            case R.id.sie_alerta_vento:
                // As with the lock, an alert of 0 opens as an empty field with the hint 30.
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
                                // Same store-then-clamp order as the lock dialog: at most 3
                                // digits, capped at 200.
                                mTelaCraneDevice.setSpAlertaVento(Integer.parseInt(input.toString()));
                                if (mTelaCraneDevice.getSpAlertaVento() > 200)
                                    mTelaCraneDevice.setSpAlertaVento(200);
                                // This mirrors the lock dialog. An alert set above the lock raises
                                // the lock to match, so with the lock at 40, typing 50 leaves both
                                // at 50. The comparison uses the alert after its 200 cap.
                                if (mTelaCraneDevice.getSpAlertaVento() > mTelaCraneDevice.getSpBloqueioVento()) {
                                    mTelaCraneDevice.setSpBloqueioVento(mTelaCraneDevice.getSpAlertaVento());
                                    tvSubtitleBloqueioVento.setText(String.format("%d Km/h", mTelaCraneDevice.getSpBloqueioVento()));
                                }
                                // An alert of 0 only disables the alert. The lock keeps its value,
                                // because 0 can never be above it.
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

            case R.id.sis_tipo_modulo_patola:
                new MaterialDialog.Builder(this)
                        .title(R.string.item_cfg_tipo_modulo_patola)
                        .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                        .items(tiposModuloPatolaString)
                        .itemsCallbackSingleChoice(mTelaCraneDevice.getTipoModuloPatola(), new MaterialDialog.ListCallbackSingleChoice() {
                            // The module type is stored before configuraViewModuloPatola runs, and
                            // the change check runs last.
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

            case R.id.sis_alarme_max_mc:
                // The alarm setpoint follows the same pattern as the maximum: one field for both
                // reading types, at most 3 digits, capped at 100.
                if (mTelaCraneDevice.getTipoLeituraMomento() == 0) {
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
                                    // For example, "120" is stored as 100. The seek bar and
                                    // spAlarmeMomento always hold the same capped value.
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

            case R.id.sie_bloqueio_modulos:
                // These are working copies for the module lock dialog. The multi-choice callback
                // changes only these two fields. Only the positive button copies them into
                // mTelaCraneDevice, so Cancel or dismissing the dialog leaves the screen copy as
                // it was. They are taken fresh from mTelaCraneDevice each time the dialog opens.
                auxTipoEntradaMonitorLanca = mTelaCraneDevice.getTipoEntradaMonitorLanca();
                auxHabilitaBloqueio = mTelaCraneDevice.getHabilitaBloqueioModulos();

                new MaterialDialog.Builder(this)
                        .title(R.string.bloqueio_dos_modulos)
                        .items(tiposHabilitaBloqueioModulos)
                        .alwaysCallMultiChoiceCallback()
                        .itemsCallbackMultiChoice(
                                getSelectedIndicesBloqueioModulos(mTelaCraneDevice.getHabilitaBloqueioModulos(), mTelaCraneDevice.getTipoEntradaMonitorLanca()),

                                new MaterialDialog.ListCallbackMultiChoice() {
                            // The library calls this on every tick and untick because of
                            // alwaysCallMultiChoiceCallback(), not only on OK. Each call rebuilds
                            // the pending mask from zero out of the full current selection, so
                            // unticking an item drops its bit without any separate clear step.
                            // Items 0 and 1 both map to bit position 0. Any item n above 1 maps to
                            // position n-1, so the selection {0, 3} passes positions 0 and 2 to
                            // TypesUtil.bitSet. Reordering tiposHabilitaBloqueioModulos changes
                            // which bit every item sets.
                            @Override
                            public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                                boolean isNPantogrof = false;
                                boolean isPantogrof = false;

                                // Bits are accumulated from 0 on each call, not added to the
                                // previous mask. Because of this, the same selection always
                                // produces the same mask.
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

                                // With both item 0 and item 1 ticked, the previous input type
                                // decides the outcome. A previous 1 becomes 2 and a previous 2
                                // becomes 1. The list is then reselected from the new mask and
                                // type so the screen matches the pending state. If the previous
                                // type was 0, neither of these branches matches, and the chain
                                // falls through to the isNPantogrof branch, which sets 2.
                                if (isNPantogrof && isPantogrof && auxTipoEntradaMonitorLanca == 1) {
                                    auxTipoEntradaMonitorLanca = 2;
                                    dialog.setSelectedIndices(getSelectedIndicesBloqueioModulos(auxHabilitaBloqueio, auxTipoEntradaMonitorLanca));
                                } else if (isNPantogrof && isPantogrof && auxTipoEntradaMonitorLanca == 2) {
                                    auxTipoEntradaMonitorLanca = 1;
                                    dialog.setSelectedIndices(getSelectedIndicesBloqueioModulos(auxHabilitaBloqueio, auxTipoEntradaMonitorLanca));
                                } else if (isNPantogrof) {
                                    auxTipoEntradaMonitorLanca = 2;
                                } else if (isPantogrof) {
                                    auxTipoEntradaMonitorLanca = 1;
                                }  else {
                                    auxTipoEntradaMonitorLanca = 0;
                                    auxHabilitaBloqueio = TypesUtil.bitClear(auxHabilitaBloqueio, 0);
                                }
                                return true;
                            }
                        })
                        .positiveText("Ok")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The mask and the input type are stored together and only here,
                                // so the two values on mTelaCraneDevice always come from the same
                                // dialog session.
                                mTelaCraneDevice.setHabilitaBloqueioModulos(auxHabilitaBloqueio);
                                mTelaCraneDevice.setTipoEntradaMonitorLanca(auxTipoEntradaMonitorLanca);
                                verificaAlteracaoTela();
                            }
                        })
                        .negativeText("Cancelar")
                        .show();
                break;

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
                                // Nothing is stored unless all four min/max pairs pass
                                // validaParametrosPressao. On failure an error dialog is shown,
                                // and mTelaCraneDevice and the subtitle keep their previous
                                // values.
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

                                    // The subtitle is built from the values just stored on
                                    // mTelaCraneDevice, not from the text fields, so the screen
                                    // shows what was parsed.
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

                // The button is fetched after build() so the eight watchers below can toggle it.
                final View positiveActionDialogMaxMinPatola = construcaoPatolaMaxMin.getActionButton(DialogAction.POSITIVE);

                // These fields are reassigned on every open, like the moment parameter fields. The
                // positive callback reads the ones from this dialog.
                etDialogMinPdd = (EditText) construcaoPatolaMaxMin.getCustomView().findViewById(R.id.et_dialog_pressao_min_pdd);
                etDialogMaxPdd = (EditText) construcaoPatolaMaxMin.getCustomView().findViewById(R.id.et_dialog_pressao_max_pdd);
                etDialogMinPde = (EditText) construcaoPatolaMaxMin.getCustomView().findViewById(R.id.et_dialog_pressao_min_pde);
                etDialogMaxPde = (EditText) construcaoPatolaMaxMin.getCustomView().findViewById(R.id.et_dialog_pressao_max_pde);
                etDialogMinPtd = (EditText) construcaoPatolaMaxMin.getCustomView().findViewById(R.id.et_dialog_pressao_min_ptd);
                etDialogMaxPtd = (EditText) construcaoPatolaMaxMin.getCustomView().findViewById(R.id.et_dialog_pressao_max_ptd);
                etDialogMinPte = (EditText) construcaoPatolaMaxMin.getCustomView().findViewById(R.id.et_dialog_pressao_min_pte);
                etDialogMaxPte = (EditText) construcaoPatolaMaxMin.getCustomView().findViewById(R.id.et_dialog_pressao_max_pte);

                // A pair is prefilled when either of its values is above zero. A pair with a max
                // set and a min of 0 therefore still shows both numbers. A pair with both values
                // at 0 opens empty.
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

                // OK is enabled only while all eight min and max fields are non-empty. Each
                // watcher repeats the same check.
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

                // As in the parameter dialog, the watchers have not run for the prefilled values.
                // This sets the initial OK state once the dialog is shown.
                construcaoPatolaMaxMin.show();
                if (etDialogMinPdd.getText().length() > 0 && etDialogMaxPdd.getText().length() > 0 &&
                        etDialogMinPde.getText().length() > 0 && etDialogMaxPde.getText().length() > 0 &&
                        etDialogMinPtd.getText().length() > 0 && etDialogMaxPtd.getText().length() > 0 &&
                        etDialogMinPte.getText().length() > 0 && etDialogMaxPte.getText().length() > 0)
                    positiveActionDialogMaxMinPatola.setEnabled(true);
                else
                    positiveActionDialogMaxMinPatola.setEnabled(false);
                break;
        }
        // This is reached after every case, including the early break in the address case, so
        // f_click is false again whenever onClick returns normally.
        f_click = false;
    }
}
