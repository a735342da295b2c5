/*
 * Clickable span whose click does nothing; the static chatFromSource holds a fixed label string.
 */
package meltefen;

import android.text.style.ClickableSpan;
import android.view.View;

public class ChatFromSpan extends ClickableSpan {
    public static String chatFromSource = "chat_from_build_in_cc";
    @Override
    public void onClick(View widget) {
    }
}
