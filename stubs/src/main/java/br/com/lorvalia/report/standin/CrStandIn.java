/*
 * Stand-in of a CR remote control (5-byte frames): answers the link with OK carrying its address
 * in byte 3, and records every output frame (command 4) that the app sends.
 */
package br.com.lorvalia.report.standin;

public class CrStandIn extends DispositivoBle {

    public volatile int endereco;

    public CrStandIn(String nome, String mac, int endereco) {
        super(nome, mac);
        this.endereco = endereco;
    }

    @Override
    protected void recebeu(byte[] quadro) {
        if (quadro[1] == 3) {
            envia(quadro(5, 1, 0, endereco));
        }
    }
}
