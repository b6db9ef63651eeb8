/*
 * Builds 11-byte command packets for an inclinometer controller and interprets its replies,
 * updating the IncSrDevice record the application holds for the connected address. Outgoing
 * packets carry the command code in byte 1 and a payload in bytes 3–9, and incoming packets are
 * dispatched on byte 1. Boolean flags and counters track multi-step exchanges: sending
 * configuration (date/time, then setpoints, each acknowledged), downloading a report (a count
 * packet, then one event per packet, each acknowledged), calibration and address change. Callers
 * such as SendConfiguracaoTask poll the counters through the getters to follow progress, and
 * unrecognized commands go to BleTask.
 */
package br.com.lorvalia.report.task;

import android.content.Context;
import android.util.Log;

import br.com.lorvalia.report.ReportApplication;
import br.com.lorvalia.report.extras.TypesUtil;
import br.com.lorvalia.report.model.Evento;
import br.com.lorvalia.report.model.IncSrDevice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class IncSrTask extends BleTask {

    private static final String TAG = "IncSrTask";

    public final static int COMANDO_ATUALIZACAO_SMARTPHONE_CONTROLADOR = 4;
    public final static int COMANDO_ATUALIZACAO_CONTROLADOR_SMARTPHONE = 5;
    public final static int COMANDO_CONFIGURA_DATA_HORA = 8;
    public final static int COMANDO_CONFIGURA_INCLINACAO = 9;
    public final static int COMANDO_CONFIGURA_CALIBRA_INCLINACAO = 10;
    public final static int COMANDO_CONFIGURA_ENDERECO_CONTROLADOR = 11;
    public final static int COMANDO_REQUISITA_CONFIGURACAO_INCLINACAO = 12;
    public final static int COMANDO_REQUISITA_RELATORIO = 16;
    public final static int COMANDO_RELATORIO = 17;

    /**
     * Each flag makes the next COMANDO_OK reply act on that pending operation; see
     * computaDadosRecebidos for their priority.
     */
    private boolean calibrando_inclinacao;
    private boolean configurandoEndereco;
    private boolean enviandoConfiguracao;
    private boolean recebendoRelatorio;
    private int pacotesRecebidosRelatorio;
    /**
     * Set to 0 when the date/time packet goes out and incremented on each later OK, so it reads 1
     * after the date/time is acknowledged and 2 after the setpoints are.
     */
    private int pacotesEnviadosConfiguracao;
    /**
     * 1 once the setpoint request is sent, 2 once its reply has been parsed into the device.
     */
    private int pacotesRecebidosConfiguracao;
    /**
     * Holds the header's count minus one, compared against pacotesRecebidosRelatorio to end
     * reception.
     */
    private int qtdEventosRelatorio;

    /**
     * Replaced by a new list at the start of each report, so a list already handed out by
     * getEventos keeps the earlier report's events.
     */
    private List<Evento> eventos = new ArrayList<>();

    public IncSrTask(String macAddress, Context context, ReportApplication app) {
        super(macAddress, context, app);
    }

    @Override
    public void enviaPacote(int comando) {
        // Positions not written below stay zero, as Java initializes new byte arrays.
        byte[] pacote = new byte[11];
        // The device record is looked up on every call by the connected address rather than
        // cached.
        IncSrDevice incSrDevice = (IncSrDevice) app.getLorvaliaDevice(device.getAddress());

        if(incSrDevice == null) {
            Log.e(TAG, "Crane Device não encontrado na lista (null)");
            return;
        }

        switch (comando) {
            case COMANDO_ATUALIZACAO_SMARTPHONE_CONTROLADOR:
                pacote[1] = TypesUtil.intToByte(COMANDO_ATUALIZACAO_SMARTPHONE_CONTROLADOR);
                pacote[7] = incSrDevice.getComandos();
                setAguardaOk(true);
                enviaDados(pacote);
                break;
            case COMANDO_CONFIGURA_DATA_HORA:
                pacote[1] = TypesUtil.intToByte(COMANDO_CONFIGURA_DATA_HORA);
                pacote[3] = TypesUtil.intToByte(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                pacote[4] = TypesUtil.intToByte(Calendar.getInstance().get(Calendar.MONTH) + 1);
                // Calendar.MONTH is zero-based, hence the +1; the year is sent as an offset from
                // 2000, so a four-digit year becomes its last two digits.
                pacote[5] = TypesUtil.intToByte(Calendar.getInstance().get(Calendar.YEAR) - 2000);
                pacote[6] = TypesUtil.intToByte(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
                pacote[7] = TypesUtil.intToByte(Calendar.getInstance().get(Calendar.MINUTE));
                setAguardaOk(true);
                // Resetting the counter and raising the flag lets the OK handler chain
                // COMANDO_CONFIGURA_INCLINACAO once this date/time packet is acknowledged.
                pacotesEnviadosConfiguracao = 0;
                enviandoConfiguracao = true;
                enviaDados(pacote);
                break;
            case COMANDO_CONFIGURA_INCLINACAO:
                pacote[1] = TypesUtil.intToByte(COMANDO_CONFIGURA_INCLINACAO);

                pacote[3] = IncSrDevice.converteInclinacaoVp(incSrDevice.getSpAlertaInclinacaoLateral());
                pacote[4] = IncSrDevice.converteInclinacaoVp(incSrDevice.getSpBloqueioInclinacaoLateral());
                pacote[5] = IncSrDevice.converteInclinacaoVp(incSrDevice.getSpAlertaInclinacaoLongitudinal());
                pacote[6] = IncSrDevice.converteInclinacaoVp(incSrDevice.getSpBloqueioInclinacaoLongitudinal());

                // Bytes 7 and 8 are sent as zero here; in the controller's reply to this command
                // they carry the address.
                pacote[7] = 0;
                pacote[8] = 0;

                pacote[9] = TypesUtil.intToByte(incSrDevice.getSpTempoLambda());

                setAguardaOk(true);
                enviaDados(pacote);
                break;
            case COMANDO_CONFIGURA_CALIBRA_INCLINACAO:
                pacote[1] = TypesUtil.intToByte(COMANDO_CONFIGURA_CALIBRA_INCLINACAO);
                // No setAguardaOk here; the flag alone makes the next OK broadcast ACTION_CAL_INC.
                calibrando_inclinacao = true;
                enviaDados(pacote);
                break;
            case COMANDO_CONFIGURA_ENDERECO_CONTROLADOR:
                pacote[1] = TypesUtil.intToByte(COMANDO_CONFIGURA_ENDERECO_CONTROLADOR);

                // The 16-bit address is split into two bytes by TypesUtil, indices 0 and 1
                // selecting the two halves.
                pacote[3] = TypesUtil.separa_unsigned_int16(incSrDevice.getEndereco(), 0);
                pacote[4] = TypesUtil.separa_unsigned_int16(incSrDevice.getEndereco(), 1);

                setAguardaOk(true);
                // The next OK disconnects instead of continuing the session.
                configurandoEndereco = true;
                enviaDados(pacote);
                break;
            case COMANDO_REQUISITA_CONFIGURACAO_INCLINACAO:
                pacote[1] = TypesUtil.intToByte(COMANDO_REQUISITA_CONFIGURACAO_INCLINACAO);
                setAguardaOk(true);
                pacotesRecebidosConfiguracao = 1;
                enviaDados(pacote);
                break;
            case COMANDO_REQUISITA_RELATORIO:
                pacote[1] = TypesUtil.intToByte(COMANDO_REQUISITA_RELATORIO);
                // Clearing both lets the next COMANDO_RELATORIO packet be taken as the header
                // carrying the event count.
                recebendoRelatorio = false;
                pacotesRecebidosRelatorio = 0;
                setAguardaOk(true);
                enviaDados(pacote);
                break;
            default:
                super.enviaPacote(comando);
        }
    }

    @Override
    protected void computaDadosRecebidos(byte[] pacote_recebido) {
        int comando;
        IncSrDevice incSrDevice = (IncSrDevice) app.getLorvaliaDevice(device.getAddress());

        if(incSrDevice == null) {
            Log.e(TAG, "Crane Device não encontrado na lista (null)");
            return;
        }

        // Byte 1 holds the command code in both directions.
        comando = TypesUtil.byteToInt(pacote_recebido[1]);
        switch (comando) {
            case COMANDO_ATUALIZACAO_CONTROLADOR_SMARTPHONE:
                setAguardaOk(false);
                Log.i(TAG, "Recebido atualização inclinação");
                incSrDevice.setInclinacaoLt(IncSrDevice.converteVpInclinacao(pacote_recebido[3]));
                incSrDevice.setInclinacaoLg(IncSrDevice.converteVpInclinacao(pacote_recebido[4]));
                incSrDevice.setCodigoErro(pacote_recebido[5]);
                incSrDevice.setStatusSensores(pacote_recebido[6]);
                incSrDevice.setStatusLinkSlave(pacote_recebido[7]);
                incSrDevice.setAlarmes(pacote_recebido[8]);
                // Broadcast only after every field is stored, so receivers read a consistent
                // snapshot.
                broadcastUpdate(ACTION_PACOTE_ATUALIZACAO_RECEBIDO);
                break;
            case COMANDO_CONFIGURA_INCLINACAO:
                setAguardaOk(false);
                Log.i(TAG, "Recebido configuração inclinação");
                // The reply mirrors the layout sent for this command, except that bit 7 of each
                // setpoint byte is forced on before conversion and bytes 7–8 hold the address.
                pacote_recebido[3] = TypesUtil.bitSet(pacote_recebido[3], 7);
                pacote_recebido[4] = TypesUtil.bitSet(pacote_recebido[4], 7);
                pacote_recebido[5] = TypesUtil.bitSet(pacote_recebido[5], 7);
                pacote_recebido[6] = TypesUtil.bitSet(pacote_recebido[6], 7);

                incSrDevice.setSpAlertaInclinacaoLateral(IncSrDevice.converteVpInclinacao(pacote_recebido[3]));
                incSrDevice.setSpBloqueioInclinacaoLateral(IncSrDevice.converteVpInclinacao(pacote_recebido[4]));
                incSrDevice.setSpAlertaInclinacaoLongitudinal(IncSrDevice.converteVpInclinacao(pacote_recebido[5]));
                incSrDevice.setSpBloqueioInclinacaoLongitudinal(IncSrDevice.converteVpInclinacao(pacote_recebido[6]));

                incSrDevice.setEndereco(TypesUtil.corrige_unsigned_int16(pacote_recebido[7], pacote_recebido[8]));
                incSrDevice.setSpTempoLambda(TypesUtil.byteToInt(pacote_recebido[9]));

                // Pollers read 2 as the setpoint reply having been applied.
                pacotesRecebidosConfiguracao = 2;
                break;
            case COMANDO_RELATORIO:
                // The first packet after COMANDO_REQUISITA_RELATORIO is the header; with a header
                // count of 5, qtdEventosRelatorio becomes 4 and the fourth event packet clears
                // recebendoRelatorio.
                if (!recebendoRelatorio && pacotesRecebidosRelatorio == 0) {
                    setAguardaOk(false);
                    qtdEventosRelatorio = TypesUtil.corrige_unsigned_int16(pacote_recebido[2], pacote_recebido[3]);
                    qtdEventosRelatorio--;
                    Log.i(TAG, "Recebido: quantidade de eventos no relatório: " + qtdEventosRelatorio);
                    recebendoRelatorio = true;
                    eventos = new ArrayList<>();
                }else {
                    // Later packets still land here even after recebendoRelatorio goes false,
                    // because the counter is no longer zero.
                    pacotesRecebidosRelatorio++;
                    if(pacotesRecebidosRelatorio >= qtdEventosRelatorio)
                        recebendoRelatorio = false;

                    Evento evento = new Evento();
                    evento.setHora(pacote_recebido[2]);
                    evento.setMinuto(pacote_recebido[3]);
                    evento.setDia(pacote_recebido[4]);
                    evento.setMes(pacote_recebido[5]);
                    evento.setAno(pacote_recebido[6]);
                    evento.setTipo(pacote_recebido[7]);
                    // The event value spans bytes 8 and 9, combined by TypesUtil.bytesToShort.
                    evento.setValor(TypesUtil.bytesToShort(pacote_recebido[8], pacote_recebido[9]));
                    evento.setIdDevice(incSrDevice.getMacAddress());
                    evento.setNovo(true);

                    eventos.add(evento);
                }
                // Header and event packets alike are acknowledged, which is what makes the
                // controller send the next one.
                enviaPacote(COMANDO_OK);
                break;
            case COMANDO_OK:
                // Only the first raised flag is handled: calibration, then address, then
                // configuration.
                if (calibrando_inclinacao) {
                    calibrando_inclinacao = false;
                    broadcastUpdate(ACTION_CAL_INC);
                } else if (configurandoEndereco) {
                    configurandoEndereco = false;
                    desconectar();
                } else if (enviandoConfiguracao) {
                    pacotesEnviadosConfiguracao++;
                    // First OK during configuration (date/time accepted) sends the setpoints; the
                    // second ends the sequence with the counter at 2.
                    if (pacotesEnviadosConfiguracao == 1) {
                        enviaPacote(COMANDO_CONFIGURA_INCLINACAO);
                    } else {
                        enviandoConfiguracao = false;
                    }
                }
                // With solicitou_link set by BleTask, byte 3 of the OK is stored as the firmware
                // version and the record is saved to the database.
                if (solicitou_link) {
                    incSrDevice.setVersao(pacote_recebido[3]);
                    app.getBanco().atualizarInclinometroSrDevice(incSrDevice);
                }
                // BleTask still processes every OK after the handling above.
                super.computaDadosRecebidos(pacote_recebido);
                break;
            default:
                super.computaDadosRecebidos(pacote_recebido);
        }
    }

    /**
     * Read by SendConfiguracaoTask and similar pollers; values follow the scheme described on the
     * fields.
     */
    public int getPacotesRecebidosConfiguracao() {
        return pacotesRecebidosConfiguracao;
    }

    public int getPacotesEnviadosConfiguracao() {
        return pacotesEnviadosConfiguracao;
    }

    public int getPacotesRecebidosRelatorio() {
        return pacotesRecebidosRelatorio;
    }

    public int getQtdEventosRelatorio() {
        return qtdEventosRelatorio;
    }

    public List<Evento> getEventos() {
        return eventos;
    }

    public static final String ACTION_PACOTE_ATUALIZACAO_RECEBIDO = "br.com.lorvalia.report.IncSrTask.ACTION_PACOTE_ATUALIZACAO_RECEBIDO";
    public static final String ACTION_CAL_INC = "br.com.lorvalia.report.IncSrTask.ACTION_CAL_INC";
    public static final String ACTION_CAL_INC_ERRO = "br.com.lorvalia.report.IncSrTask.ACTION_CAL_INC_ERRO";

}
