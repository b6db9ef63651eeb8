package br.com.lorvalia.report.activity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lorvalia.report.R;
import br.com.lorvalia.report.ReportApplication;
import br.com.lorvalia.report.extras.TypesUtil;
import br.com.lorvalia.report.model.IncSrDevice;
import br.com.lorvalia.report.model.LorvaliaDevice;
import br.com.lorvalia.report.task.BleTask;
import br.com.lorvalia.report.task.DownloadConfiguracaoTask;
import br.com.lorvalia.report.task.IncSrTask;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Detail screen for one IncSr device: polls it over BLE on a 100 ms timer, sends the arrow-button
 * commands, and shows the lateral and longitudinal tilt and the box state.
 */
public class IncSrActivity extends AppCompatActivity
{
    private final String TAG = "IncSrActivity";
    private ReportApplication app;

    private boolean f_fab;
    /**
     * Never null after onCreate returns, because onCreate finishes the activity when the address
     * gives no device.
     */
    private IncSrDevice incsrDevice;
    private boolean conectado;
    /**
     * True while a poll request (packet 4) is waiting for its reply. While set, no new request
     * goes out and the transfer icon blinks. It is cleared by an update packet, a new connection,
     * or a finished, failed or cancelled configuration download.
     */
    private boolean enviou;
    private TextView tvLt, tvLg, tvCaixa;
    private ImageView ivCarreta, ivSetaLt, ivSetaLg;
    private ImageButton ibEsquerda, ibDireita, ibCima, ibBaixo;
    private CoordinatorLayout cl;
    private Toolbar toolbar;
    private MenuItem menuItemBleConectado, menuItemBleTransferindo;
    private TimerTask task;
    private Timer timerAtual = new Timer();
    private final Handler timer_handler = new Handler();
    /**
     * Flips every 500 ms, giving a 1 s blink cycle for the alarm arrows and the transfer icon.
     */
    private boolean pisca;
    /**
     * Counts 100 ms ticks; at 5 it resets and the 500 ms work runs.
     */
    private int t;
    private int t1s5 = 0;
    /**
     * True while any arrow button is held, so that releasing them all can be detected on the next
     * tick.
     */
    private boolean f_comando_acionado = false;
    /**
     * Asks for a request on the next tick instead of the next 500 ms boundary. It stays set until
     * a request is actually sent.
     */
    private boolean f_transmite_imediato = false;
    /**
     * Tilt is kept in tenths: a raw 123 shows as "12.3" and a raw 5 as "00.5".
     */
    private DecimalFormat dfInc = new DecimalFormat("00.0");
    /**
     * Latches once a tilt block happens with the box not down. It is cleared only when the bottom
     * sensor reports the box down, and it is kept between refreshes.
     */
    private boolean f_corte;
    /**
     * Buttons held during the latest tick. They are rebuilt every 100 ms and read by atualizaView.
     */
    private boolean CM_DESCE, CM_SOBE, CM_RECUA, CM_AVANCA;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Primeiro encontra o endereço de hardware (MAC Address) do dispositivo que será conectado.
        final String macAddress = getIntent().getStringExtra(LorvaliaDevice.EXTRA_LORVALIA_ADDRESS);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inc_sr);

        app = (ReportApplication) getApplication();
        // Tenta obter os dados do dispositivo a partir do seu endereço. Caso não encontre não é possível continuar.
        incsrDevice = (IncSrDevice) app.getLorvaliaDevice(macAddress);
        if (incsrDevice == null) {
            // finish() inside onCreate skips onStart and onStop. The return stops the view setup
            // from touching the null device.
            finish();
            return;
        }

        inicializaView();
        atualizaView();

        Snackbar.make(cl, R.string.dda_snackbar_content_baixando_dados, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Ouve as intenções definidas em updateIntentFilter.
        registerReceiver(updateTask, updateIntentFilter());

        //Cria um atraso no timer
        timer_handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Ativa o timer que será responsável por atualizar os dados e enviar/receber os pacotes do dispositivo.
                ativaTimer();

                // Se o status for 1 ou 2 solicita a conexão automática.
                if (incsrDevice.getStatus() == LorvaliaDevice.STATUS_DESCONECTADO || incsrDevice.getStatus() == LorvaliaDevice.STATUS_DISPONIVEL) {
                    // Solicita ao serviço que conecte-se ao dispositivo.
                    app.getReportService().setAddrDesejaAutoConectar(incsrDevice.getMacAddress());
                    // Inicia o serviço de conexão automática de dispositivos.
                    app.getReportService().setBuscaAutomatica(true);
                    // Oculta o ícone de conectado no menu.
                    menuItemBleConectado.setVisible(false);
                }
                // Se o status for 4 (conectado) então pede o pacote de dados.
                else if (incsrDevice.getStatus() == LorvaliaDevice.STATUS_PRONTO) {
                    // Coloca o status conectado como verdadeiro.
                    conectado = true;
                    // Torna o ícone do menu para conectado visível.
                    if (menuItemBleConectado != null) {
                        menuItemBleConectado.setVisible(true);
                    }
                    // Envia um pacote 0x0C ao dispositivo.
                    IncSrTask incsrTask = (IncSrTask) incsrDevice.getBleTask();
                    // Only reached when the device is already connected when the screen starts,
                    // since the 1100 ms delay runs first.
                    incsrTask.enviaPacote(IncSrTask.COMANDO_REQUISITA_CONFIGURACAO_INCLINACAO);
                }
            }
        }, 1100);

        toolbar.setTitle(incsrDevice.getNome());
        // Lets the first 500 ms tick send a request right away.
        enviou = false;
    }

    @Override
    protected void onStop()
    {
        // Undoes onStart. Polling stops before the receiver goes away, and the service is told to
        // stop looking for this device while the screen is hidden.
        super.onStop();
        // Desativa o timer para os dados de atualização serem recebidos.
        desativaTimer();
        // Drops the delayed start of onStart if it has not run yet; the next onStart posts it again.
        timer_handler.removeCallbacksAndMessages(null);
        // Para o receiver utilizado para receber os eventos dos pacotes.
        unregisterReceiver(updateTask);

        // Para o serviço de busca automatica.
        app.getReportService().setBuscaAutomatica(false);
        // Notifica ao serviço que não há mais dispositivo a procurar.
        app.getReportService().setAddrDesejaAutoConectar(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_device_detail, menu);

        // Mostra inicialmente o ícone de conectado e esconde o de transferência.
        menuItemBleConectado = menu.findItem(R.id.ic_bl_connect);
        // Shown at first. The delayed start in onStart or the broadcasts change it later.
        menuItemBleConectado.setVisible(true);

        menuItemBleTransferindo = menu.findItem(R.id.ic_bl_transfer);
        menuItemBleTransferindo.setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_report:
                // Se selecionou para mostrar o relatório entao abra a RelatorioActivity passando o endereço MAC para ela.
                Intent intent = new Intent(this, RelatorioActivity.class);
                intent.putExtra(LorvaliaDevice.EXTRA_LORVALIA_ADDRESS, incsrDevice.getMacAddress());
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void inicializaView()
    {
        // coloca na toolbar o nome do dispositivo e um botão para voltar a janela anterior
        toolbar = (Toolbar) findViewById(R.id.toolbar_incsr_detail);
        toolbar.setTitle(incsrDevice.getNome());
        setSupportActionBar(toolbar);

        // obtém a barra de ações para mostrar o ícone do menu
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Obtém o botão de download.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab_incsr_detail);
        // Coloca um listener sobre o evento de toque.
        fab.setOnClickListener(new View.OnClickListener()
        {
            // Quando o botão for tocado será executado os seguintes métodos:
            @Override
            public void onClick(View view)
            {
                //Botão não pode ser muito clicado < 1s.
                final View v = view;
                // Ignores further taps for 1 s.
                v.setClickable(false);
                // Atraso de um segundo para poder clicar novamente no botão.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run() {
                        v.setClickable(true);
                    }
                }, 1000);

                // Evita iniciar o download mais de uma vez ao mesmo tempo.
                if (f_fab) { return; }
                // Guards against starting a second download during the possible 3 s wait. The flag
                // is cleared once the task is started, not when it ends.
                f_fab = true;
                // No poll requests go out during the download. The timer restarts only on the
                // FINISH, ERROR or CANCEL broadcast.
                desativaTimer();

                long atraso = 0;
                if (enviou) {
                    // Aguarda 3 segundos antes de iniciar o download.
                    Snackbar.make(view, R.string.dda_snackbar_content_baixando_configuracoes, Snackbar.LENGTH_LONG).show();
                    // A poll reply is still pending, so the download waits 3 s before it starts.
                    atraso = 3000;
                }
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Executa a tarefa de download das configurações do dispositivo.
                        DownloadConfiguracaoTask downloadConfiguracaoTask = new DownloadConfiguracaoTask(IncSrActivity.this);
                        downloadConfiguracaoTask.execute(incsrDevice);
                        f_fab = false;
                    }
                }, atraso);
            }
        });

        cl = (CoordinatorLayout) findViewById(R.id.cl_incsr_detail);
        tvLt = (TextView) findViewById(R.id.tv_incsr_detail_lt);
        tvLg = (TextView) findViewById(R.id.tv_incsr_detail_lg);
        tvCaixa = (TextView) findViewById(R.id.tv_incsr_detail_caixa);
        ivCarreta = (ImageView) findViewById(R.id.iv_carreta);
        ivSetaLg = (ImageView) findViewById(R.id.iv_seta_lg);
        ivSetaLt = (ImageView) findViewById(R.id.iv_seta_lt);
        ibEsquerda = (ImageButton) findViewById(R.id.ib_seta_esquerda);
        ibDireita = (ImageButton) findViewById(R.id.ib_seta_direita);
        ibCima = (ImageButton) findViewById(R.id.ib_seta_cima);
        ibBaixo = (ImageButton) findViewById(R.id.ib_seta_baixo);
    }

    private void atualizaView()
    {
        int resIdSetaLt, resIdSetaLg;
        int lt, ltAux, lg, lgAux;
        String strCaixa = "";
        boolean alertaLg, bloqueioLg, alertaLt, bloqueioLt, naoPermitido;

        //Atualiza LT e LG.
        boolean sentidoLt, sentidoLg;
        // When bit 4 of the slave link status is set, the lateral sign is flipped before the
        // direction is taken.
        boolean desacoplado = TypesUtil.bitTest(incsrDevice.getStatusLinkSlave(), 4);
        lg = lgAux = incsrDevice.getInclinacaoLg();
        lt = ltAux = incsrDevice.getInclinacaoLt();
        //Com o bit 4 do link ativo o sentido lateral é invertido.
        if (desacoplado) { lt = -lt; }
        //Inicializa o sentido.
        sentidoLt = lt > 0;

        // From here on lt and lg are magnitudes and the sign lives in sentidoLt and sentidoLg. For
        // example, raw lt -37 with bit 4 set gives lt 37 and sentidoLt true.
        if (lt <= 0) { lt *= -1; }

        sentidoLg = lg > 0;
        if (lg <= 0) { lg *= -1; }
        // Se a versão do sr for abaixo da 20.
        if (incsrDevice.getVersao() < 20) {
            // Below version 20, alert and block are worked out here from the setpoints on the
            // magnitude. From 20 on, they come from alarm bits 5 and 4 (LG) and 7 and 6 (LT).
            alertaLg = lg >= incsrDevice.getSpAlertaInclinacaoLongitudinal();
            bloqueioLg = lg >= incsrDevice.getSpBloqueioInclinacaoLongitudinal();
            alertaLt = lt >= incsrDevice.getSpAlertaInclinacaoLateral();
            bloqueioLt = lt >= incsrDevice.getSpBloqueioInclinacaoLateral();
        } else {
            // Senão pega os valores dos bits de alarme do dispositivo.
            alertaLg = TypesUtil.bitTest(incsrDevice.getAlarmes(), 5);
            bloqueioLg = TypesUtil.bitTest(incsrDevice.getAlarmes(), 4);
            alertaLt = TypesUtil.bitTest(incsrDevice.getAlarmes(), 7);
            bloqueioLt = TypesUtil.bitTest(incsrDevice.getAlarmes(), 6);
        }

        if (!conectado) {
            tvLt.setText("");
            tvLg.setText("");
        } else if (incsrDevice.getInclinacaoLg() == 630 || incsrDevice.getInclinacaoLg() == -630 || incsrDevice.getInclinacaoLt() == 630 || incsrDevice.getInclinacaoLt() == -630) {
            // A raw ±630 on either axis replaces both readings with the dda_ecom text in red.
            tvLt.setText(R.string.dda_ecom);
            tvLg.setText(R.string.dda_ecom);
            tvLt.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvLg.setTextColor(ContextCompat.getColor(this, R.color.red));
            // Zeroing hides both arrows below, because they need a magnitude of at least 5.
            lt = lg = 0;
        } else {
            // Checked on the raw value, so both signs match no matter what inversion was applied
            // above. A ±620 blanks only this axis and hides its arrow.
            if (ltAux != 620 && ltAux != -620) {
                tvLt.setText(String.format("LT:%sG", dfInc.format((double) lt / 10)));

                // Only a block turns the text red. An alert alone leaves it black.
                if (!bloqueioLt) {
                    tvLt.setTextColor(ContextCompat.getColor(this, R.color.black));
                }
                else {
                    tvLt.setTextColor(ContextCompat.getColor(this, R.color.red));
                }
            } else {
                lt = 0;
                tvLt.setText("");
            }

            if (lgAux != 620 && lgAux != -620) {
                tvLg.setText(String.format("LG:%sG", dfInc.format((double) lg / 10)));

                if (!bloqueioLg) {
                    tvLg.setTextColor(ContextCompat.getColor(this, R.color.black));
                } else {
                    tvLg.setTextColor(ContextCompat.getColor(this, R.color.red));
                }
            } else {
                lg = 0;
                tvLg.setText("");
            }
        }

        resIdSetaLt = 0;
        // Arrows appear from 5 tenths up. A block shows a bold arrow on every other half second.
        // An alert shows an outline arrow on every other half second. Otherwise the outline arrow
        // stays steady. sentidoLt true points right.
        if (lt >= 5) {
            if (bloqueioLt) {
                if (pisca) {
                    if (sentidoLt) { resIdSetaLt = R.drawable.arrow_r_bold; }
                    else { resIdSetaLt = R.drawable.arrow_l_bold; }
                }
            } else if (alertaLt && !pisca) {
            } else {
                if (sentidoLt) { resIdSetaLt = R.drawable.arrow_r_outline; }
                else { resIdSetaLt = R.drawable.arrow_l_outline; }
            }
        }

        resIdSetaLg = 0;
        if (lg >= 5) {
            if (bloqueioLg) {
                if (pisca) {
                    if (sentidoLg) { resIdSetaLg = R.drawable.arrow_up_bold; }
                    else { resIdSetaLg = R.drawable.arrow_dw_bold; }
                }
            } else if (alertaLg && !pisca) {
            } else {
                if (sentidoLg) { resIdSetaLg = R.drawable.arrow_up_outline; }
                else { resIdSetaLg = R.drawable.arrow_dw_outline; }
            }
        }

        // Se não estiver conectado.
        if (!conectado) {
            // Disconnected hides both arrows whatever the tilt.
            resIdSetaLt = 0;
            resIdSetaLg = 0;
        }
        // Se não houver recurso para a setaLg.
        if (resIdSetaLg == 0) {
            // INVISIBLE keeps the arrow's space in the layout.
            ivSetaLg.setVisibility(View.INVISIBLE);
        } else {
            ivSetaLg.setImageResource(resIdSetaLg);
            ivSetaLg.setVisibility(View.VISIBLE);
        }

        // Se não houver recurso para a setaLt.
        if (resIdSetaLt == 0) {
            ivSetaLt.setVisibility(View.INVISIBLE);
        } else {
            ivSetaLt.setImageResource(resIdSetaLt);
            ivSetaLt.setVisibility(View.VISIBLE);
        }

        //Atualiza o status da caixa.
        boolean sensorEmbaixo = TypesUtil.bitTest(incsrDevice.getStatusSensores(), 3);
        boolean sensorMeio = TypesUtil.bitTest(incsrDevice.getStatusSensores(), 1);
        boolean sensorEmcima = TypesUtil.bitTest(incsrDevice.getStatusSensores(), 2);
        boolean sensorPosicao = TypesUtil.bitTest(incsrDevice.getStatusSensores(), 0);
        boolean modoHandheld = TypesUtil.bitTest(incsrDevice.getStatusLinkSlave(), 7);
        boolean falhaSensor = TypesUtil.bitTest(incsrDevice.getCodigoErro(), 3);
        boolean alarmeAlerta = TypesUtil.bitTest(incsrDevice.getAlarmes(), 2);
        boolean alarmeBloqueio = TypesUtil.bitTest(incsrDevice.getAlarmes(), 3);

        // 240 masks bits 4 to 7 of the sensor status. Any of them set shows "not permitted".
        naoPermitido = (incsrDevice.getStatusSensores() & 240) > 0;

        //Mantém o corte enquanto houver bloqueio e a caixa não estiver embaixo.
        if ((bloqueioLg || bloqueioLt) && !sensorEmbaixo) { f_corte = true; }
        else if (sensorEmbaixo) { f_corte = false; }

        // The first matching branch wins, so order sets priority. Branches that set no image keep
        // the car image from an earlier refresh.
        if (!conectado) {
            strCaixa = "";
            ivCarreta.setImageResource(R.drawable.img_srbadz_fr);
        }
        else if (naoPermitido) {
            strCaixa = getResources().getString(R.string.status_cx_naopermitido);
        }
        else if (desacoplado && sensorMeio && sensorEmcima) {
            strCaixa = getResources().getString(R.string.status_cx_errodianteirotraseiro);
        }
        else if (sensorPosicao && sensorEmbaixo) {
            strCaixa = getResources().getString(R.string.status_cx_errocaixacilindro);
        }
        else if (desacoplado && sensorEmcima && !sensorEmbaixo) {
            strCaixa = getResources().getString(R.string.status_cx_errocaixaelevada);
            ivCarreta.setImageResource(R.drawable.img_srbadz_fr);
        }
        else if (falhaSensor) {
            strCaixa = getResources().getString(R.string.status_cx_errofalhasensor);
        }
        else if (desacoplado && sensorEmcima && !CM_RECUA) {
            strCaixa = getResources().getString(R.string.status_cx_dianteir);
            ivCarreta.setImageResource(R.drawable.img_srbadz_fr);
        }
        else if (((!sensorEmbaixo && (bloqueioLg || bloqueioLt)) || (CM_DESCE && !CM_SOBE) || f_corte || alarmeAlerta) && incsrDevice.getVersao() >= 20) {
            // Handheld mode replaces the "lower" text, except while the cut is latched.
            if (modoHandheld && !f_corte) strCaixa = getResources().getString(R.string.status_cx_handheld);
            else strCaixa = getResources().getString(R.string.status_cx_descer);
            if (sensorEmbaixo) ivCarreta.setImageResource(R.drawable.img_srbadz_traz);
            else {
                if (!sensorPosicao) ivCarreta.setImageResource(R.drawable.img_srbadz_traz_meio);
            }
        }
        else if (((CM_DESCE && !CM_SOBE) || bloqueioLg || bloqueioLt || f_corte) && !sensorEmbaixo && incsrDevice.getVersao() < 20) {
            if (modoHandheld && !f_corte) strCaixa = getResources().getString(R.string.status_cx_handheld);
            else strCaixa = getResources().getString(R.string.status_cx_descer);
            if (sensorEmbaixo) ivCarreta.setImageResource(R.drawable.img_srbadz_traz);
            else {
                if (!sensorPosicao) ivCarreta.setImageResource(R.drawable.img_srbadz_traz_meio);
            }
        }
        else if ((alertaLg || bloqueioLg || alertaLt || bloqueioLt || alarmeBloqueio) && !sensorPosicao && sensorMeio && CM_SOBE) {
            strCaixa = getResources().getString(R.string.status_cx_inclinado);
        }
        else if (!sensorPosicao && sensorMeio && CM_SOBE && (!CM_DESCE || sensorEmbaixo)) {
            if (modoHandheld) strCaixa = getResources().getString(R.string.status_cx_handheld);
            else strCaixa = getResources().getString(R.string.status_cx_subir);
            if (!sensorEmbaixo) ivCarreta.setImageResource(R.drawable.img_srbadz_traz_meio);
        }
        else if (desacoplado && sensorEmbaixo && !sensorMeio && CM_RECUA) {
            if (modoHandheld) strCaixa = getResources().getString(R.string.status_cx_handheld);
            else strCaixa = getResources().getString(R.string.status_cx_recuar);
            if (!sensorEmcima) ivCarreta.setImageResource(R.drawable.img_srbadz_meio);
        }
        else if (sensorMeio && sensorEmbaixo && (!CM_AVANCA || !desacoplado)) {
            // A tilt block alarm overrides the "box down" text.
            if (alarmeBloqueio) strCaixa = getResources().getString(R.string.status_cx_inclinado);
            else if (desacoplado) strCaixa = getResources().getString(R.string.status_cx_traseira);
            else strCaixa = getResources().getString(R.string.status_cx_embaixo);
            ivCarreta.setImageResource(R.drawable.img_srbadz_traz);
        }
        else if (desacoplado && sensorEmbaixo && !sensorEmcima && CM_AVANCA) {
            if (modoHandheld) strCaixa = getResources().getString(R.string.status_cx_handheld);
            else strCaixa = getResources().getString(R.string.status_cx_avancar);
            if (!sensorMeio) ivCarreta.setImageResource(R.drawable.img_srbadz_meio);
        }
        else if (sensorPosicao && !CM_DESCE) {
            strCaixa = getResources().getString(R.string.status_cx_emcima);
            ivCarreta.setImageResource(R.drawable.img_srbadz_cima);
        }
        else if (!sensorEmbaixo && !sensorPosicao && sensorMeio) {
            strCaixa = getResources().getString(R.string.status_cx_meiovertical);
            ivCarreta.setImageResource(R.drawable.img_srbadz_traz_meio);
        }
        else if (desacoplado && sensorEmbaixo) {
            strCaixa = getResources().getString(R.string.status_cx_meiohorizontal);
            ivCarreta.setImageResource(R.drawable.img_srbadz_meio);
        }
        else {
            strCaixa = getResources().getString(R.string.status_cx_erro);
        }
        tvCaixa.setText(strCaixa);
    }

    private static IntentFilter updateIntentFilter()
    {
        final IntentFilter intentFilter = new IntentFilter();

        // Each action here needs a branch in updateTask. Anything else received is only logged.
        intentFilter.addAction(BleTask.ACTION_DEVICE_CONECTED);
        intentFilter.addAction(BleTask.ACTION_DEVICE_DISCONECTED);
        intentFilter.addAction(BleTask.ACTION_ERRO);
        intentFilter.addAction(IncSrTask.ACTION_PACOTE_ATUALIZACAO_RECEBIDO);
        intentFilter.addAction(DownloadConfiguracaoTask.ACTION_CONFIGURACAO_TASK_FINISH);
        intentFilter.addAction(DownloadConfiguracaoTask.ACTION_CONFIGURACAO_TASK_ERROR);
        intentFilter.addAction(DownloadConfiguracaoTask.ACTION_CONFIGURACAO_TASK_CANCEL);

        return intentFilter;
    }

    public void ativaTimer()
    {
        Log.d(TAG, "ativaTimerDeviceDetail");
        // Cancelling first keeps at most one task on the shared Timer.
        desativaTimer();

        task = new TimerTask()
        {
            @Override
            public void run()
            {
                // The Timer thread only posts. int_timer1 runs on the Handler's thread, the main
                // thread that built the activity, so it can touch the views.
                timer_handler.post(new Runnable()
                {
                    public void run()
                    {
                        int_timer1();
                    }
                });
            }
        };
        // First run after 100 ms, then every 100 ms.
        timerAtual.schedule(task, 100, 100);
    }

    public void desativaTimer()
    {
        // Cancelling the task leaves timerAtual usable, so ativaTimer can schedule a new task on
        // it.
        if (task!=null) { task.cancel(); }
    }

    //Intervalo de 100ms.
    private void int_timer1()
    {
        t++;
        t1s5++;
        boolean f_atualiza = false;
        byte comandos = 0;

        // Cleared every tick so a released button drops out within 100 ms.
        CM_DESCE = false;
        CM_SOBE = false;
        CM_RECUA = false;
        CM_AVANCA = false;

        // Right is bit 7, left bit 6, up bit 5, down bit 4. Up and down held together give 0x30.
        if (ibDireita.isPressed()) { comandos = TypesUtil.bitSet(comandos, 7); CM_RECUA = true; }
        if (ibEsquerda.isPressed()) { comandos = TypesUtil.bitSet(comandos, 6); CM_AVANCA = true; }
        if (ibCima.isPressed()) { comandos = TypesUtil.bitSet(comandos, 5); CM_SOBE = true; }
        if (ibBaixo.isPressed()) { comandos = TypesUtil.bitSet(comandos, 4); CM_DESCE = true; }
        incsrDevice.setComandos(comandos);
        // With bit 7 set the byte is negative in Java, so the test goes through byteToInt rather
        // than comparing comandos directly.
        if (TypesUtil.byteToInt(comandos) > 0) { f_comando_acionado = true; }
        else if (f_comando_acionado) {
            // On the tick where every button is released, ask for a request at once so the release
            // reaches the device without waiting for the 500 ms tick.
            f_comando_acionado = false;
            f_transmite_imediato = true;
        }

        //Intervalo de 500ms.
        if (t >= 5) {
            // 500 ms boundary, reached every 5 ticks.
            t = 0;
            pisca = !pisca;

            if (enviou) {
                // Pisca o ícone de transferência.
                menuItemBleTransferindo.setVisible(pisca);
            }
            else {
                // Esconde o icone de transferencia do menu.
                menuItemBleTransferindo.setVisible(false);
            }
            // Runs after the CM_ flags above, so the box text reflects the buttons of this tick.
            atualizaView();
            f_atualiza = true;
        }

        // t1s5 == 1500ms.
        if (t1s5 >= 15) {
            t1s5 = 0;
        }

        // A request goes out only when the device is connected (status 4) and no earlier request
        // is pending. That is at most once per 500 ms, plus once on release.
        if ((f_transmite_imediato || f_atualiza) && incsrDevice.getStatus() == LorvaliaDevice.STATUS_PRONTO && enviou == false) {
            if (f_transmite_imediato) { Log.i(TAG, "Transmitindo imediatamente"); }
            else if (f_atualiza) { Log.i(TAG, "Transmitindo pelo timer"); }
            else { Log.i(TAG, "Transmitindo por abacadabra"); }
            IncSrTask incsrTask = (IncSrTask) incsrDevice.getBleTask();
            incsrTask.enviaPacote(IncSrTask.COMANDO_ATUALIZACAO_SMARTPHONE_CONTROLADOR);
            // Cleared when the update packet arrives. Until then, later ticks send nothing.
            enviou = true;
            f_transmite_imediato = false;
        }
    }

    private void mensagemDesconectado()
    {
        // Cria um material dialog que informa que estamos desconectados.
        // Ele apenas informa que está desconectado e não solicita
        // uma nova conexão.
        new MaterialDialog.Builder(this)
                .title(R.string.dda_md_title_errocomunicacao)
                .backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
                .content(R.string.dda_md_content_errocomunicacao)
                .cancelable(false)
                .positiveText(R.string.alert_dialog_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) { }
                })
                .show();
    }

    // Gerencia o broadcasts.
    private final BroadcastReceiver updateTask = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Obtém a ação da intenção recebida.
            final String action = intent.getAction();
            // Se o dispositivo foi conectado então.
            if (BleTask.ACTION_DEVICE_CONECTED.equals(action)) {
                // Pega o dispositivo que foi conectado.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Se o dispositivo conectado for igual ao dispositivo desejado.
                if (device.getAddress().compareTo(incsrDevice.getMacAddress()) == 0) {
                    // Atualiza o status como conectado.
                    conectado = true;
                    // Garante que é o dispositivo conectado esperado.
                    if (incsrDevice.getMacAddress().compareTo(device.getAddress()) == 0) {
                        // Informa que não é mais desejado qualquer  conexão automatica.
                        app.getReportService().setBuscaAutomatica(false);
                        app.getReportService().setAddrDesejaAutoConectar(null);
                        // Informa que o dispositivo foi conectado.
                        Snackbar.make(cl, R.string.acd_snackbar_content_conectado, Snackbar.LENGTH_SHORT).show();
                        // Torna o ícone de conectado visível no menu.
                        menuItemBleConectado.setVisible(true);
                        // A request pending on the old link is dropped so the restarted timer can
                        // poll.
                        enviou = false;
                        // Reativa o timer que irá solicitar ao dispositivo os seus dados.
                        ativaTimer();
                    }
                }
            }
            // Se o dispositivo foi desconectado então.
            else if (BleTask.ACTION_DEVICE_DISCONECTED.equals(action)) {
                // Pega o dispositivo que foi desconectado.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Se o dispositivo desconectado for igual ao dispositivo desejado.
                if (device.getAddress().compareTo(incsrDevice.getMacAddress()) == 0) {
                    // Se o status estiver como conectado então deve tentar reconectar novamente.
                    if (conectado) {
                        // Atualiza o status da conexão para desconectado.
                        conectado = false;
                        // Solicita ao serviço que conecte novamente ao dispositivo.
                        app.getReportService().setAddrDesejaAutoConectar(incsrDevice.getMacAddress());
                        // Solicita para iniciar o serviço de conexão automatica.
                        app.getReportService().setBuscaAutomatica(true);
                        // Remove os ícones de conectado e de transferência do menu.
                        Snackbar.make(cl, R.string.acd_snackbar_content_desconectado, Snackbar.LENGTH_SHORT).show();
                        menuItemBleConectado.setVisible(false);
                        menuItemBleTransferindo.setVisible(false);
                        // Desativa o timer de atualização de dados, visto que não
                        // é possível receber e/ou enviar pacotes.
                        desativaTimer();
                        // conectado is already false, so this last refresh blanks the readings and
                        // arrows. The stopped timer makes no further refreshes.
                        atualizaView();
                        enviou = false;
                    }
                }
            }
            // Caso seja um erro, registra um erro de comunicação.
            else if (BleTask.ACTION_ERRO.equals(action)) {
                Log.e(TAG, "Erro de comunicação");
            }
            // Se um pacote de atualização foi recebido então atualiza a tela.
            else if (IncSrTask.ACTION_PACOTE_ATUALIZACAO_RECEBIDO.equals(action)) {
                // The reply arrived, so the next 500 ms tick may request again.
                enviou = false;
                atualizaView();
            }
            // Se a tarefa de download das configurações terminou,
            // reativa o timer de atualização.
            else if (DownloadConfiguracaoTask.ACTION_CONFIGURACAO_TASK_FINISH.equals(action)) {
                // Polling stopped when the download started and resumes here.
                enviou = false;
                ativaTimer();
            }
            // Erro na tarefa de download das configurações: reativa o timer como no cancelamento.
            else if (DownloadConfiguracaoTask.ACTION_CONFIGURACAO_TASK_ERROR.equals(action)) {
                enviou = false;
                ativaTimer();
            }
            // Usuário cancelou o download do arquivo de configuração. O timer
            // de atualização será ativo para que continuemos recebendo os dados
            // do dispositivo.
            else if (DownloadConfiguracaoTask.ACTION_CONFIGURACAO_TASK_CANCEL.equals(action)) {
                enviou = false;
                ativaTimer();
            }
            // Se a intenção não foi tratada então.
            else {
                // Informe com uma mensagem de erro.
                Log.e(TAG, "Broadcast Receiver - Intenção não tratada: " + intent.getAction());
            }
        }
    };
}
