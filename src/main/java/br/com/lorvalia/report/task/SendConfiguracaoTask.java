/*
 * Uploads a device's configuration on a background thread while a non-cancelable progress dialog
 * is shown, then reports the outcome with broadcast intents and, on failure, a dialog.
 * doInBackground starts the send on the device's task, chosen by type, then polls every 100 ms,
 * copying that task's sent-packet counter into the dialog until it equals the device's expected
 * packet count. It gives up after about 10 seconds, on cancellation or on disconnection.
 * errorCause, set during the background work, is what onPostExecute uses to pick the broadcast and
 * dialog. Only the first device passed to execute is used.
 */
package br.com.lorvalia.report.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import br.com.lorvalia.report.R;
import br.com.lorvalia.report.model.LorvaliaDevice;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.TimerTask;

public class SendConfiguracaoTask extends AsyncTask<LorvaliaDevice, Integer, Boolean> {

    private static final String TAG = "SendConfiguracaoTask";
    /**
     * Values for errorCause; 0 means no error was recorded.
     */
    private static final int ERROR_TIME = 1;
    private static final int ERROR_CANCEL = 2;
    private static final int ERROR_DISCONECTED = 3;

    public static final String ACTION_SEND_CONFIGURACAO_TASK_CANCEL = "br.com.lorvalia.report.task.downloadconfiguracaotask.ACTION_SEND_CONFIGURACAO_TASK_CANCEL";
    public static final String ACTION_SEND_CONFIGURACAO_TASK_ERROR = "br.com.lorvalia.report.task.downloadconfiguracaotask.ACTION_SEND_CONFIGURACAO_TASK_ERROR";
    public static final String ACTION_SEND_CONFIGURACAO_TASK_FINISH = "br.com.lorvalia.report.task.downloadconfiguracaotask.ACTION_SEND_CONFIGURACAO_TASK_FINISH";

    private MaterialDialog dialog;
    private Context context;
    private LorvaliaDevice lorvaliaDevice;
    private boolean showMinMax = true;
    private int errorCause = 0;

    public SendConfiguracaoTask(Context context){
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is built here because onPreExecute runs before doInBackground, which reads
        // and updates it; the maximum of 15 is replaced there by the device's packet count.
        dialog = new MaterialDialog.Builder(context)
                .title(R.string.sct_dialog_title_enviando_configuracoes)
                .backgroundColor(ContextCompat.getColor(context, R.color.md_background_color))
                .content(R.string.sct_dialog_content_enviando_configuracoes)
                .cancelable(false)
                .progress(false, 15, showMinMax)
                .show();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if(dialog != null){
            dialog.dismiss();
        }

        // A true result with ERROR_DISCONECTED means the device was not ready or had no task when
        // the upload was about to start.
        if(result){
            if(errorCause == ERROR_DISCONECTED){
                new MaterialDialog.Builder(context)
                        .title(R.string.sct_dialog_title_equipamento_desconectado)
                        .backgroundColor(ContextCompat.getColor(context, R.color.md_background_color))
                        .content(R.string.sct_dialog_content_equipamento_desconectado)
                        .positiveText(R.string.alert_dialog_ok)
                        .show();
                broadcastUpdate(ACTION_SEND_CONFIGURACAO_TASK_ERROR);
            } else {
                broadcastUpdate(ACTION_SEND_CONFIGURACAO_TASK_FINISH);
            }
        } else {
            // Timeout and mid-transfer disconnection share the error broadcast and generic dialog;
            // cancellation only broadcasts.
            switch (errorCause) {
                case ERROR_TIME:
                case ERROR_DISCONECTED:
                    broadcastUpdate(ACTION_SEND_CONFIGURACAO_TASK_ERROR);
                    new MaterialDialog.Builder(context)
                            .title(R.string.sct_dialog_title_erro)
                            .backgroundColor(ContextCompat.getColor(context, R.color.md_background_color))
                            .content(R.string.sct_dialog_content_erro)
                            .positiveText(R.string.alert_dialog_ok)
                            .show();
                    break;
                case ERROR_CANCEL:
                    broadcastUpdate(ACTION_SEND_CONFIGURACAO_TASK_CANCEL);
                    break;
            }
        }
    }

    @Override
    protected Boolean doInBackground(LorvaliaDevice... lorvaliaDevices) {
        // finished stays false throughout, so "return finished" reports failure and "return
        // !finished" reports success.
        Boolean finished = false;
        int contador = 0;

        lorvaliaDevice = lorvaliaDevices[0];

        TimerTask timerTask = lorvaliaDevice.getBleTask();

        // The progress maximum is the packet count the device expects, so the loop below ends when
        // the task's counter reaches it.
        dialog.setMaxProgress(lorvaliaDevice.getQtdPacotesConfiguracao());
        if (lorvaliaDevice.getStatus() == LorvaliaDevice.STATUS_PRONTO && timerTask != null) {

            // Não está conectado
            if (lorvaliaDevice.getStatus() != LorvaliaDevice.STATUS_PRONTO) {
                Log.e(TAG, "Erro, lorvalia device não conectado.");
            } else {
                // The G4, G41 and crane tasks get their counter reset after sending starts; the SR
                // task resets its own counter inside enviaPacote.
                switch (lorvaliaDevice.getTipo()) {
                    case LorvaliaDevice.TIPO_INCG4:
                        IncG4Task incG4Task = (IncG4Task) timerTask;
                        incG4Task.enviaConfiguracao();
                        incG4Task.setPacotesConfiguracaoEnviados(0);
                        break;
                    case LorvaliaDevice.TIPO_INCG41:
                        IncG41Task incG41Task = (IncG41Task) timerTask;
                        incG41Task.enviaConfiguracao();
                        incG41Task.setPacotesConfiguracaoEnviados(0);
                        break;
                    case LorvaliaDevice.TIPO_INCLINOMETRO_SR:
                        IncSrTask incSrTask = (IncSrTask) timerTask;
                        incSrTask.enviaPacote(IncSrTask.COMANDO_CONFIGURA_DATA_HORA);
                        break;
                    case LorvaliaDevice.TIPO_CRANE:
                        CraneTask craneTask = (CraneTask) timerTask;
                        craneTask.enviaConfiguracao();
                        craneTask.setPacotesConfiguracaoEnviados(0);
                        break;
                }
            }
            // For the SR type the polled counter is pacotesEnviadosConfiguracao, which moves from
            // 0 to 1 to 2 as the two configuration OKs arrive.
            while (dialog.getCurrentProgress() != dialog.getMaxProgress()) {
                //Se foi cancelado retorna.
                if (dialog.isCancelled()) {
                    errorCause = ERROR_CANCEL;
                    return finished;
                }

                if (lorvaliaDevice.getStatus() == LorvaliaDevice.STATUS_DESCONECTADO) {
                    errorCause = ERROR_DISCONECTED;
                    return finished;
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    // An interrupted sleep returns true with errorCause still 0, which
                    // onPostExecute treats as a finished upload.
                    return !finished;
                }
                // contador is never reset when progress advances, so the 10-second window (100
                // polls of 100 ms) counts from the start of the upload, not from the last packet.
                contador++;
                //Espera ate 10 segundos.
                if (contador < 100) {
                        switch (lorvaliaDevice.getTipo()) {
                            case LorvaliaDevice.TIPO_INCG4:
                                dialog.setProgress(((IncG4Task) timerTask).getPacotesConfiguracaoEnviados());
                                break;
                            case LorvaliaDevice.TIPO_INCG41:
                                dialog.setProgress(((IncG41Task) timerTask).getPacotesConfiguracaoEnviados());
                                break;
                            case LorvaliaDevice.TIPO_INCLINOMETRO_SR:
                                dialog.setProgress(((IncSrTask) timerTask).getPacotesEnviadosConfiguracao());
                                break;
                            case LorvaliaDevice.TIPO_CRANE:
                                dialog.setProgress(((CraneTask) timerTask).getPacotesConfiguracaoEnviados());
                                break;
                        }
                } else {
                    errorCause = ERROR_TIME;
                    // The device's task is cancelled before reporting the timeout.
                    timerTask.cancel();
                    return finished;
                }
            }
        } else {
            // Returned as true, so onPostExecute takes its success branch and shows the
            // disconnected dialog there.
            errorCause = ERROR_DISCONECTED;
        }

        return !finished;
    }

    /**
     * The intent carries only the action string; receivers learn the outcome from which action
     * arrives.
     */
    private void broadcastUpdate(final String action){
        Intent intent = new Intent(action);
        context.sendBroadcast(intent);
    }
}
