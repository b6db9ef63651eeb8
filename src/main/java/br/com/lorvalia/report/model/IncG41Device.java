/*
 * Holds the settings and latest readings of one device, on top of the fields it inherits from
 * LorvaliaDevice. The four-argument constructor fills factory defaults only when id is 0; with any
 * other id, the settings keep Java defaults until setters or clonarConfigurações fill them. Tilt
 * readings and setpoints are whole numbers in tenths, and the static formatters turn them into
 * text such as 05.5. clonar copies identity and settings from another instance onto this one.
 * Readings, the input and alarm bytes and the alarm flags are never copied and change only through
 * their own setters.
 */
package br.com.lorvalia.report.model;

import br.com.lorvalia.report.R;

import java.io.Serializable;
import java.text.DecimalFormat;

public class IncG41Device extends LorvaliaDevice implements Serializable{


    /**
     * The pattern 00.0 pads to at least two integer digits and keeps exactly one decimal, so 5
     * (0.5) prints as 00.5 and 1234 (123.4) as 123.4. Being static, one formatter is shared by
     * both formatting methods and every instance.
     */
    private static DecimalFormat dfInc = new DecimalFormat("00.0");
    /**
     * Three entries taken from R.string, listed in the same order as the language codes noted on
     * linguagem.
     */
    public final static int [] tiposIdioma = new int[] {R.string.idioma_pt,R.string.idioma_en,R.string.idioma_es};

    private int spAlertaInclinacaoLateral;
    private int spBloqueioInclinacaoLateral;

    private int spAlertaInclinacaoLongitudinal;
    private int spBloqueioInclinacaoLongitudinal;

    /**
     * Latest readings, kept in tenths as the note further down says; neither clonar nor
     * clonarConfigurações copies them.
     */
    private int inclinacaoLg;
    private int inclinacaoLt;

    private int tempoAutoDesliga;

    private boolean autoLiga;
    private boolean autoReset;

    private String senhaForcaOperacao;
    private String senhaConfiguracao;

    /**
     * Hours and minutes joined by a colon. The int setters below write at least two digits per
     * part, while the constructor default 0000:00 has four hour digits.
     */
    private String tempoLigado;
    private String tempoBypass;

    private int tipoLeituraInclinacao;

    private boolean inverteSentidoLg;    // Inverte o sentido do angulo
    private boolean inverteSentidoLt;    // Inverte o sentido do angulo

    private boolean inverteLgLt;        //Inverter Lg com LT

    private int tempoForcaOperacao;  // Atraso para habilitar a força da operação (Tecla FO)

    private int tempoLambda; //Tempo para soltar o lambda

    private boolean habilitaEntradaPto;

    private boolean habilitaEntradaCaixaBaixa;

    private int linguagem;  //0 - Portugues 1 - Inglês 2 - Espanhol

    private int brilhoLcd;

    private int modulosHabilitados;  //Informar ao app quais módulos estão habilitados.

    //Informações de leitura
    // InclinacaoLt = inclinacaoLt /10
    // InclinacaoLg = inclinacaoLg /10

    private byte statusEntradas;

    /**
     * Stored as a whole byte each, like statusEntradas; nothing in this class reads individual
     * bits from them.
     */
    private byte alarmes;



    /**
     * These start false. This class has no method that derives them from the readings, so they
     * change only through their setters.
     */
    private boolean alarme_lt_al = false;
    private boolean alarme_lt_ct = false;
    private boolean alarme_lg_al = false;
    private boolean alarme_lg_ct = false;

    /**
     * Leaves every setting at Java defaults (0, false or null) and only marks the device as
     * disconnected through the inherited status.
     */
    public IncG41Device() {
        super();
        this.setStatus(STATUS_DESCONECTADO);
    }

    public IncG41Device(long id, String nome, int versao, String macAddress){
        super(id,nome,versao,macAddress);
        this.setStatus(STATUS_DESCONECTADO);
        // Defaults are filled only for id 0; any other id leaves the settings at 0, false or null
        // until they are set. The setpoints are in tenths, so 30 and 50 mean 3.0 and 5.0 and print
        // as 03.0 and 05.0.
        if(id == 0){
            spAlertaInclinacaoLateral=30;
            spBloqueioInclinacaoLateral=50;
            spAlertaInclinacaoLongitudinal=30;
            spBloqueioInclinacaoLongitudinal=50;
            tempoAutoDesliga=0;
            autoLiga=true;
            autoReset=true;
            senhaForcaOperacao="100";
            senhaConfiguracao="200";
            tempoLigado="0000:00";
            tempoBypass="0000:00";
            tipoLeituraInclinacao=0;
            inverteSentidoLg=false;
            inverteSentidoLt=false;
            inverteLgLt=false;
            tempoForcaOperacao=30;
            tempoLambda=3;
            habilitaEntradaPto=false;
            habilitaEntradaCaixaBaixa=false;
            linguagem=0;
            brilhoLcd=100;
        }
    }
    
    /**
     * Scales tenths to units and formats them with dfInc. The comma replacement yields a dot
     * whatever separator the default locale uses, so 55 gives 05.5 and -123 gives -12.3.
     */
    public static String inclinacaoToString(int inclinacao){
        return String.format("%s",dfInc.format((float)inclinacao*0.1).replace(",","."));
    }

    /**
     * Same conversion as inclinacaoToString with a trailing " G", so 15 gives 01.5 G.
     */
    public static String inclinacaoGToString(int inclinacao){
        return String.format("%s G",dfInc.format((float)inclinacao*0.1).replace(",","."));
    }

    /**
     * Returns false and changes nothing when given null. Otherwise it copies id, name, version,
     * MAC address and photo, then hands the settings to clonarConfigurações. That call's result is
     * not needed, because null has already been ruled out.
     */
    public boolean clonar(IncG41Device incg41){
        if(incg41 == null)
            return false;
        this.setId(incg41.getId());
        this.setNome(incg41.getNome());
        this.setVersao(incg41.getVersao());
        this.setMacAddress(incg41.getMacAddress());
        this.setPhoto(incg41.getPhoto());
        clonarConfigurações(incg41);
        return true;
    }

    /**
     * Copies every setting: setpoints, timers, passwords, flags, language and brightness. The
     * readings, statusEntradas, alarmes, modulosHabilitados and the four alarm flags keep their
     * current values. Returns false without copying anything when the source is null.
     */
    public boolean clonarConfigurações(IncG41Device incg41){
        if(incg41 == null)
            return false;
        this.setSpAlertaInclinacaoLateral(incg41.getSpAlertaInclinacaoLateral());
        this.setSpBloqueioInclinacaoLateral(incg41.getSpBloqueioInclinacaoLateral());
        this.setSpAlertaInclinacaoLongitudinal(incg41.getSpAlertaInclinacaoLongitudinal());
        this.setSpBloqueioInclinacaoLongitudinal(incg41.getSpBloqueioInclinacaoLongitudinal());
        this.setTempoAutoDesliga(incg41.getTempoAutoDesliga());
        this.setSenhaForcaOperacao(incg41.getSenhaForcaOperacao());
        this.setSenhaConfiguracao(incg41.getSenhaConfiguracao());
        this.setAutoLiga(incg41.isAutoLiga());
        this.setAutoReset(incg41.isAutoReset());

        this.setTempoLigado(incg41.getTempoLigado());
        this.setTempoBypass(incg41.getTempoBypass());
        this.setTipoLeituraInclinacao(incg41.getTipoLeituraInclinacao());
        this.setInverteLgLt(incg41.isInverteLgLt());
        this.setInverteSentidoLg(incg41.isInverteSentidoLg());
        this.setInverteSentidoLt(incg41.isInverteSentidoLt());
        this.setTempoForcaOperacao(incg41.getTempoForcaOperacao());
        this.setTempoLambda(incg41.getTempoLambda());
        this.setHabilitaEntradaPto(incg41.isHabilitaEntradaPto());
        this.setHabilitaEntradaCaixaBaixa(incg41.isHabilitaEntradaCaixaBaixa());
        this.setLinguagem(incg41.getLinguagem());
        this.setBrilhoLcd(incg41.getBrilhoLcd());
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

    public String getSenhaForcaOperacao() {
        return senhaForcaOperacao;
    }

    public void setSenhaForcaOperacao(String senhaForcaOperacao) {
        this.senhaForcaOperacao = senhaForcaOperacao;
    }

    public String getSenhaConfiguracao() {
        return senhaConfiguracao;
    }

    public void setSenhaConfiguracao(String senhaConfiguracao) {
        this.senhaConfiguracao = senhaConfiguracao;
    }

    public String getTempoLigado() {
        return tempoLigado;
    }

    public void setTempoLigado(String tempoLigado) {
        this.tempoLigado = tempoLigado;
    }

    public String getTempoBypass() {
        return tempoBypass;
    }

    public void setTempoBypass(String tempoBypass) {
        this.tempoBypass = tempoBypass;
    }

    /**
     * Pads each part below 10 with one leading zero, so (5, 7) gives 05:07, while values of 10 or
     * more are written as they are, so (123, 45) gives 123:45.
     */
    public void setTempoLigado(int horas, int minutos) {
        String hours = String.valueOf(horas);
        String minutes = String.valueOf(minutos);
        this.tempoLigado =  (horas<10? "0"+String.valueOf(horas):hours)
                +":"+(minutos<10? "0"+String.valueOf(minutos):minutes);
    }

    /**
     * Same formatting as setTempoLigado(int, int); for example (0, 30) gives 00:30.
     */
    public void setTempoBypass(int horas, int minutos) {
        String hours = String.valueOf(horas);
        String minutes = String.valueOf(minutos);
        this.tempoBypass = (horas<10? "0"+String.valueOf(horas):hours)
                +":"+(minutos<10? "0"+String.valueOf(minutos):minutes);
    }

    public int getTipoLeituraInclinacao() {
        return tipoLeituraInclinacao;
    }

    public void setTipoLeituraInclinacao(int tipoLeituraInclinacao) {
        this.tipoLeituraInclinacao = tipoLeituraInclinacao;
    }

    public boolean isInverteSentidoLg() {
        return inverteSentidoLg;
    }

    public void setInverteSentidoLg(boolean inverteSentidoLg) {
        this.inverteSentidoLg = inverteSentidoLg;
    }

    public boolean isInverteSentidoLt() {
        return inverteSentidoLt;
    }

    public void setInverteSentidoLt(boolean inverteSentidoLt) {
        this.inverteSentidoLt = inverteSentidoLt;
    }

    public int getTempoForcaOperacao() {
        return tempoForcaOperacao;
    }

    public void setTempoForcaOperacao(int tempoForcaOperacao) {
        this.tempoForcaOperacao = tempoForcaOperacao;
    }

    public int getTempoLambda() {
        return tempoLambda;
    }

    public void setTempoLambda(int tempoLambda) {
        this.tempoLambda = tempoLambda;
    }

    public boolean isHabilitaEntradaPto() {
        return habilitaEntradaPto;
    }

    public void setHabilitaEntradaPto(boolean habilitaEntradaPto) {
        this.habilitaEntradaPto = habilitaEntradaPto;
    }

    public boolean isHabilitaEntradaCaixaBaixa() {
        return habilitaEntradaCaixaBaixa;
    }

    public void setHabilitaEntradaCaixaBaixa(boolean habilitaEntradaCaixaBaixa) {
        this.habilitaEntradaCaixaBaixa = habilitaEntradaCaixaBaixa;
    }

    public int getLinguagem() {
        return linguagem;
    }

    public void setLinguagem(int linguagem) {
        this.linguagem = linguagem;
    }

    public int getBrilhoLcd() {
        return brilhoLcd;
    }

    public void setBrilhoLcd(int brilhoLcd) {
        this.brilhoLcd = brilhoLcd;
    }

    public boolean isInverteLgLt() {
        return inverteLgLt;
    }

    public void setInverteLgLt(boolean inverteLgLt) {
        this.inverteLgLt = inverteLgLt;
    }

    public int getModulosHabilitados() {
        return modulosHabilitados;
    }

    /**
     * Not copied by clonarConfigurações, so it keeps its own value when settings come from another
     * instance.
     */
    public void setModulosHabilitados(int modulosHabilitados) {
        this.modulosHabilitados = modulosHabilitados;
    }

    public int getInclinacaoLg() {
        return inclinacaoLg;
    }

    /**
     * Raw value in tenths; inclinacaoToString turns it into text, such as 55 into 05.5.
     */
    public void setInclinacaoLg(int inclinacaoLg) {
        this.inclinacaoLg = inclinacaoLg;
    }

    public int getInclinacaoLt() {
        return inclinacaoLt;
    }

    /**
     * Raw value in tenths, like inclinacaoLg.
     */
    public void setInclinacaoLt(int inclinacaoLt) {
        this.inclinacaoLt = inclinacaoLt;
    }

    public byte getStatusEntradas() {
        return statusEntradas;
    }

    public void setStatusEntradas(byte statusEntradas) {
        this.statusEntradas = statusEntradas;
    }

    public byte getAlarmes() {
        return alarmes;
    }

    public void setAlarmes(byte alarmes) {
        this.alarmes = alarmes;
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
}
