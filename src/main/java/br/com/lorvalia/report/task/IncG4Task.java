/*
 * Talks to an inclinometer device over Bluetooth LE in fixed 13-byte frames. recebeuDados checks
 * each incoming frame's length, its 'B' header and its byte-sum checksum, then
 * computaDadosRecebidos dispatches on the command in byte 1. Depending on the command, it updates
 * the IncG4Device that the application holds for this address, or it builds a 24-byte
 * configuration from three frames, or it collects report events. A configuration upload is one
 * frame per call to enviaConfiguracao, and each OK from the device triggers the next frame. Most
 * handled frames are answered with an OK built by enviaPacote.
 */
package br.com.lorvalia.report.task;

import android.content.Context;
import android.util.Log;

import br.com.lorvalia.report.ReportApplication;
import br.com.lorvalia.report.extras.TypesUtil;
import br.com.lorvalia.report.model.Evento;
import br.com.lorvalia.report.model.IncG4Device;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Payloads sit in bytes 4 to 11 of each frame, and byte 12 of an incoming frame holds the
 * checksum.
 */
public class IncG4Task extends BleTask {
    public static final int COMANDO_REQ_INCLINACAO = 5; // solicita informações de inclinação
    public static final int COMANDO_REQ_CONFIGURACAO = 10; // solicita informações de configuração
    public static final int COMANDO_ATUALIZACAO = 6;
    public static final int COMANDO_REQ_RELATORIO = 8;
    public static final int COMANDO_RELATORIO = 9;
    public static final int COMANDO_CONFIGURACAO = 4;
    public static final int COMANDO_CAL_INCLINACAO = 11;
    /**
     * Shares the value 8 with COMANDO_REQ_RELATORIO, so an outgoing 8 is a report request and an
     * incoming 8 is read as the report header.
     */
    public static final int COMANDO_TAM_RELATORIO = 8;
    public static final String ACTION_PACOTE_ATUALIZACAO_RECEBIDO
            = "br.com.lorvalia.report.service.incg4task.ACTION_PACOTE_ATUALIZACAO_RECEBIDO";
    private final static String TAG = "IncG4Task";
    private boolean calibrando_inclinacao;
    /**
     * Number of the configuration frame last sent, from 1 to 3, or 0 when no upload is running.
     */
    private int enviandoConfiguracao;
    private int pacotesRecebidosConfiguracao;
    private int pacotesConfiguracaoEnviados;
    private boolean recebendoRelatorio;
    private int pacotesRecebidosRelatorio;
    /**
     * Event count announced by the report header, read as unsigned 16-bit.
     */
    private int qtdEventosRelatorio;
    private List<Evento> eventos; // eventos recebidos do relatorio
    private short enviandoNome;
    private boolean configurandoEndereco;
    private boolean aguardaAck;
    /**
     * Holds the payloads of three configuration frames, 8 bytes each, in arrival order.
     */
    private byte[] pacote_cfg;
    /**
     * Next free index in pacote_cfg; it goes 0, 8, 16 and then 24, where it is reset after
     * decoding.
     */
    private int i_dados_config;

    public IncG4Task(String macDevice, Context context, ReportApplication application) {
        super(macDevice, context, application);
        eventos = new ArrayList<>();
        pacotesConfiguracaoEnviados = 0;
        pacote_cfg = new byte[24];
        i_dados_config = 0;
        // This makes the base resends use enviaDados13.
        tamPacote = 13;
    }

    @Override
    protected void recebeuDados(byte[] dados) {
        // Every valid frame is exactly 13 bytes, and anything else is dropped without a reply.
        if (dados.length != 13) {
            Log.e(TAG, "Erro ao receber, tam: " + dados.length);
            return;
        }
        if ((char) dados[0] != 'B') {
            Log.e(TAG, "Erro ao receber, pacote inválido: ");
            return;
        }
        // The checksum is the sum of bytes 0 to 11 wrapped to a byte. For example, 'B' (66) plus
        // command 9 with all other bytes zero gives 75.
        byte crc = 0;
        for (int i = 0; i < 12; i++) {
            crc = (byte) (crc + dados[i]);
        }
        if (crc != dados[12]) { // verifica o CRC
            Log.e(TAG, "Erro CRC");
            // A checksum mismatch is answered with NOK, and the frame is otherwise ignored.
            enviaPacote(COMANDO_NOK);
            return;
        }
        // deu certo, computa os comandos recebidos
        StringBuilder teste = new StringBuilder();
        for (int i = 0; i < 13; i++) {
            teste.append((char) dados[i]);
        }
        Log.i(TAG, "Recebendo " + dados.length + " bytes, ID: " + dados[1] + " Dados: " + teste);
        computaDadosRecebidos(dados);
    }

    @Override
    public void enviaPacote(int comando) {
        byte[] pacote = new byte[13];
        // Without a device record for this address, nothing is sent at all.
        IncG4Device dispositivo = (IncG4Device) app.getLorvaliaDevice(device.getAddress());
        if (dispositivo == null) {
            Log.e(TAG, "IncG4Device não encontrado na lista (null)");
            return;
        }
        // Byte 1 always carries the command, so commands that have no case below still go out with
        // an empty payload.
        pacote[1] = TypesUtil.intToByte(comando);
        switch (comando) {
            case COMANDO_REQ_INCLINACAO:
                pacote[1] = TypesUtil.intToByte(COMANDO_REQ_INCLINACAO);
                break;
            case COMANDO_REQ_CONFIGURACAO:
                pacote[1] = TypesUtil.intToByte(COMANDO_REQ_CONFIGURACAO);
                // A configuration request restarts the count of configuration packets received,
                // and the buffer index, so a transfer that stopped partway leaves nothing behind.
                pacotesRecebidosConfiguracao = 0;
                i_dados_config = 0;
                break;
            case COMANDO_REQ_RELATORIO:
                pacote[1] = TypesUtil.intToByte(COMANDO_REQ_RELATORIO);
                recebendoRelatorio = false;
                pacotesRecebidosRelatorio = 0;
                break;
            case COMANDO_OK: // ACK
                pacote[1] = TypesUtil.intToByte(COMANDO_OK);
                break;
            case COMANDO_CAL_INCLINACAO:
                pacote[1] = TypesUtil.intToByte(COMANDO_CAL_INCLINACAO);
                break;
            case COMANDO_NOK: // NACK
                pacote[1] = TypesUtil.intToByte(COMANDO_NOK);
                break;
            // Link request: the local Bluetooth name is cut or padded to exactly 8 characters in
            // bytes 4 to 11, so "Tab" goes as "Tab" plus five spaces. Each char keeps only its low
            // 8 bits.
            case COMANDO_SOLICITA_LINK: // SOLICITA LINK
                // Marks the link as pending, so the connected broadcast fires once the next full
                // configuration block has been received.
                solicitou_link = true;
                super.setAguardaOk(true); // espera confirmação
                String nome = mBluetoothAdapter.getName();
                if (nome.length() >= 8) {
                    nome = nome.substring(0, 8);
                }
                // completa o nome com espaços até 8 caracteres
                int c=0;
                while(c<(8-nome.length())){
                    nome = nome.concat(" ");
                    c++;
                }
                pacote[4] = (byte) nome.charAt(0);
                pacote[5] = (byte) nome.charAt(1);
                pacote[6] = (byte) nome.charAt(2);
                pacote[7] = (byte) nome.charAt(3);
                pacote[8] = (byte) nome.charAt(4);
                pacote[9] = (byte) nome.charAt(5);
                pacote[10] = (byte) nome.charAt(6);
                pacote[11] = (byte) nome.charAt(7);

                setAguardaOk(true); // espera confirmação
                break;
        }
        enviaDados13(pacote);
    }

    @Override
    protected void computaDadosRecebidos(byte[] dados) {
        IncG4Device dispositivo = (IncG4Device) app.getLorvaliaDevice(device.getAddress());
        int comando = TypesUtil.byteToInt(dados[1]);
        switch (comando) {
            // An OK during an upload advances it. With 3 frames, the OKs after frames 1 and 2 send
            // frames 2 and 3, and the OK after frame 3 finds 3 >= 3 and resets the upload to 0.
            case COMANDO_OK:
                setAguardaOk(false);
                if (enviandoConfiguracao > 0) {
                    pacotesConfiguracaoEnviados++;
                    if (enviandoConfiguracao >= dispositivo.getQtdPacotesConfiguracao()) {
                        enviandoConfiguracao = 0;
                    } else {
                        enviaConfiguracao();
                    }
                }
                super.computaDadosRecebidos(dados);
                break;
            case COMANDO_NOK: // NACK
                super.computaDadosRecebidos(dados);
                break;
            // Each configuration frame copies its bytes 4 to 11 into pacote_cfg, and nothing is
            // decoded until the third frame fills index 24.
            case COMANDO_CONFIGURACAO: // recebe configuração
                Log.d(TAG, "Recebido configuração");
                pacotesRecebidosConfiguracao++;
                for (int c = 0; c < 8; c++) {
                    pacote_cfg[i_dados_config] = dados[c + 4];
                    i_dados_config++;
                }
                if (i_dados_config >= 24) {
                    i_dados_config = 0;
                    // Pairs at 0 to 11 are unsigned 16-bit values, bytes 12 to 16 are not read,
                    // and 17 to 19 come from bytes 5 to 7 of the third frame, the same places
                    // enviaConfiguracao writes them.
                    dispositivo.setSpAlertaInclinacaoLongitudinal(TypesUtil.corrige_unsigned_int16(pacote_cfg[0], pacote_cfg[1]));
                    dispositivo.setSpBloqueioInclinacaoLongitudinal(TypesUtil.corrige_unsigned_int16(pacote_cfg[2], pacote_cfg[3]));
                    dispositivo.setSpAlertaInclinacaoLateral(TypesUtil.corrige_unsigned_int16(pacote_cfg[4], pacote_cfg[5]));
                    dispositivo.setSpBloqueioInclinacaoLateral(TypesUtil.corrige_unsigned_int16(pacote_cfg[6], pacote_cfg[7]));
                    dispositivo.setSenhaConfiguracao(TypesUtil.corrige_unsigned_int16(pacote_cfg[8], pacote_cfg[9]));
                    dispositivo.setSenhaForcaOperacao(TypesUtil.corrige_unsigned_int16(pacote_cfg[10], pacote_cfg[11]));
                    dispositivo.setTempoAutoDesliga(pacote_cfg[17]);
                    // Java bytes are signed, so only raw values 1 to 127 turn the flag on.
                    if (pacote_cfg[18]>0) {
                        dispositivo.setAutoLiga(true);
                    } else {
                        dispositivo.setAutoLiga(false);
                    }
                    if (pacote_cfg[19]>0) {
                        dispositivo.setAutoReset(true);
                    } else {
                        dispositivo.setAutoReset(false);
                    }
                    app.getBanco().atualizarIncG4Device(dispositivo); // salva no Banco
                    // A complete configuration after a link request is what marks the device as
                    // connected.
                    if (solicitou_link) {
                        solicitou_link = false;
                        broadcastUpdate(ACTION_DEVICE_CONECTED, device);
                        setAguardaOk(false);
                        Log.d(TAG,"conectado");
                    }
                }
                // Every configuration frame is acknowledged, not only the last one.
                enviaPacote(COMANDO_OK);
                break;
            case COMANDO_ATUALIZACAO: // recebe inclinação
                aguardaAck = false;
                Log.d(TAG, "Recebido inclinação");
                // Longitudinal and lateral inclination arrive as 16-bit values in bytes 4 and 5
                // and in bytes 6 and 7.
                dispositivo.setInclinacaoLg(TypesUtil.bytesToShort(dados[4], dados[5]));
                dispositivo.setInclinacaoLt(TypesUtil.bytesToShort(dados[6], dados[7]));
                enviaPacote(COMANDO_OK);
                broadcastUpdate(ACTION_PACOTE_ATUALIZACAO_RECEBIDO);
                break;
            case COMANDO_TAM_RELATORIO: // início do relatório de eventos
                aguardaAck = false;
                qtdEventosRelatorio = TypesUtil.corrige_unsigned_int16(dados[4], dados[5]);
                // A count of zero means no event frames follow. Any other count starts a new event
                // list, replacing the previous one.
                if (qtdEventosRelatorio == 0) {
                    recebendoRelatorio = false;
                    Log.d(TAG, "Relatório vazio / fim");
                } else {
                    Log.d(TAG, "Recebido: quantidade de eventos no relatório: " + qtdEventosRelatorio);
                    recebendoRelatorio = true;
                    eventos = new ArrayList<>();
                }
                enviaPacote(COMANDO_OK);
                break;
            case COMANDO_RELATORIO: // eventos do relatório
                pacotesRecebidosRelatorio++;
                // Once the received count reaches the announced count, reception is marked
                // finished, and this last event is still stored. With a count of 2, the second
                // event frame clears the flag.
                if (pacotesRecebidosRelatorio >= qtdEventosRelatorio) {
                    recebendoRelatorio = false;
                }
                Evento evt = new Evento();
                evt.setHora(dados[4]);
                evt.setMinuto(dados[5]);
                evt.setDia(dados[6]);
                evt.setMes(dados[7]);
                evt.setAno(dados[8]);
                evt.setTipo(dados[9]);
                evt.setValor(TypesUtil.bytesToShort(dados[10], dados[11]));
                evt.setIdDevice(dispositivo.getMacAddress());
                evt.setNovo(true);
                eventos.add(evt);
                enviaPacote(COMANDO_OK);
                break;
            case COMANDO_CAL_INCLINACAO: // resultado da calibração: byte 4 = 1 calibrou
                // Byte 4 equal to 1 reports a successful calibration, and any other value reports
                // an error.
                broadcastUpdate(dados[4] == 1 ? CraneTask.ACTION_CAL_INC : CraneTask.ACTION_CAL_INC_ERRO);
                enviaPacote(COMANDO_OK);
                break;
        }
    }

    /**
     * Sends the next configuration frame. Because the counter is incremented first, a call while
     * it is 0 sends frame 1, and later frames are sent from the OK handling in
     * computaDadosRecebidos.
     */
    void enviaConfiguracao() {
        IncG4Device dispositivo = (IncG4Device) app.getLorvaliaDevice(device.getAddress());
        if (dispositivo == null) {
            return;
        }
        byte[] pacote = new byte[13];
        enviandoConfiguracao++;
        switch (enviandoConfiguracao) {
            case 1:
                // Command 7 writes configuration, and this frame carries the four inclination
                // setpoints as low/high byte pairs.
                pacote[1] = 7;
                pacote[4] = TypesUtil.separa_unsigned_int16(dispositivo.getSpAlertaInclinacaoLongitudinal(), 0);
                pacote[5] = TypesUtil.separa_unsigned_int16(dispositivo.getSpAlertaInclinacaoLongitudinal(), 1);
                pacote[6] = TypesUtil.separa_unsigned_int16(dispositivo.getSpBloqueioInclinacaoLongitudinal(), 0);
                pacote[7] = TypesUtil.separa_unsigned_int16(dispositivo.getSpBloqueioInclinacaoLongitudinal(), 1);
                pacote[8] = TypesUtil.separa_unsigned_int16(dispositivo.getSpAlertaInclinacaoLateral(), 0);
                pacote[9] = TypesUtil.separa_unsigned_int16(dispositivo.getSpAlertaInclinacaoLateral(), 1);
                pacote[10] = TypesUtil.separa_unsigned_int16(dispositivo.getSpBloqueioInclinacaoLateral(), 0);
                pacote[11] = TypesUtil.separa_unsigned_int16(dispositivo.getSpBloqueioInclinacaoLateral(), 1);
                break;
            case 2:
                pacote[1] = 7;
                pacote[4] = TypesUtil.separa_unsigned_int16(dispositivo.getSenhaConfiguracao(), 0);
                pacote[5] = TypesUtil.separa_unsigned_int16(dispositivo.getSenhaConfiguracao(), 1);
                pacote[6] = TypesUtil.separa_unsigned_int16(dispositivo.getSenhaForcaOperacao(), 0);
                pacote[7] = TypesUtil.separa_unsigned_int16(dispositivo.getSenhaForcaOperacao(), 1);
                // Calendar months start at 0, hence the +1, and the year is sent as an offset from
                // 2000, so year 2000+n goes as n.
                pacote[8] = (byte) Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                pacote[9] = (byte) (Calendar.getInstance().get(Calendar.MONTH) + 1);
                pacote[10] = (byte) (Calendar.getInstance().get(Calendar.YEAR) - 2000);
                pacote[11] = (byte) Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                break;
            case 3:
                pacote[1] = 7;
                // The minute goes here, completing the clock sent with frame 2, followed by the
                // auto-off time and two 0/1 flags.
                pacote[4] = (byte) Calendar.getInstance().get(Calendar.MINUTE);
                pacote[5] = TypesUtil.separa_unsigned_int16(dispositivo.getTempoAutoDesliga(), 0);
                if (dispositivo.isAutoLiga()) {
                    pacote[6] = 1;
                } else {
                    pacote[6] = 0;
                }
                if (dispositivo.isAutoReset()) {
                    pacote[7] = 1;
                } else {
                    pacote[7] = 0;
                }
                break;
        }
        // The task waits for the device's OK before the upload advances.
        setAguardaOk(true);
        enviaDados13(pacote);
    }

    /**
     * Reset to 0 by each configuration request.
     */
    public int getPacotesRecebidosConfiguracao() {
        return pacotesRecebidosConfiguracao;
    }

    /**
     * Returns the task's own list, which a non-empty report header replaces with a new one.
     */
    public List<Evento> getEventos() {
        return eventos;
    }

    /**
     * Reset to 0 by each report request.
     */
    public int getPacotesRecebidosRelatorio() {
        return pacotesRecebidosRelatorio;
    }

    public int getQtdEventosRelatorio() {
        return qtdEventosRelatorio;
    }

    public int getPacotesConfiguracaoEnviados() {
        return pacotesConfiguracaoEnviados;
    }

    /**
     * Lets callers reset or adjust the count of acknowledged configuration frames.
     */
    public void setPacotesConfiguracaoEnviados(int qtd) {
        this.pacotesConfiguracaoEnviados = qtd;
    }

}
