/*
 * Small static helpers that join two strings or start a StringBuilder with one value.
 */
package meltefen;

public class StringUtils2 {

    public static String concat(String first, String second) {
        return first + second;
    }

    public static StringBuilder newBuilder(String firstParam) {
        return new StringBuilder().append(firstParam);
    }
}
