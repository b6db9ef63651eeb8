/*
 * Guides the user through a step-by-step MC calibration of a crane device, found by the address in
 * the launching intent. Each press of the floating button sends the current step to the device's
 * CraneTask and opens a wait dialog. The task's broadcasts then move the step forward, refresh the
 * picture and instructions, or open a communication error dialog. Leaving before step 10 while the
 * device is ready sends process value 200 with the same request. The receiver registered in
 * onCreate is unregistered in onDestroy.
 */
package br.com.lorvalia.report.activity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lorvalia.report.R;
import br.com.lorvalia.report.ReportApplication;
import br.com.lorvalia.report.model.CraneDevice;
import br.com.lorvalia.report.model.LorvaliaDevice;
import br.com.lorvalia.report.task.BleTask;
import br.com.lorvalia.report.task.CraneTask;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class CalibrarMcActivity extends AppCompatActivity {

    private static final String TAG = "CalibrarMcActivity";

    /**
     * Current calibration step. Only 2, 4, 6, 8 and 10 change the screen, and each calibration
     * broadcast sets it to the reported progress plus one.
     */
    private int etapa = 2;
    private ImageView imagem;
    private TextView textView;
    private CraneDevice mCraneDevice;
    private ReportApplication app;
    private MaterialDialog mdAguarde;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calibrar_mc);

        etapa = 2;

        final Toolbar toolbar = (Toolbar) findViewById(R.id.tb_calibrarmc);
        toolbar.setTitle(R.string.title_calibrar_mc_activity);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        } else {
            // Without an action bar the screen closes before the device lookup, so mCraneDevice
            // stays null and onDestroy skips its cleanup.
            finish();
            return;
        }

        app = (ReportApplication) getApplication();

        String mEnderecoTablet = getIntent().getStringExtra(LorvaliaDevice.EXTRA_LORVALIA_ADDRESS);
        mCraneDevice = (CraneDevice) app.getLorvaliaDevice(mEnderecoTablet);

        // An unknown address ends the screen here, before the button listener and the receiver are
        // set up.
        if (mCraneDevice == null) {
            Log.e(TAG, "Erro, mCraneTecnic null");
            finish();
            return;
        }

        imagem = (ImageView) findViewById(R.id.iv_imagem_calibrar_mc);
        textView = (TextView) findViewById(R.id.tv_instrucoes_calibrar_mc2);
        FloatingActionButton fabCalMc = (FloatingActionButton) findViewById(R.id.fab_cal_mc);

        fabCalMc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Blocks further taps for one second so a quick double tap does not send the same
                // step twice.
                v.setClickable(false);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setClickable(true);
                    }
                }, 1000L);

                // The request is sent only when the device reports ready; any other status shows
                // the communication error dialog instead.
                if (mCraneDevice.getStatus() == LorvaliaDevice.STATUS_PRONTO) {
                    ((CraneTask) mCraneDevice.getBleTask()).setProcessoCalMc(etapa);
                    ((CraneTask) mCraneDevice.getBleTask()).enviaRequisicao(CraneTask.REQUISICAO_CAL_MC);

                    // The dialog cannot be dismissed by touch and closes when the next calibration
                    // broadcast arrives. Its cancel button finishes the activity, and onDestroy
                    // then sends the closing request unless the step is 10.
                    mdAguarde = new MaterialDialog.Builder(CalibrarMcActivity.this).
                            title(R.string.title_calibrar_mc_calibrando).
                            content(R.string.alert_dialog_aguarde).
                            backgroundColor(ContextCompat.getColor(CalibrarMcActivity.this, R.color.md_background_color)).
                            cancelable(false).
                            progress(true, 100).
                            progressIndeterminateStyle(false).
                            negativeText(R.string.alert_dialog_cancelar).
                            onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    finish();
                                }
                            }).
                            show();
                } else {
                    mensagemDesconectado();
                }
            }
        });

        setaImagemEtapa();

        registerReceiver(updateCraneTask, updateIntentFilter());

    }

    private final BroadcastReceiver updateCraneTask = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            BluetoothDevice dev;
            // Disconnect and error broadcasts act only when the device address matches this crane,
            // so events from other devices are ignored.
            if (BleTask.ACTION_DEVICE_DISCONECTED.equals(action)) {
                dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (dev != null) {
                    if (dev.getAddress().compareTo(mCraneDevice.getMacAddress()) == 0) {
                        mensagemDesconectado();
                    }
                }
            } else if (BleTask.ACTION_ERRO.equals(action)) {
                dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (dev != null) {
                    if (dev.getAddress().compareTo(mCraneDevice.getMacAddress()) == 0) {
                        mensagemDesconectado();
                    }
                }
            } else if (CraneTask.ACTION_CAL_MC.equals(action)) {
               // Progress reported by the task, 0 when the extra is missing. A reported 3 gives
               // step 4 and the second picture, and 9 gives step 10 and the completion dialog. An
               // odd step such as 5 matches no case and leaves the screen unchanged.
               int p = intent.getIntExtra(CraneTask.EXTRA_PROCESSO_CAL, 0);

                etapa = p+1;

                // Progress 100 shows a toast and finishes. The step becomes 101, which
                // setaImagemEtapa ignores, and since it is not 10, onDestroy still sends the
                // closing request if the device is ready.
                if (p == 100) {
                    Toast.makeText(CalibrarMcActivity.this, "MC Calibrado", Toast.LENGTH_SHORT).show();
                    finish();
                }

                setaImagemEtapa();

                // Null until the button has been pressed once, since only the click handler
                // creates the wait dialog.
                if(mdAguarde != null) {
                    mdAguarde.dismiss();
                }

            } else if (CraneTask.ACTION_CAL_MC_ERRO.equals(action)) {
                // A calibration error from the task opens the same communication error dialog,
                // whose OK closes the screen.
                mensagemDesconectado();

            }
            else {
                // The connected action is in the filter but has no branch, so it ends up here and
                // is only logged.
                Log.e(TAG, "Broadcast Receiver - Intenção não tratada: " + intent.getAction());
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();

        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 1000);


    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // onCreate may have finished before the device was loaded and the receiver registered
        if (mCraneDevice == null) {
            return;
        }

        // Unless step 10 was reached, and only while the device is ready, process value 200 is set
        // and sent through the same calibration request before the receiver is removed.
        if(etapa != 10 && mCraneDevice.getStatus() == LorvaliaDevice.STATUS_PRONTO) {
            ((CraneTask) mCraneDevice.getBleTask()).setProcessoCalMc(200);
            ((CraneTask) mCraneDevice.getBleTask()).enviaRequisicao(CraneTask.REQUISICAO_CAL_MC);
        }


        // Matches the registration at the end of onCreate; the null check above skips it when
        // onCreate returned before registering.
        unregisterReceiver(updateCraneTask);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Steps 2, 4, 6 and 8 each get their own picture and instruction text. Step 10 opens the
     * completion dialog, whose OK finishes the activity, and any other value leaves the screen as
     * it is.
     */
    private void setaImagemEtapa() {
        switch (etapa) {
            case 2:
                imagem.setImageResource(R.drawable.calibrar1);
                textView.setText(R.string.instrucao_calibrarmc_1);
                break;
            case 4:
                imagem.setImageResource(R.drawable.calibrar2);
                textView.setText(R.string.instrucao_calibrarmc_2);
                break;
            case 6:
                imagem.setImageResource(R.drawable.calibrar3);
                textView.setText(R.string.instrucao_calibrarmc_3);
                break;
            case 8:
                imagem.setImageResource(R.drawable.calibrar4);
                textView.setText(R.string.instrucao_calibrarmc_4);
                break;
            case 10:
                new MaterialDialog.Builder(this).
                        title(R.string.ad_title_calibracao_ok).
                        content(R.string.ad_content_mc_calibrado).
                        backgroundColor(ContextCompat.getColor(this, R.color.md_background_color)).
                        positiveText(R.string.alert_dialog_ok).
                        onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                finish();
                            }
                        }).show();
                break;

        }
    }


    /**
     * A broadcast whose action is not in this filter never reaches updateCraneTask.
     */
    private static IntentFilter updateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BleTask.ACTION_DEVICE_CONECTED);
        intentFilter.addAction(BleTask.ACTION_DEVICE_DISCONECTED);
        intentFilter.addAction(CraneTask.ACTION_CAL_MC);
        intentFilter.addAction(CraneTask.ACTION_CAL_MC_ERRO);
        intentFilter.addAction(BleTask.ACTION_ERRO);
        return intentFilter;
    }

    /**
     * Opens a dialog that cannot be cancelled; its OK button finishes the activity, which runs the
     * cleanup in onDestroy.
     */
    private void mensagemDesconectado() {
        new MaterialDialog.Builder(this).
                title(R.string.dda_md_title_errocomunicacao).
                content(R.string.dda_md_content_errocomunicacao).
                backgroundColor(ContextCompat.getColor(this, R.color.md_background_color)).
                cancelable(false).
                positiveText(R.string.alert_dialog_ok).
                onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                }).show();
    }
}
