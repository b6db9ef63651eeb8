/*
 * Stand-in of a crane monitor (name CRANE + its 6-character address, 11-byte frames). It acks the
 * name frames, answers the update request 0x65 with its live readings (0x05, 0x06, 0x07), the
 * settings request 0x66 with the 15 frames 0x08-0x16 it holds, keeps each settings frame the app
 * writes (the version, hour counters and inclinometer calibration stay its own), and answers the
 * inclinometer calibration 0x19, the MC calibration steps 0x1a, the address 0x1d (advertised from
 * then on) and the event log request 0x64 (0x1c header counting itself, then one 0x1c frame per
 * event). Frames of a sequence go out one per ack of the app.
 */
package br.com.lorvalia.report.standin;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CraneStandIn extends DispositivoBle {

    /** Live readings: tenths of a degree, %, bar, Kg, Km/h. */
    public volatile int inclinacaoLg, inclinacaoLt, porcentagemMc, pdd, pde, ptd, pte, peso, vento;
    public volatile String endereco;
    /** Data bytes 2-9 of the settings frames 0x08 to 0x16. */
    public final byte[][] configuracao = new byte[15][];
    /** Events: hora, minuto, dia, mes, ano, tipo, valor. */
    public final List<int[]> eventos = Collections.synchronizedList(new ArrayList<int[]>());
    private final ArrayDeque<byte[]> fila = new ArrayDeque<>();
    private int etapaMc;

    public CraneStandIn(String nome, String mac) {
        super(nome, mac);
        endereco = nome.substring(5);
        configuracao[0] = dados().put((byte) 44).put(6, (byte) 1).array();                 // versão, auto reset
        configuracao[1] = dados().putShort((short) 120).put((byte) 30).putShort((short) 5).put((byte) 10)
                .put((byte) 0).put((byte) 1).array();                                     // tempos, entradas
        configuracao[2] = dados().put("123456".getBytes()).put((byte) 0xff).put((byte) 1).array(); // senhas
        configuracao[3] = dados().putShort((short) 30).putShort((short) 50).putShort((short) 30).putShort((short) 50)
                .array();                                                                   // alerta, bloqueio Lt, Lg
        configuracao[4] = dados().array();                                                  // calibração, leitura
        configuracao[5] = dados().putInt(1000).putInt(800).array();                        // momento nominal
        configuracao[6] = dados().put((byte) 90).putInt(1000).putShort((short) 70).array(); // correção 1.000
        configuracao[7] = dados().putInt(1200).putInt(300).array();                        // A, B
        configuracao[8] = dados().putInt(5000).putInt(400).array();                        // C, H
        configuracao[9] = dados().putShort((short) 120).putShort((short) 80).putShort((short) 0).put((byte) 80)
                .array();                                                                   // D camisa, D haste, tara, alarme
        configuracao[10] = dados().putShort((short) 250).putShort((short) 250).putShort((short) 250).putShort((short) 250)
                .array();                                                                   // pressões máximas
        configuracao[11] = dados().putShort((short) 20).putShort((short) 20).putShort((short) 20).putShort((short) 20)
                .array();                                                                   // pressões mínimas
        configuracao[12] = dados().put((byte) 0).put((byte) 1).put((byte) 1).array();      // patolas: pressão
        configuracao[13] = dados().put((byte) 40).put((byte) 30).putInt(2400).array();      // vento
        configuracao[14] = dados().put((byte) 1).putShort((short) 10000).array();          // balança
    }

    private static ByteBuffer dados() {
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static ByteBuffer le(byte[] b) {
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] quadro(int comando, byte[] d) {
        int[] v = new int[8];
        for (int i = 0; i < 8; i++) v[i] = d[i];
        return quadro(11, comando, v);
    }

    private static byte[] ack() {
        return quadro(11, 1, 'O', 'K', ' ', ' ', ' ', ' ', ' ', ' ');
    }

    @Override
    protected void recebeu(byte[] q) {
        int comando = q[1] & 0xff;
        if (comando == 0x01) {
            if (!fila.isEmpty()) envia(fila.poll());
        } else if (comando >= 0x08 && comando <= 0x16) {
            byte[] antes = configuracao[comando - 8];
            byte[] novo = new byte[8];
            System.arraycopy(q, 2, novo, 0, 8);
            int proprios = comando == 0x08 ? 1 : comando == 0x09 ? 6 : comando == 0x0c ? 4 : 0;
            System.arraycopy(antes, 0, novo, 0, proprios);
            configuracao[comando - 8] = novo;
            envia(ack());
        } else if (comando == 0x1d) {
            endereco = new String(q, 2, 6);
            renomeia("CRANE" + endereco);
            envia(ack());
        } else if (comando == 0x65) {
            fila.clear();
            fila.add(quadro(6, dados().putShort((short) pdd).putShort((short) pde).putShort((short) ptd).putShort((short) pte).array()));
            fila.add(quadro(7, dados().putShort((short) peso).put((byte) 100).putShort((short) vento).put((byte) 100)
                    .put(configuracao[12][1]).put((byte) 0).array()));
            // all five modules on (bits 0-4), no input or alarm set
            envia(quadro(5, dados().put((byte) 0x1f).putShort((short) inclinacaoLg).putShort((short) inclinacaoLt)
                    .put((byte) porcentagemMc).array()));
        } else if (comando == 0x66) {
            fila.clear();
            for (int i = 1; i < 15; i++) fila.add(quadro(0x08 + i, configuracao[i]));
            envia(quadro(0x08, configuracao[0]));
        } else if (comando == 0x64) {
            fila.clear();
            synchronized (eventos) {
                for (int[] e : eventos) fila.add(quadro(11, 0x1c, e[0], e[1], e[2], e[3], e[4], e[5], e[6], e[6] >> 8));
            }
            envia(quadro(11, 0x1c, eventos.size() + 1, (eventos.size() + 1) >> 8));
        } else if (comando == 0x19) {
            envia(ack());
            envia(quadro(11, 0x19, calibraInclinometro() ? 1 : 0));
        } else if (comando == 0x1a) {
            envia(ack());
            int etapa = q[2] & 0xff;
            if (etapa == 200) {
                etapaMc = 0;
                return;
            }
            ByteBuffer ab = le(configuracao[7]), ch = le(configuracao[8]), d = le(configuracao[9]);
            boolean parametros = ab.getInt(0) != 0 && ab.getInt(4) != 0 && ch.getInt(0) != 0 && ch.getInt(4) != 0
                    && d.getShort(0) != 0 && d.getShort(2) != 0;
            etapaMc = parametros && (etapa == 1 || etapa == etapaMc + 1) ? etapa | 1 : 0;
            envia(quadro(11, 0x1a, etapaMc == 0 ? 200 : etapaMc));
        } else {
            envia(ack());
        }
    }

    /** Zeroes the readings when both are within the lock set points, keeping them as calibration. */
    private boolean calibraInclinometro() {
        ByteBuffer sp = le(configuracao[3]);
        if (Math.abs(inclinacaoLt) > sp.getShort(2) || Math.abs(inclinacaoLg) > sp.getShort(6)) return false;
        byte[] cal = configuracao[4].clone();
        le(cal).putShort(0, (short) inclinacaoLt).putShort(2, (short) inclinacaoLg);
        configuracao[4] = cal;
        inclinacaoLt = 0;
        inclinacaoLg = 0;
        return true;
    }
}
