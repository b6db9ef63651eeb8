/*
 * Device model that extends LorvaliaDevice with an endereco type code and two output bytes. It is
 * marked Serializable so instances can be written with Java serialization.
 */
package br.com.lorvalia.report.model;

import java.io.Serializable;

public class CRDevice extends LorvaliaDevice implements Serializable {

    // Atributos referentes ao tipo de endereço
    public static final int ENDERECO_BTBA_6CH = 0x01;
    /**
     * The codes run from 0x01 to 0x07. setEndereco does not check that a value is one of them, so
     * any int is stored as given.
     */
    public static final int ENDERECO_BTBA_8CH = 0x02;
    public static final int ENDERECO_BTBA_10CH = 0x03;
    public static final int ENDERECO_10CH_GRIMALD = 0x04;
    public static final int ENDERECO_1CH_ENLONAMENTO = 0x05;
    public static final int ENDERECO_1CH_ENLONAMENTO_TRASEIRO = 0x06;
    public static final int ENDERECO_8CH_GRIMALD_ROLL_ON_ROLL_OFF = 0x07;

    // Atributos de endereço
    private int endereco;

    /**
     * Java bytes are signed, so a stored 0xFF reads back as -1; mask with 0xFF to treat it as 0 to
     * 255.
     */
    private byte saidaLsb; // 1 byte
    private byte saidaMsb; // 1 byte

    /**
     * No serialVersionUID is declared, so Java derives one from the class shape, and adding or
     * changing fields makes earlier serialized instances unreadable.
     */
    public CRDevice() {
        super();
    }

    public CRDevice(long id, String nome, int tipo, String macAddress) {
        super(id, nome, tipo, macAddress);
    }

    public int getEndereco() {
        return endereco;
    }

    public void setEndereco(int endereco) {
        this.endereco = endereco;
    }

    public byte getSaidaLsb() {
        return saidaLsb;
    }

    public void setSaidaLsb(byte saidaLsb) {
        this.saidaLsb = saidaLsb;
    }

    public byte getSaidaMsb() {
        return saidaMsb;
    }

    public void setSaidaMsb(byte saidaMsb) {
        this.saidaMsb = saidaMsb;
    }
}
