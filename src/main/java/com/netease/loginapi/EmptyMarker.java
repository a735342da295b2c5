/*
 * Marker implementation with no members, adding nothing to Marker.
 */
package com.netease.loginapi;

public class EmptyMarker implements Marker {

}
