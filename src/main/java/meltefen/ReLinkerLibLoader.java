/*
 * Gives MMKV a library loader that passes each requested native library name, together with the
 * stored context, to ReLinker.
 */
package meltefen;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;
import com.tencent.mmkv.MMKV;

public final class ReLinkerLibLoader implements MMKV.LibLoader {

    public final Context context;

    public ReLinkerLibLoader(Context context) {
        this.context = context;

    }

    @Override
    public void loadLibrary(String lib) {
        ReLinker.loadLibrary(context, lib);
    }
}
