package meltefen;

/**
 * The tip shown for a refused TCP request: the caller's own tip for the result it knows, else a
 * line naming the request and result.
 */
public class ResultTipHelper {

    public static String getTip(short sid, short cid, int result, String tip) {
        if (StringUtil.isNotEmptyOrNull(tip)) {
            return tip;
        }
        return result == 0 ? "" : sid + "/" + cid + ": " + result;
    }
}
