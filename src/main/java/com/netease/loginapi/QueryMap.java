package com.netease.loginapi;

import java.util.LinkedHashMap;

/** Parameters given as a name to value map. */
public class QueryMap extends LinkedHashMap<String, String> {
}
