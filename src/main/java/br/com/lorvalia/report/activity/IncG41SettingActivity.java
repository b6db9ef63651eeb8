/*
 * Edits the configuration of one inclinometer device that it looks up by the address extra in the
 * launching intent. The controls never write to the stored device object. They write to a working
 * copy that is filled from it, and verificaAlteracaoTela compares the two after every edit: it
 * highlights changed rows, mirrors the result into the date/time checkbox and enables the FAB.
 * enviar saves a rollback snapshot, copies the working values into the stored device and starts
 * SendConfiguracaoTask. The broadcast receiver then saves to the database on finish, or restores
 * the snapshot on cancel or error. From onStart to onStop a one-second timer refreshes the clock
 * row, and auto-connect is requested while the device is not connected.
 */
package br.com.lorvalia.report.activity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import br.com.lorvalia.report.R;
import br.com.lorvalia.report.ReportApplication;
import br.com.lorvalia.report.extras.MaterialCheckBox;
import br.com.lorvalia.report.model.IncG41Device;
import br.com.lorvalia.report.model.LorvaliaDevice;
import br.com.lorvalia.report.task.BleTask;
import br.com.lorvalia.report.task.CraneTask;
import br.com.lorvalia.report.task.IncG41Task;
import br.com.lorvalia.report.task.SendConfiguracaoTask;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also acts as the shared click listener for every settings row; inicializaView registers it on
 * each row and onClick dispatches on the clicked row's view id.
 */
public class IncG41SettingActivity extends AppCompatActivity implements View.OnClickListener{
	private static final String TAG = "IncG41SettingActivity";
	//

	private MaterialCheckBox mcbAutoReset;
	private MaterialCheckBox mcbAutoLiga;

	private MaterialCheckBox mcbHabilitaEntradaPto;
	private MaterialCheckBox mcbHabilitaEntradaCaixa;

	private MaterialCheckBox mcbDataHora; //Apenas checkbox da tela ...usar na funcao verificaAlteracaoTela()
	private MaterialCheckBox mcbInverteLgLt; //inverte
	private MaterialCheckBox mcbInverteSentidoLg; //inverte
	private MaterialCheckBox mcbInverteSentidoLt; //inverte
	private TextView	tvSubtitleEndereco;
	private TextView	tvSubtitleDataHora;
	private TextView	tvSubtitleAutoDesliga;
	private TextView	tvSubtitleSenhaForcaOperacao;
	private TextView	tvSubtitleSenhaConfiguracao;
	private TextView	tvSubtitleAutoReset;
	private TextView	tvSubtitleAutoLiga;
	private TextView	tvSubtitleCalibracaoInclinacao;
	
	private TextView	tvSubtitleHabilitaEntradaPto;
	private TextView	tvSubtitleHabilitaEntradaCaixa;

	
	private TextView	tvSubtitleTempoBypass;
	private TextView	tvSubtitleTempoForcaOperacao;
	private TextView	tvSubtitleTempoOn;

	private TextView	tvSubtitleTempoLambda;

	private TextView	tvSubtitleIdioma;
	private TextView	tvSubtitleBrilhoLcd;
	private TextView	tvSubtitleInverteSentidoLg;
	private TextView	tvSubtitleInverteSentidoLt;
	private TextView	tvSubtitleInverteLgLt;
	
	/**
	 * Localized labels for the language values, built in onCreate from the resource ids in
	 * IncG41Device.tiposIdioma. They are indexed directly by the device's language number, so that
	 * number has to stay within 0..2.
	 */
	private String[] tiposIdioma;
	/////////
	private TextView tvSubtitleAlertaLateral;
	private TextView tvSubtitleBloqueioLateral;
	private TextView tvSubtitleAlertaLongitudinal;
	private TextView tvSubtitleBloqueioLongitudinal;
	/**
	 * The four angle bars hold tenths of a degree with a maximum of 600, which is 60.0 degrees;
	 * the brightness bar below holds a percentage from 0 to 100.
	 */
	private SeekBarCompat 	sbcAlertaLateral;
	private SeekBarCompat 	sbcAlertaLongitudinal;
	private SeekBarCompat 	sbcBloqueioLateral;
	private SeekBarCompat 	sbcBloqueioLongitudinal;
	private SeekBarCompat	sbcBrilhoLcd;
	////////
	//tela
	private 	CoordinatorLayout 			cl;
	private 	CollapsingToolbarLayout 	ctl;
	private 	ActionBar 				actionBar;
	private 	FloatingActionButton 	fab;
	private 	Toolbar toolbar;
	private 	MenuItem menuItemBleConectado;


	//lista
	private IncG41Device mTelaIncG41Device;
	/**
	 * The device object held by the application and handed to the BLE and send tasks; it is the
	 * baseline that the working copy above is compared against. It only changes through enviar,
	 * salvar or a rollback.
	 */
	private IncG41Device mIncG41Device;
	/**
	 * Snapshot of mIncG41Device taken in enviar() just before it is overwritten with the screen
	 * values; a cancelled or failed send restores it.
	 */
	private IncG41Device mRollBackIncG41Device;

	private ReportApplication app;
	//Auxiliares
	private boolean f_click;
	/**
	 * Result of the last verificaAlteracaoTela pass. While true, Back and Up go through the
	 * pending-changes dialog, and the calibration row asks to send first.
	 */
	private boolean configuracoesModificadas = false;

	//Timer

	private final String dateFormat= "dd/MM/yyyy HH:mm";
	/**
	 * Fixed pattern with day/month/year and hours:minutes; Locale.US keeps the digits and
	 * separators independent of the phone's locale.
	 */
	private DateFormat dfDH = new SimpleDateFormat(dateFormat, Locale.US);
	/**
	 * One Timer for the life of the activity. desativaTimer() cancels only the task, so
	 * ativaTimer() can schedule a new task on this same Timer at the next onStart; onDestroy
	 * cancels the Timer itself.
	 */
	private Timer timerAtual = new Timer();
	/**
	 * Created during field initialization, which for an activity happens on the main thread, so
	 * posts through it run where views may be touched. onStop clears every message still pending
	 * on it.
	 */
	private final Handler timer_handler = new Handler();
	/**
	 * Task currently scheduled on timerAtual; ativaTimer replaces it and desativaTimer cancels it.
	 */
	private TimerTask task;

	//
	private int t_erro;
	/**
	 * Becomes true on a connect broadcast for this MAC or when onStart finds the device ready, and
	 * false on its disconnect. It decides whether the save menu item sends or only stores locally.
	 */
	private boolean conectado;
	private boolean pisca;
	private boolean enviou;
	private int tentativas_reenvio;

	/**
	 * Every row reads its starting value from the working copy, so the copy has to exist before
	 * inicializaView runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inc_g41_setting);

		// Resolves the three language labels once, so the dialog and the subtitle can both index
		// them by language number.
		tiposIdioma = new String[3];
		tiposIdioma[0] = getString(IncG41Device.tiposIdioma[0]);
		tiposIdioma[1] = getString(IncG41Device.tiposIdioma[1]);
		tiposIdioma[2] = getString(IncG41Device.tiposIdioma[2]);
		
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		//

		cl = (CoordinatorLayout) findViewById(R.id.cl_incg41_settings);
		ctl = (CollapsingToolbarLayout) findViewById(R.id.ctl_incg41_sttings);

		//

		app = (ReportApplication) getApplication();
		Intent intent = getIntent();
		// The address extra is the key the application uses to find the already known device
		// object.
		String addrBleDevice = intent.getStringExtra(LorvaliaDevice.EXTRA_LORVALIA_ADDRESS);
		mIncG41Device = (IncG41Device) app.getLorvaliaDevice(addrBleDevice);
		// Every later step dereferences the device, so a missing one ends the activity; the return
		// stops the rest of onCreate from running after finish.
		if (mIncG41Device == null) {
			Log.e(TAG, "Erro, mIncG41Device null");
			finish(); //caso algo passe, finalizar activity
			return;
		}
		setTitle(mIncG41Device.getNome());
		//clonar para ajustes
		mTelaIncG41Device = new IncG41Device(0,"INCSR-TELA ",0,"AA-BB-CC-DD-EE-FF-GG");
		// The constructor values are placeholders; clonar then fills this separate object from the
		// stored device, so that edits stay apart from the baseline.
		mTelaIncG41Device.clonar(mIncG41Device);

		//
		// Ações do Fab
		//
		fab = (FloatingActionButton) findViewById(R.id.fab_incg41_settings);
		// A FAB tap turns the button unclickable for one second to absorb double taps, then sends
		// the working values.
		if (fab != null) {
			fab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					view.setClickable(false);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							view.setClickable(true);
						}
					}, 1000);
					enviar();
				}
			});
		}
		// Builds the rows only after the working copy is ready and the FAB is wired, since the end
		// of inicializaView calls habilitaFab on it.
		inicializaView();
	}

	@Override
	protected void onStart() {	
		super.onStart();
		//
		IntentFilter filter = updateIntentFilter();
		// Registered first, so that connect, disconnect and send results that arrive while the
		// screen is visible reach the receiver; onStop unregisters it.
		registerReceiver(updateIncG41Task, filter);
		//
		int delay = 1500;
		// The delayed runnable uses menuItemBleConectado, which is assigned in
		// onCreateOptionsMenu. It relies on that field being set before the 1.5 s delay ends.
		// Posted through timer_handler, so onStop removes it if it has not run yet.
		timer_handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Every onStart schedules one clock task and the matching onStop cancels it, so
				// the tasks never pile up on the Timer.
				ativaTimer();
				// A disconnected or available device makes the report service search for and
				// auto-connect this MAC. A ready device sets conectado and shows the connected
				// icon. Any other status changes nothing here and waits for a connect broadcast.
				if (mIncG41Device.getStatus() == LorvaliaDevice.STATUS_DESCONECTADO || mIncG41Device.getStatus() == LorvaliaDevice.STATUS_DISPONIVEL){
					app.getReportService().setAddrDesejaAutoConectar(mIncG41Device.getMacAddress());
					app.getReportService().setBuscaAutomatica(true);
					menuItemBleConectado.setVisible(false);
				}else if (mIncG41Device.getStatus() == LorvaliaDevice.STATUS_PRONTO){ // 4 = conectado
					conectado = true;
					menuItemBleConectado.setVisible(true);
				}
			}
		},delay);
	}
	@Override
	protected void onStop() {
		super.onStop();
		//
		unregisterReceiver(updateIncG41Task);
		desativaTimer();
		// Removes the 1.5 s status runnable if it has not run yet, so it cannot turn automatic
		// search back on after the two lines below withdraw the request.
		timer_handler.removeCallbacksAndMessages(null);
		// Withdraws the auto-connect request made in onStart or after a disconnect, so the service
		// stops searching for this device while the screen is hidden.
		app.getReportService().setBuscaAutomatica(false);
		app.getReportService().setAddrDesejaAutoConectar(null);
	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the Timer thread itself. A cancelled Timer takes no new tasks, so this must wait
		// until the activity is gone, unlike the per-task cancel in onStop.
		timerAtual.cancel();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_device_settings, menu);
		//
		menuItemBleConectado = menu.findItem(R.id.ic_bl_connect);
		// The connection icon stays hidden until onStart's delayed check or a connect broadcast
		// shows that the device is ready.
		menuItemBleConectado.setVisible(false);

		return super.onCreateOptionsMenu(menu);
	}

	//
	private void mensagemConfiguracoesDiferentes() {
		// Gives three choices when leaving with pending edits. Send calls enviar and keeps the
		// screen open. Don't send finishes and drops the working copy. The neutral button only
		// closes the dialog and leaves the edits in place.
		new MaterialDialog.Builder(this)
				.content(R.string.mensagem_cfg_diferentes)
				.backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
				.positiveText(R.string.alert_dialog_enviar)
				.negativeText(R.string.alert_dialog_nao_enviar)
				.neutralText(R.string.alert_dialog_cancelar)
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						finish();
					}
				})
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						enviar();
					}
				})
				.show();
	}
	@Override
	public void onBackPressed() {
		// Back leaves at once only when verificaAlteracaoTela found no difference; otherwise the
		// dialog decides.
		if (configuracoesModificadas)
			mensagemConfiguracoesDiferentes();
		else
			super.onBackPressed();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// This is called when the Home (Up) button is pressed
				// in the Action Bar.
				if (configuracoesModificadas) {
					// The Up button follows the same rule as Back, so pending edits are never
					// dropped without the dialog.
					mensagemConfiguracoesDiferentes();
				} else
					finish();
				return true;
			// Lists every IncG41 device the application knows, plus a default entry appended last.
			// Its index equals the device count, which lets the callback tell it apart from a real
			// device. Example: with 2 known devices the list is dev0, dev1, default, and
			// indiceDefault is 2.
			case R.id.action_settings_importar:
				String[] dispositivosIncG41;
				int indiceDefault;
				IncG41Device cdDefault = new IncG41Device(0,"INCG4-DEFAULT",41,"");
				//
				dispositivosIncG41 = new String[app.getIncG41Devices().size()+1];
				int count = 0;
				for (IncG41Device incg41: app.getIncG41Devices()){
					dispositivosIncG41[count] = incg41.getNome();
					count++;
				}
				dispositivosIncG41[count] = cdDefault.getNome();
				indiceDefault = count;
				new MaterialDialog.Builder(this)
						.title(R.string.alert_dialog_title_importar_configuracoes)
						.backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
						.items(dispositivosIncG41)
						.itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
							@Override
							public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
								// A negative index means no item was chosen, and the working copy
								// stays as it is. A chosen device or the default loads its
								// settings into the working copy only; the stored device is
								// untouched, so imported values show up as edits to send or save.
								if (which >= 0) {
									if (which == indiceDefault){
										mTelaIncG41Device.clonarConfigurações(cdDefault);
									} else{
										mTelaIncG41Device.clonarConfigurações(app.getIncG41Devices().get(which));
									}
									//atualizar tela
									inicializaView();
									verificaAlteracaoTela();
									Snackbar.make(cl, R.string.snackbar_cfg_importadas, Snackbar.LENGTH_SHORT).show();
									//
								}
								return true;
							}
						})
						.positiveText(R.string.alert_dialog_ok)
						.show();
				return true;
			case R.id.action_settings_salvar:
				// While connected, saving means sending first, and salvar runs later from the
				// finish broadcast. Offline, the working copy is only written to the local
				// database.
				if (conectado)
					enviar();
				else
					salvar(false);
				return true;
		}

		return super.onOptionsItemSelected(item);
	}	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only logs the new orientation; the views are not rebuilt here.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.i(TAG,"onConfigurationChanged (ORIENTATION_PORTRAIT)");
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i(TAG,"onConfigurationChanged (ORIENTATION_LANDSCAPE)");
		}
	}	
	/**
	 * Actions the receiver listens for: link events from BleTask, calibration results, and the
	 * three possible outcomes of SendConfiguracaoTask.
	 */
	private static IntentFilter updateIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		//Comunicação
		intentFilter.addAction(BleTask.ACTION_DEVICE_CONECTED);
		intentFilter.addAction(BleTask.ACTION_DEVICE_DISCONECTED);
		intentFilter.addAction(BleTask.ACTION_ERRO);
		//Calibracoes
		intentFilter.addAction(CraneTask.ACTION_CAL_INC);
		intentFilter.addAction(CraneTask.ACTION_CAL_INC_ERRO);
		intentFilter.addAction(SendConfiguracaoTask.ACTION_SEND_CONFIGURACAO_TASK_FINISH);
		intentFilter.addAction(SendConfiguracaoTask.ACTION_SEND_CONFIGURACAO_TASK_CANCEL);
		intentFilter.addAction(SendConfiguracaoTask.ACTION_SEND_CONFIGURACAO_TASK_ERROR);
		intentFilter.addAction(IncG41Task.ACTION_UPDATE_CAL_INC_OK);
		intentFilter.addAction(IncG41Task.ACTION_UPDATE_CAL_INC_ERRO);
		return intentFilter;
	}

	private final BroadcastReceiver updateIncG41Task = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Delivered on the main thread, so each branch may touch views directly.
			String action = intent.getAction();
			if (BleTask.ACTION_DEVICE_CONECTED.equals(action)) {
				//
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Broadcasts for other devices are dropped by comparing MAC addresses; only this
				// device's events go on.
				if (device.getAddress().compareTo(mIncG41Device.getMacAddress()) !=0 ) return ;
				conectado = true;
				if(mIncG41Device.getMacAddress().compareTo(device.getAddress()) == 0){
					((ReportApplication)getApplication()).getReportService().setBuscaAutomatica(false);
					((ReportApplication)getApplication()).getReportService().setAddrDesejaAutoConectar(null);
					// A matching connect stops the automatic search that onStart or a disconnect
					// requested, then announces the link and shows the icon.
					Snackbar.make(cl, R.string.acd_snackbar_content_conectado, Snackbar.LENGTH_LONG).show();
					menuItemBleConectado.setVisible(true);
					//Atualizando sub título ...
					if (configuracoesModificadas){
						// With pending edits, the shown and working name are reset to the device's
						// current name. The date/time box is unchecked so the recount sees only
						// real field differences.
						ctl.setTitle(mIncG41Device.getNome());
						tvSubtitleEndereco.setText(mIncG41Device.getNome());
						mTelaIncG41Device.setNome(mIncG41Device.getNome());
						mcbDataHora.setChecked(false);
						verificaAlteracaoTela();
					}
				}
			}else if (BleTask.ACTION_DEVICE_DISCONECTED.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device.getAddress().compareTo(mIncG41Device.getMacAddress()) !=0 ) return ;
				// Only a change from connected to disconnected acts; repeated disconnect
				// broadcasts change nothing.
				if (conectado){
					conectado = false;
					// Waits 5 s before asking the service to search for and reconnect to this MAC.
					int delay = 5000;
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							app.getReportService().setAddrDesejaAutoConectar(mIncG41Device.getMacAddress());
							app.getReportService().setBuscaAutomatica(true);
						}
					},delay);
					//
					Snackbar.make(cl, R.string.acd_snackbar_content_desconectado, Snackbar.LENGTH_LONG).show();
					// Hides the icon and disables the FAB, so nothing can be sent until the link
					// is back.
					menuItemBleConectado.setVisible(false);
					//desabilitar fab
					habilitaFab(false);
				}
			}else if (BleTask.ACTION_ERRO.equals(action)) {
				Log.e(TAG, "Erro de comunicação");
			}else if (IncG41Task.ACTION_UPDATE_CAL_INC_OK.equals(action)) {
				// Calibration result from the device task; it is only reported to the user.
				Snackbar.make(cl, R.string.acd_snackbar_content_calibrado, Snackbar.LENGTH_SHORT).show();
			}else if (IncG41Task.ACTION_UPDATE_CAL_INC_ERRO.equals(action)) {
				Snackbar.make(cl, R.string.acd_snackbar_content_erro_ao_calibrar, Snackbar.LENGTH_SHORT).show();
			}else if (SendConfiguracaoTask.ACTION_SEND_CONFIGURACAO_TASK_FINISH.equals(action)) {
				// On success the sent values become the baseline: salvar copies the working values
				// into the stored device and writes it to the database.
				salvar(false); //salva quando o envio das configurações é completo.
				// Clears the date/time flag, so a finished send no longer counts as a pending
				// change.
				mcbDataHora.setChecked(false);//Atualiza a data hora
			}else if (SendConfiguracaoTask.ACTION_SEND_CONFIGURACAO_TASK_CANCEL.equals(action)) {
				Log.e(TAG, "Erro ACTION_SEND_CONFIGURACAO_TASK_CANCEL");
				// Restores the values captured in enviar, so the stored device again holds what it
				// had before the failed send. The working copy keeps the user's edits, and they
				// stay highlighted.
				mIncG41Device.clonar(mRollBackIncG41Device);
			}else if (SendConfiguracaoTask.ACTION_SEND_CONFIGURACAO_TASK_ERROR.equals(action)) {
				Log.e(TAG, "Erro ACTION_SEND_CONFIGURACAO_TASK_ERROR");
				// An error rolls back the same way as a cancel.
				mIncG41Device.clonar(mRollBackIncG41Device);
			}else
				Log.e(TAG, "Broadcast Receiver - Intenção não tratada: " + intent.getAction());
			}			
	};
	//
	private void enviar(){
		// Order matters here. The snapshot must be taken before the stored device receives the
		// working values, or a rollback would restore the new values. The outcome comes back only
		// as a broadcast to the receiver.
		mRollBackIncG41Device = new IncG41Device(0,"INCG4-ROLBK ",41,"AA-BB-CC-DD-EE-FF-GG");
		mRollBackIncG41Device.clonar(mIncG41Device);
		mIncG41Device.clonar(mTelaIncG41Device);
		// The task gets the shared stored device, already holding the working values.
		new SendConfiguracaoTask(this).execute(new LorvaliaDevice[]{mIncG41Device});
	}
	//
	private void salvar(final boolean finshActivity){
		// The snackbar is built here and shown at the end of the method; the database result
		// changes only its text. When finshActivity is true, the activity finishes about a second
		// after the write.
		final Snackbar snackbar = Snackbar.make(cl, R.string.snackbar_salvando, Snackbar.LENGTH_SHORT);
		mIncG41Device.clonar(mTelaIncG41Device);
		// After the copy both objects hold the same values, so this pass clears every highlight
		// and disables the FAB.
		verificaAlteracaoTela();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The database write runs off the main thread; its boolean result is posted back
				// with runOnUiThread, because only the main thread may change the snackbar.
				final boolean resultado = app.getBanco().atualizarIncG41Device(mIncG41Device);
				runOnUiThread(new Runnable() {		    
					@Override
					public void run() {
						if (resultado)
					    	snackbar.setText(R.string.snackbar_salvo);
						else
							snackbar.setText(R.string.snackbar_erro_salvar);
					}
				});
				// The one-second pause keeps the result text visible before the optional finish.
				try {
				    Thread.sleep(1000);		     
				} catch (InterruptedException e) {
				    e.printStackTrace();
				}
				if (finshActivity) finish();
			}
		}).start();
		snackbar.show();
	}	
	//>
	private void verificaAlteracaoTela(){
		// Computes the flag again from false on every call. Each field of the working copy is
		// compared with the stored device: a differing field gets the primary color on its
		// subtitle and sets the flag, while an equal one goes back to the secondary text color. At
		// the end the date/time box is set to match the flag when it differs, and the FAB is
		// enabled exactly when something differs.
		configuracoesModificadas = false;
		//
		//Serial - View
		if (!TextUtils.equals(mTelaIncG41Device.getSenhaForcaOperacao(), mIncG41Device.getSenhaForcaOperacao())){
			tvSubtitleSenhaForcaOperacao.setTextColor(ContextCompat.getColor(this, R.color.primary));
			configuracoesModificadas = true;
		} else
			tvSubtitleSenhaForcaOperacao.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
		//
		if (!TextUtils.equals(mTelaIncG41Device.getSenhaConfiguracao(), mIncG41Device.getSenhaConfiguracao())){
			tvSubtitleSenhaConfiguracao.setTextColor(ContextCompat.getColor(this, R.color.primary));
			configuracoesModificadas = true;
		} else
			tvSubtitleSenhaConfiguracao.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
		//
        //Usando um checboxBox com o call!
		if (mcbDataHora.isChecked()){
			tvSubtitleDataHora.setTextColor(ContextCompat.getColor(this, R.color.primary));
			configuracoesModificadas = true;
		}else
			tvSubtitleDataHora.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
		//
		if (mTelaIncG41Device.getNome().compareTo(mIncG41Device.getNome()) != 0) {
			tvSubtitleEndereco.setTextColor(ContextCompat.getColor(this, R.color.primary));
			configuracoesModificadas = true;
		}else
			tvSubtitleEndereco.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
		//
		if (mTelaIncG41Device.isAutoReset() != mIncG41Device.isAutoReset()){
			tvSubtitleAutoReset.setTextColor(ContextCompat.getColor(this, R.color.primary));
			configuracoesModificadas = true;
		}else
			tvSubtitleAutoReset.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
		//
		if (mTelaIncG41Device.isAutoLiga() != mIncG41Device.isAutoLiga()){
			tvSubtitleAutoLiga.setTextColor(ContextCompat.getColor(this, R.color.primary));
			configuracoesModificadas = true;
		}else
			tvSubtitleAutoLiga.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
		//
		if (mTelaIncG41Device.isHabilitaEntradaPto() != mIncG41Device.isHabilitaEntradaPto()){
			tvSubtitleHabilitaEntradaPto.setTextColor(ContextCompat.getColor(this, R.color.primary));
			configuracoesModificadas = true;
		}else
			tvSubtitleHabilitaEntradaPto.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
		//
		if (mTelaIncG41Device.isHabilitaEntradaCaixaBaixa() != mIncG41Device.isHabilitaEntradaCaixaBaixa()){
			tvSubtitleHabilitaEntradaCaixa.setTextColor(ContextCompat.getColor(this, R.color.primary));
			configuracoesModificadas = true;
		}else
			tvSubtitleHabilitaEntradaCaixa.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
		//
		if (mTelaIncG41Device.getSpAlertaInclinacaoLateral() != mIncG41Device.getSpAlertaInclinacaoLateral()){
			tvSubtitleAlertaLateral.setTextColor(ContextCompat.getColor(this, R.color.primary));
			configuracoesModificadas = true;
		}else 
			tvSubtitleAlertaLateral.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
		//
		if (mTelaIncG41Device.getSpBloqueioInclinacaoLateral() != mIncG41Device.getSpBloqueioInclinacaoLateral()){
			tvSubtitleBloqueioLateral.setTextColor(ContextCompat.getColor(this, R.color.primary));
			configuracoesModificadas = true;
		}else 
			tvSubtitleBloqueioLateral.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
		//
		if (mTelaIncG41Device.getSpAlertaInclinacaoLongitudinal() != mIncG41Device.getSpAlertaInclinacaoLongitudinal()){
			tvSubtitleAlertaLongitudinal.setTextColor(ContextCompat.getColor(this, R.color.primary));
			configuracoesModificadas = true;
		}else 
			tvSubtitleAlertaLongitudinal.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
		//
		if (mTelaIncG41Device.getSpBloqueioInclinacaoLongitudinal() != mIncG41Device.getSpBloqueioInclinacaoLongitudinal()){
			tvSubtitleBloqueioLongitudinal.setTextColor(ContextCompat.getColor(this, R.color.primary));
			configuracoesModificadas = true;
		}else 
			tvSubtitleBloqueioLongitudinal.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));

		// Minutes, compared as stored integers.
		if (mTelaIncG41Device.getTempoAutoDesliga() != mIncG41Device.getTempoAutoDesliga()){
			tvSubtitleAutoDesliga.setTextColor(ContextCompat.getColor(this, R.color.primary));
			configuracoesModificadas = true;
		}else
			tvSubtitleAutoDesliga.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
		//
		if (mTelaIncG41Device.getTempoForcaOperacao() != mIncG41Device.getTempoForcaOperacao()){
			tvSubtitleTempoForcaOperacao.setTextColor(ContextCompat.getColor(this, R.color.primary));
			configuracoesModificadas = true;
		} else
			tvSubtitleTempoForcaOperacao.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
		//
		if (mTelaIncG41Device.getTempoLambda() != mIncG41Device.getTempoLambda()){
			tvSubtitleTempoLambda.setTextColor(ContextCompat.getColor(this, R.color.primary));
			configuracoesModificadas = true;
		} else
			tvSubtitleTempoLambda.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
		//
		if (mTelaIncG41Device.getLinguagem() != mIncG41Device.getLinguagem()){
			tvSubtitleIdioma.setTextColor(ContextCompat.getColor(this, R.color.primary));
			configuracoesModificadas = true;
		} else
			tvSubtitleIdioma.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
		//
		if (mTelaIncG41Device.getBrilhoLcd() != mIncG41Device.getBrilhoLcd()){
			tvSubtitleBrilhoLcd.setTextColor(ContextCompat.getColor(this, R.color.primary));
			configuracoesModificadas = true;
		} else
			tvSubtitleBrilhoLcd.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
		//
		if (mTelaIncG41Device.isInverteLgLt() != mIncG41Device.isInverteLgLt()){
			tvSubtitleInverteLgLt.setTextColor(ContextCompat.getColor(this, R.color.primary));
			configuracoesModificadas = true;
		} else
			tvSubtitleInverteLgLt.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));
		//
		if (mTelaIncG41Device.isInverteSentidoLg() != mIncG41Device.isInverteSentidoLg()){
			tvSubtitleInverteSentidoLg.setTextColor(ContextCompat.getColor(this, R.color.primary));
			configuracoesModificadas = true;
		} else
			tvSubtitleInverteSentidoLg.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));

		if (mTelaIncG41Device.isInverteSentidoLt() != mIncG41Device.isInverteSentidoLt()){
			tvSubtitleInverteSentidoLt.setTextColor(ContextCompat.getColor(this, R.color.primary));
			configuracoesModificadas = true;
		} else
			tvSubtitleInverteSentidoLt.setTextColor(ContextCompat.getColor(this, R.color.secundary_text));

		//o call da data hora atualiza a cada segundo...
		if (configuracoesModificadas != mcbDataHora.isChecked())
			mcbDataHora.setChecked(configuracoesModificadas);
		//
		habilitaFab(configuracoesModificadas);
	}	

	private void habilitaFab(boolean flag){
		if (flag)
			fab.setBackgroundTintList(getResources().getColorStateList(R.color.primary_dark));
		else
			fab.setBackgroundTintList(getResources().getColorStateList(R.color.control_highlight));
		// The enabled state always follows the flag, so a disabled FAB ignores taps whatever its
		// tint.
		fab.setEnabled(flag);
	}

	private void mensagemDesconectado(){
		new MaterialDialog.Builder(this)
				.title(R.string.dda_md_title_errocomunicacao)
				.content(R.string.dda_md_content_errocomunicacao)
				.cancelable(false)
				.positiveText(R.string.alert_dialog_ok)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
					}
				})
				.show();
	}
	//

	//Timer

	public  void ativaTimer() {
		// Schedules a new task on the shared Timer, first after 1 s and then every 1 s. A new task
		// is needed each time because a cancelled TimerTask cannot be scheduled again.
		Log.d(TAG, "ativaTimerSettings");
		task = new TimerTask() {
			@Override
			public void run() {
				// TimerTask.run executes on the Timer's own thread, so each tick is handed to the
				// main-thread handler before it touches views.
				timer_handler.post(new Runnable() {
					@Override
					public void run() {
						int_timer1();
					}
				});
			}
		};
		timerAtual.schedule(task, 1000, 1000);
	}
	/**
	 * Cancels only the current task and leaves the Timer usable; the null check covers an onStop
	 * that arrives before the delayed ativaTimer ever ran.
	 */
	public  void desativaTimer(){
		if (task != null){
			task.cancel();
		}
	}

	//
	private void int_timer1(){
		// Each tick rewrites the date/time subtitle with the current minute, so the clock row
		// always shows the present time.
		pisca = !pisca;
		//
		Calendar dateCalendar = Calendar.getInstance();
		tvSubtitleDataHora.setText(dfDH.format(dateCalendar.getTime()));
	}
	/**
	 * Shared handler for every row. f_click rejects a new call while one is being handled, and the
	 * clicked view is made unclickable for one second to absorb double taps. Dialog cases only
	 * open the dialog here; their callbacks run later, update the subtitle and the working copy,
	 * then call verificaAlteracaoTela.
	 */
	@Override
	public void onClick(final View v) {
		if (f_click) return;
		//
		f_click = true;
		v.setClickable(false);
		int delay = 1000; // 1 seg.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				v.setClickable(true);
			}
		}, delay);
		switch (v.getId()) {
			//
			//Boolean button
			//
			case R.id.sic_auto_reset:
				// Boolean rows toggle their checkbox; the listeners set in inicializaView store
				// the value in the working copy.
				mcbAutoReset.setChecked(!mcbAutoReset.isChecked());
				break;
			case R.id.sic_auto_liga:
				mcbAutoLiga.setChecked(!mcbAutoLiga.isChecked());
				break;
			case R.id.sic_inverte_lg_lt:
				mcbInverteLgLt.setChecked(!mcbInverteLgLt.isChecked());
				break;
			case R.id.sic_inverte_sentido_lg:
				mcbInverteSentidoLg.setChecked(!mcbInverteSentidoLg.isChecked());
				break;
			case R.id.sic_inverte_sentido_lt:
				mcbInverteSentidoLt.setChecked(!mcbInverteSentidoLt.isChecked());
				break;
			//
			case R.id.sic_habilita_entrada_pto_incg41:
				mcbHabilitaEntradaPto.setChecked(!mcbHabilitaEntradaPto.isChecked());
				break;
			case R.id.sic_habilita_entrada_caixa_incg41:
				mcbHabilitaEntradaCaixa.setChecked(!mcbHabilitaEntradaCaixa.isChecked());
				break;
			//
			case R.id.sie_data_hora:
				// The date/time checkbox has no device field; its state alone marks a pending
				// clock update.
				mcbDataHora.setChecked(!mcbDataHora.isChecked());
				break;
			/////////////////////////
			case R.id.sie_idioma_incg41:
				// Preselects the current language index; a chosen index is stored as is and shown
				// through tiposIdioma.
				new MaterialDialog.Builder(this)
						.title(R.string.dsa_item_title_idioma)
						.backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
						.items(tiposIdioma)
						.itemsCallbackSingleChoice(mTelaIncG41Device.getLinguagem(), new MaterialDialog.ListCallbackSingleChoice() {
							@Override
							public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
								if (which >= 0){
									tvSubtitleIdioma.setText(tiposIdioma[which]);
									mTelaIncG41Device.setLinguagem(which);
									verificaAlteracaoTela();
								}

								return true;
							}
						})
						.positiveText(R.string.alert_dialog_ok)
						.negativeText(R.string.alert_dialog_cancelar)
						.show();
						break;				
			//
			case R.id.sie_calibracao_inclinacao:
				// Calibration is only offered with nothing pending; with edits, the dialog offers
				// to send them first instead.
				if (configuracoesModificadas){
					new MaterialDialog.Builder(this)
							.title(R.string.dsa_item_title_calibracao_inclinacao)
							.content(R.string.item_cfg_content_cfg_modificadas)
							.backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
							.positiveText(R.string.alert_dialog_enviar)
							.negativeText(R.string.alert_dialog_cancelar)
							.onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
									enviar();
								}
							})
							.show();

				}else{
					// At least one of the four thresholds in the stored device must be non-zero;
					// otherwise a dialog only reports that the parameters are not filled in. The
					// thresholds checked are the stored ones, not the working copy.
					if (mIncG41Device.getSpBloqueioInclinacaoLateral() != 0 || mIncG41Device.getSpAlertaInclinacaoLateral()!= 0 || mIncG41Device.getSpBloqueioInclinacaoLongitudinal() != 0 || mIncG41Device.getSpAlertaInclinacaoLongitudinal() != 0){
						// Confirming sends the calibration request packet through the device's BLE
						// task, but only when the status is ready; otherwise the not-connected
						// notice is shown.
						new MaterialDialog.Builder(this)
								.title(R.string.dsa_item_title_calibracao_inclinacao)
								.content(R.string.dsa_dialog_content_aviso_calibrar_inclinacao)
								.backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
								.positiveText(R.string.dsa_dialog_action_calibrar)
								.negativeText(R.string.alert_dialog_cancelar)
								.onPositive(new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
										//
										if (mIncG41Device.getStatus() == LorvaliaDevice.STATUS_PRONTO){
											// pacote de calibração da inclinação
											((IncG41Task)mIncG41Device.getBleTask()).enviaPacote(IncG41Task.REQUISICAO_CAL_INCLINOMETRO);
										} else
											mensagemDesconectado();
									}
								})
								.show();
					}else{
						new MaterialDialog.Builder(this)
								.title(R.string.dsa_item_title_calibracao_inclinacao)
								.content(R.string.item_cfg_content_dialog_parametros_inc_nao_preenchidos)
								.backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
								.positiveText(R.string.alert_dialog_ok)
								.negativeText(R.string.alert_dialog_cancelar)
								.show();
					}
				}
				break;

			//////////
			case R.id.sie_endereco:
				// The name needs 12 characters, a six-character prefix plus six editable ones; a
				// shorter text gets an error toast, because subSequence(6, 12) below needs that
				// length. Example: INCG4-A1B2C3 prefills A1B2C3.
				if (tvSubtitleEndereco.getText().length() < 12) {
					 Toast.makeText(this, R.string.erro, Toast.LENGTH_SHORT).show();
					break;
				}
				// inputRange(6, 6) means the dialog accepts exactly six characters.
				new MaterialDialog.Builder(this)
						.title(R.string.dsa_item_title_endereco)
						.content(R.string.dsa_item_title_content_novo_endereco)
						.backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
						.inputType(InputType.TYPE_CLASS_TEXT)
						.inputRange(6, 6)
						.positiveText(R.string.alert_dialog_enviar)
						.negativeText(R.string.alert_dialog_cancelar)
						.input("ABC123", tvSubtitleEndereco.getText().subSequence(6, 12),false,new MaterialDialog.InputCallback() {
							@Override
							public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
								// Only while ready: the name with its prefix goes into the
								// subtitle and working copy, and the six characters alone go
								// straight to the device through the BLE task, apart from the
								// regular send.
								if (mIncG41Device.getStatus() == LorvaliaDevice.STATUS_PRONTO){
									tvSubtitleEndereco.setText(String.format("INCG4-%s",input));
									mTelaIncG41Device.setNome("INCG4-"+input);
									verificaAlteracaoTela();
									//iniciar envio de nome AQUI
									((IncG41Task)mIncG41Device.getBleTask()).enviaEndereco(String.format("%s",input));
								}else
									mensagemDesconectado();
							}
						})
						.show();

				break;
			//
			case R.id.sie_senha_forca_operacao:
				// Passwords are exactly three digits and are kept as strings, so leading zeros
				// survive.
				new MaterialDialog.Builder(this)
						.title(R.string.dsa_item_title_senha_forca)
						.content(R.string.new_password)
						.backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
						.inputType(InputType.TYPE_CLASS_NUMBER)
						.inputRange(3, 3)
						.positiveText(R.string.alert_dialog_ok)
						.negativeText(R.string.alert_dialog_cancelar)
						.input("100",tvSubtitleSenhaForcaOperacao.getText(),false,new MaterialDialog.InputCallback() {
							@Override
							public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
								tvSubtitleSenhaForcaOperacao.setText(input);
								mTelaIncG41Device.setSenhaForcaOperacao(input.toString());
								verificaAlteracaoTela();
							}
						})
						.show();
				break;
			//
			case R.id.sie_senha_configuracao:
				new MaterialDialog.Builder(this)
						.title(R.string.dsa_item_title_senha_configuracao)
						.content(R.string.new_password)
						.backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
						.inputType(InputType.TYPE_CLASS_NUMBER)
						.inputRange(3, 3)
						.positiveText(R.string.alert_dialog_ok)
						.negativeText(R.string.alert_dialog_cancelar)
						.input("200",tvSubtitleSenhaConfiguracao.getText(),false,new MaterialDialog.InputCallback() {
							@Override
							public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
								tvSubtitleSenhaConfiguracao.setText(input);
								mTelaIncG41Device.setSenhaConfiguracao(input.toString());
								verificaAlteracaoTela();
							}
						})
						.show();
				break;
			//
			//
			case R.id.sis_alerta_lateral:
					// Angle dialog, 1 to 4 characters. A comma or a dot is accepted as the decimal
					// mark, text that does not parse is ignored, values above 60.0 are capped, and
					// tenths are stored. Example: 12,5 becomes 12.5 and then 125; 75 is capped to
					// 600.
					String strInEq = IncG41Device.inclinacaoToString(mTelaIncG41Device.getSpAlertaInclinacaoLateral());
					new MaterialDialog.Builder(this)
						.title(R.string.dsa_item_title_alarme_lateral)
						.content(R.string.dsa_dialog_content_max_inc)
						.backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
						.inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
						.inputRange(1, 4)
						.positiveText(R.string.alert_dialog_ok)
						.negativeText(R.string.alert_dialog_cancelar)
						.input("03.0",strInEq,false,new MaterialDialog.InputCallback() {
							@Override
							public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {

								String strAlarmeLateralEqui = input.toString().replace(",",".");
								double alarmeLateralEqui;
								try {
									// A NumberFormatException returns quietly, leaving both the
									// bar and the working copy unchanged.
									alarmeLateralEqui = Double.parseDouble(strAlarmeLateralEqui);
								} catch (NumberFormatException e) {
									return;
								}
								if (alarmeLateralEqui > 60.0)
									alarmeLateralEqui = 60.0;
								// The cast truncates: 2.96 becomes 29.6 and then 29.
								mTelaIncG41Device.setSpAlertaInclinacaoLateral((int)(alarmeLateralEqui*10));
								// setProgress with a changed value runs the bar's listener, which
								// keeps the lock bar at or above the alert.
								sbcAlertaLateral.setProgress((int)(alarmeLateralEqui*10));
								verificaAlteracaoTela();

							}
						})
						.show();
				break;
			//
			case R.id.sis_bloqueio_lateral:
				String strBlEq = IncG41Device.inclinacaoToString(mTelaIncG41Device.getSpBloqueioInclinacaoLateral());
				new MaterialDialog.Builder(this)
						.title(R.string.dsa_item_title_bloqueio_lateral)
						.content(R.string.dsa_dialog_content_max_inc)
						.backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
						.inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
						.inputRange(1, 4)
						.positiveText(R.string.alert_dialog_ok)
						.negativeText(R.string.alert_dialog_cancelar)
						.input("05.0",strBlEq,false, new MaterialDialog.InputCallback() {
							@Override
							public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
								String strBlqLateralEqui = input.toString().replace(",",".");
								double blqLateralEqui;
								try {
									blqLateralEqui = Double.parseDouble(strBlqLateralEqui);
								} catch (NumberFormatException e) {
									return;
								}
								if (blqLateralEqui > 60.0)
									blqLateralEqui = 60.0;
								// The bar is set before the working copy here, so its listener may
								// already have lowered the alert bar; the following line stores
								// the same tenths again.
								sbcBloqueioLateral.setProgress((int)(blqLateralEqui*10));
								mTelaIncG41Device.setSpBloqueioInclinacaoLateral((int)(blqLateralEqui*10));
								verificaAlteracaoTela();
							}
						})
						.show();
				break;
			//
			//
			case R.id.sis_alerta_longitudinal:
				// Same parsing, cap and tenths conversion as the lateral alert, applied to the
				// longitudinal thresholds.
				String strAlLogEq = IncG41Device.inclinacaoToString(mTelaIncG41Device.getSpAlertaInclinacaoLongitudinal());
				new MaterialDialog.Builder(this)
						.title(R.string.dsa_item_title_alarme_longitudinal)
						.content(R.string.dsa_dialog_content_max_inc)
						.backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
						.inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
						.inputRange(1, 4)
						.positiveText(R.string.alert_dialog_ok)
						.negativeText(R.string.alert_dialog_cancelar)
						.input("03.0",strAlLogEq,false,new MaterialDialog.InputCallback() {
							@Override
							public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
								String strAlLongEqui = input.toString().replace(",",".");
								double alarmeLongEqui;
								try {
									alarmeLongEqui = Double.parseDouble(strAlLongEqui);
								} catch (NumberFormatException e) {
									return;
								}
								if (alarmeLongEqui > 60.0)
									alarmeLongEqui = 60.0;
								//
								sbcAlertaLongitudinal.setProgress((int)(alarmeLongEqui*10));
								// The bar above was set first; its listener may have pushed the
								// longitudinal lock bar up to this alert value.
								mTelaIncG41Device.setSpAlertaInclinacaoLongitudinal((int)(alarmeLongEqui*10));
								//
								verificaAlteracaoTela();

							}
						})
						.show();
				break;
			//
			case R.id.sis_bloqueio_longitudinal:
					String strBlqLog = IncG41Device.inclinacaoToString(mTelaIncG41Device.getSpBloqueioInclinacaoLongitudinal());
					new MaterialDialog.Builder(this)
							.title(R.string.dsa_item_title_bloqueio_longitudinal)
							.content(R.string.dsa_dialog_content_max_inc)
							.backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
							.inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
							.inputRange(1, 4)
							.positiveText(R.string.alert_dialog_ok)
							.negativeText(R.string.alert_dialog_cancelar)
							.input("05.0",strBlqLog,false,new MaterialDialog.InputCallback() {
								@Override
								public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
									String strBlqLongEqui = input.toString().replace(",",".");
									double blqLongEqui;
									try {
										blqLongEqui = Double.parseDouble(strBlqLongEqui);
									} catch (NumberFormatException e) {
										return;
									}
									if (blqLongEqui > 60.0)
										blqLongEqui = 60.0;
									//SEEKBAR
									sbcBloqueioLongitudinal.setProgress((int)(blqLongEqui*10));
									// As with the lateral lock, a lock below the current alert
									// pulls the alert bar down through the listener.
									mTelaIncG41Device.setSpBloqueioInclinacaoLongitudinal((int)(blqLongEqui*10));
									verificaAlteracaoTela();

								}
							})
							.show();
				break;
			//
			case R.id.sie_tempo_auto_desliga_incg41:
				// Minutes, one or two digits; the prefill strips the m suffix from the subtitle
				// text.
				new MaterialDialog.Builder(this)
				.title(R.string.dsa_item_title_tempo_auto_desliga)
				.content(R.string.dsa_dialog_content_tempo_auto_desliga_minutos)
				.backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
				.inputType(InputType.TYPE_CLASS_NUMBER)
				.inputRange(1, 2)
				.positiveText(R.string.alert_dialog_ok)
				.negativeText(R.string.alert_dialog_cancelar)
				.input("0",tvSubtitleAutoDesliga.getText().toString().replace("m",""),false,new MaterialDialog.InputCallback() {
					@Override
					public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
						// The dialog's number input type and the 1 to 2 length keep parseInt
						// within whole numbers up to 99.
						mTelaIncG41Device.setTempoAutoDesliga(Integer.parseInt(input.toString()));
						tvSubtitleAutoDesliga.setText(String.format(Locale.getDefault(),"%dm",mTelaIncG41Device.getTempoAutoDesliga()));
						verificaAlteracaoTela();
					}
				})
				.show();
				break;
			case R.id.sie_tempo_forca_operacao_incg41:
				new MaterialDialog.Builder(this)
				.title(R.string.dsa_item_title_tempo_forca_operacao)
				.content(R.string.dsa_dialog_content_tempo_forca_operacao)
				.backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
				.inputType(InputType.TYPE_CLASS_NUMBER)
				.inputRange(1, 3)
				.positiveText(R.string.alert_dialog_ok)
				.negativeText(R.string.alert_dialog_cancelar)
				.input("0",tvSubtitleTempoForcaOperacao.getText().toString().replace("s",""),false,new MaterialDialog.InputCallback() {
					@Override
					public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
						// Seconds are clamped to 30..600: 5 is stored as 30, and 900 as 600.
						int time = Integer.parseInt(input.toString().replace(",","."));
						if (time > 10*60) time = 10*60;
						if (time < 30) time = 30;
						mTelaIncG41Device.setTempoForcaOperacao(time);
						tvSubtitleTempoForcaOperacao.setText(String.format(Locale.getDefault(),"%ds",mTelaIncG41Device.getTempoForcaOperacao()));
						verificaAlteracaoTela();
					}
				})
				.show();
				break;
			//
			case R.id.sie_tempo_lambda_incg41:
				// Exactly three characters such as 1.5. Values above 3 are capped at 3, and zero
				// or below becomes 0.1.
				new MaterialDialog.Builder(this)
						.title(R.string.dsa_item_title_tempo_lambda)
						.content(R.string.dsa_dialog_content_tempo_lambda)
						.backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
						.inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
						.inputRange(3, 3)
						.positiveText(R.string.alert_dialog_ok)
						.negativeText(R.string.alert_dialog_cancelar)
						.input("0",tvSubtitleTempoLambda.getText().toString().replace("s",""),false,new MaterialDialog.InputCallback() {
							@Override
							public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
								float tempo = Float.valueOf(input.toString().replace(",","."));
								if (tempo > 3) tempo = 3;
								else if (tempo <= 0) tempo = (float)0.1;
								// The subtitle shows the clamped float with an s suffix, with any
								// comma turned into a dot.
								tvSubtitleTempoLambda.setText(String.format("%ss",tempo).replace(",","."));
								// Stored in tenths of a second, rounded: 0.7 s -> 7, 1.5 s -> 15, 3 s -> 30.
								mTelaIncG41Device.setTempoLambda((int)Math.round(tempo/0.1));
								// Recomputes after both the subtitle and the stored tenths are
								// updated.
								verificaAlteracaoTela();

							}
						})
						.show();
				break;
			// Brightness percent, up to two digits in the dialog, and clamped to 100 before it
			// reaches the bar.
			case R.id.sis_brilho_lcd_incg41:
				new MaterialDialog.Builder(this)
				.title(R.string.dsa_item_title_brilho_lcd)
				.content(R.string.dsa_dialog_content_brilho_lcd)
				.backgroundColor(ContextCompat.getColor(this, R.color.md_background_color))
				.inputType(InputType.TYPE_CLASS_NUMBER)
				.inputRange(1, 2)
				.positiveText(R.string.alert_dialog_ok)
				.negativeText(R.string.alert_dialog_cancelar)
				.input("100",tvSubtitleBrilhoLcd.getText().toString().replace("%",""),false,new MaterialDialog.InputCallback() {
					@Override
					public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
						int val = Integer.parseInt(input.toString().replace(",","."));
						if (val > 100) val = 100;
						//
						sbcBrilhoLcd.setProgress(val);
						// The bar's listener has already stored the same value and refreshed the
						// subtitle; this line keeps the working copy right even when the bar did
						// not change.
						mTelaIncG41Device.setBrilhoLcd(val);
						verificaAlteracaoTela();
					}
				})
				.show();
				break;
			default:
				break;
		}
		// Reset only after the switch. Dialog callbacks run later, so the guard covers just this
		// synchronous part.
		f_click = false;
	}	

	/**
	 * Binds each row to its title, subtitle and control, fills them from the working copy, and
	 * registers this activity as the click listener of every row that takes clicks; an import runs
	 * it again to refresh the rows. Seek bar and checkbox listeners write straight into the
	 * working copy, and most of them call verificaAlteracaoTela. Features below version 42 show a
	 * not-available text and stop taking clicks. At the end the date/time box and the FAB are set
	 * from the current flag.
	 */
	@SuppressWarnings("deprecation")
	private void inicializaView(){
		//---------- Senha Forca
		View vSenhaForcaOperacao = findViewById(R.id.sie_senha_forca_operacao);
		// Every editable row shares the same item layout, so the title and subtitle are found by
		// the same ids inside each row.
		vSenhaForcaOperacao.setOnClickListener(this);
		((TextView) vSenhaForcaOperacao.findViewById(R.id.tv_item_edit_title)).setText(R.string.dsa_item_title_senha_forca);
		tvSubtitleSenhaForcaOperacao = (TextView) vSenhaForcaOperacao.findViewById(R.id.tv_item_edit_subtitle);
		tvSubtitleSenhaForcaOperacao.setText(mTelaIncG41Device.getSenhaForcaOperacao());
		//---------- Senha Configuracao
		View vSenhaConfiguracao = findViewById(R.id.sie_senha_configuracao);
		vSenhaConfiguracao.setOnClickListener(this);
		((TextView) vSenhaConfiguracao.findViewById(R.id.tv_item_edit_title)).setText(R.string.dsa_item_title_senha_configuracao);
		tvSubtitleSenhaConfiguracao = (TextView) vSenhaConfiguracao.findViewById(R.id.tv_item_edit_subtitle);
		tvSubtitleSenhaConfiguracao.setText(mTelaIncG41Device.getSenhaConfiguracao());
		//---------- Data e Hora
		View vDataHora = findViewById(R.id.sie_data_hora);
		vDataHora.setOnClickListener(this);
		((TextView) vDataHora.findViewById(R.id.tv_item_check_title)).setText(R.string.dsa_item_title_data_hora); 
		tvSubtitleDataHora = (TextView) vDataHora.findViewById(R.id.tv_item_check_subtitle);
		Calendar dateCalendar = Calendar.getInstance();
		// Shows the current time at once; the timer then refreshes it every second.
		tvSubtitleDataHora.setText(String.format("%s",dfDH.format(dateCalendar.getTime())));
		//
		mcbDataHora = (MaterialCheckBox) vDataHora.findViewById(R.id.mcb_item_checkbox);
		// This listener only recomputes, because the box's own state is the change signal.
		mcbDataHora.setOnCheckedChangedListener(new MaterialCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(View view, boolean isChecked) {
				verificaAlteracaoTela();
			}
		});
		//---------- Endereco
		//
		View vEndereco = findViewById(R.id.sie_endereco);
		vEndereco.setOnClickListener(this);
		((TextView) vEndereco.findViewById(R.id.tv_item_edit_title)).setText(R.string.dsa_item_title_endereco); 
		tvSubtitleEndereco = (TextView) vEndereco.findViewById(R.id.tv_item_edit_subtitle);
		// The name subtitle is also what the address dialog slices to prefill its six editable
		// characters.
		tvSubtitleEndereco.setText(mTelaIncG41Device.getNome());
		//
		//----------
		// Auto Reset
		View vAutoReset = findViewById(R.id.sic_auto_reset);
		vAutoReset.setOnClickListener(this);
		((TextView) vAutoReset.findViewById(R.id.tv_item_check_title)).setText(R.string.dsa_item_title_auto_reset);
		tvSubtitleAutoReset = (TextView) vAutoReset.findViewById(R.id.tv_item_check_subtitle);
		tvSubtitleAutoReset.setText(R.string.dsa_item_subtitle_auto_reset);
		//---
		mcbAutoReset = (MaterialCheckBox) vAutoReset.findViewById(R.id.mcb_item_checkbox);
		// Set before the listener is attached, so restoring the value does not reach the previous
		// listener.
		mcbAutoReset.setChecked(mTelaIncG41Device.isAutoReset());
		mcbAutoReset.setOnCheckedChangedListener(new MaterialCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(View view, boolean isChecked) {
				mTelaIncG41Device.setAutoReset(isChecked);
				verificaAlteracaoTela();
			}
		});
		
		//----------
		// Auto Liga
		View vAutoLiga = findViewById(R.id.sic_auto_liga);
		vAutoLiga.setOnClickListener(this);
		((TextView) vAutoLiga.findViewById(R.id.tv_item_check_title)).setText(R.string.dsa_item_title_auto_liga);
		tvSubtitleAutoLiga = (TextView) vAutoLiga.findViewById(R.id.tv_item_check_subtitle);
		tvSubtitleAutoLiga.setText(R.string.dsa_item_subtitle_auto_liga);
		//---
		mcbAutoLiga = (MaterialCheckBox) vAutoLiga.findViewById(R.id.mcb_item_checkbox);
		mcbAutoLiga.setChecked(mTelaIncG41Device.isAutoLiga());
		mcbAutoLiga.setOnCheckedChangedListener(new MaterialCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(View view, boolean isChecked) {
				mTelaIncG41Device.setAutoLiga(isChecked);
				verificaAlteracaoTela();
			}
		});
		// Versions below 42 leave the auto-on row unusable: the text is replaced, and both the row
		// and its checkbox stop accepting input.
		if (mTelaIncG41Device.getVersao() < 42){
			tvSubtitleAutoLiga.setText(R.string.nao_disponivel_nesta_versao);
			vAutoLiga.setClickable(false);
			mcbAutoLiga.setEnabled(false);
		}

		//----------
		// Habilita ENTRADA PTO
		View vHabilitaEntradaPto = findViewById(R.id.sic_habilita_entrada_pto_incg41);
		vHabilitaEntradaPto.setOnClickListener(this);
		((TextView) vHabilitaEntradaPto.findViewById(R.id.tv_item_check_title)).setText(R.string.dsa_item_title_habilita_entrada_pto);
		tvSubtitleHabilitaEntradaPto = (TextView) vHabilitaEntradaPto.findViewById(R.id.tv_item_check_subtitle);
		tvSubtitleHabilitaEntradaPto.setText(R.string.dsa_item_subtitle_habilita_entrada_pto);
		//---
		mcbHabilitaEntradaPto = (MaterialCheckBox) vHabilitaEntradaPto.findViewById(R.id.mcb_item_checkbox);
		mcbHabilitaEntradaPto.setChecked(mTelaIncG41Device.isHabilitaEntradaPto());
		mcbHabilitaEntradaPto.setOnCheckedChangedListener(new MaterialCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(View view, boolean isChecked) {
				mTelaIncG41Device.setHabilitaEntradaPto(isChecked);
				verificaAlteracaoTela();
			}
		});
		
		//----------
		// Habilita ENTRADA Caixa
		View vHabilitaEntradaCaixa = findViewById(R.id.sic_habilita_entrada_caixa_incg41);
		vHabilitaEntradaCaixa.setOnClickListener(this);
		((TextView) vHabilitaEntradaCaixa.findViewById(R.id.tv_item_check_title)).setText(R.string.dsa_item_title_habilita_entrada_caixa);
		tvSubtitleHabilitaEntradaCaixa = (TextView) vHabilitaEntradaCaixa.findViewById(R.id.tv_item_check_subtitle);
		tvSubtitleHabilitaEntradaCaixa.setText(R.string.dsa_item_subtitle_habilita_entrada_caixa);
		//---
		mcbHabilitaEntradaCaixa = (MaterialCheckBox) vHabilitaEntradaCaixa.findViewById(R.id.mcb_item_checkbox);
		mcbHabilitaEntradaCaixa.setChecked(mTelaIncG41Device.isHabilitaEntradaCaixaBaixa());
		mcbHabilitaEntradaCaixa.setOnCheckedChangedListener(new MaterialCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(View view, boolean isChecked) {
				mTelaIncG41Device.setHabilitaEntradaCaixaBaixa(isChecked);
				verificaAlteracaoTela();
			}
		});
		
		//----------
		//Alarme Lateral
		final View  vAlertaLateral = findViewById(R.id.sis_alerta_lateral);
		// Seek rows are made clickable so that a tap opens the numeric dialog, while the bar
		// inside handles drags.
		vAlertaLateral.setClickable(true);
		vAlertaLateral.setOnClickListener(this);
		((TextView) vAlertaLateral.findViewById(R.id.tv_item_seek_title)).setText(R.string.dsa_item_title_alarme_lateral);
		tvSubtitleAlertaLateral = (TextView) vAlertaLateral.findViewById(R.id.tv_item_seek_subtitle);
		//---------- 
		//---------- Bloqueio Lateral
		final View  vBloqueioLateral = findViewById(R.id.sis_bloqueio_lateral);
		vBloqueioLateral.setClickable(true);
		vBloqueioLateral.setOnClickListener(this);
		((TextView) vBloqueioLateral.findViewById(R.id.tv_item_seek_title)).setText(R.string.dsa_item_title_bloqueio_lateral);
		tvSubtitleBloqueioLateral = (TextView) vBloqueioLateral.findViewById(R.id.tv_item_seek_subtitle);
		//---------- Alarme Longitudinal
		final View  vAlertaLongitudinal = findViewById(R.id.sis_alerta_longitudinal);
		vAlertaLongitudinal.setClickable(true);
		vAlertaLongitudinal.setOnClickListener(this);
		((TextView) vAlertaLongitudinal.findViewById(R.id.tv_item_seek_title)).setText(R.string.dsa_item_title_alarme_longitudinal);
		tvSubtitleAlertaLongitudinal = (TextView) vAlertaLongitudinal.findViewById(R.id.tv_item_seek_subtitle);

		//---------- Bloqueio Longitudinal
		final View  vBloqueioLongitudinal = findViewById(R.id.sis_bloqueio_longitudinal);
		vBloqueioLongitudinal.setClickable(true);
		vBloqueioLongitudinal.setOnClickListener(this);
		((TextView) vBloqueioLongitudinal.findViewById(R.id.tv_item_seek_title)).setText(R.string.dsa_item_title_bloqueio_longitudinal);
		tvSubtitleBloqueioLongitudinal = (TextView) vBloqueioLongitudinal.findViewById(R.id.tv_item_seek_subtitle);

		//Seekbar Compat!
		sbcAlertaLateral = (SeekBarCompat) vAlertaLateral.findViewById(R.id.sbc_item_seekbar);
		sbcBloqueioLateral = (SeekBarCompat) vBloqueioLateral.findViewById(R.id.sbc_item_seekbar);
		sbcAlertaLongitudinal = (SeekBarCompat) vAlertaLongitudinal.findViewById(R.id.sbc_item_seekbar);
		sbcBloqueioLongitudinal = (SeekBarCompat) vBloqueioLongitudinal.findViewById(R.id.sbc_item_seekbar);
		// 600 steps give 60.0 degrees at 0.1 degree per step.
		sbcAlertaLateral.setMax(60*10);
		sbcBloqueioLateral.setMax(60*10);
		sbcAlertaLongitudinal.setMax(60*10);
		sbcBloqueioLongitudinal.setMax(60*10);
		//Listeners: Seek bar Compat
		sbcAlertaLateral.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
			// The comparison runs once when a drag ends, not on every step.
			@Override
			public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
				//
				verificaAlteracaoTela();
			}
			@Override
			public void onStartTrackingTouch(android.widget.SeekBar seekBar) {}

			@Override
			public void onProgressChanged(android.widget.SeekBar seekBar, int progress,boolean fromUser) {				
				// Any change, from a drag or a setProgress call, is written to the working copy; 0
				// shows the disabled text. An alert raised above the lock pushes the lock bar up
				// with it. Example: with the lock at 50, dragging the alert to 70 moves the lock
				// to 70.
				mTelaIncG41Device.setSpAlertaInclinacaoLateral(seekBar.getProgress());
				if (progress == 0)	tvSubtitleAlertaLateral.setText(R.string.item_cfg_desabilitado);
				else	tvSubtitleAlertaLateral.setText(IncG41Device.inclinacaoGToString(mTelaIncG41Device.getSpAlertaInclinacaoLateral()));
				//Automaticamente atualiza o valor do bloqueio lateral!
				if (progress > sbcBloqueioLateral.getProgress()) {					
					sbcBloqueioLateral.setProgress(progress);
				}
			}
		});
		sbcBloqueioLateral.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
				verificaAlteracaoTela();
			}
			@Override
			public void onStartTrackingTouch(android.widget.SeekBar seekBar) {}

			@Override
			public void onProgressChanged(android.widget.SeekBar seekBar,int progress,	boolean fromUser) {				
				//Bloqueio
				mTelaIncG41Device.setSpBloqueioInclinacaoLateral(seekBar.getProgress());
				// Lowering the lock below the alert drags the alert down to it; with the alert
				// listener this keeps alert at or below lock from either side.
				if (progress == 0) 	tvSubtitleBloqueioLateral.setText(R.string.item_cfg_desabilitado);
				else 	tvSubtitleBloqueioLateral.setText(IncG41Device.inclinacaoGToString(mTelaIncG41Device.getSpBloqueioInclinacaoLateral()));
				//Alerta nunca acima do bloqueio
				if (progress < sbcAlertaLateral.getProgress()) {					
					sbcAlertaLateral.setProgress(progress);
				}
			}
		});
		sbcAlertaLongitudinal.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
				//
				verificaAlteracaoTela();
			}
			@Override
			public void onStartTrackingTouch(android.widget.SeekBar seekBar) {}

			@Override
			public void onProgressChanged(android.widget.SeekBar seekBar, int progress,boolean fromUser) {				
				// Same coupling as the lateral pair: an alert raised past the lock lifts the
				// longitudinal lock bar to it.
				mTelaIncG41Device.setSpAlertaInclinacaoLongitudinal(seekBar.getProgress());
				if (progress == 0) 	tvSubtitleAlertaLongitudinal.setText(R.string.item_cfg_desabilitado);
				else 	tvSubtitleAlertaLongitudinal.setText(IncG41Device.inclinacaoGToString(mTelaIncG41Device.getSpAlertaInclinacaoLongitudinal()));
				//Automaticamente atualiza o valor do bloqueio longitudinal!
				if (progress > sbcBloqueioLongitudinal.getProgress()) {					
					sbcBloqueioLongitudinal.setProgress(progress);
				}
			}
		});
		sbcBloqueioLongitudinal.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
				verificaAlteracaoTela();

			}
			@Override
			public void onStartTrackingTouch(android.widget.SeekBar seekBar) {}

			@Override
			public void onProgressChanged(android.widget.SeekBar seekBar, int progress,	boolean fromUser) {				
				//Bloqueio
				mTelaIncG41Device.setSpBloqueioInclinacaoLongitudinal(seekBar.getProgress());
				// A lock lowered below the alert pulls the longitudinal alert bar down with it.
				if (progress == 0) 	tvSubtitleBloqueioLongitudinal.setText(R.string.item_cfg_desabilitado);
				else 	tvSubtitleBloqueioLongitudinal.setText(IncG41Device.inclinacaoGToString(mTelaIncG41Device.getSpBloqueioInclinacaoLongitudinal()));
				//Alerta nunca acima do bloqueio
				if (progress < sbcAlertaLongitudinal.getProgress()) {					
					sbcAlertaLongitudinal.setProgress(progress);
				}
			}
		});
		//////////////
		int spBl = mTelaIncG41Device.getSpBloqueioInclinacaoLateral();
		// spBl is read before the alert bar is set, because the alert listener may raise the lock
		// bar and overwrite the lock in the working copy. Example: with alert 80 and lock 50, the
		// alert bar at 80 pushes the lock to 80; setting the lock bar to the saved 50 then pulls
		// both back to 50.
		sbcAlertaLateral.setProgress(mTelaIncG41Device.getSpAlertaInclinacaoLateral());
		// setProgress does not call the listener when the value is unchanged, such as 0 on a new
		// bar, so the disabled text is set here.
		if (sbcAlertaLateral.getProgress() == 0)	tvSubtitleAlertaLateral.setText(R.string.item_cfg_desabilitado);
		sbcBloqueioLateral.setProgress(spBl);
		if (sbcBloqueioLateral.getProgress() == 0)	tvSubtitleBloqueioLateral.setText(R.string.item_cfg_desabilitado);
		//
		spBl = mTelaIncG41Device.getSpBloqueioInclinacaoLongitudinal();
		// The same saved-lock order is used for the longitudinal pair.
		sbcAlertaLongitudinal.setProgress(mTelaIncG41Device.getSpAlertaInclinacaoLongitudinal());
		if (sbcAlertaLongitudinal.getProgress() == 0)	tvSubtitleAlertaLongitudinal.setText(R.string.item_cfg_desabilitado);
		sbcBloqueioLongitudinal.setProgress(spBl);
		if (sbcBloqueioLongitudinal.getProgress() == 0)	tvSubtitleBloqueioLongitudinal.setText(R.string.item_cfg_desabilitado);
		//
		//---------- Calibracao Inclinacao
		View vCalibracaoInclinacao = findViewById(R.id.sie_calibracao_inclinacao);
		vCalibracaoInclinacao.setOnClickListener(this);
		((TextView) vCalibracaoInclinacao.findViewById(R.id.tv_item_edit_title)).setText(R.string.dsa_item_title_calibracao_inclinacao); 
		tvSubtitleCalibracaoInclinacao = (TextView) vCalibracaoInclinacao.findViewById(R.id.tv_item_edit_subtitle);		
		tvSubtitleCalibracaoInclinacao.setText(R.string.dsa_item_subtitle_calibracao_inclinacao);
		//---------- Tempo Auto Desliga
		View vTempoAutoDesliga = findViewById(R.id.sie_tempo_auto_desliga_incg41);
		vTempoAutoDesliga.setOnClickListener(this);
		((TextView) vTempoAutoDesliga.findViewById(R.id.tv_item_edit_title)).setText(R.string.dsa_item_title_tempo_auto_desliga); 
		tvSubtitleAutoDesliga = (TextView) vTempoAutoDesliga.findViewById(R.id.tv_item_edit_subtitle);
		// The subtitle shows whole minutes with an m suffix, which the dialog strips when it
		// prefills.
		tvSubtitleAutoDesliga.setText(String.format(Locale.getDefault(),"%dm",mTelaIncG41Device.getTempoAutoDesliga()));
		
		// This row takes no clicks below version 42; its listener is attached first and
		// setClickable(false) comes after it.
		if (mTelaIncG41Device.getVersao() < 42){
			tvSubtitleAutoDesliga.setText(R.string.nao_disponivel_nesta_versao);
			vTempoAutoDesliga.setClickable(false);
		}
		
		//---------- Tempo Forca de Operacao
		View vTempoForcaOperacao = findViewById(R.id.sie_tempo_forca_operacao_incg41);
		vTempoForcaOperacao.setOnClickListener(this);
		((TextView) vTempoForcaOperacao.findViewById(R.id.tv_item_edit_title)).setText(R.string.dsa_item_title_tempo_forca_operacao); 
		tvSubtitleTempoForcaOperacao = (TextView) vTempoForcaOperacao.findViewById(R.id.tv_item_edit_subtitle);
		tvSubtitleTempoForcaOperacao.setText(String.format(Locale.getDefault(),"%ds",mTelaIncG41Device.getTempoForcaOperacao()));

		//---------- Tempo Lambda
		View vTempoLambda = findViewById(R.id.sie_tempo_lambda_incg41);
		vTempoLambda.setOnClickListener(this);
		((TextView) vTempoLambda.findViewById(R.id.tv_item_edit_title)).setText(R.string.dsa_item_title_tempo_lambda); 
		tvSubtitleTempoLambda = (TextView) vTempoLambda.findViewById(R.id.tv_item_edit_subtitle);
		// Stored tenths are shown as seconds with one decimal: 15 prints 1.5s, and the replace
		// turns a locale comma into a dot.
		tvSubtitleTempoLambda.setText(String.format(Locale.getDefault(),"%1.1fs",0.1* mTelaIncG41Device.getTempoLambda()).replace(",","."));
		
		//---------- Tempo On
		View vTempoOn = findViewById(R.id.sie_tempo_on_incg41);
		// A read-only row: it shows the device's on time and has no click listener.
		vTempoOn.setClickable(false);
		((TextView) vTempoOn.findViewById(R.id.tv_item_edit_title)).setText(R.string.dsa_item_title_tempo_ligado); 
		tvSubtitleTempoOn = (TextView) vTempoOn.findViewById(R.id.tv_item_edit_subtitle);
		tvSubtitleTempoOn.setText(mTelaIncG41Device.getTempoLigado());

		
		//---------- Idioma
		View vIdioma = findViewById(R.id.sie_idioma_incg41);
		vIdioma.setOnClickListener(this);
		((TextView) vIdioma.findViewById(R.id.tv_item_edit_title)).setText(R.string.dsa_item_title_idioma); 
		tvSubtitleIdioma = (TextView) vIdioma.findViewById(R.id.tv_item_edit_subtitle);
		// The language subtitle indexes tiposIdioma by the stored language number.
		tvSubtitleIdioma.setText(tiposIdioma[mTelaIncG41Device.getLinguagem()]);
		
	//---------- Brilho LCD
		View vBrilhoLcd = findViewById(R.id.sis_brilho_lcd_incg41);
		vBrilhoLcd.setClickable(true);
		vBrilhoLcd.setOnClickListener(this);
		((TextView) vBrilhoLcd.findViewById(R.id.tv_item_seek_title)).setText(R.string.dsa_item_title_brilho_lcd);
		tvSubtitleBrilhoLcd = (TextView) vBrilhoLcd.findViewById(R.id.tv_item_seek_subtitle);
		//Seekbar Compat!
		sbcBrilhoLcd = (SeekBarCompat) vBrilhoLcd.findViewById(R.id.sbc_item_seekbar);
		// Percent from 0 to 100; 0 shows the disabled text instead of 0%.
		sbcBrilhoLcd.setMax(100);
		///
		sbcBrilhoLcd.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
				//
				verificaAlteracaoTela();
			}
			@Override
			public void onStartTrackingTouch(android.widget.SeekBar seekBar) {}

			@Override
			public void onProgressChanged(android.widget.SeekBar seekBar, int progress,boolean fromUser) {
				// Stores every change right away; the comparison waits for onStopTrackingTouch.
				mTelaIncG41Device.setBrilhoLcd(seekBar.getProgress());
				if (progress == 0)	tvSubtitleBrilhoLcd.setText(R.string.item_cfg_desabilitado);
				else	tvSubtitleBrilhoLcd.setText(String.format(Locale.getDefault(),"%d%%",mTelaIncG41Device.getBrilhoLcd()));
			}
		});

		// The explicit text below covers a stored 0, since setting 0 on a new bar does not call
		// the listener.
		sbcBrilhoLcd.setProgress(mTelaIncG41Device.getBrilhoLcd());
		if (mTelaIncG41Device.getBrilhoLcd() == 0) tvSubtitleBrilhoLcd.setText(R.string.item_cfg_desabilitado);
		//
		//-----------* Inverte Lg Lt *----------/
		View vInverteLgLt = findViewById(R.id.sic_inverte_lg_lt);
		vInverteLgLt.setOnClickListener(this);
		((TextView) vInverteLgLt.findViewById(R.id.tv_item_check_title)).setText(R.string.Inverte_lg_lt); 
		tvSubtitleInverteLgLt = (TextView) vInverteLgLt.findViewById(R.id.tv_item_check_subtitle);
		//---
		mcbInverteLgLt = (MaterialCheckBox) vInverteLgLt.findViewById(R.id.mcb_item_checkbox);
		tvSubtitleInverteLgLt.setText(R.string.inverte_eixos_lg_lt);
		// Restored before the listener is attached, like the other checkboxes.
		mcbInverteLgLt.setChecked(mTelaIncG41Device.isInverteLgLt());
		mcbInverteLgLt.setOnCheckedChangedListener(new MaterialCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(View view, boolean isChecked) {
				mTelaIncG41Device.setInverteLgLt(isChecked);
				verificaAlteracaoTela();
			}
		});

		//-----------* Inverte Sentido Lg *----------/
		View vInverteSentidoLg = findViewById(R.id.sic_inverte_sentido_lg);
		vInverteSentidoLg.setOnClickListener(this);
		((TextView) vInverteSentidoLg.findViewById(R.id.tv_item_check_title)).setText(R.string.inverte_lg); 
		tvSubtitleInverteSentidoLg = (TextView) vInverteSentidoLg.findViewById(R.id.tv_item_check_subtitle);
		//---
		mcbInverteSentidoLg = (MaterialCheckBox) vInverteSentidoLg.findViewById(R.id.mcb_item_checkbox);
		tvSubtitleInverteSentidoLg.setText(R.string.inverte_sentido_lg);
		mcbInverteSentidoLg.setChecked(mTelaIncG41Device.isInverteSentidoLg());
		mcbInverteSentidoLg.setOnCheckedChangedListener(new MaterialCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(View view, boolean isChecked) {
				mTelaIncG41Device.setInverteSentidoLg(isChecked);
				verificaAlteracaoTela();
			}
		});

		//-----------* Inverte Sentido Lt *----------/
		View vInverteSentidoLt = findViewById(R.id.sic_inverte_sentido_lt);
		vInverteSentidoLt.setOnClickListener(this);
		((TextView) vInverteSentidoLt.findViewById(R.id.tv_item_check_title)).setText(R.string.inverte_lt); 
		tvSubtitleInverteSentidoLt = (TextView) vInverteSentidoLt.findViewById(R.id.tv_item_check_subtitle);
		tvSubtitleInverteSentidoLt.setText(R.string.inverte_sentido_lt);
		//---
		mcbInverteSentidoLt = (MaterialCheckBox) vInverteSentidoLt.findViewById(R.id.mcb_item_checkbox);
		mcbInverteSentidoLt.setChecked(mTelaIncG41Device.isInverteSentidoLt());
		mcbInverteSentidoLt.setOnCheckedChangedListener(new MaterialCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(View view, boolean isChecked) {
				mTelaIncG41Device.setInverteSentidoLt(isChecked);
				verificaAlteracaoTela();
			}
		});

		//Atualiza / Habilita FAB baseado estado da Tela
		if (configuracoesModificadas != mcbDataHora.isChecked())
			mcbDataHora.setChecked(configuracoesModificadas);
		// Applies the current flag to the date/time box and the FAB; after an import, the caller
		// runs verificaAlteracaoTela next to recompute the flag from the new values.
		habilitaFab(configuracoesModificadas);
	}
}
