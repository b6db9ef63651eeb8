/*
 * Adapts the link to a controller that speaks 5-byte packets with the same 'B' header and additive
 * checksum, the checksum in byte 4. It reuses the base connection, tick and resend logic, setting
 * tamPacote so resends use the 5-byte framing, and adds an output-update command whose two data
 * bytes come from the matching CRDevice in the application's list. On the OK that answers the link
 * request, it keeps the address the controller reports in byte 3.
 */
package br.com.lorvalia.report.task;

import android.content.Context;
import android.util.Log;

import br.com.lorvalia.report.ReportApplication;
import br.com.lorvalia.report.extras.TypesUtil;
import br.com.lorvalia.report.model.CRDevice;

public class CrTask extends BleTask {

    private static final String TAG = "CrTask";

    public static final int COMANDO_ATUALIZACAO_SMARTPHONE_CONTROLADOR = 4;
    public static final int COMANDO_ATUALIZACAO_SMARTPHONE_CONTROLADOR_DADOS = 6;

    private int endereco;

    public CrTask(String address, Context ctx, ReportApplication app) {
        super(address, ctx, app);
        // Must match the 5-byte packets below, or NOK and timeout resends would be framed at the
        // wrong length.
        tamPacote = 5;
    }

    @Override
    protected void comunicacaoIni(){
        enviaPacote(COMANDO_SOLICITA_LINK);
    }

    @Override
    protected void recebeuDados(byte[] dados){

        if (dados.length != 5) {
            Log.e(TAG, "Erro ao receber, tam: " + dados.length);
            return;
        }

        if ((char) dados[0] != 'B') {
            Log.e(TAG, "Erro ao receber, pacote inválido: " + dados[0] + dados[1] +
                    dados[2] + dados[3] + dados[4]);
            return;
        }

        // Same checks as the base, for 5 bytes with the checksum over bytes 0 to 3.
        byte crc = 0;
        for (int t = 0; t < 4; ++t) {
            crc = (byte) (crc + dados[t]);
        }

        if (crc != dados[4]) {
            Log.e(TAG, "Erro CRC");
            enviaPacote(COMANDO_NOK);
            return;
        }

        StringBuilder dataString = new StringBuilder();
        for (int t = 0; t < 5;  ++t) {
            dataString.append((char)dados[t]);
        }
        Log.i(TAG, "Recebendo " + dados.length + " bytes, ID: " + dados[1] + " Dados: " + dataString);
        computaDadosRecebidos(dados);
    }

    //Enviar pacote para device, servirá como base para os requisitante dos filhos
    @Override
    public void enviaPacote(int comando) {

        byte[] dados = new byte[5];

        // The device's list entry must be a CRDevice; if it is missing, nothing is sent and, for a
        // link request, no OK wait is armed.
        CRDevice crDevice = ((CRDevice)app.getLorvaliaDevice(device.getAddress()));

        if(crDevice == null){
            Log.e(TAG, "CrDevice não encontrado na lista (null)");
            return;
        }

        // Any command value goes into byte 1; only the two cases below add more.
        dados[1] = TypesUtil.intToByte(comando);

        switch (comando) {
            case COMANDO_SOLICITA_LINK:
                solicitou_link = true;
                super.setAguardaOk(true);
                break;
            case COMANDO_ATUALIZACAO_SMARTPHONE_CONTROLADOR:
                // Bytes 2 and 3 carry the output value, low byte first.
                dados[2] = crDevice.getSaidaLsb();
                dados[3] = crDevice.getSaidaMsb();
                break;
        }
        enviaDados05(dados);
    }

    @Override
    protected void computaDadosRecebidos(byte[] dados){

        // Only OK reaches the base handler; every other ID, NOK included, stops here.
        switch (TypesUtil.byteToInt(dados[1])) {
            case COMANDO_OK:
                if(solicitou_link){
                    // Read before calling super, which clears solicitou_link on this OK.
                    endereco = TypesUtil.byteToInt(dados[3]);
                    Log.i(TAG, "Endereco recebido: " + endereco);
                }

                super.computaDadosRecebidos(dados);
                break;
        }
    }

    public int getEndereco() {
        return endereco;
    }

    public void setEndereco(int endereco) {
        this.endereco = endereco;
    }
}
