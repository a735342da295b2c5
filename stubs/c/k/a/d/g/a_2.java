// Stand-in for Tinker's PatchResult (hot-patch SDK, not on Maven Central): the outcome of one patch run.
package c.k.a.d.g;

import java.io.Serializable;

public class a_2 implements Serializable {

    public boolean isSuccess;
    public String rawPatchFilePath;
    public long costTime;

    @Override
    public String toString() {
        return "PatchResult: isSuccess:" + isSuccess + " rawPatchFilePath:" + rawPatchFilePath + " costTime:" + costTime;
    }
}
