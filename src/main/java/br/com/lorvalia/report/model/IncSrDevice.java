/*
 * Holds one inclinometer device. Its identity comes from LorvaliaDevice, and it adds configurable
 * setpoints for lateral and longitudinal alert and lockout. It also keeps values such as running
 * and bypass time, the two inclination values, and status, error, command, link and alarm bytes.
 * The two clonar methods copy one instance onto another. Two static helpers translate between a
 * signed integer inclination and the packed single-byte form described in the comment above them.
 */
package br.com.lorvalia.report.model;

import br.com.lorvalia.report.extras.TypesUtil;

import java.io.Serializable;

public class IncSrDevice extends LorvaliaDevice implements Serializable {
    /**
     * Static and not final, so it can be reassigned anywhere; it is only a key string and is not
     * read inside this class.
     */
    public static String EXTRA_TIPO_SENHA = "br.com.lorvalia.report.incsrdevice.EXTRA_TIPO_SENHA";

    private int endereco;
    private int spAlertaInclinacaoLateral, spBloqueioInclinacaoLateral, spAlertaInclinacaoLongitudinal, spBloqueioInclinacaoLongitudinal;
    /**
     * Running time is kept as a whole-hour count plus a separate minute field, and the bypass time
     * below uses the same split.
     */
    private long tempoLigadoHoras;
    private int tempoLigadoMinutos;
    private long tempoBypassHoras;
    private int tempoBypassMinutos;
    private int inclinacaoLg;
    private int inclinacaoLt;
    private byte statusSensores;
    private byte codigoErro;
    private byte comandos;
    private byte statusLinkSlave;
    private int spTempoLambda;
    private byte alarmes;

    /**
     * Leaves every setpoint and the address at 0; the superclass default constructor supplies the
     * default photo, and nome stays null.
     */
    public IncSrDevice(){
        setStatus(LorvaliaDevice.STATUS_DESCONECTADO);
    }

    /**
     * The superclass constructor calls setNome, so nome must be non-null and at least five
     * characters long or substring throws. The defaults that follow keep each alert below its
     * lockout: lateral 20 against 25, longitudinal 45 against 50.
     */
    public IncSrDevice(long id, String nome, int versao, String macAddress){
        super(id, nome, versao, macAddress);
        setStatus(LorvaliaDevice.STATUS_DESCONECTADO);

        this.endereco = 0;
        this.spAlertaInclinacaoLateral = 20;
        this.spBloqueioInclinacaoLateral = 25;
        this.spAlertaInclinacaoLongitudinal = 45;
        this.spBloqueioInclinacaoLongitudinal = 50;
        this.spTempoLambda = 3;
    }

    /**
     * Returns false and changes nothing for null. setNome recomputes tipo and photo from the name,
     * so the later setPhoto is what makes the source's photo win over the image derived from the
     * name.
     */
    public boolean clonar(IncSrDevice device){
        if(device == null) return false;
        setId(device.getId());
        setNome(device.getNome());
        setVersao(device.getVersao());
        setMacAddress(device.getMacAddress());
        setPhoto(device.getPhoto());
        clonarConfiguração(device);
        return true;
    }

    /**
     * Copies only the address and the five setpoints. Times, inclination readings, status, error,
     * command, link and alarm bytes keep this instance's values, and so does the connection
     * status.
     */
    public boolean clonarConfiguração(IncSrDevice device){
        if(device == null) return false;
        //AQUI DEVE SER COPIADO AS VARIÁVEIS AINDA NÃO VALIDADAS E COM SUAS CONFIGURAÇÕES
        this.endereco = device.getEndereco();
        this.spAlertaInclinacaoLateral = device.getSpAlertaInclinacaoLateral();
        this.spBloqueioInclinacaoLateral = device.getSpBloqueioInclinacaoLateral();
        this.spAlertaInclinacaoLongitudinal = device.getSpAlertaInclinacaoLongitudinal();
        this.spBloqueioInclinacaoLongitudinal = device.getSpBloqueioInclinacaoLongitudinal();
        this.spTempoLambda = device.getSpTempoLambda();
        return true;
    }

    // Bit 7 = sinal (setado = positivo), bit 6 = meio passo (+5), demais bits = dezenas
    public static int converteVpInclinacao(byte inclinacaoVp){
        // Worked example: a byte with bits 7 and 6 set and 3 in the low bits clears to 3, becomes
        // 30, gains 5 for the half step and stays positive, giving 35. The same low bits with both
        // flags clear give -30.
        int inc = TypesUtil.byteToInt(inclinacaoVp);
        inc = TypesUtil.bitClear(inc, 7);
        // Bit 6 is cleared before the multiply so that only the tens bits are scaled by 10. The
        // half step is then tested on the original byte, which still has the bit.
        inc = TypesUtil.bitClear(inc, 6) * 10;
        if(TypesUtil.bitTest(inclinacaoVp, 6)) inc += 5;
        // A clear sign bit means negative, so a byte with no bits set decodes to 0.
        if(!TypesUtil.bitTest(inclinacaoVp, 7)) return (inc * (-1));
        return inc;
    }

    /**
     * Reverse of converteVpInclinacao for positive values: 35 gives 35 / 10 = 3 as the tens, 35 %
     * 100 % 10 = 5 sets bit 6, and 35 > 0 sets bit 7.
     */
    public static byte converteInclinacaoVp(int inclinacao){
        byte incVp = TypesUtil.intToByte(inclinacao / 10);
        if(inclinacao % 100 % 10 == 5) incVp = TypesUtil.bitSet(incVp, 6);
        // Zero and negative inputs leave bit 7 clear, and the decoder reads that as a negative
        // value or zero.
        if(inclinacao > 0) incVp = TypesUtil.bitSet(incVp, 7);
        return incVp;
    }

    public int getEndereco() {
        return endereco;
    }

    public void setEndereco(int endereco) {
        this.endereco = endereco;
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

    public long getTempoLigadoHoras() {
        return tempoLigadoHoras;
    }

    public void setTempoLigadoHoras(long tempoLigadoHoras) {
        this.tempoLigadoHoras = tempoLigadoHoras;
    }

    public int getTempoLigadoMinutos() {
        return tempoLigadoMinutos;
    }

    public void setTempoLigadoMinutos(int tempoLigadoMinutos) {
        this.tempoLigadoMinutos = tempoLigadoMinutos;
    }

    public long getTempoBypassHoras() {
        return tempoBypassHoras;
    }

    public void setTempoBypassHoras(long tempoBypassHoras) {
        this.tempoBypassHoras = tempoBypassHoras;
    }

    public int getTempoBypassMinutos() {
        return tempoBypassMinutos;
    }

    public void setTempoBypassMinutos(int tempoBypassMinutos) {
        this.tempoBypassMinutos = tempoBypassMinutos;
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

    public byte getStatusSensores() {
        return statusSensores;
    }

    public void setStatusSensores(byte statusSensores) {
        this.statusSensores = statusSensores;
    }

    public byte getCodigoErro() {
        return codigoErro;
    }

    public void setCodigoErro(byte codigoErro) {
        this.codigoErro = codigoErro;
    }

    public byte getComandos() {
        return comandos;
    }

    public void setComandos(byte comandos) {
        this.comandos = comandos;
    }

    public byte getStatusLinkSlave() {
        return statusLinkSlave;
    }

    public void setStatusLinkSlave(byte statusLinkSlave) {
        this.statusLinkSlave = statusLinkSlave;
    }

    public int getSpTempoLambda() {
        return spTempoLambda;
    }

    public void setSpTempoLambda(int spTempoLambda) {
        this.spTempoLambda = spTempoLambda;
    }

    public byte getAlarmes() {
        return alarmes;
    }

    public void setAlarmes(byte alarmes) {
        this.alarmes = alarmes;
    }
}
