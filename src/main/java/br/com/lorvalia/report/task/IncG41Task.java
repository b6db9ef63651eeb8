/*
 * Runs the phone's side of a BLE packet exchange with one device whose state includes lateral and
 * longitudinal inclination readings and set points. enviaPacote builds 11-byte requests with the
 * command code in byte 1. computaDadosRecebidos dispatches each incoming packet on that same byte,
 * updates the IncG41Device looked up by address in the application, and usually replies with
 * COMANDO_OK. Multi-packet transfers are paced by these acknowledgements: the two-part name, the
 * stepwise configuration upload, and the incoming configuration and report sequences each keep a
 * counter or flag in this task's fields, so the next packet knows its place. Results reach the
 * rest of the app as broadcast actions and through the getters, and unhandled commands fall
 * through to BleTask.
 */
package br.com.lorvalia.report.task;

import android.content.Context;
import android.util.Log;

import br.com.lorvalia.report.ReportApplication;
import br.com.lorvalia.report.extras.TypesUtil;
import br.com.lorvalia.report.model.Evento;
import br.com.lorvalia.report.model.IncG41Device;
import br.com.lorvalia.report.model.LorvaliaDevice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class IncG41Task extends BleTask{

    private static final String TAG = "IncG41Task";

    /**
     * Action strings passed to broadcastUpdate when a status packet, calibration result, full
     * configuration or acknowledgement has been processed.
     */
    public static final String ACTION_UPDATE_PACOTE_ATUALIZACAO = "br.com.lorvalia.report.mode.IncG41Task.ACTION_UPDATE_PACOTE_ATUALIZACAO";
    public static final String ACTION_UPDATE_CAL_INC_OK = "br.com.lorvalia.report.mode.IncG41Task.ACTION_UPDATE_CAL_INC_OK";
    public static final String ACTION_UPDATE_CAL_INC_ERRO = "br.com.lorvalia.report.mode.IncG41Task.ACTION_UPDATE_CAL_INC_ERRO";
    public static final String ACTION_UPDATE_SETTINGS = "br.com.lorvalia.report.mode.IncG41Task.ACTION_UPDATE_SETTINGS";
    public static final String ACTION_UPDATE_REPORT = "br.com.lorvalia.report.mode.IncG41Task.ACTION_UPDATE_REPORT";
    public static final String ACTION_UPDATE_SETTINGS_SENT = "br.com.lorvalia.report.mode.IncG41Task.ACTION_UPDATE_SETTINGS_SENT";

    /**
     * Request codes written into byte 1 of outgoing packets; 25 is also matched as an incoming
     * command code when the calibration answer arrives.
     */
    public static final int REQUISICAO_CAL_INCLINOMETRO = 25;
    public static final int REQUICISAO_RELATORIO = 100;
    public static final int REQUISICAO_ATUALIZACAO = 101;
    public static final int REQUISICAO_CONFIGURACAO = 102;
    public static final int REQUISICAO_INFO_ACESSOU_CONFIGURACAO = 103;

    private static final int ERRO_PACOTE_INCOMPLETO = 1;
    private static final int ERRO_PERIPHERAL_NIL = 2;
    private static final int ERRO_CAL_INC = 3;
    private static final int ERRO_CAL_MC = 4;
    private static final int ERRO_CONECTANDO = 5;
    private static final int ERRO_ENVIAR = 6;




    /**
     * Which half of the phone name is waiting for its acknowledgement: 0 none, 1 first part sent,
     * 2 second part sent.
     */
    private int enviandoNome = 0;
    /**
     * Number of the configuration step last sent by enviaConfiguracao (1 to 6); 0 means no upload
     * is in progress.
     */
    private int enviandoConfiguracao = 0;
    private int pacotesConfiguracaoEnviados = 0;
    /**
     * Position reached in the incoming configuration sequence, set to 1 through 6 by command codes
     * 8, 9, 10, 11, 12 and 29 in that order.
     */
    private int pacotesRecebidosConfiguracao = 0;
    private boolean recebendoConfiguracao = false;
    private boolean alterandoEndereco = false;
    private boolean aguardaAck = false;
    /**
     * Together with pacotesRecebidosRelatorio, tells computaDadosRecebidos whether a command-28
     * packet is the report header or an event.
     */
    private boolean recebendoRelatorio = false;
    private int pacotesRecebidosRelatorio = 0;
    private int qtdEventosRelatorio = 0;
    /**
     * Set when a calibration request goes out and cleared by the first acknowledgement or
     * calibration answer, so only one of them reports the result through that path.
     */
    private boolean calibrando = false;

    /**
     * Events of the current report, cleared when a new report header arrives; getEventos hands out
     * this same list.
     */
    private List<Evento> eventos = new ArrayList<Evento>();

    // *********************************************************************************************
    //                                      HERANÇA
    // *********************************************************************************************

    public IncG41Task(String mBluetoothDeviceAddress, Context context, ReportApplication app) {
        super(mBluetoothDeviceAddress, context, app);
    }

    // *********************************************************************************************
    //                                  IMPLEMENTAÇÃO DE METODOS
    // *********************************************************************************************

    public void enviaPacote(int tipoSolicitacao){
        // Outgoing packets are 11 bytes; unset positions, including byte 0, stay zero.
        byte[] pacote = new byte[11];
        IncG41Device incg41Device = (IncG41Device) app.getLorvaliaDevice(device.getAddress());

        // Without the device record nothing is sent, not even the link request.
        if(incg41Device == null){
            Log.e(TAG, "Crane Device não encontrado na lista (null)");
            return;
        }

        switch (tipoSolicitacao){

            case COMANDO_SOLICITA_LINK: // requisição de nome
                Log.i(TAG, "Enviando nome");

                // The link request is answered by sending the phone's name in two parts, not by a
                // single packet.
                solicitou_link = true;

                enviaNome(1);

                break;
            case REQUISICAO_CAL_INCLINOMETRO:
                calibrando = true;
                pacote[1] = TypesUtil.intToByte(REQUISICAO_CAL_INCLINOMETRO);

                enviaDados(pacote);
                break;
            // Resetting both report counters here makes the next command-28 packet be read as a
            // new header. Otherwise a finished report would leave pacotesRecebidosRelatorio above
            // zero, and further packets would be taken as events.
            case REQUICISAO_RELATORIO:
                recebendoRelatorio = false;
                pacotesRecebidosRelatorio = 0;
                pacote[1] = TypesUtil.intToByte(REQUICISAO_RELATORIO);
                pacote[2] = 0x52;
                pacote[3] = 0x52;

                enviaDados(pacote);

                break;
            case REQUISICAO_ATUALIZACAO:
                pacote[1] = TypesUtil.intToByte(REQUISICAO_ATUALIZACAO);
                pacote[2] = 0x52;
                // Update and configuration requests share the layout 0x52 in byte 2 and differ
                // only in byte 3 ('A' versus 'C').
                pacote[3] = 'A';
                pacote[4] = 'I';

                enviaDados(pacote);

                break;
            case REQUISICAO_CONFIGURACAO:
                pacote[1] = TypesUtil.intToByte(REQUISICAO_CONFIGURACAO);
                pacote[2] = 0x52;
                pacote[3] = 'C';
                pacote[4] = 'I';

                enviaDados(pacote);

                break;
            case REQUISICAO_INFO_ACESSOU_CONFIGURACAO:
                pacote[1] = TypesUtil.intToByte(REQUISICAO_INFO_ACESSOU_CONFIGURACAO);
                enviaDados(pacote);
                break;
            default:
                // Any other code, including the COMANDO_OK replies sent from
                // computaDadosRecebidos, is built by BleTask.
                super.enviaPacote(tipoSolicitacao);
                break;
        }

    }

    /**
     * Byte 1 of each received packet selects the handler, and data fields sit in bytes 2 to 9. The
     * device is read from the application on every packet, so updates land on the shared record.
     */
    protected void computaDadosRecebidos(byte[] pacote){

        // * OBTÉM O DEVICE DA LISTA
        IncG41Device incg41Device = (IncG41Device) app.getLorvaliaDevice(device.getAddress());

        switch (TypesUtil.byteToInt(pacote[1])) {
            case COMANDO_OK:
                // * ACK DO ÚLTIMO PACOTE ENVIADO: CONTINUA O ENVIO DO NOME OU DA CONFIGURAÇÃO
                setAguardaOk(false);

                // The acknowledgement of name part 1 triggers part 2. The acknowledgement of part
                // 2 marks the device ready and lets BleTask handle the same OK as well.
                if(enviandoNome == 1){

                    enviaNome(2);
                }
                else if(enviandoNome == 2){

                    incg41Device.setStatus(LorvaliaDevice.STATUS_PRONTO);

                    Log.d(TAG, "IncG41Device conectado");

                    enviandoNome = 0; // indicador = 0 ( fim de qualquer envio de nome )

                    super.computaDadosRecebidos(pacote);
                }

                // The upload continues one step per acknowledgement. Example: with
                // getQtdPacotesConfiguracao() == 6, acknowledgements after steps 1 to 5 each call
                // enviaConfiguracao again, and the one after step 6 resets the counter to 0.
                // pacotesConfiguracaoEnviados counts every acknowledgement received during the
                // upload.
                if(enviandoConfiguracao > 0){
                    pacotesConfiguracaoEnviados++;

                    if(enviandoConfiguracao == incg41Device.getQtdPacotesConfiguracao()){
                        enviandoConfiguracao = 0;
                    }
                    else{
                        enviaConfiguracao();
                    }
                }

                // An acknowledged address change ends the connection.
                if(alterandoEndereco){
                    desconectar();
                }

                if(calibrando){
                    calibrando = false;
                    broadcastUpdate(ACTION_UPDATE_CAL_INC_OK);
                }
                break;
            // Status packet: enabled modules in byte 2, the two inclinations as 16-bit pairs in
            // bytes 3-4 and 5-6, inputs in byte 8, alarms in byte 9. Byte 7 is not read.
            case 5:
                aguardaAck = false;
                incg41Device.setModulosHabilitados(TypesUtil.byteToInt(pacote[2]));
                incg41Device.setInclinacaoLg(TypesUtil.bytesToShort(pacote[3], pacote[4]));
                incg41Device.setInclinacaoLt(TypesUtil.bytesToShort(pacote[5], pacote[6]));
                incg41Device.setStatusEntradas(pacote[8]);
                incg41Device.setAlarmes(pacote[9]);
                enviaPacote(COMANDO_OK);
                broadcastUpdate(ACTION_UPDATE_PACOTE_ATUALIZACAO);
                break;
            case 6:
                enviaPacote(COMANDO_OK);
                break;
            case 7:
                Log.d(TAG, "Recebido: pacote de atualização");

                enviaPacote(COMANDO_OK);

                broadcastUpdate(ACTION_UPDATE_PACOTE_ATUALIZACAO);
                break;
            case REQUISICAO_CAL_INCLINOMETRO:
                Log.d(TAG, "Recebido: cal inc");

                // The 'O','K' or 'E','R' pair in bytes 8-9 is only checked while a calibration
                // request is outstanding. Byte 2 is then checked on every answer, with 1 meaning
                // success and any other value meaning error.
                if(calibrando){
                    calibrando = false;

                    if((char)pacote[8] == 'O' && (char)pacote[9] == 'K'){
                        broadcastUpdate(ACTION_UPDATE_CAL_INC_OK);
                    }
                    else if((char)pacote[8] == 'E' && (char)pacote[9] == 'R'){
                        broadcastUpdate(ACTION_UPDATE_CAL_INC_ERRO);
                    }
                }

                enviaPacote(COMANDO_OK);

                if(pacote[2] == 1){
                    broadcastUpdate(ACTION_UPDATE_CAL_INC_OK);
                }
                else{
                    broadcastUpdate(ACTION_UPDATE_CAL_INC_ERRO);
                }

                break;
            // First packet of the device's configuration dump: it restarts the counter at 1 and
            // stores the controller version that enviaConfiguracao later compares against 42.
            case 8:
                Log.d(TAG, "Recebido: configurações gerais 1");

                aguardaAck = false;
                recebendoConfiguracao = true;
                pacotesRecebidosConfiguracao = 1;

                incg41Device.setVersao(TypesUtil.byteToInt(pacote[2]));
                Log.i(TAG, "Versão do Controlador: V" + TypesUtil.byteToInt(pacote[2]));
                // pacote[8] is a signed Java byte, so only 1 to 127 turn auto-reset on; 0 and 0x80
                // to 0xFF turn it off.
                if(pacote[8] > 0){
                    incg41Device.setAutoReset(true);
                }
                else{
                    incg41Device.setAutoReset(false);
                }

                enviaPacote(COMANDO_OK);
                break;
            case 9:
                Log.d(TAG, "Recebido: configurações gerais 2");

                pacotesRecebidosConfiguracao = 2;

                // Each time setting is given as a 16-bit value from two bytes plus a third
                // single-byte value.
                incg41Device.setTempoLigado(TypesUtil.corrige_unsigned_int16(pacote[2], pacote[3]), TypesUtil.byteToInt(pacote[4]));
                incg41Device.setTempoBypass(TypesUtil.corrige_unsigned_int16(pacote[5], pacote[6]), TypesUtil.byteToInt(pacote[7]));

                enviaPacote(COMANDO_OK);
                break;
            case 10:
                Log.d(TAG, "Recebido: configurações gerais 3");

                pacotesRecebidosConfiguracao = 3;

                // Both passwords are three characters, one per byte, in the same positions
                // enviaConfiguracao writes them back.
                incg41Device.setSenhaConfiguracao("" + (char) pacote[2] + ((char) pacote[3]) + ((char) pacote[4]));
                incg41Device.setSenhaForcaOperacao("" + (char) pacote[5] + ((char) pacote[6]) + ((char) pacote[7]));

                enviaPacote(COMANDO_OK);
                break;
            case 11:
                Log.d(TAG, "Recebido: configuracao modulo inclinacao 1");

                pacotesRecebidosConfiguracao = 4;

                incg41Device.setSpAlertaInclinacaoLateral(TypesUtil.corrige_unsigned_int16(pacote[2], pacote[3]));
                incg41Device.setSpBloqueioInclinacaoLateral(TypesUtil.corrige_unsigned_int16(pacote[4], pacote[5]));
                incg41Device.setSpAlertaInclinacaoLongitudinal(TypesUtil.corrige_unsigned_int16(pacote[6], pacote[7]));
                incg41Device.setSpBloqueioInclinacaoLongitudinal(TypesUtil.corrige_unsigned_int16(pacote[8], pacote[9]));

                enviaPacote(COMANDO_OK);
                break;
            case 12:
                Log.d(TAG, "Recebido: configuracao modulo inclinacao 2");

                pacotesRecebidosConfiguracao = 5;

                // Byte 7 holds three flags in bits 7, 6 and 5, the same bits enviaConfiguracao
                // sets when uploading step 5.
                incg41Device.setTipoLeituraInclinacao(pacote[6]);
                incg41Device.setInverteLgLt(TypesUtil.bitTest(pacote[7], 7));
                incg41Device.setInverteSentidoLg(TypesUtil.bitTest(pacote[7], 6));
                incg41Device.setInverteSentidoLt(TypesUtil.bitTest(pacote[7], 5));

                enviaPacote(COMANDO_OK);
                break;
            // Last packet of the configuration dump: it closes the sequence and announces the
            // whole configuration before acknowledging.
            case 29: // 0x1D
                Log.d(TAG, "Recebido: configuracoes gerais 4");

                pacotesRecebidosConfiguracao = 6;

                incg41Device.setTempoForcaOperacao(TypesUtil.corrige_unsigned_int16(pacote[2], pacote[3]));
                incg41Device.setTempoLambda(TypesUtil.byteToInt(pacote[4]));
                incg41Device.setHabilitaEntradaPto(TypesUtil.bitTest(pacote[5], 7));
                incg41Device.setHabilitaEntradaCaixaBaixa(TypesUtil.bitTest(pacote[5], 6));
                incg41Device.setLinguagem(TypesUtil.byteToInt(pacote[6]));
                incg41Device.setBrilhoLcd(TypesUtil.byteToInt(pacote[7]));
                if(pacote[8] > 0){
                    incg41Device.setAutoLiga(true);
                }
                else{
                    incg41Device.setAutoLiga(false);
                }
                incg41Device.setTempoAutoDesliga(TypesUtil.byteToInt(pacote[9]));
                recebendoConfiguracao = false;
                broadcastUpdate(ACTION_UPDATE_SETTINGS);
                enviaPacote(COMANDO_OK);
                break;
            case 28:

                // The first command-28 packet after a report request carries the event count in
                // bytes 2-3, reduced by one before it is stored. Example: a count of 5 becomes
                // qtdEventosRelatorio 4. The next 4 packets are stored as events, and the fourth
                // clears recebendoRelatorio.
                if(!recebendoRelatorio && pacotesRecebidosRelatorio == 0){
                    aguardaAck = false;
                    qtdEventosRelatorio = TypesUtil.corrige_unsigned_int16(pacote[2], pacote[3]);
                    qtdEventosRelatorio--;
                    Log.d(TAG, "Recebido: quantidade de eventos no relatório: " + qtdEventosRelatorio);
                    recebendoRelatorio = true;


                    eventos.clear();
                }
                else{
                    pacotesRecebidosRelatorio++;

                    if(pacotesRecebidosRelatorio >= qtdEventosRelatorio){
                        recebendoRelatorio = false;
                    }

                    // Event layout: hour, minute, day, month and year in bytes 2 to 6, type in
                    // byte 7, and a 16-bit value in bytes 8-9. The event is tagged with the
                    // device's MAC address and marked new.
                    Evento evento = new Evento();
                    evento.setHora(pacote[2]);
                    evento.setMinuto(pacote[3]);
                    evento.setDia(pacote[4]);
                    evento.setMes(pacote[5]);
                    evento.setAno(pacote[6]);
                    evento.setTipo(pacote[7]);
                    evento.setValor(TypesUtil.bytesToShort(pacote[8], pacote[9]));
                    evento.setIdDevice(incg41Device.getMacAddress());
                    evento.setNovo(true);
                    eventos.add(evento);
                }

                // Header and event packets alike are acknowledged, which lets the device send the
                // next one.
                enviaPacote(COMANDO_OK);
                break;
            default:
                super.computaDadosRecebidos(pacote);
                break;
        }
    }

    // *********************************************************************************************
    // *********************************************************************************************

    public void enviaEndereco(String endereco){

        // The address command is 'B', character 29, the address, then three '0' characters from
        // append(0) and a space. Only the first 10 characters are copied, so the address must be
        // at least 4 characters or charAt throws. With 8 characters, all of them are cut off after
        // the first 6.
        StringBuilder nomeUnido = new StringBuilder();

        // * PREPARA O COMANDO DE ALTERAÇÃO DE ENDEREÇO EM STRING
        nomeUnido.append('B');
        nomeUnido.append((char)29);
        nomeUnido.append(endereco);
        nomeUnido.append(0);
        nomeUnido.append(0);
        nomeUnido.append(0);
        nomeUnido.append(' ');

        // * CRIA O ARRAY DE BYTES QUE SERÁ ENVIADO PARA O AR
        byte[] pacote = new byte[11];

        // * POSSIBIILTA COLOCAR OS "ASCII" JUNTOS
        for (int i = 0; i < 10; i++) {
            pacote[i] = (byte)nomeUnido.charAt(i);
        }

        // Checked when the next COMANDO_OK arrives, which then disconnects.
        alterandoEndereco = true;

        // * ENVIA DADOS
        enviaDados(pacote);
    }

    /**
     * Sends one configuration step per call and must first be called with enviandoConfiguracao at
     * 0. Each later step is sent from computaDadosRecebidos when the previous step is
     * acknowledged.
     */
    public void enviaConfiguracao(){

        IncG41Device lorvaliaDevice = (IncG41Device)app.getLorvaliaDevice(device.getAddress());

        byte[] pacote = new byte[11];

        if(lorvaliaDevice == null){
            Log.e(TAG, "IncG41Device não encontrado na lista (null)");
            return;
        }

        // The step number is incremented before the switch, so the first call sends step 1.
        enviandoConfiguracao++;

        switch (enviandoConfiguracao){
            case 1:
                pacote[1] = 0x08;
                pacote[2] = 0x00;
                // The phone's current date and time go into bytes 3 to 7; Calendar months start at
                // 0, hence +1, and a year 2000 + n is sent as n.
                pacote[3] = (byte) Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                pacote[4] = (byte) (Calendar.getInstance().get(Calendar.MONTH) + 1);
                pacote[5] = (byte) (Calendar.getInstance().get(Calendar.YEAR) - 2000);
                pacote[6] = (byte) Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                pacote[7] = (byte) Calendar.getInstance().get(Calendar.MINUTE);
                if(lorvaliaDevice.isAutoReset())
                    pacote[8] = 0x01;
                else
                    pacote[8] = 0x00;
                pacote[9] = 0x00;
                break;
            case 2:
                pacote[1] = 0x09;
                pacote[2] = 0x00;
                pacote[3] = 0;
                pacote[4] = 0;
                pacote[5] = 0;
                pacote[6] = 0;
                pacote[7] = 0;
                pacote[8] = 0;
                pacote[9] = 0x00;
                break;
            case 3:
                pacote[1] = 0x0A;

                // getSenhaConfiguracao and getSenhaForcaOperacao must each have at least three
                // characters, or charAt throws.
                pacote[2] = (byte) lorvaliaDevice.getSenhaConfiguracao().charAt(0);
                pacote[3] = (byte) lorvaliaDevice.getSenhaConfiguracao().charAt(1);
                pacote[4] = (byte) lorvaliaDevice.getSenhaConfiguracao().charAt(2);

                pacote[5] = (byte) lorvaliaDevice.getSenhaForcaOperacao().charAt(0);
                pacote[6] = (byte) lorvaliaDevice.getSenhaForcaOperacao().charAt(1);
                pacote[7] = (byte) lorvaliaDevice.getSenhaForcaOperacao().charAt(2);

                pacote[8] = 0x00;
                pacote[9] = 0x00;
                break;
            case 4:
                pacote[1] = 0x0B;
                // Each 16-bit set point is split into two bytes with index 0 then 1, in the byte
                // positions computaDadosRecebidos reads them from for command 11.
                pacote[2] = TypesUtil.separa_unsigned_int16(lorvaliaDevice.getSpAlertaInclinacaoLateral(), 0);
                pacote[3] = TypesUtil.separa_unsigned_int16(lorvaliaDevice.getSpAlertaInclinacaoLateral(), 1);
                pacote[4] = TypesUtil.separa_unsigned_int16(lorvaliaDevice.getSpBloqueioInclinacaoLateral(), 0);
                pacote[5] = TypesUtil.separa_unsigned_int16(lorvaliaDevice.getSpBloqueioInclinacaoLateral(), 1);
                pacote[6] = TypesUtil.separa_unsigned_int16(lorvaliaDevice.getSpAlertaInclinacaoLongitudinal(), 0);
                pacote[7] = TypesUtil.separa_unsigned_int16(lorvaliaDevice.getSpAlertaInclinacaoLongitudinal(), 1);
                pacote[8] = TypesUtil.separa_unsigned_int16(lorvaliaDevice.getSpBloqueioInclinacaoLongitudinal(), 0);
                pacote[9] = TypesUtil.separa_unsigned_int16(lorvaliaDevice.getSpBloqueioInclinacaoLongitudinal(), 1);
                break;
            case 5:
                pacote[1] = 0x0C;
                pacote[2] = 0;
                pacote[3] = 0;
                pacote[4] = 0;
                pacote[5] = 0;
                pacote[6] = TypesUtil.intToByte(lorvaliaDevice.getTipoLeituraInclinacao());

                byte config_inc = 0;

                if(lorvaliaDevice.isInverteLgLt())
                    config_inc = TypesUtil.bitSet(config_inc, 7);

                if(lorvaliaDevice.isInverteSentidoLg())
                    config_inc = TypesUtil.bitSet(config_inc, 6);

                if(lorvaliaDevice.isInverteSentidoLt())
                    config_inc = TypesUtil.bitSet(config_inc, 5);

                pacote[7] = config_inc;

                pacote[8] = 0;
                pacote[9] = 0;
                break;
            case 6:
                pacote[1] = 0x1E;
                pacote[2] = TypesUtil.separa_unsigned_int16(lorvaliaDevice.getTempoForcaOperacao(), 0);
                pacote[3] = TypesUtil.separa_unsigned_int16(lorvaliaDevice.getTempoForcaOperacao(), 1);
                pacote[4] = TypesUtil.separa_unsigned_int16(lorvaliaDevice.getTempoLambda(), 0);
                byte flags_config = 0;
                if(lorvaliaDevice.isHabilitaEntradaPto())
                    flags_config = TypesUtil.bitSet(flags_config, 7);
                if(lorvaliaDevice.isHabilitaEntradaCaixaBaixa())
                    flags_config = TypesUtil.bitSet(flags_config, 6);
                pacote[5] = flags_config;
                pacote[6] = TypesUtil.intToByte(lorvaliaDevice.getLinguagem());
                pacote[7] = TypesUtil.intToByte(lorvaliaDevice.getBrilhoLcd());
                // Byte 8 is 0 only when the stored version is at least 42 and auto-on is off;
                // every other case sends 1. Example: version 41 with auto-on off sends 1 in byte 8
                // and 0 in byte 9, and the auto-off time is left out.
                if(lorvaliaDevice.getVersao() >= 42 && !lorvaliaDevice.isAutoLiga())
                {
                    pacote[8] = 0;
                }
                else
                    pacote[8] = 1;

                if(lorvaliaDevice.getVersao() >= 42)
                    pacote[9] = TypesUtil.intToByte(lorvaliaDevice.getTempoAutoDesliga());
                else
                    pacote[9] = 0;
                break;
        }

        // The acknowledgement that follows drives the next step through computaDadosRecebidos.
        setAguardaOk(true); // aguarda um "ack" para enviar o próximo pacote.
        enviaDados(pacote); // envia dados.

    }

    /**
     * Sends half of the Bluetooth adapter's name as 'B', the part code, then up to 8 name
     * characters padded with spaces to 10 bytes; byte 10 stays zero. Example: for the name
     * "ABCDEFGHIJKL", part 1 carries "ABCDEFGH" and part 2 carries "IJKL" plus four spaces.
     */
    private void enviaNome(int statusEnvio){
        // *********************************************************************************************
        // 1a. parte - nome + comando HEXADECIMAL 0x03
        // 2a. parte - nome + comando HEXADECIMAL 0x04
        // *********************************************************************************************

        StringBuilder nomeUnido = new StringBuilder();

        // * PREPARA O COMANDO DE ENVIO DO NOME EM STRING
        nomeUnido.append('B');

        if (statusEnvio== 1) {

            // * INCREMENTA O INDICADOR DE ENVIO DE NOME
            enviandoNome = 1; // indicador de qual nome está sendo enviado (intervalo 1 - 2)

            nomeUnido.append((char) 0x03);

            // * ACRESCENTA OS 8 PRIMEIROS CARACTERES DO NOME
            if (mBluetoothAdapter.getName().length() >= 8)
                nomeUnido.append(mBluetoothAdapter.getName().substring(0, 8));
            else
                nomeUnido.append(mBluetoothAdapter.getName().substring(0, mBluetoothAdapter.getName().length()));

            // * COMPLETA O RESTO DOS BYTES ENVIADOS POR ESPAÇO
            int usado = nomeUnido.length();
            // 'B', the code and at most 8 name characters make at most 10 characters, so diferenca
            // is never negative here.
            int diferenca = 10 - usado;

            if(diferenca > 0)
            {
                for (int k = 0; k < diferenca; k++)
                    nomeUnido.append(' ');
            }

        } else { // statusEnvio= 2.

            enviandoNome = 2;

            // The builder is replaced, dropping the 'B' appended above, and rebuilt for part 2.
            nomeUnido = new StringBuilder();

            nomeUnido.append('B');

            nomeUnido.append((char) 0x04);

            // * ACRESCENTA OS CARACTERES 9 A 16 DO NOME
            if (mBluetoothAdapter.getName().length() >= 16)
                nomeUnido.append(mBluetoothAdapter.getName().substring(8, 16));
            else if (mBluetoothAdapter.getName().length() > 8)
                nomeUnido.append(mBluetoothAdapter.getName().substring(8));

            // * COMPLETA O RESTO DOS BYTES ENVIADOS POR ESPAÇO
            int usado = nomeUnido.length();
            int diferenca = 10 - usado;

            if(diferenca > 0)
            {
                for (int k = 0; k < diferenca; k++)
                    nomeUnido.append(' ');
            }

        }

        // * COLOCA UM ESPAÇO NO FINAL DA STRING
        nomeUnido.append(' ');

        // * CRIA O ARRAY DE BYTES QUE SERÁ ENVIADO PARA O AR
        byte[] pacote = new byte[11];

        // * POSSIBIILTA COLOCAR OS "ASCII" JUNTOS
        for (int i = 0; i < 10; i++) {
            pacote[i] = (byte)nomeUnido.charAt(i);
        }

        setAguardaOk(true); // aguarda um "ack" para enviar o próximo pacote.
        enviaDados(pacote); // envia dados.

    }


    // *********************************************************************************************
    //                                  GETTERS AND SETTERS
    // *********************************************************************************************

    public int getPacotesRecebidosConfiguracao() {
        return pacotesRecebidosConfiguracao;
    }

    public int getPacotesRecebidosRelatorio() {
        return pacotesRecebidosRelatorio;
    }

    /**
     * Returns the live list, which is cleared and refilled when the next report arrives.
     */
    public List<Evento> getEventos() {
        return eventos;
    }

    public int getQtdEventosRelatorio() {
        return qtdEventosRelatorio;
    }

    public int getPacotesConfiguracaoEnviados() {
        return pacotesConfiguracaoEnviados;
    }

    /**
     * Lets callers reset the acknowledgement count before starting a new upload.
     */
    public void setPacotesConfiguracaoEnviados(int pacotesConfiguracaoEnviados) {
        this.pacotesConfiguracaoEnviados = pacotesConfiguracaoEnviados;
    }
}
