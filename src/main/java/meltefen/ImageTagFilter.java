package meltefen;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageTagFilter extends HighlightRuleBase {
    /**
     * Flag 2 is Pattern.CASE_INSENSITIVE, and the lazy group matches each [img]...[/img] tag on
     * its own, even across lines.
     */
    public static final Pattern IMG_PATTERN = Pattern.compile("\\[img\\]([\\s\\S]*?)\\[/img\\]", Pattern.CASE_INSENSITIVE);

    @Override
    public String process(String source) {
        Matcher matcher = IMG_PATTERN.matcher(source);
        String result = source;
        while (matcher.find()) {
            if (StringUtil.isNotEmptyOrNull(matcher.group(0))) {
                // The matcher runs over the original string, so the tag is taken from source; replace
                // then swaps every copy of that tag at once.
                String imageTag = source.substring(matcher.start(), matcher.end());
                result = result.replace(imageTag, "[图片]");
            }
        }
        return result;
    }
}
