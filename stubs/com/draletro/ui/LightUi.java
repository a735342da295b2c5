// Stand-in for the downloaded cloud-play plugin: its UI part, which only takes the plugin resources.
package com.draletro.ui;

import android.content.res.Resources;

public class LightUi {
    public Resources resources;

    public void setResource(Resources resources, String pkg) {
        this.resources = resources;
    }
}
