/*
 * An activity that takes all of its behaviour from CloudGameActivity and overrides nothing.
 */
package com.taltator.supersdk.activity;

import com.valtetor.cloud.game.ui.CloudGameActivity;

public class TaltaTorSplashActivity extends CloudGameActivity {
    public TaltaTorSplashActivity() {
    }
}
