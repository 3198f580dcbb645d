/*
 * Activity that does nothing but show the activity_ads_privacy_settings layout; the main menu's
 * menu button opens it.
 */
package com.altelix.bhearts;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class AdsPrivacySettingsActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads_privacy_settings);
    }
}
