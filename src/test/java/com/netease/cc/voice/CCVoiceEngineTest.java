/*
 * Calls CCVoiceEngine's static methods under Robolectric with no shadow for its voice library, and
 * checks that each gives its failure answer: -2 from StartCCMini, a non-null reply from
 * ControlMini, and -1 from SetAudioFormat.
 */
package com.netease.cc.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CCVoiceEngineTest {

    @Test
    public void withoutTheVoiceLibraryCallsAnswerTheirFailureValues() {
        assertEquals(-2, CCVoiceEngine.StartCCMini(RuntimeEnvironment.getApplication(), true));
        assertNotNull(CCVoiceEngine.ControlMini("{\"cmd\":\"mute\"}", 14));
        assertEquals(-1, CCVoiceEngine.SetAudioFormat(1));
    }
}
