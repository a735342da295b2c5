/*
 * Declares no members, so this activity behaves exactly as CloudGameActivity does.
 */
package com.landaRen.GetMobileInfo;

import com.valtetor.cloud.game.ui.CloudGameActivity;

public class MainActivity extends CloudGameActivity {
}
