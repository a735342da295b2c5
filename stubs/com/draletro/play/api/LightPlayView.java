// Stand-in for the downloaded cloud-play plugin: its player API type, found through the loader's class loader.
package com.draletro.play.api;

import android.content.Context;
import android.view.View;

public class LightPlayView extends View {
    public LightPlayView(Context context) {
        super(context);
    }
}
