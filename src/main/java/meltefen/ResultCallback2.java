/*
 * Callback interface that receives one SpannableText result.
 */
package meltefen;

public interface ResultCallback2 {
    void onResult(SpannableText spannableText);
}
