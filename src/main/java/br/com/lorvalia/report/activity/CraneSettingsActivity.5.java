package br.com.lorvalia.report.activity;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import br.com.lorvalia.report.R;
import br.com.lorvalia.report.extras.MaterialCheckBox;
import br.com.lorvalia.report.model.CraneDevice;

/**
 * Settings screen for a crane device. Each setting has a subtitle whose colour marks whether the
 * on-screen value differs from the stored one.
 */
public class CraneSettingsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Enabled and tinted only while at least one setting is changed; see habilitaFab.
     */
    private FloatingActionButton fab;

    private TextView tvSubtitleSenhaForcaOperacao;
    private TextView tvSubtitleSenhaConfiguracao;
    private TextView tvSubtitleDataHora;
    private TextView tvSubtitleEndereco;
    private TextView tvSubtitleAutoReset;
    private TextView tvSubtitleentrada1;
    private TextView tvSubtitleentrada2;
    private TextView tvSubtitleAlertaLateral;
    private TextView tvSubtitleBloqueioLateral;
    private TextView tvSubtitleAlertaLongitudinal;
    private TextView tvSubtitleBloqueioLongitudinal;
    private TextView tvSubtitleTipoLeituraInclinacao;
    private TextView tvSubtitleInverteLgLt;
    private TextView tvSubtitleInverteSentidoLg;
    private TextView tvSubtitleInverteSentidoLt;
    private TextView tvSubtitleMaxMc;
    private TextView tvSubtitleMcNominal;
    private TextView tvSubtitleMcNominalReduzido;
    private TextView tvSubtitleCorrecaoMc;
    private TextView tvSubtitleParametrosMc;
    private TextView tvSubtitleMaxAnguloLanca;
    private TextView tvSubtitleTipoLeituraMc;
    private TextView tvSubtitleTipoModuloPatola;
    private TextView tvSubtitlePatolasDianteiras;
    private TextView tvSubtitleAlarmePatola;
    private TextView tvSubtitlePressaoPatola;
    private TextView tvSubtitleAlarmeVento;
    private TextView tvSubtitleBloqueioVento;
    private TextView tvSubtitleConstanteVento;
    private TextView tvSubtitleModuloBalanca;
    private TextView tvSubtitleSpBalanca;
    private TextView tvSubtitleHabilitaBloqueioModulos;
    private TextView tvSubtitleAlarmeMc;

    /**
     * Date/time checkbox. Being checked counts as a change in its own right, and
     * verificaAlteracaoTela forces it to match the overall changed flag.
     */
    private MaterialCheckBox mcbDataHora;

    /**
     * True when at least one setting on screen differs from mCraneDevice or the date/time checkbox
     * is checked. It is rebuilt from false on every call to verificaAlteracaoTela.
     */
    private boolean configuracoesModificadas;

    /**
     * Reference values that the on-screen copy is compared against.
     */
    private CraneDevice mCraneDevice;
    /**
     * Values as edited on screen. Each one is compared field by field with mCraneDevice.
     */
    private CraneDevice mTelaCraneDevice;

    /**
     * Compares the settings on screen with the stored crane device settings, colours each
     * subtitle to show whether it changed, and enables or disables the floating action button.
     */
    private void verificaAlteracaoTela() {
        // Start from "unchanged" so that a value edited and then set back clears the flag; any
        // single differing field below sets it again.
        configuracoesModificadas = false;
        // Colour rule used throughout: primary means changed, secundary_text means equal to the
        // stored value. String fields use compareTo, so both getters must return non-null or this
        // throws NullPointerException.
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

        // This is not compared with the stored device; a checked box alone marks the screen as
        // modified and enables the button.
        if(mcbDataHora.isChecked()) {
            tvSubtitleDataHora.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitleDataHora.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }

        // The name field drives the Endereco subtitle.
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

        if(mTelaCraneDevice.getCorrecaoMomento() != mCraneDevice.getCorrecaoMomento()) {
            tvSubtitleCorrecaoMc.setTextColor(ContextCompat.getColor(this, R.color.primary));
            configuracoesModificadas = true;
        } else {
            tvSubtitleCorrecaoMc.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
        }

        // The six moment parameters share one subtitle, so a difference in any one of them marks
        // the whole group as changed.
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

        // Pressure setpoints are compared only when the on-screen patola module type is 1. For any
        // other type, pressure differences neither set the flag nor recolour the pressure
        // subtitle, which keeps the colour from the last call that reached it. This test uses the
        // screen value, so switching the type to 1 on screen brings the pressures into the check
        // at once.
        if(mTelaCraneDevice.getTipoModuloPatola() == 1) {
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

        // The condition is inverted compared with the other checks: both fields equal means
        // unchanged. The module-lock flag and the boom monitor input type share this subtitle, so
        // a difference in either one marks it.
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

        // Mirror the overall result onto the date/time checkbox, so any settings change also
        // selects date/time. Because a checked box already makes the flag true, the box is never
        // cleared here once checked. It is written only when it actually differs.
        if(configuracoesModificadas != mcbDataHora.isChecked()) {
            mcbDataHora.setChecked(configuracoesModificadas);
        }

        // The button state always follows the flag computed in this call, so every settings field
        // must be checked above this line.
        habilitaFab(configuracoesModificadas);
    }

    /**
     * Sets the button tint and its enabled state together so the disabled look matches the state:
     * primary_dark when enabled, control_highlight when disabled.
     */
    private void habilitaFab(boolean b) {
        if (b) {
            fab.setBackgroundTintList(getResources().getColorStateList(R.color.primary_dark));
        } else {
            fab.setBackgroundTintList(getResources().getColorStateList(R.color.control_highlight));
        }
        fab.setEnabled(b);
    }

}
