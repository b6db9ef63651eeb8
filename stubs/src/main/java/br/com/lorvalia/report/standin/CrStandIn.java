/*
 * Stand-in of a CR remote control (5-byte frames): answers the link with OK carrying its address
 * in byte 3, and records the output mask (LSB byte 2, MSB byte 3) of every command 4 frame.
 */
package br.com.lorvalia.report.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CrStandIn extends DispositivoBle {

    public volatile int endereco;
    /** Output masks received with command 4, in order: bit n is command n + 1. */
    public final List<Integer> saidas = Collections.synchronizedList(new ArrayList<Integer>());

    public CrStandIn(String nome, String mac, int endereco) {
        super(nome, mac);
        this.endereco = endereco;
    }

    @Override
    protected void recebeu(byte[] quadro) {
        if (quadro[1] == 3) {
            envia(quadro(5, 1, 0, endereco));
        } else if (quadro[1] == 4) {
            saidas.add((quadro[2] & 0xff) | (quadro[3] & 0xff) << 8);
        }
    }
}
