/*
 * Checks that an ntsdk tag with the urs_realname action, once parsed and rendered into a TextView,
 * leaves only its inner text in the view. That text becomes one clickable span, and clicking it
 * hands the tag's href to the binder's listener. The parse result goes to render together with the
 * parser that TagParsers.createIgnoringParser returns and the binder that holds the view.
 */
package com.netease.mpay.aas.origin.wigdet;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NtSdkTagParserTest {
    @Test
    public void theRealnameLinkOfAnAasTextReachesTheDialogsListener() {
        // One-slot array so the anonymous listener can record the URL it receives; the slot stays
        // null if the click never arrives.
        final String[] clicked = new String[1];
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        NtSdkTagParser.ClickableSpanBinder binder = new NtSdkTagParser.ClickableSpanBinder(view, new NtSdkTagParser.OnSpanClickListener() {
            @Override
            public void onUrsRealnameClicked(String url) {
                clicked[0] = url;
            }
        });

        NtSdkTagParser.render(NtSdkTagParser.parse("Play time is over. <ntsdk action=\"urs_realname\" href=\"https://rn/1\" color=\"0xff0000\">Set real name</ntsdk> now."),
                TagParsers.createIgnoringParser(view.getContext()), binder);

        assertEquals("Play time is over. Set real name now.", view.getText().toString());
        // Searching from 0 to the text's full length finds every ClickableSpan in the view, so
        // exactly one must exist: the one made from the tag.
        ClickableSpan[] links = ((Spanned) view.getText()).getSpans(0, view.getText().length(), ClickableSpan.class);
        assertEquals(1, links.length);
        // Clicking directly, without a touch event, must still reach the listener through the
        // binder.
        links[0].onClick(view);
        assertEquals("https://rn/1", clicked[0]);
    }
}
