/*
 * Routes the setMeldaToSequence flow from a host activity and takes the CommonEntranceActivity
 * intent the router started. It then replaces that intent's pre-check action with a class name
 * that does not exist. Creating the entrance must end the flow with result code FC0302 and finish
 * the activity.
 */
package com.netease.epay.sdk.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The generic entrance runs its flow's pre-check action by class name. */
@RunWith(RobolectricTestRunner.class)
public class CommonEntranceActivityTest {
    @Test
    public void actionThatCannotBeMadeEndsTheFlowWithAnSdkError() throws Exception {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // A one-element array lets the route's callback lambda store the result for the
        // assertions.
        ControllerResult[] result = new ControllerResult[1];
        ControllerRouter.route("setMeldaToSequence", host, new JSONObject().put("meldaToId", "melda-1"), r -> result[0] = r);

        // the flow's own entrance, naming an action class the SDK does not hold
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(CommonEntranceActivity.class.getName(), intent.getComponent().getClassName());
        // putExtra overwrites whatever action class the router put under this key.
        intent.putExtra(CommonEntranceActivity.KEY_PRE_CHECK_ACTION, "com.netease.epay.sdk.meldato.ui.NoSuchAction");
        CommonEntranceActivity entrance = Robolectric.buildActivity(CommonEntranceActivity.class, intent).setup().get();

        // No waiting is needed here: the error result is already delivered when setup of the
        // entrance returns.
        assertEquals("FC0302", result[0].code);
        assertTrue(entrance.isFinishing());
    }
}
