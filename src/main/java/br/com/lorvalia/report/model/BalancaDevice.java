/*
 * Device model that extends LorvaliaDevice with peso, bateria and temperatura values held as plain
 * fields. Both constructors set STATUS_DESCONECTADO after the superclass constructor has run, so a
 * new instance starts disconnected whatever status the parent sets.
 */
package br.com.lorvalia.report.model;

public class BalancaDevice extends LorvaliaDevice {

    private float peso;

    /**
     * bateria and temperatura are shorts, so they hold only -32768 to 32767, and callers with
     * wider values must narrow them before calling the setters.
     */
    private short bateria;

    private short temperatura;

    public BalancaDevice() {
        super();
        setStatus(STATUS_DESCONECTADO);
    }

    public BalancaDevice(long id, String nome, int tipo, String macAddress) {
        super(id, nome, tipo, macAddress);
        setStatus(STATUS_DESCONECTADO);
    }

    public float getPeso() {
        return peso;
    }

    public void setPeso(float peso) {
        this.peso = peso;
    }

    public short getBateria() {
        return bateria;
    }

    public void setBateria(short bateria) {
        this.bateria = bateria;
    }

    public short getTemperatura() {
        return temperatura;
    }

    public void setTemperatura(short temperatura) {
        this.temperatura = temperatura;
    }
}
