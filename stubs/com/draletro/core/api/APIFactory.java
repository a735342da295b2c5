// Stand-in for the downloaded cloud-play plugin: its factory, which the loader calls by reflection.
package com.draletro.core.api;

public final class APIFactory {

    public static Object createILightPlay() {
        return new LightPlayCore();
    }
}
