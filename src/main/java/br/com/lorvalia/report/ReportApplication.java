package br.com.lorvalia.report;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.support.text.emoji.EmojiCompat;
import android.support.text.emoji.FontRequestEmojiCompatConfig;
import android.support.v4.provider.FontRequest;
import android.util.Log;

import br.com.lorvalia.report.banco.BancoScript;
import br.com.lorvalia.report.extras.NotificationUtil;
import br.com.lorvalia.report.fragment.DevicesFragment;
import br.com.lorvalia.report.interfaces.InterfaceReportService;
import br.com.lorvalia.report.model.CRDevice;
import br.com.lorvalia.report.model.CraneDevice;
import br.com.lorvalia.report.model.Evento;
import br.com.lorvalia.report.model.IncG41Device;
import br.com.lorvalia.report.model.IncG4Device;
import br.com.lorvalia.report.model.IncSrDevice;
import br.com.lorvalia.report.model.LorvaliaDevice;
import br.com.lorvalia.report.service.ReportService;
import br.com.lorvalia.report.task.BleTask;
import br.com.lorvalia.report.task.DownloadConfiguracaoTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Application utilizada para manter os objetos compartilhados em tempo de
 * execucao. Extende Application pois necessita vida durante todo o ciclo do
 * programa. Garante com isso que esses objetos continuem existindo,
 * independente se a Activity do app fique ou não em primeiro plano.
 * <b>Não mexer nesta seção</b> O singleton já está aplicado.
 */
public class ReportApplication extends Application {
	private static final String TAG = "ReportApplication";

	/* Valor de Context.RECEIVER_NOT_EXPORTED (API 33) */
	private static final int FLAG_RECEIVER_NOT_EXPORTED = 0x4;

	public static final String ACTION_NEW_INCG4_INCG41 = "br.com.lorvalia.report.ReportApplication.ACTION_NEW_INCG4_INCG41 ";
	/* Interfaces de Serviços */
	private InterfaceReportService reportService;
	// Banco de Dados
	private BancoScript banco;

	/**
	 * Replaced, not modified, on every reload. A list obtained earlier from getDevices stops
	 * reflecting later changes.
	 */
	private List<LorvaliaDevice> devices = new ArrayList<>();
	private Boolean hasBluetooth;

	/*
	 * Atributos para realizar teste de conexao para determinar se o device é um
	 * incg4 ou incg41
	 */
	private boolean verificando_incg4_incg41;
	private LorvaliaDevice tempIncg4Device;

	private DevicesFragment devicesFragment;

	private int devicesConectados;

	private static ReportApplication instance;

	/**
	 * Null until onCreate has run.
	 */
	public static ReportApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate()");
		instance = this;

		// Inicia o Receiver para atualizar atributos da instancia
		if (Build.VERSION.SDK_INT >= 33) {
			// On API 33 and above, the flag keeps this receiver from getting broadcasts sent by
			// other apps.
			this.registerReceiver(this.updateReportService, updateIntentFilter(), FLAG_RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(this.updateReportService, updateIntentFilter());
		}
		
		//Instancia EmojiCompat para exibir emojis
		FontRequest fontRequest = new FontRequest(
				"com.google.android.gms.fonts",
				"com.google.android.gms",
				"Noto Color Emoji Compat",
				R.array.com_google_android_gms_fonts_certs);
		EmojiCompat.Config config = new FontRequestEmojiCompatConfig(this, fontRequest);
		EmojiCompat.init(config);

		// Inicia o banco de Dados
		iniciaBanco();
	}
	
	/**
	 * Unbinds the service, closes the database and cancels each device's BLE task.
	 */
	public void destroy(){
		Log.d(TAG, "destroy()");
		if(conexao != null){
			unbindService(conexao);
		}
		if(banco != null){
			banco.fechar();
		}
		    
		/* Fecha as task de conexao de cada device */
		for (LorvaliaDevice lorvaliaDevice : getDevices()) {
			if (lorvaliaDevice.getBleTask() != null) {
				lorvaliaDevice.getBleTask().cancel();
			}
		}
	}

	/* Realiza o bind com o Report Service */
	public void bindReportService() {
		Intent intent = new Intent(this, ReportService.class);// start service
		// Starting the service before binding keeps it running after unbindService, until it is
		// stopped.
		startService(intent);
		if (!bindService(intent, conexao, Context.BIND_AUTO_CREATE)) {// bind service
			Log.e(TAG, "Erro ao realizar o bindService");
		}

	}

	/* Conexão com o Report Service */
	private ServiceConnection conexao = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			ReportService.ReportServiceBinder binder = (ReportService.ReportServiceBinder) service;
			reportService = binder.getInterface();
			Log.i(TAG, "Report Service conectado");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			reportService = null;
			Log.i(TAG, "Report Service desconectado");
		}
	};

	/*
	 * Métodos que retorna todos os services vinculado à aplicação
	 */
	public InterfaceReportService getReportService() {
		return reportService;
	}

	/** Inicia banco de dados e objetos relacionados ao banco de dados */
	public boolean iniciaBanco() {
		Log.d(TAG, "Iniciando Banco...");
		banco = new BancoScript(this);

		// atualizaListaDevices reloads again and copies statuses from this first list.
		devices = banco.buscarLorvaliaDevices();
		atualizaListaDevices();

		return true;
	}

	/**
	 * Intent Filter para atualizar atributos da classe relacionados à
	 * conexão dos devices
	 */
	private static IntentFilter updateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BleTask.ACTION_DEVICE_CONECTED);
		intentFilter.addAction(BleTask.ACTION_DEVICE_CONECTING);
		intentFilter.addAction(BleTask.ACTION_DEVICE_DISCONECTED);
		intentFilter.addAction(BleTask.ACTION_ERRO);
		intentFilter.addAction(ReportService.ACTION_DEVICE_AVALIABLE);
		intentFilter.addAction(ReportService.ACTION_BLE_SEARCH_END);
		intentFilter.addAction(DownloadConfiguracaoTask.ACTION_CONFIGURACAO_TASK_FINISH);
		return intentFilter;
	}


	/** Requisita atualização de um CraneDevice no banco de dados */
	public void atualizarCraneDevice(CraneDevice craneDevice) {
		banco.atualizarCraneDevice(craneDevice);
	}

	/** Requisita atualização de um CrDevice no banco de dados */
	public void atualizarCrDevice(CRDevice crDevice) {
		banco.atualizarCrDevice(crDevice);
	}

	/** Requisita a inserção de um LorvaliaDevice no banco de dados */
	public boolean inserirLorvaliaDevice(LorvaliaDevice device){
		// Se for incg4 (tipo 6) e não houver device sendo verificado, inicia processo
		// Toda vez que adicionar um incg4, realiza uma tentativa para se
		// conectar através da ble
		// E verificar se é um incg4 ou incg41
		if(device.getTipo() == LorvaliaDevice.TIPO_INCG4 && !verificando_incg4_incg41){
			verificando_incg4_incg41 = true;
			// A tipo 6 device is not saved yet. It is held as an IncG41Device and only added to
			// the in-memory list until the test connection ends in ACTION_DEVICE_CONECTED or
			// ACTION_ERRO. Only one such test runs at a time.
			tempIncg4Device = new IncG41Device(device.getId(), device.getNome(), 41, device.getMacAddress());
			devices.add(tempIncg4Device);
			// Requires bindReportService to have connected already, because reportService stays
			// null until onServiceConnected.
			getReportService().iniciarTesteConexaoIncg41(tempIncg4Device, 500);
		}else{
			// The reload creates new objects, so statuses and tasks are carried over by MAC
			// address. The old list already holds the new device.
			List<LorvaliaDevice> tempListStatus = devices;
			devices.add(device);
			banco.inserirLorvaliaDevice(device);
			devices = banco.buscarLorvaliaDevices();
			copiaStatusETask(tempListStatus);
			devicesFragment.setDevices(devices);
		}
		return true;
	}
	
	/** Requisita a exclusão de um LorvaliaDevice no banco de dados */
	public boolean excluirLorvaliaDevice(LorvaliaDevice device){
		List<LorvaliaDevice> tempListStatus = devices;
		boolean result = banco.excluirLorvaliaDevice(device);
		devices = banco.buscarLorvaliaDevices();
		copiaStatusETask(tempListStatus);

		devicesFragment.setDevices(devices);
		return result;
	}

	/** After a reload, positions shift, so statuses and tasks are matched by MAC address. */
	private void copiaStatusETask(List<LorvaliaDevice> tempListStatus) {
		for (int  i = 0; i < devices.size(); i++ ) {
			for (int j = 0; j < tempListStatus.size(); j++ ) {
				if(devices.get(i).getMacAddress().compareTo(tempListStatus.get(j).getMacAddress()) == 0){
					devices.get(i).setStatus(tempListStatus.get(j).getStatus());
					devices.get(i).setBleTask(tempListStatus.get(j).getBleTask());
				}
			}
		}
	}
	

	/** Atualiza o status de um device a partir do BluetoothDevice da intent */
	private void atualizaStatusDevice(Intent intent, int status) {
		BluetoothDevice device = intent
				.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	
		String nome;

		LorvaliaDevice lorvaliaDevice = getLorvaliaDevice(device.getAddress());
		if (lorvaliaDevice != null) {

			int statusAtual = lorvaliaDevice.getStatus();

			lorvaliaDevice.setStatus(status);
			
			// Modules named "hmsoft" always get the fixed name "INCSR-000000". A device whose name
			// is not known (null) keeps its saved name.
			if(device.getName() == null){
				nome = lorvaliaDevice.getNome();
			}else if(device.getName().toLowerCase().contains("hmsoft")){
				 nome = "INCSR-" + "000000";
			}else{
				// Tipos 6 (incg4) e 7 (incg41)
				if(LorvaliaDevice.isLorvaliaDevice(device.getName()) == LorvaliaDevice.TIPO_INCG4 || LorvaliaDevice.isLorvaliaDevice(device.getName()) == LorvaliaDevice.TIPO_INCG41){
					// For tipos 6 and 7 the character at index 5 is replaced by "-0", so
					// "ABCDEXYZ" becomes "ABCDE-0YZ". Other names get a dash inserted, so
					// "ABCDEXYZ" becomes "ABCDE-XYZ". The name must be at least 6 characters (or
					// 5) long.
					nome = device.getName().substring(0, 5) + "-0" + device.getName().substring(6);
				}else{			
					nome = device.getName().substring(0, 5) + "-" + device.getName().substring(5);
				}
			}

			// The database is written only when the name changed, not on every status broadcast.
			if(nome.compareTo(lorvaliaDevice.getNome()) != 0){
				lorvaliaDevice.setNome(nome);
				banco.atualizarLorvaliaDevice(lorvaliaDevice);
			}

			if(devicesFragment != null && devicesFragment.isVisible()) {
				devicesFragment.updateCardList();
				// De desconectado (1) para disponível (2)
				if (statusAtual == LorvaliaDevice.STATUS_DESCONECTADO && status == LorvaliaDevice.STATUS_DISPONIVEL) {
					devicesFragment.sortDevices();
				}
			}

		} else {
			Log.e(TAG, "Impossível atualizar status, craneDevice não encontrado ");
		}

	}

	/** Whether the broadcast comes from the device of the tipo 6 test connection */
	private boolean isDeviceEmTeste(Intent intent) {
		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		return tempIncg4Device.getMacAddress().equals(device.getAddress());
	}

	/** Atualiza o status de um device a partir do endereço MAC */
	private void atualizaStatusDevice(String mac, int status) {

		LorvaliaDevice device = getLorvaliaDevice(mac);
		if (device != null) {
			device.setStatus(status);
			if(devicesFragment != null && devicesFragment.isVisible()) devicesFragment.updateCardList();
		} else {
			Log.e(TAG, "Impossível atualizar status, Device não encontrado ");
		}

	}

	/** Atualiza todos os devices recuperados do banco */
	public void atualizaListaDevices() {
		// The first load after startup finds the list empty and skips the copy, so statuses start
		// at whatever the database objects hold.
		List<LorvaliaDevice> tempListStatus = devices;
		devices = banco.buscarLorvaliaDevices();
		if(tempListStatus.size()>0){
			for (int  i = 0; i < devices.size(); i++ ) {
				devices.get(i).setStatus(tempListStatus.get(i).getStatus());
			}
		}
	}

	/**
	 * Recomputed from scratch after every connect, disconnect or error, so the count always
	 * matches the current statuses.
	 */
	private void atualizaQtdDevicesConectados(){
		devicesConectados = 0;
		for (int i= 0; i < devices.size(); i++){
			// Status 4: conectado
			if(devices.get(i).getStatus() == LorvaliaDevice.STATUS_PRONTO)
				devicesConectados++;
		}

	}

	/* Retorna a lista de todos os devices */
	public List<LorvaliaDevice> getDevices() {
		return devices;
	}

	/* Retorna a lista de todos os craneDevices */
	public List<CraneDevice> getCraneDevices() {
		// The casts below depend on tipo matching the class: 1 CraneDevice, 4 IncSrDevice, 6
		// IncG4Device, 7 IncG41Device.
		List<CraneDevice> craneDevices = new ArrayList<>();
		for (int i = 0; i < devices.size(); i++) {
			if (devices.get(i).getTipo() == LorvaliaDevice.TIPO_CRANE) {
				craneDevices.add((CraneDevice) devices.get(i));
			}
		}
		return craneDevices;
	}
	
	/* Retorna a lista de todos os IncG4Devices */
		public List<IncG4Device> getIncG4Devices() {
			List<IncG4Device> incG4Devices = new ArrayList<>();
			for (int i = 0; i < devices.size(); i++) {
				if (devices.get(i).getTipo() == LorvaliaDevice.TIPO_INCG4) {
					incG4Devices.add((IncG4Device) devices.get(i));
				}
			}
			return incG4Devices;
		}
		
		/* Retorna a lista de todos os IncG41Devices */
		public List<IncG41Device> getIncG41Devices() {
			List<IncG41Device> incG41Devices = new ArrayList<>();
			for (int i = 0; i < devices.size(); i++) {
				if (devices.get(i).getTipo() == LorvaliaDevice.TIPO_INCG41) {
					incG41Devices.add((IncG41Device) devices.get(i));
				}
			}
			return incG41Devices;
		}
	
	/* Retorna a lista de todos os IncSRDevices */
	public List<IncSrDevice> getIncSrDevices() {
		List<IncSrDevice> incSrDevices = new ArrayList<>();
		for (int i = 0; i < devices.size(); i++) {
			if (devices.get(i).getTipo() == LorvaliaDevice.TIPO_INCLINOMETRO_SR) {
				incSrDevices.add((IncSrDevice) devices.get(i));
			}
		}
		return incSrDevices;
	}

	/* Retorna o device com o Address informado */
	public LorvaliaDevice getLorvaliaDevice(String macAddress) {
		for (LorvaliaDevice lorvaliaDevice : devices) {
			if (lorvaliaDevice.getMacAddress().compareTo(macAddress) == 0) {
				return lorvaliaDevice;
			}
		}
		return null;
	}

	/* Retorna o banco de dados */
	public BancoScript getBanco() {
		return banco;
	}

	/* Seta o fragment dos devices */
	public void setDevicesFragment(DevicesFragment devicesFragment) {
		this.devicesFragment = devicesFragment;
	}

	/* Altera a flag novo para falso de todos os eventos do device específico */
	public void setFlagNovoEventos(final LorvaliaDevice lorvaliaDevice) {

		// Runs on a new thread with its own BancoScript, closed at the end, and returns before the
		// events are updated.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				BancoScript banco = new BancoScript(ReportApplication.this);
				List<Evento> eventos = banco.buscarEventos(lorvaliaDevice.getMacAddress());
				for (Evento evento : eventos) {
					evento.setNovo(false);
					banco.atualizarEvento(evento);
				}
				banco.fechar();
			}
		});

		thread.start();
	}
	public int getDevicesConectados() {
		return devicesConectados;
	}

	public Boolean hasBluetooth() {
		return hasBluetooth;
	}

	public void setHasBluetooth(Boolean hasBluetooth) {
		this.hasBluetooth = hasBluetooth;
	}
	
	/* Receiver para atualizar atributos*/
	private final BroadcastReceiver updateReportService = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			Log.i(TAG, action);
			// Status: 1 desconectado, 2 disponível, 3 conectando, 4 conectado
			if (ReportService.ACTION_DEVICE_AVALIABLE.equals(action)) {
				atualizaStatusDevice(intent, LorvaliaDevice.STATUS_DISPONIVEL);
			} else if (BleTask.ACTION_DEVICE_CONECTING.equals(action)) {
				atualizaStatusDevice(intent, LorvaliaDevice.STATUS_CONECTANDO);
			} else if (BleTask.ACTION_DEVICE_CONECTED.equals(action)) {
				// Only the test device ends the test; other devices update their status below.
				if(verificando_incg4_incg41 && isDeviceEmTeste(intent)){
					Log.i(TAG, "Inserindo INCG41");
					inserirLorvaliaDevice(tempIncg4Device);
					// The flag is cleared only after the insert, so the insert sees the test as
					// still running and takes the branch that saves the device, instead of
					// starting another test.
					verificando_incg4_incg41 = false;
					// Ends the test connection after the device has been saved.
					tempIncg4Device.getBleTask().cancel();

					if(devicesFragment != null && devicesFragment.isVisible()) {
						devicesFragment.setDevices(devices);
					}

					// Tells listeners that the tipo 6 or 7 check has ended, whichever way it went.
					Intent intentCallback = new Intent(ACTION_NEW_INCG4_INCG41);
					sendBroadcast(intentCallback);

				}else{
					atualizaStatusDevice(intent, LorvaliaDevice.STATUS_PRONTO);
					atualizaQtdDevicesConectados();
					NotificationUtil.vibrate(context);
				}

			} else if (BleTask.ACTION_DEVICE_DISCONECTED.equals(action)) {
				atualizaStatusDevice(intent, LorvaliaDevice.STATUS_DESCONECTADO);
				atualizaQtdDevicesConectados();
				NotificationUtil.vibrate(context);
			} else if (BleTask.ACTION_ERRO.equals(action)) {
				if(verificando_incg4_incg41 && isDeviceEmTeste(intent)){
					// Falha na conexão de teste: o device é um incg4 (tipo 6)
					atualizaStatusDevice(intent, LorvaliaDevice.STATUS_DESCONECTADO);
					// The test connection failed, so the device is saved as an incg4 (tipo 6,
					// versao 40) rather than the IncG41Device it was created as.
					tempIncg4Device.setTipo(LorvaliaDevice.TIPO_INCG4);
					tempIncg4Device.setVersao(40);
					// Removes the test device added by inserirLorvaliaDevice. This relies on it
					// still being the last entry in devices.
					devices.remove(devices.size() - 1);
					Log.i(TAG, "Inserindo INCG4");
					inserirLorvaliaDevice(tempIncg4Device);
					// Cleared after the insert for the same reason as in the connected branch: the
					// device now has tipo 6, so a cleared flag would start a new connection test.
					verificando_incg4_incg41 = false;
					if(devicesFragment != null) {
						Log.i(TAG, "Atualizando fragment");
						devicesFragment.setDevices(devices);
					}
					Intent intentCallback = new Intent(ACTION_NEW_INCG4_INCG41);
					sendBroadcast(intentCallback);
				}else{
					atualizaStatusDevice(intent, LorvaliaDevice.STATUS_DESCONECTADO);
					atualizaQtdDevicesConectados();
				}
			} else if (ReportService.ACTION_BLE_SEARCH_END.equals(action)) {
				final BluetoothManager bluetoothManager =
						(BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

				if (bluetoothManager != null) {
					bluetoothManager.getAdapter();
				}

				boolean encontrado = false;
				List<BluetoothDevice> bluetoothDevices = reportService.getBluetoothDevicesEncontrados();

				// A device still marked available (2) that the finished search did not find is set
				// to disconnected.
				for (int i = 0; i < devices.size(); i++) {
					LorvaliaDevice device = devices.get(i);
					if (device.getStatus() == LorvaliaDevice.STATUS_DISPONIVEL) {
						encontrado = false;
						for (int j = 0; j < bluetoothDevices.size(); j++) {
							if (bluetoothDevices.get(j).getAddress().compareTo(device.getMacAddress()) == 0) {
								encontrado = true;
							}
						}

						if (!encontrado) {
							atualizaStatusDevice(device.getMacAddress(), LorvaliaDevice.STATUS_DESCONECTADO);
						}
					}

					// Any device that still has a task but is not connected has its task cancelled
					// and is set to disconnected.
					if (device.getBleTask() != null && device.getStatus() != LorvaliaDevice.STATUS_PRONTO) {
						Log.e(TAG, "Erro, device com task ativa e status desconectado. Atualizando status para STATUS_DESCONECTADO");
						device.getBleTask().cancel();
						atualizaStatusDevice(device.getMacAddress(), LorvaliaDevice.STATUS_DESCONECTADO);
					}

				}
			} else if (DownloadConfiguracaoTask.ACTION_CONFIGURACAO_TASK_FINISH.equals(action)) {
				// Saves the configuration of the device already in memory, looked up by the
				// address extra.
				if (intent.getStringExtra(LorvaliaDevice.EXTRA_LORVALIA_ADDRESS) != null) {
					banco.atualizarLorvaliaDevice(getLorvaliaDevice(intent.getStringExtra(LorvaliaDevice.EXTRA_LORVALIA_ADDRESS)));
					Log.i(TAG, "Atualizado configurações do device no banco de dados.");
				}
			} else {
				Log.e(TAG, "Broadcast Receiver - Intenção não tratada: " + intent.getAction());
			}

		}
	};



}
