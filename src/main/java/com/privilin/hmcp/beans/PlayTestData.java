package com.privilin.hmcp.beans;

import com.privilin.hmcp.enums.ScreenOrientation;

/**
 * A test play straight to a known instance.
 */
public class PlayTestData {
    public String coturn;
    public boolean dataChannelInput;
    public String inputUrl;
    public ScreenOrientation orientation;
    public String roomId;
    public String screenUrl;
    public String signal;
    public String videoUrl;
    public String audioUrl;
}
