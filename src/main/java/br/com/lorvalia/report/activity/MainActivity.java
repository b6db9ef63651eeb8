/*
 * Main screen: it binds the application's BLE service, asks for the Bluetooth permissions, shows
 * DevicesFragment and registers that fragment with the application. The add button opens
 * BuscaDevicesActivity for a result, and a device that comes back is handed to the application to
 * be saved. While the screen is visible, an INCG4/INCG41 broadcast makes it reload the list from
 * the application. One second after each start it asks the service for a six-second BLE scan.
 */
package br.com.lorvalia.report.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import br.com.lorvalia.report.R;
import br.com.lorvalia.report.ReportApplication;
import br.com.lorvalia.report.fragment.DevicesFragment;
import br.com.lorvalia.report.model.LorvaliaDevice;

/**
 * Tela principal: liga o serviço BLE, mostra os devices salvos e abre a busca
 * para adicionar um novo.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Request codes that tell the search result and the permission answer apart in the callbacks
     * below.
     */
    private static final int REQUEST_BUSCA = 1;
    private static final int REQUEST_PERMISSOES = 2;

    /**
     * Main-thread handler that delays the scan request, so onActivityResult can still cancel it
     * before it runs.
     */
    private final Handler handler = new Handler();
    private ReportApplication app;
    private DevicesFragment devicesFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));

        app = (ReportApplication) getApplication();
        app.bindReportService();
        pedePermissoes();

        devicesFragment = new DevicesFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, devicesFragment).commit();
        app.setDevicesFragment(devicesFragment);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab_adicionar);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(MainActivity.this, BuscaDevicesActivity.class), REQUEST_BUSCA);
            }
        });
    }

    /**
     * Asks for the whole set as soon as one permission is missing. On API 31 and up that is the
     * BLE scan and connect permissions; on older versions it is fine location, which those
     * versions need for BLE scans.
     */
    private void pedePermissoes() {
        String[] permissoes = Build.VERSION.SDK_INT >= 31
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        for (String permissao : permissoes) {
            if (ContextCompat.checkSelfPermission(this, permissao) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissoes, REQUEST_PERMISSOES);
                return;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Shows the warning once, at the first denied permission. An empty result array, as when
        // the request is cancelled, shows nothing. Every request code is handled the same way.
        for (int resultado : grantResults) {
            if (resultado != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.permissao_bluetooth, Toast.LENGTH_LONG).show();
                return;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so the list is refreshed only while
        // the screen is visible.
        registerReceiver(novoIncg4Receiver, new IntentFilter(ReportApplication.ACTION_NEW_INCG4_INCG41));
        // Busca os devices salvos em alcance, como a busca que a tela de busca faz
        handler.postDelayed(buscaDevices, 1000);
    }

    private final Runnable buscaDevices = new Runnable() {
        @Override
        public void run() {
            // Skips the six-second scan when the service has not connected yet, for example when
            // binding takes longer than the one-second delay.
            if (app.getReportService() != null) {
                app.getReportService().buscar_ble(true, 6000);
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(novoIncg4Receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The application is torn down only when the screen is really closing, not when a rotation
        // recreates it.
        if (isFinishing()) {
            app.destroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search or a missing extra leaves the list unchanged.
        if (requestCode == REQUEST_BUSCA && resultCode == RESULT_OK && data != null) {
            LorvaliaDevice device = (LorvaliaDevice) data.getSerializableExtra("LorvaliaDevice");
            if (device != null) {
                // Sem busca agora: o fim dela cancelaria a conexão de teste de um INCG4
                handler.removeCallbacks(buscaDevices);
                app.inserirLorvaliaDevice(device);
            }
        }
    }

    private final BroadcastReceiver novoIncg4Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilds the whole list from the application instead of reading anything from the
            // intent.
            devicesFragment.setDevices(app.getDevices());
        }
    };
}
