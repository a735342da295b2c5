/*
 * An activity subclass that adds nothing; all its behavior comes from CloudGameActivity.
 */
package com.bytedance.ttgame.module.privacy;

import com.valtetor.cloud.game.ui.CloudGameActivity;

public class PrivacyLauncherActivity extends CloudGameActivity {
}
