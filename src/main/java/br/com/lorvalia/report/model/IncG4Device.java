/*
 * Holds the settings, tilt readings and four alarm flags of a device with fewer settings than
 * IncG41Device, and here the passwords are ints. The four-argument constructor fills factory
 * defaults only when id is 0. Readings and setpoints are whole numbers in tenths. The static
 * formatters turn them into text. The static setAlarmeStatus compares the readings with the
 * setpoints and rewrites the flags, so the flags match only the readings present at its last call.
 */
package br.com.lorvalia.report.model;

import java.io.Serializable;
import java.text.DecimalFormat;

public class IncG4Device extends LorvaliaDevice implements Serializable{


    /**
     * Same 00.0 pattern as in IncG41Device: at least two integer digits and exactly one decimal,
     * shared by both formatters.
     */
    private static DecimalFormat dfInc = new DecimalFormat("00.0");


    private int spAlertaInclinacaoLateral;
    private int spBloqueioInclinacaoLateral;

    private int spAlertaInclinacaoLongitudinal;
    private int spBloqueioInclinacaoLongitudinal;

    /**
     * Latest readings in tenths. These are the only inputs setAlarmeStatus compares, and clonar
     * and clonarConfigurações do not copy them.
     */
    private int inclinacaoLg;
    private int inclinacaoLt;

    private int tempoAutoDesliga;

    private boolean autoLiga;
    private boolean autoReset;

    private int senhaForcaOperacao;
    private int senhaConfiguracao;

    //Atributos adicionados pelo app

    private boolean alarme_lt_al = false;
    /**
     * Together with alarme_lt_al, these flags are written by setAlarmeStatus. The _al flags follow
     * the alert setpoints and the _ct flags follow the block setpoints; lt uses the lateral pair
     * and lg the longitudinal pair.
     */
    private boolean alarme_lt_ct = false;
    private boolean alarme_lg_al = false;
    private boolean alarme_lg_ct = false;

    /**
     * Leaves every setting at 0 or false and only marks the device as disconnected through the
     * inherited status.
     */
    public IncG4Device() {
        super();
        this.setStatus(STATUS_DESCONECTADO);
    }

    public IncG4Device(long id, String nome, int versao, String macAddress){
        super(id,nome,versao,macAddress);
        this.setStatus(STATUS_DESCONECTADO);
        // Defaults are filled only for id 0. With an alert setpoint of 30 and a block setpoint of
        // 50, a reading of 40 raises only the alert flag, and 51 raises both.
        if(id == 0){

            this.senhaForcaOperacao = 100;
            this.senhaConfiguracao = 200;
            this.autoLiga = true;
            this.autoReset = true;
            this.tempoAutoDesliga = 0;

            this.spAlertaInclinacaoLateral = 30;
            this.spBloqueioInclinacaoLateral = 50;

            this.spAlertaInclinacaoLongitudinal = 30;
            this.spBloqueioInclinacaoLongitudinal = 50;
        }
    }
    
    /**
     * Converts tenths to text with a dot separator in any locale; for example 630 gives 63.0.
     */
    public static String inclinacaoToString(int inclinacao){
        return String.format("%s",dfInc.format((float)inclinacao*0.1).replace(",","."));
    }

    /**
     * Same as inclinacaoToString plus a " G" suffix; for example -7 gives -00.7 G.
     */
    public static String inclinacaoGToString(int inclinacao){
        return String.format("%s G",dfInc.format((float)inclinacao*0.1).replace(",","."));
    }

    /**
     * Returns false on null without touching this object. Otherwise it copies the inherited
     * identity fields and photo, then the settings through clonarConfigurações.
     */
    public boolean clonar(IncG4Device incg4){
        if(incg4 == null)
            return false;
        this.setId(incg4.getId());
        this.setNome(incg4.getNome());
        this.setVersao(incg4.getVersao());
        this.setMacAddress(incg4.getMacAddress());
        this.setPhoto(incg4.getPhoto());
        clonarConfigurações(incg4);
        return true;
    }

    /**
     * Copies the nine settings: four setpoints, tempoAutoDesliga, both passwords, autoLiga and
     * autoReset. The readings and alarm flags are left as they are.
     */
    public boolean clonarConfigurações(IncG4Device incg4){
        if(incg4 == null)
            return false;
        this.setSpAlertaInclinacaoLateral(incg4.getSpAlertaInclinacaoLateral());
        this.setSpBloqueioInclinacaoLateral(incg4.getSpBloqueioInclinacaoLateral());
        this.setSpAlertaInclinacaoLongitudinal(incg4.getSpAlertaInclinacaoLongitudinal());
        this.setSpBloqueioInclinacaoLongitudinal(incg4.getSpBloqueioInclinacaoLongitudinal());
        this.setTempoAutoDesliga(incg4.getTempoAutoDesliga());
        this.setSenhaForcaOperacao(incg4.getSenhaForcaOperacao());
        this.setSenhaConfiguracao(incg4.getSenhaConfiguracao());
        this.setAutoLiga(incg4.isAutoLiga());
        this.setAutoReset(incg4.isAutoReset());
        return true;
    }

    public int getSpAlertaInclinacaoLateral() {
        return spAlertaInclinacaoLateral;
    }

    public void setSpAlertaInclinacaoLateral(int spAlertaInclinacaoLateral) {
        this.spAlertaInclinacaoLateral = spAlertaInclinacaoLateral;
    }

    public int getSpBloqueioInclinacaoLateral() {
        return spBloqueioInclinacaoLateral;
    }

    public void setSpBloqueioInclinacaoLateral(int spBloqueioInclinacaoLateral) {
        this.spBloqueioInclinacaoLateral = spBloqueioInclinacaoLateral;
    }

    public int getSpAlertaInclinacaoLongitudinal() {
        return spAlertaInclinacaoLongitudinal;
    }

    public void setSpAlertaInclinacaoLongitudinal(int spAlertaInclinacaoLongitudinal) {
        this.spAlertaInclinacaoLongitudinal = spAlertaInclinacaoLongitudinal;
    }

    public int getSpBloqueioInclinacaoLongitudinal() {
        return spBloqueioInclinacaoLongitudinal;
    }

    public void setSpBloqueioInclinacaoLongitudinal(int spBloqueioInclinacaoLongitudinal) {
        this.spBloqueioInclinacaoLongitudinal = spBloqueioInclinacaoLongitudinal;
    }

    public int getTempoAutoDesliga() {
        return tempoAutoDesliga;
    }

    public void setTempoAutoDesliga(int tempoAutoDesliga) {
        this.tempoAutoDesliga = tempoAutoDesliga;
    }

    public int getSenhaForcaOperacao() {
        return senhaForcaOperacao;
    }

    public void setSenhaForcaOperacao(int senhaForcaOperacao) {
        this.senhaForcaOperacao = senhaForcaOperacao;
    }

    public int getSenhaConfiguracao() {
        return senhaConfiguracao;
    }

    public void setSenhaConfiguracao(int senhaConfiguracao) {
        this.senhaConfiguracao = senhaConfiguracao;
    }

    public boolean isAutoLiga() {
        return autoLiga;
    }

    public void setAutoLiga(boolean autoLiga) {
        this.autoLiga = autoLiga;
    }

    public boolean isAutoReset() {
        return autoReset;
    }

    public void setAutoReset(boolean autoReset) {
        this.autoReset = autoReset;
    }

    public int getInclinacaoLg() {
        return inclinacaoLg;
    }

    public void setInclinacaoLg(int inclinacaoLg) {
        this.inclinacaoLg = inclinacaoLg;
    }

    public int getInclinacaoLt() {
        return inclinacaoLt;
    }

    public void setInclinacaoLt(int inclinacaoLt) {
        this.inclinacaoLt = inclinacaoLt;
    }

    public boolean isAlarme_lt_al() {
        return alarme_lt_al;
    }

    public void setAlarme_lt_al(boolean alarme_lt_al) {
        this.alarme_lt_al = alarme_lt_al;
    }

    public boolean isAlarme_lt_ct() {
        return alarme_lt_ct;
    }

    public void setAlarme_lt_ct(boolean alarme_lt_ct) {
        this.alarme_lt_ct = alarme_lt_ct;
    }

    public boolean isAlarme_lg_al() {
        return alarme_lg_al;
    }

    public void setAlarme_lg_al(boolean alarme_lg_al) {
        this.alarme_lg_al = alarme_lg_al;
    }

    public boolean isAlarme_lg_ct() {
        return alarme_lg_ct;
    }

    public void setAlarme_lg_ct(boolean alarme_lg_ct) {
        this.alarme_lg_ct = alarme_lg_ct;
    }

    /**
     * Recomputes all four flags from the current readings, and every flag is rewritten on each
     * call, so no earlier state carries over. Readings and setpoints are both in tenths. For
     * example, a raw value of 55 (5.5) raises the alert at 45 but not the block at 65. The test
     * is strict, so a raw 45 does not raise a 45 alert. The sign is dropped, so -55 behaves like
     * 55.
     */
    public static void setAlarmeStatus(IncG4Device incg4Device){

        // Working in float lets the sign flip below run without int overflow, because negating the
        // most negative int would stay negative. The int setpoints are widened to float for the
        // comparisons.
        float Lg = incg4Device.getInclinacaoLg();
        float Lt = incg4Device.getInclinacaoLt();
        if(Lg < 0)
            Lg = Lg*-1;
        if(Lt <0)
            Lt = Lt*-1;

        // Each axis has its own setpoint pair. With alert 30 and block 50 on both axes, Lg 40 and
        // Lt 60 give lg_al true, lg_ct false, and lt_al and lt_ct both true.
        if(Lg > incg4Device.getSpAlertaInclinacaoLongitudinal())
            incg4Device.setAlarme_lg_al(true);
        else
            incg4Device.setAlarme_lg_al(false);

        if(Lt > incg4Device.getSpAlertaInclinacaoLateral())
            incg4Device.setAlarme_lt_al(true);
        else
            incg4Device.setAlarme_lt_al(false);

        // The block checks do not depend on the alert checks, so if a block setpoint were below
        // its alert setpoint, a block flag could be true while the matching alert flag is false.
        if(Lg > incg4Device.getSpBloqueioInclinacaoLongitudinal())
            incg4Device.setAlarme_lg_ct(true);
        else
            incg4Device.setAlarme_lg_ct(false);

        if(Lt > incg4Device.getSpBloqueioInclinacaoLateral())
            incg4Device.setAlarme_lt_ct(true);
        else
            incg4Device.setAlarme_lt_ct(false);

        // O valor 630 em qualquer eixo aciona todos os alarmes
        if(Lg == 630f || Lt == 630f){
            // This block runs after the four threshold checks so that it overrides them. Lg and Lt
            // are already made positive at this point, so it fires for a raw reading of 630 or
            // -630 on either axis.
            incg4Device.setAlarme_lg_al(true);
            incg4Device.setAlarme_lt_al(true);
            incg4Device.setAlarme_lg_ct(true);
            incg4Device.setAlarme_lt_ct(true);
        }

    }
}
