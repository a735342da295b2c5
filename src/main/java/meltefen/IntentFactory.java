/*
 * Contract for objects that build an Intent on demand and may throw any exception while doing so.
 */
package meltefen;

import android.content.Intent;

public interface IntentFactory {

    Intent createIntent() throws Exception;

}
