package com.caldarex.candadoble;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Manuals screen, started from the login menu: it only hosts DescargaManualesFragment.
 */
public class DescargaManualesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_descarga_manuales);
    }
}
