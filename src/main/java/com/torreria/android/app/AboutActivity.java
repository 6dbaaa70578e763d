package com.torreria.android.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts AboutFragment in the content container. Started by MapActivity for the page's "config"
 * button.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, AboutFragment.newInstance())
                    .commit();
        }
    }
}
