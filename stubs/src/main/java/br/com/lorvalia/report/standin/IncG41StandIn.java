/*
 * Stand-in of an INC G4.1 inclinometer (11-byte frames; frames of any other size go unanswered).
 * It advertises "INCG4" and its 6-character address, and holds its configuration as the six
 * blocks (commands 8 to 12 and 29, bytes 2 to 9) that the app reads with 102 and writes back
 * (29 is written as 30), its live inclinations and inputs, and an event log. It ACKs both parts of
 * the link (the phone's name, 3 and 4) and every block written, answers 101 with the reading (5)
 * and the update packet (7), 100 with a header (28, the count of its packets) and one 28 per
 * event, a calibration (25) with byte 2 at 1 when calibrated, and takes a new address (29); each
 * next frame of a series goes out on the app's ACK.
 */
package br.com.lorvalia.report.standin;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class IncG41StandIn extends DispositivoBle {

    /** Refuses to calibrate beyond this tilt (tenths of a degree). */
    private static final int LIMITE_CALIBRACAO = 50;

    /** Configuration blocks by command, bytes 2 to 9 of each frame. */
    public final Map<Integer, int[]> configuracao = new HashMap<>();
    public volatile String endereco;
    /** Live inclinations, in tenths of a degree, and inputs. */
    public volatile int inclinacaoLg, inclinacaoLt;
    public volatile boolean pto, caixaBaixa;
    /** Event log: hora, minuto, dia, mes, ano, tipo, valor. */
    public final List<int[]> eventos = new CopyOnWriteArrayList<>();

    private final ArrayDeque<byte[]> fila = new ArrayDeque<>();

    public IncG41StandIn(String endereco, String mac, String senhaConfiguracao) {
        super("INCG4" + endereco, mac);
        this.endereco = endereco;
        configuracao.put(8, new int[]{42, 0, 0, 0, 0, 0, 1, 0});          // versão, auto reset
        configuracao.put(9, new int[]{0x34, 0x01, 25, 2, 0, 5, 0, 0});    // tempo ligado 308:25, bypass 2:05
        configuracao.put(10, new int[]{senhaConfiguracao.charAt(0), senhaConfiguracao.charAt(1),
                senhaConfiguracao.charAt(2), '1', '2', '3', 0, 0});       // senhas
        configuracao.put(11, new int[]{45, 0, 65, 0, 40, 0, 60, 0});      // alerta e bloqueio lt, lg
        configuracao.put(12, new int[]{0, 0, 0, 0, 1, 0, 0, 0});          // tipo de leitura, inversões
        configuracao.put(29, new int[]{60, 0, 20, 0xC0, 0, 80, 1, 10});   // força, lambda, entradas, idioma, brilho, auto liga, auto desliga
    }

    @Override
    protected void recebeu(byte[] quadro) {
        if (quadro.length != 11) return;
        int comando = quadro[1] & 0xff;
        switch (comando) {
            case 1: // ACK: next frame of the series
                if (!fila.isEmpty()) envia(fila.poll());
                break;
            case 3: // link: name of the phone, parts 1 and 2
            case 4:
            case 9: // the time counters belong to the device
                envia(quadro(11, 1));
                break;
            case 8:
            case 10:
            case 11:
            case 12:
            case 30:
                int[] bloco = configuracao.get(comando == 30 ? 29 : comando);
                for (int i = comando == 8 ? 3 : 2; i < 10; i++) bloco[i - 2] = quadro[i];
                envia(quadro(11, 1));
                break;
            case 100:
                for (int[] e : eventos) fila.add(quadro(11, 28, e[0], e[1], e[2], e[3], e[4], e[5], e[6], e[6] >> 8));
                envia(quadro(11, 28, eventos.size() + 1, (eventos.size() + 1) >> 8));
                break;
            case 101:
                int alarmes = (Math.abs(inclinacaoLt) > valor(11, 0) ? 0x40 : 0) | (Math.abs(inclinacaoLg) > valor(11, 4) ? 0x20 : 0);
                fila.add(quadro(11, 7));
                envia(quadro(11, 5, 1, inclinacaoLg, inclinacaoLg >> 8, inclinacaoLt, inclinacaoLt >> 8, 0,
                        (pto ? 0x80 : 0) | (caixaBaixa ? 0x40 : 0), alarmes));
                break;
            case 102:
                for (int c : new int[]{9, 10, 11, 12, 29}) fila.add(quadro(11, c, configuracao.get(c)));
                envia(quadro(11, 8, configuracao.get(8)));
                break;
            case 25:
                boolean calibra = Math.abs(inclinacaoLg) <= LIMITE_CALIBRACAO && Math.abs(inclinacaoLt) <= LIMITE_CALIBRACAO;
                if (calibra) {
                    inclinacaoLg = 0;
                    inclinacaoLt = 0;
                }
                envia(quadro(11, 25, calibra ? 1 : 0));
                break;
            case 29: // new address: advertised from now on
                endereco = new String(quadro, 2, 6);
                renomeia("INCG4" + endereco);
                envia(quadro(11, 1));
                break;
        }
    }

    /** 16-bit value of a configuration block at the position (0 is byte 2), low byte first. */
    public int valor(int comando, int posicao) {
        int[] b = configuracao.get(comando);
        return (b[posicao] & 0xff) + (b[posicao + 1] & 0xff) * 256;
    }
}
