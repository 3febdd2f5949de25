/*
 * Shows SettingsFragment as the whole screen by replacing the activity's root content view with it
 * in one fragment transaction when the activity is created.
 */
package com.evlafen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().beginTransaction()
                                   .replace(android.R.id.content,new SettingsFragment())
                                   .commit();
    }
}
