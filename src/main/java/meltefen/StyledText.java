package meltefen;

import android.text.SpannableString;

import java.util.ArrayList;

public class StyledText {
    public SpannableString styledText;
    public String text;

    /**
     * Text starts as an empty string so it is never null.
     */
    public StyledText() {
        new ArrayList<>();
        text = "";
    }
}
