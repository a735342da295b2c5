/*
 * Fetches a JSON manifest from the given URL with Gson and turns each entry under res_silent/ into
 * a PatchBean. Each bean downloads from a folder named after the manifest version and saves to the
 * same relative path under the app's external Documents directory.
 */
package com.telderex.patch;

import android.content.Context;

import com.google.gson.Gson;
import com.ralmevex.common.utils.OkHttpRequest;
import com.telderex.entity.PatchBean;
import com.telderex.entity.WyHarryPatchBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SilentPatchLoader extends AbstractPatchSource {

    public final Gson gson;

    public SilentPatchLoader() {
        this.gson = new Gson();
    }

    /**
     * An unparsable-to-null manifest or missing file list yields an empty list and leaves
     * totalSize unchanged; e.g. version 7 and file "res_silent/a.bin" give URL
     * host/7/res_silent/a.bin and save path Documents/res_silent/a.bin.
     */
    @Override
    public List<PatchBean> loadPatches(Context context, String url, boolean onlyReloadList) {
        String response = OkHttpRequest.getRequestBody(url);
        WyHarryPatchBean bean = gson.fromJson(response, WyHarryPatchBean.class);
        List<PatchBean> patchList = new ArrayList<>();
        if (bean != null && bean.getFileList() != null) {
            totalSize = 0;
            for (WyHarryPatchBean.FileListDTO patch : bean.getFileList()) {
                String file = patch.getFile();
                // 仅保留 res_silent/ 目录下的资源
                if (!file.startsWith("res_silent/"))
                    continue;
                totalSize += patch.getSize();
                String downloadUrl = String.format("https://g92.gph.netease.com/%1$s/", bean.getVersion());
                File baseDir = context.getExternalFilesDir("Netease/harrypotter/Documents");
                downloadUrl += file;
                String savePath = baseDir.getAbsolutePath() + File.separator + file;
                PatchBean patchBean = new PatchBean(downloadUrl, patch.getMd5(), patch.getSize(), savePath);
                patchList.add(patchBean);
            }
        }
        return patchList;
    }

}
