/*
 * Wraps one CrashReporter.reportEvents call as an RxJava Action, holding its context, key and item
 * list until run.
 */
package meltefen;

import android.content.Context;

import io.reactivex.functions.Action;

import java.util.List;

public final class ReportAction implements Action {
    public final Context context;
    public final String key;
    public final List items;

    public ReportAction(Context context, String key, List items) {
        this.context = context;
        this.key = key;
        this.items = items;
    }

    @Override
    public void run() {
        CrashReporter.reportEvents(this.context, this.key, this.items);
    }
}
