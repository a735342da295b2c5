/*
 * An activity subclass that adds nothing; all its behavior comes from CloudGameActivity.
 */
package com.solvedor.game;

import com.valtetor.cloud.game.ui.CloudGameActivity;

public class DummyActivity extends CloudGameActivity {
}
