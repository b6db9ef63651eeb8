/*
 * An activity whose onCreate only runs the superclass setup and sets no content view.
 */
package br.com.lorvalia.report

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

class kotlin_test : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
