/*
 * Extends AppCompatActivity with a toolbar setup method whose body is empty.
 */
package br.com.lorvalia.report.activity;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    public void inicializaToobar() {

    }
}
