/*
 * Stand-in of an INC G4 inclinometer (13-byte frames; frames of any other size go unanswered, so
 * the app's 11-byte test link takes it for a G4). It holds its configuration memory (the 24 bytes
 * that the app writes with command 7, three frames of 8), its live inclinations and an event log.
 * It answers the link and the configuration request with the configuration (command 4), the
 * inclination request with 6, the report request with 8 and its events (9) and a calibration with
 * 11 (byte 4: 1 calibrated, 0 refused); each next frame of a series goes out on the app's ACK, and
 * a new link or configuration request starts its series over.
 */
package br.com.lorvalia.report.standin;

import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IncG4StandIn extends DispositivoBle {

    /** Refuses to calibrate beyond this tilt (tenths of a degree). */
    private static final int LIMITE_CALIBRACAO = 50;

    private final byte[] configuracao = new byte[24];
    /** Live inclinations, in tenths of a degree. */
    public volatile int inclinacaoLg, inclinacaoLt;
    /** Event log: hora, minuto, dia, mes, ano, tipo, valor. */
    public final List<int[]> eventos = new CopyOnWriteArrayList<>();

    private final ArrayDeque<byte[]> fila = new ArrayDeque<>();
    private int pacoteConfiguracao;

    public IncG4StandIn(String nome, String mac, int senhaConfiguracao) {
        super(nome, mac);
        grava(0, 40);   // alerta longitudinal
        grava(2, 60);   // bloqueio longitudinal
        grava(4, 45);   // alerta lateral
        grava(6, 65);   // bloqueio lateral
        grava(8, senhaConfiguracao);
        grava(10, 123); // senha de força da operação
        configuracao[17] = 20; // auto desliga (s)
        configuracao[19] = 1;  // auto reset
    }

    /** 16-bit value of the configuration memory at the position, low byte first. */
    public int valor(int posicao) {
        return (configuracao[posicao] & 0xff) + (configuracao[posicao + 1] & 0xff) * 256;
    }

    private void grava(int posicao, int valor) {
        configuracao[posicao] = (byte) valor;
        configuracao[posicao + 1] = (byte) (valor >> 8);
    }

    @Override
    protected void recebeu(byte[] quadro) {
        if (quadro.length != 13) return;
        switch (quadro[1]) {
            case 1: // ACK: next frame of the series
                if (!fila.isEmpty()) envia(fila.poll());
                break;
            case 3: // link
            case 10: // configuration request
                fila.clear();
                for (int i = 0; i < 24; i += 8) {
                    fila.add(quadro(13, 4, 0, 0, configuracao[i], configuracao[i + 1], configuracao[i + 2],
                            configuracao[i + 3], configuracao[i + 4], configuracao[i + 5], configuracao[i + 6], configuracao[i + 7]));
                }
                envia(fila.poll());
                break;
            case 5:
                envia(quadro(13, 6, 0, 0, inclinacaoLg, inclinacaoLg >> 8, inclinacaoLt, inclinacaoLt >> 8));
                break;
            case 7:
                System.arraycopy(quadro, 4, configuracao, 8 * pacoteConfiguracao, 8);
                pacoteConfiguracao = (pacoteConfiguracao + 1) % 3;
                envia(quadro(13, 1));
                break;
            case 8:
                for (int[] e : eventos) {
                    fila.add(quadro(13, 9, 0, 0, e[0], e[1], e[2], e[3], e[4], e[5], e[6], e[6] >> 8));
                }
                envia(quadro(13, 8, 0, 0, eventos.size(), eventos.size() >> 8));
                break;
            case 11:
                boolean calibra = Math.abs(inclinacaoLg) <= LIMITE_CALIBRACAO && Math.abs(inclinacaoLt) <= LIMITE_CALIBRACAO;
                if (calibra) {
                    inclinacaoLg = 0;
                    inclinacaoLt = 0;
                }
                envia(quadro(13, 11, 0, 0, calibra ? 1 : 0));
                break;
        }
    }
}
