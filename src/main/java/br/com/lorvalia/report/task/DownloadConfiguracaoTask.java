package br.com.lorvalia.report.task;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.widget.Toast;

import br.com.lorvalia.report.R;
import br.com.lorvalia.report.activity.CraneSettingsActivity;
import br.com.lorvalia.report.activity.IncG41SettingActivity;
import br.com.lorvalia.report.activity.IncG4SettingActivity;
import br.com.lorvalia.report.activity.IncSrSettingActivity;
import br.com.lorvalia.report.model.CraneDevice;
import br.com.lorvalia.report.model.IncG41Device;
import br.com.lorvalia.report.model.IncG4Device;
import br.com.lorvalia.report.model.IncSrDevice;
import br.com.lorvalia.report.model.LorvaliaDevice;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimerTask;

/**
 * <p>Classe que faz a requisição da configuração do equipamento.</p>
 */
public class DownloadConfiguracaoTask extends AsyncTask<LorvaliaDevice, Integer, Boolean> {

    public static final String ACTION_CONFIGURACAO_TASK_FINISH = "br.com.lorvalia.report.task.downloadconfiguracaotask.ACTION_CONFIGURACAO_TASK_FINISH";
    public static final String ACTION_CONFIGURACAO_TASK_ERROR = "br.com.lorvalia.report.task.downloadconfiguracaotask.ACTION_CONFIGURACAO_TASK_ERROR";
    public static final String ACTION_CONFIGURACAO_TASK_CANCEL = "br.com.lorvalia.report.task.downloadconfiguracaotask.ACTION_CONFIGURACAO_TASK_CANCEL";

    private static final int ERROR_TIME = 1;
    private static final int ERROR_CANCEL = 2;
    private static final int ERROR_DISCONECTED = 3;
    private int errorCause = 0;

    private LorvaliaDevice lorvaliaDevice;
    private Context context;
    private MaterialDialog dialog;

    private final Cancelamento cancelamento = new Cancelamento();

    public DownloadConfiguracaoTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Cria o progress dialog
        dialog = new MaterialDialog.Builder(context)
                .title(R.string.alert_dialog_download_configuracoes)
                .content(R.string.alert_dialog_aguarde)
                .backgroundColor(ContextCompat.getColor(context, R.color.md_background_color))
                .progress(false, 15, true)
                .show();
    }

    @Override
    protected void onPostExecute(Boolean sucesso) {
        super.onPostExecute(sucesso);

        // Fecha o progress dialog
        if (dialog != null) {
            dialog.dismiss();
        }

        // Verifica se obteve sucesso ou não
        if (sucesso) {
            // Verifica se o motivo foi a desconexão da conexão com o equipamento
            if (errorCause == ERROR_DISCONECTED) {
                // Cria o MaterialDialog.
                MaterialDialog materialDialog = new MaterialDialog.Builder(context)
                        .title(R.string.alert_dialog_configuracoes)
                        .content(R.string.alert_dialog_configuracoes_desconectado)
                        .backgroundColor(ContextCompat.getColor(context, R.color.md_background_color))
                        .positiveText(R.string.alert_dialog_sim)
                        .negativeText(R.string.alert_dialog_nao)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Realiza o login para acessar a configuração
                                login();
                            }
                        })
                        .onNegative(cancelamento)
                        .cancelListener(cancelamento)
                        .show();
            } else {
                // Realiza o login para acessar a configuração
                login();
            }
        } else {
            // Verifica a causa do erro
            switch (errorCause) {
                case ERROR_TIME:
                case ERROR_DISCONECTED: {
                    // Envia a mensagem para a Activity
                    broadcastUpdate(ACTION_CONFIGURACAO_TASK_ERROR);

                    new MaterialDialog.Builder(context)
                            .title(R.string.alert_dialog_erro)
                            .content(R.string.alert_dialog_erro_download)
                            .backgroundColor(ContextCompat.getColor(context, R.color.md_background_color))
                            .positiveText(R.string.alert_dialog_ok)
                            .show();
                    break;
                }
                case ERROR_CANCEL: {
                    // Envia a mensagem para a Activity
                    broadcastUpdate(ACTION_CONFIGURACAO_TASK_CANCEL);
                    break;
                }
            }
        }
    }

    @Override
    protected Boolean doInBackground(LorvaliaDevice... params) {
        Boolean sucesso = true;

        // Obtém o lorvalia device
        lorvaliaDevice = params[0];

        // Obtém uma referência para a task de comunicação
        TimerTask timerTask = lorvaliaDevice.getBleTask();

        // Define a quantidade de pacotes de configuração esperados
        dialog.setMaxProgress(lorvaliaDevice.getQtdPacotesConfiguracao());

        // Verifica se está conectado e se obteve sucesso na referência para a task de comunicação
        if ((lorvaliaDevice.getStatus() == LorvaliaDevice.STATUS_PRONTO) && (timerTask != null)) {
            // Verifica o tipo do equipamento
            switch (lorvaliaDevice.getTipo()) {
                case LorvaliaDevice.TIPO_CRANE: { // Crane
                    ((CraneTask) timerTask).enviaRequisicao(CraneTask.REQUISICAO_CONFIGURACAO);
                    break;
                }
                case LorvaliaDevice.TIPO_INCG4: { // INC-G4
                    ((IncG4Task) timerTask).enviaPacote(IncG4Task.COMANDO_REQ_CONFIGURACAO);
                    break;
                }
                case LorvaliaDevice.TIPO_INCLINOMETRO_SR: { // INC-SR
                    ((IncSrTask) timerTask).enviaPacote(IncSrTask.COMANDO_REQUISITA_CONFIGURACAO_INCLINACAO);
                    break;
                }
                case LorvaliaDevice.TIPO_INCG41: { // INC-G41
                    ((IncG41Task) timerTask).enviaPacote(IncG41Task.REQUISICAO_CONFIGURACAO);
                    break;
                }
            }

            // Aguarda a recepção dos pacotes
            int count = 0;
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
                    sucesso = true;
                    break;
                }

                // Incrementa o contador de trocas
                count += 1;

                // Verifica o time out
                if (count >= 100) {
                    errorCause = ERROR_TIME;

                    timerTask.cancel();

                    sucesso = false;
                    break;
                } else {
                    switch (lorvaliaDevice.getTipo()) {
                        case LorvaliaDevice.TIPO_CRANE: { // Crane
                            dialog.setProgress(((CraneTask) timerTask).getPacotesRecebidosConfiguracao());
                            break;
                        }
                        case LorvaliaDevice.TIPO_INCG4: { // INC-G4
                            dialog.setProgress(((IncG4Task) timerTask).getPacotesRecebidosConfiguracao());
                            break;
                        }
                        case LorvaliaDevice.TIPO_INCLINOMETRO_SR: { // INC-SR
                            dialog.setProgress(((IncSrTask) timerTask).getPacotesRecebidosConfiguracao());
                            break;
                        }
                        case LorvaliaDevice.TIPO_INCG41: { // INC-G41
                            dialog.setProgress(((IncG41Task) timerTask).getPacotesRecebidosConfiguracao());
                            break;
                        }
                    }
                }
            }
        } else {
            // O dispositivo está desconectado; o usuário pode optar por acessar a configuração mesmo assim
            errorCause = ERROR_DISCONECTED;
        }

        return sucesso;
    }

    private void login() {
        // Obtém uma instancia do simple date format
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);

        // Obtém a string com a data
        String dateString = simpleDateFormat.format(Calendar.getInstance().getTime());

        // Cria a variaveis para pegar a mensagem e o tamanho da senha
        String mensagem = "";
        int tamanhoSenha = 0;

        // Verifica o modelo do equipamento
        switch (lorvaliaDevice.getTipo()) {
            case 1: { // Crane
                tamanhoSenha = 3;
                mensagem = context.getResources().getString(R.string.password);
                break;
            }
            case 6: { // INC-G4
                tamanhoSenha = 3;
                mensagem = context.getResources().getString(R.string.password);
                break;
            }
            case 4: { // INC-SR
                tamanhoSenha = 4;
                mensagem = dateString + "\n\n" + context.getResources().getString(R.string.password);
                break;
            }
            case 7: { // INC-G41
                tamanhoSenha = 3;
                mensagem = context.getResources().getString(R.string.password);
                break;
            }
        }

        // Cria um materialdialog para solicitar a senha do usuário
        new MaterialDialog.Builder(context)
                .title(R.string.dsa_item_title_senha_configuracao)
                .content(mensagem)
                .backgroundColor(ContextCompat.getColor(context, R.color.md_background_color))
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .inputRange(tamanhoSenha, tamanhoSenha)
                .positiveText(R.string.alert_dialog_ok)
                .negativeText(R.string.alert_dialog_cancelar)
                .input("", "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        // Verifica se o modelo do equipamento
                        switch (lorvaliaDevice.getTipo()) {
                            case 1: { // Crane
                                // Realiza o cast do equipamento
                                final CraneDevice craneDevice = (CraneDevice) lorvaliaDevice;

                                // Verifica a senha de configuração
                                if (craneDevice.getSenhaConfiguracao().compareTo(input.toString()) == 0) {
                                    // Envia a mensagem para a Activity
                                    broadcastUpdate(ACTION_CONFIGURACAO_TASK_FINISH, craneDevice);

                                    // Inicia a Activity
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (craneDevice.getBleTask() != null) {
                                                ((CraneTask) craneDevice.getBleTask()).enviaRequisicao(CraneTask.REQUISICAO_INFO_ACESSOU_CONFIGURACAO);
                                            }

                                            // Abre a tela de configuração do equipamento
                                            Intent craneIntent = new Intent(context, CraneSettingsActivity.class);
                                            craneIntent.putExtra(LorvaliaDevice.EXTRA_LORVALIA_ADDRESS, craneDevice.getMacAddress());
                                            context.startActivity(craneIntent);
                                        }
                                    }, 500);


                                } else {
                                    // Envia uma mensagem para o usuário
                                    Toast.makeText(context, R.string.alert_dialog_senha_incorreta, Toast.LENGTH_SHORT).show();

                                    // Solicita a senha novamente
                                    login();
                                }
                                break;
                            }
                            case 6: { // INC-G4
                                // Realiza o cast do equipamento
                                final IncG4Device incG4Device = (IncG4Device) lorvaliaDevice;

                                // Verifica a senha de configuração
                                if (incG4Device.getSenhaConfiguracao() == Integer.parseInt(input.toString())) {
                                    // Envia a mensagem para a Activity
                                    broadcastUpdate(ACTION_CONFIGURACAO_TASK_FINISH, incG4Device);

                                    // Inicia a Activity
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Abre a tela de configuração do equipamento
                                            Intent incG4Intent = new Intent(context, IncG4SettingActivity.class);
                                            incG4Intent.putExtra(LorvaliaDevice.EXTRA_LORVALIA_ADDRESS, incG4Device.getMacAddress());
                                            context.startActivity(incG4Intent);
                                        }
                                    }, 500);


                                } else {
                                    // Envia uma mensagem para o usuário
                                    Toast.makeText(context, R.string.alert_dialog_senha_incorreta, Toast.LENGTH_SHORT).show();

                                    // Solicita a senha novamente
                                    login();
                                }
                                break;
                            }
                            case 4: { // INC-SR
                                String senha;
                                boolean modoFabricante;

                                Intent incSrIntent = new Intent(context, IncSrSettingActivity.class);

                                // Obtém dia + 2
                                int dia = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + 2;

                                // Compara a senha digitada pelo usuário com a senha padrão de usuário
                                senha = "2" + String.format(Locale.US, "%02d", dia) + "4";
                                if (senha.compareTo(input.toString()) == 0) {
                                    // Seta que o modo fabricante é falso
                                    modoFabricante = false;

                                    // Coloca o modo fabricante no intent
                                    incSrIntent.putExtra(IncSrDevice.EXTRA_TIPO_SENHA, modoFabricante);
                                } else {
                                    // Compara a senha digitada pelo usuário com a senha padrão de fabricante
                                    senha = "0473";
                                    if (senha.compareTo(input.toString()) == 0) {
                                        // Seta que o modo fabricante é verdadeiro
                                        modoFabricante = true;

                                        // Coloca o modo fabricante no intent
                                        incSrIntent.putExtra(IncSrDevice.EXTRA_TIPO_SENHA, modoFabricante);
                                    } else {
                                        // Envia uma mensagem para o usuário
                                        Toast.makeText(context, R.string.alert_dialog_senha_incorreta, Toast.LENGTH_SHORT).show();

                                        // Solicita a senha novamente
                                        login();
                                        return;
                                    }
                                }

                                // Coloca o objeto intent do equipamento
                                incSrIntent.putExtra(LorvaliaDevice.EXTRA_LORVALIA_ADDRESS, lorvaliaDevice.getMacAddress());

                                // Envia a mensagem para a Activity
                                broadcastUpdate(ACTION_CONFIGURACAO_TASK_FINISH, lorvaliaDevice);

                                // Abre a tela de configuração do equipamento
                                context.startActivity(incSrIntent);
                                break;
                            }
                            case 7: { // INC-G41
                                // Realiza o cast do equipamento
                                final IncG41Device incG41Device = (IncG41Device) lorvaliaDevice;

                                // Verifica a senha de configuração
                                if (incG41Device.getSenhaConfiguracao().compareTo(input.toString()) == 0) {
                                    // Envia a mensagem para a Activity
                                    broadcastUpdate(ACTION_CONFIGURACAO_TASK_FINISH, incG41Device);

                                    // Inicia a Activity
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (incG41Device.getBleTask() != null) {
                                                // Envia o comando para sair do modo de configuração
                                                ((IncG41Task) incG41Device.getBleTask()).enviaPacote(IncG41Task.REQUISICAO_INFO_ACESSOU_CONFIGURACAO);
                                            }

                                            // Abre a tela de configuração do equipamento
                                            Intent craneIntent = new Intent(context, IncG41SettingActivity.class);
                                            craneIntent.putExtra(LorvaliaDevice.EXTRA_LORVALIA_ADDRESS, incG41Device.getMacAddress());
                                            context.startActivity(craneIntent);
                                        }
                                    }, 500);


                                } else {
                                    // Envia uma mensagem para o usuário
                                    Toast.makeText(context, R.string.alert_dialog_senha_incorreta, Toast.LENGTH_SHORT).show();

                                    // Solicita a senha novamente
                                    login();
                                }
                                break;
                            }
                        }
                    }
                })
                .onNegative(cancelamento)
                .cancelListener(cancelamento)
                .show();
    }

    private void broadcastUpdate(final String action) {
        // Cria o objeto intent com a açao para ser enviada a Activity
        final Intent intent = new Intent(action);

        // Chama o metodo para enviar a mensagem para a Activity
        context.sendBroadcast(intent);
    }

    private void broadcastUpdate(final String action, final LorvaliaDevice lorvaliaDevice) {
        // Cria o objeto intent com a açao para ser enviada a Activity
        final Intent intent = new Intent(action);

        // Coloca o objeto intent do equipamento
        intent.putExtra(LorvaliaDevice.EXTRA_LORVALIA_ADDRESS, lorvaliaDevice.getMacAddress());

        // Chama o metodo para enviar a mensagem para a Activity
        context.sendBroadcast(intent);
    }

    /** No and a dismiss on this task's dialogs both tell the screen that the download was cancelled. */
    private class Cancelamento implements MaterialDialog.SingleButtonCallback, DialogInterface.OnCancelListener {
        @Override
        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            onCancel(dialog);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Envia a mensagem para a Activity
            broadcastUpdate(ACTION_CONFIGURACAO_TASK_CANCEL);
        }
    }
}
