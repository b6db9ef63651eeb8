package br.com.lorvalia.report.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import br.com.lorvalia.report.R;
import br.com.lorvalia.report.banco.BancoScript;
import br.com.lorvalia.report.model.Evento;
import br.com.lorvalia.report.model.LorvaliaDevice;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;
import java.util.TimerTask;

/**
 * <p>Classe que baixa os eventos do equipamento e os salva no banco de dados.</p>
 */
public class DownloadEventoTask extends AsyncTask<LorvaliaDevice, Integer, Boolean> {

    // Cria o objeto que irá controlar os logs
    private final String TAG = "DownloadEventoTask";

    public static final String ACTION_EVENTO_TASK_FINISH = "br.com.lorvalia.crane.task.downloadconfiguracaotask.ACTION_EVENTO_TASK_FINISH";
    public static final String ACTION_EVENTO_TASK_ERROR = "br.com.lorvalia.crane.task.downloadconfiguracaotask.ACTION_EVENTO_TASK_ERROR";
    public static final String ACTION_EVENTO_TASK_CANCEL = "br.com.lorvalia.crane.task.downloadconfiguracaotask.ACTION_EVENTO_TASK_CANCEL";

    public static final String EXTRA_QUANTIDADE_EVENTOS = "br.com.lorvalia.crane.task.downloadconfiguracaotask.EXTRA_QUANTIDADE_EVENTOS";

    private static final int ERROR_TIME = 1;
    private static final int ERROR_CANCEL = 2;
    private static final int ERROR_DISCONECTED = 3;

    private int errorCause;
    private boolean showMinMax = true;

    private int novosEventos = 0;
    private LorvaliaDevice lorvaliaDevice;
    private Context context;
    private MaterialDialog dialog;

    public DownloadEventoTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Cria o progress dialog
        dialog = new MaterialDialog.Builder(context)
                .title(R.string.alert_dialog_download_eventos)
                .backgroundColor(ContextCompat.getColor(context, R.color.md_background_color))
                .content(R.string.alert_dialog_aguarde)
                .cancelable(false)
                .progress(false, 1000, showMinMax)
                .show();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // Verifica se obteve sucesso para salvar os eventos
        if (result) {
            // Verifica se o motivo foi a desconexão da conexão com o equipamento
            if (errorCause == ERROR_DISCONECTED) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                // Cria o MaterialDialog.
                new MaterialDialog.Builder(context)
                        .title(R.string.alert_dialog_download_eventos)
                        .backgroundColor(ContextCompat.getColor(context, R.color.md_background_color))
                        .content(R.string.alert_dialog_relatorio_desconectado)
                        .positiveText(R.string.alert_dialog_ok)
                        .show();
            } else {
                // Atualiza o texto do progress dialog
                dialog.setContent(R.string.alert_dialog_salvando_eventos);

                // Zera o progresso atual do dialog
                dialog.setProgress(0);

                // Define a variável para guardar a lista de eventos recebidos do equipamento
                final List<Evento> eventosRecebidos;

                // Obtém a lista com os eventos
                switch (lorvaliaDevice.getTipo()) {
                    case LorvaliaDevice.TIPO_CRANE: { // Crane
                        CraneTask craneTask = (CraneTask) lorvaliaDevice.getBleTask();
                        eventosRecebidos = craneTask.getEventos();
                        dialog.setMaxProgress(craneTask.getPacotesRecebidosRelatorio());
                        break;
                    }
                    case LorvaliaDevice.TIPO_INCG4: { // INC-G4
                        IncG4Task incG4Task = (IncG4Task) lorvaliaDevice.getBleTask();
                        eventosRecebidos = incG4Task.getEventos();
                        dialog.setMaxProgress(incG4Task.getPacotesRecebidosRelatorio());
                        break;
                    }
                    case LorvaliaDevice.TIPO_INCLINOMETRO_SR: { // INC-SR
                        IncSrTask incSRTask = (IncSrTask) lorvaliaDevice.getBleTask();
                        eventosRecebidos = incSRTask.getEventos();
                        dialog.setMaxProgress(incSRTask.getPacotesRecebidosRelatorio());
                        break;
                    }
                    case LorvaliaDevice.TIPO_INCG41: { // INC-G41
                        IncG41Task incG41Task = (IncG41Task) lorvaliaDevice.getBleTask();
                        eventosRecebidos = incG41Task.getEventos();
                        dialog.setMaxProgress(incG41Task.getPacotesRecebidosRelatorio());
                        break;
                    }
                    default: {
                        eventosRecebidos = null;
                    }
                }

                // Orgazina os eventos no banco de dados
                new Thread() {
                    @Override
                    public void run() {
                        super.run();

                        // Instancia um objeto para manipular o banco de dados
                        BancoScript bancoScript = new BancoScript(context);

                        // Inicializa a variavel quantidade de eventos igual a zero
                        int quantidadeEventos = 0;

                        // Obtém a lista de eventos armazenados no banco de dados
                        List<Evento> eventos = bancoScript.buscarEventos(null);

                        // Salva os eventos recebidos do equipamento no banco de dados
                        for (int i = 0; i < eventosRecebidos.size(); i += 1) {
                            // Obtém o evento atual
                            Evento evento = eventosRecebidos.get(i);

                            // Verifica se o evento já foi armazenado no banco de dados
                            if (eventos.contains(evento) == false) {
                                // Salva o atual no banco de dados
                                bancoScript.inserirEvento(evento);

                                // Soma um a quantidade de eventos novos
                                quantidadeEventos += 1;
                            }

                            // Atualiza a porcentagem no progress dialog
                            dialog.setProgress(i);
                        }

                        // Atribuí a quantidade de novos eventos a variavel global
                        novosEventos = quantidadeEventos;

                        // Faz o log
                        Log.d(TAG, "Novos eventos: " + novosEventos);

                        // Fecha o progress dialog
                        dialog.dismiss();

                        // Envia a mensagem para a Activity
                        broadcastUpdate(ACTION_EVENTO_TASK_FINISH, novosEventos);
                    }
                }.start();
            }
        } else {
            // Fecha o progress dialog
            if (dialog != null) {
                dialog.dismiss();
            }

            // Verifica a causa do erro
            switch (errorCause) {
                case ERROR_TIME:
                case ERROR_DISCONECTED: {
                    // Envia a mensagem para a Activity
                    broadcastUpdate(ACTION_EVENTO_TASK_ERROR);

                    new MaterialDialog.Builder(context)
                            .title(R.string.alert_dialog_erro)
                            .backgroundColor(ContextCompat.getColor(context, R.color.md_background_color))
                            .content(R.string.alert_dialog_erro_download)
                            .positiveText(R.string.alert_dialog_ok)
                            .show();
                    break;
                }
                case ERROR_CANCEL: {
                    // Envia a mensagem para a Activity
                    broadcastUpdate(ACTION_EVENTO_TASK_CANCEL);
                    break;
                }
            }
        }
    }

    @Override
    protected Boolean doInBackground(LorvaliaDevice... params) {
        Boolean status = true;

        // Obtém o lorvalia device
        lorvaliaDevice = params[0];

        // Obtém uma referência para a task de comunicação
        TimerTask timerTask = lorvaliaDevice.getBleTask();

        // Verifica se está conectado e se obteve sucesso na referência para a task de comunicação
        if ((lorvaliaDevice.getStatus() == LorvaliaDevice.STATUS_PRONTO) && (timerTask != null)) {
            // Verifica o tipo do dispositivo para enviar o comando adequado
            switch (lorvaliaDevice.getTipo()) {
                case LorvaliaDevice.TIPO_CRANE: { // Crane
                    ((CraneTask) timerTask).enviaRequisicao(CraneTask.REQUICISAO_RELATORIO);
                    break;
                }
                case LorvaliaDevice.TIPO_INCG4: { // INC-G4
                    ((IncG4Task) timerTask).enviaPacote(IncG4Task.COMANDO_REQ_RELATORIO);
                    break;
                }
                case LorvaliaDevice.TIPO_INCLINOMETRO_SR: { // INC-SR
                    ((IncSrTask) timerTask).enviaPacote(IncSrTask.COMANDO_REQUISITA_RELATORIO);
                    break;
                }
                case LorvaliaDevice.TIPO_INCG41: { // INC-G41
                    ((IncG41Task) timerTask).enviaPacote(IncG41Task.REQUICISAO_RELATORIO);
                    break;
                }
            }

            // Aguarda a recepção dos pacotes
            int count = 0;
            int porcentagemAnterior = 0;
            while (dialog.getCurrentProgress() != dialog.getMaxProgress()) {
                // Verifica se o usuário cancelou
                if (dialog.isCancelled()) {
                    // Seta o motivo do erro
                    errorCause = ERROR_CANCEL;

                    // Faz o retorno
                    return false;
                }

                // Verifica se ocorreu um erro de desconexão de conexão do dispositivo
                if (lorvaliaDevice.getStatus() == LorvaliaDevice.STATUS_DESCONECTADO) {
                    // Seta o motivo do erro
                    errorCause = ERROR_DISCONECTED;

                    // Faz o retorno
                    return false;
                }

                // Aguarda 100 ms
                try {
                    Thread.sleep(100);
                } catch (InterruptedException interruptedException) {
                    status = true;
                    break;
                }

                // Verifica o progresso de download
                if (porcentagemAnterior == dialog.getCurrentProgress()) {
                    // Soma um ao count
                    count += 1;
                } else {
                    // Atualiza a porcentagem defasada com a porcentagem atual do progress dialog
                    porcentagemAnterior = dialog.getCurrentProgress();

                    // Zera o count
                    count = 0;
                }

                // Verifica o time out
                if (count >= 100) {
                    errorCause = ERROR_TIME;

                    timerTask.cancel();

                    status = false;
                    break;
                } else {
                    switch (lorvaliaDevice.getTipo()) {
                        case LorvaliaDevice.TIPO_CRANE: { // Crane
                            CraneTask craneTask = (CraneTask) timerTask;
                            dialog.setMaxProgress(craneTask.getQtdEventosRelatorio());
                            dialog.setProgress(craneTask.getPacotesRecebidosRelatorio());
                            break;
                        }
                        case LorvaliaDevice.TIPO_INCG4: { // INC-G4
                            IncG4Task incG4Task = (IncG4Task) timerTask;
                            dialog.setMaxProgress(incG4Task.getQtdEventosRelatorio());
                            dialog.setProgress(incG4Task.getPacotesRecebidosRelatorio());
                            break;
                        }
                        case LorvaliaDevice.TIPO_INCLINOMETRO_SR: { // INC-SR
                            IncSrTask incSrTask = (IncSrTask) timerTask;
                            dialog.setMaxProgress(incSrTask.getQtdEventosRelatorio());
                            dialog.setProgress(incSrTask.getPacotesRecebidosRelatorio());
                            break;
                        }
                        case LorvaliaDevice.TIPO_INCG41: { // INC-G41
                            IncG41Task incG41Task = (IncG41Task) timerTask;
                            dialog.setMaxProgress(incG41Task.getQtdEventosRelatorio());
                            dialog.setProgress(incG41Task.getPacotesRecebidosRelatorio());
                            break;
                        }
                    }

                }
            }
        } else {
            // O dispositivo está desconectado; tratado em onPostExecute com o aviso de desconexão
            errorCause = ERROR_DISCONECTED;
        }

        return status;
    }

    private void broadcastUpdate(final String action) {
        // Cria o objeto intent com a açao para ser enviada a Activity
        final Intent intent = new Intent(action);

        // Chama o metodo para enviar a mensagem para a Activity
        context.sendBroadcast(intent);
    }

    private void broadcastUpdate(final String action, final int quantidadeEventos) {
        // Cria o objeto intent com a açao para ser enviada a Activity
        final Intent intent = new Intent(action);

        // Coloca a quantidade de eventos novos no intent
        intent.putExtra(EXTRA_QUANTIDADE_EVENTOS, quantidadeEventos);

        // Chama o metodo para enviar a mensagem para a Activity
        context.sendBroadcast(intent);
    }
}
