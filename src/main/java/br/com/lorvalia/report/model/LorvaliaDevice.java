/*
 * Base model for the app's Bluetooth devices, holding identity, connection status and a device
 * type. The type, display image and number of configuration packets are derived from the first
 * five characters of the name. isLorvaliaDevice applies the same prefix rules statically to
 * classify a bare name and returns 0 when none match. The object also holds the TimerTask attached
 * to the device, and setBleTask cancels the previous one when it is cleared with null.
 */
package br.com.lorvalia.report.model;

import br.com.lorvalia.report.R;
import br.com.lorvalia.report.task.BleTask;
import br.com.lorvalia.report.task.CraneTask;

import java.io.Serializable;
import java.util.TimerTask;

public class LorvaliaDevice implements Serializable {
    /**
     * Connection states kept in status; IncSrDevice starts at STATUS_DESCONECTADO.
     */
    public static final int STATUS_DESCONECTADO = 1;
    public static final int STATUS_DISPONIVEL = 2;
    public static final int STATUS_CONECTANDO = 3;
    public static final int STATUS_PRONTO = 4;
    /**
     * Type codes returned by isLorvaliaDevice and stored in tipo; 0 means the name was not
     * recognised.
     */
    public static final int TIPO_CRANE = 1;
    public static final int TIPO_BALANCA = 2;
    public static final int TIPO_INCLINOMETRO_SR = 4;
    public static final int TIPO_CR = 5;
    public static final int TIPO_INCG4 = 6;
    public static final int TIPO_INCG41 = 7;
    public static final String EXTRA_LORVALIA_DEVICE = "br.com.lorvalia.report.LorvaliaDevice";
    public static final String EXTRA_LORVALIA_ADDRESS = "br.com.lorvalia.report.EXTRA_LORVALIA_ADDRESS";

    private long id;
    private String nome;
    private int versao;
    private int tipo;
    private int qtdPacotesConfiguracao;
    private String macAddress;
    private int photo, status;
    private TimerTask bleTask;

    /**
     * Only this constructor sets a default photo. The other one leaves photo at 0 unless setNome
     * matches a prefix that assigns an image.
     */
    public LorvaliaDevice(){
        this.photo = R.drawable.img_dsp_externo;
    }
    /**
     * versao is assigned before setNome because setNome reads it to separate an INCG4 at version
     * 41 or above as TIPO_INCG41.
     */
    public LorvaliaDevice(long id, String nome, int versao, String macAddress){
        this.id = id;
        this.versao = versao;
        this.setNome(nome);
        this.macAddress = macAddress;
    }

    /**
     * tipo, qtdPacotesConfiguracao and bleTask are left out of the text.
     */
    @Override
    public String toString() {
        return "LorvaliaDevice{" +
                "id=" + id +
                ", nome='" + nome + '\'' +
                ", versao=" + versao +
                ", macAddress='" + macAddress + '\'' +
                ", photo=" + photo +
                ", status=" + status +
                '}';
    }

    /**
     * Names of five characters or fewer return 0, so a name must be longer than its prefix. Prefix
     * matching is case-sensitive, while hmsoft is searched anywhere in the name, ignoring case.
     */
    public static int isLorvaliaDevice(String nm){
        if(nm == null || nm.length() <= 5) return 0;
        String s = nm.substring(0, 5);
        if(s.compareTo("INCG4") == 0) return TIPO_INCG4;
        if(s.compareTo("CRANE") == 0) return TIPO_CRANE;
        if(s.compareTo("BALAN") == 0) return TIPO_BALANCA;
        if(s.compareTo("INCSR") == 0) return TIPO_INCLINOMETRO_SR;
        if(s.compareTo("CRBLU") == 0) return TIPO_CR;
        if(s.compareTo("ENL_D") == 0) return TIPO_CR;
        if(s.compareTo("ENL_T") == 0) return TIPO_CR;
        if(nm.toLowerCase().contains("hmsoft")) return TIPO_INCLINOMETRO_SR;
        return 0;
    }

    public long getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public int getVersao() {
        return versao;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Throws on a null name or one shorter than five characters. A name with no known prefix keeps
     * the previous tipo, photo and packet count. Example: INCG4 with versao 40 gives 3 packets,
     * while versao 41 gives TIPO_INCG41 and 6 packets.
     */
    public void setNome(String nome) {
        this.nome = nome;
        if(nome.substring(0, 5).compareTo("INCG4") == 0){
            this.photo = R.drawable.img_dsp_interno;
            this.tipo = TIPO_INCG4;
            this.qtdPacotesConfiguracao = 3;
            if(this.versao >= 41){
                this.tipo = TIPO_INCG41;
                this.qtdPacotesConfiguracao = 6;
            }
        }else if(nome.substring(0, 5).compareTo("CRANE") == 0){
            this.photo = R.drawable.img_dsp_externo;
            this.tipo = TIPO_CRANE;
            this.qtdPacotesConfiguracao = 15;
        }else if(nome.substring(0, 5).compareTo("BALAN") == 0){
            this.tipo = TIPO_BALANCA;
            this.qtdPacotesConfiguracao = 1;
        }else if(nome.substring(0, 5).compareTo("INCSR") == 0){
            this.photo = R.drawable.img_inc_sr;
            this.tipo = TIPO_INCLINOMETRO_SR;
            this.qtdPacotesConfiguracao = 2;
        }else if(nome.substring(0, 5).compareTo("CRBLU") == 0){
            this.photo = R.drawable.img_tx_cr;
            this.tipo = TIPO_CR;
        }else if(nome.substring(0, 5).compareTo("ENL_D") == 0){
            this.photo = R.drawable.img_tx_cr;
            this.tipo = TIPO_CR;
        }else if(nome.substring(0, 5).compareTo("ENL_T") == 0){
            this.photo = R.drawable.img_tx_cr;
            this.tipo = TIPO_CR;
        }else if(nome.toLowerCase().contains("hmsoft")){
            this.photo = R.drawable.img_inc_sr;
            this.tipo = TIPO_INCLINOMETRO_SR;
            this.qtdPacotesConfiguracao = 2;
        }
    }

    public void setVersao(int versao) {
        this.versao = versao;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public int getPhoto() {
        return photo;
    }

    public void setPhoto(int photo) {
        this.photo = photo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public TimerTask getBleTask() {
        return bleTask;
    }

    /**
     * Clearing with null cancels the old task only when it reports its GATT connection open. The
     * cast depends on tipo, so a crane must hold a CraneTask and any other type a BleTask. A
     * non-null argument replaces the old task without cancelling it.
     */
    public void setBleTask(TimerTask bleTask) {
        if(bleTask == null){
            if(this.tipo != TIPO_CRANE){
                if(this.bleTask != null) if (((BleTask)this.bleTask).isGattConectado()) this.bleTask.cancel();
            }else {
                if(this.bleTask != null) if (((CraneTask)this.bleTask).isGattConectado()) this.bleTask.cancel();
            }
        }
        this.bleTask = bleTask;
    }

    public int getQtdPacotesConfiguracao() {
        return qtdPacotesConfiguracao;
    }
}
