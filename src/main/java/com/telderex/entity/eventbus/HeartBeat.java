package com.telderex.entity.eventbus;

/**
 * Marker type with no fields; instances carry no data beyond their type.
 */
public class HeartBeat {
}
