/*
 * Gson type token used to parse the speed URL response.
 */
package com.draletro.impl.speedtest;

import com.google.gson.reflect.TypeToken;
import com.draletro.estimate.entity.SpeedUrlEntity_v2;

public final class SpeedUrlTypeToken extends TypeToken<SpeedUrlEntity_v2> {
}
