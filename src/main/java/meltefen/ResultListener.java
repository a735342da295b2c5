/*
 * Contract for a handler that reports whether it is ready and available for a context, and then
 * handles a result object.
 */
package meltefen;

import android.content.Context;

public interface ResultListener {

  boolean isReady();

  boolean isAvailable(final Context context);

  void handle(final Object result);

}
