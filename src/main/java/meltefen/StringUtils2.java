/*
 * Two string helpers. concat joins two strings with +, so a null becomes "null", and newBuilder
 * starts a StringBuilder holding the given text.
 */
package meltefen;

public class StringUtils2 {

    public static String concat(String str1, String str2) {
        return str1 + str2;
    }

    public static StringBuilder newBuilder(String firstParam) {
        return new StringBuilder().append(firstParam);
    }
}
