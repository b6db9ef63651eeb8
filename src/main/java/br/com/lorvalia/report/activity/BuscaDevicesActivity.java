/*
 * Hosts BuscaDevicesFragment under a toolbar whose up arrow only finishes the screen; the activity
 * itself sets no result, so whatever MainActivity receives must come from the fragment.
 */
package br.com.lorvalia.report.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import br.com.lorvalia.report.R;
import br.com.lorvalia.report.fragment.BuscaDevicesFragment;

/**
 * Hospeda a busca BLE; o device escolhido volta como resultado em "LorvaliaDevice".
 */
public class BuscaDevicesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_busca_devices);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_busca));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Only on a fresh start: after recreation the fragment manager restores the fragment it
        // already had, and replacing it again would throw away that fragment's state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, new BuscaDevicesFragment()).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
