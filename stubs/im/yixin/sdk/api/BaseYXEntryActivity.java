// Stand-in for the Yixin open SDK (vendor download, not on Maven Central): the activity the Yixin app calls back,
// handing its intent to the subclass's api.
package im.yixin.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class BaseYXEntryActivity extends Activity implements IYXAPIEventHandler {
    protected abstract IYXAPI getIYXAPI();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        IYXAPI api = getIYXAPI();
        if (api == null || !api.handleIntent(intent, this)) {
            finish();
        }
    }
}
