// Stand-in for the downloaded cloud-play plugin: its player API type, found through the loader's class loader.
package com.draletro.play.api;

public enum PlayQualityLevel {
    P360, P480, P540, P720, P1080
}
