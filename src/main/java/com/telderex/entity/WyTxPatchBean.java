/*
 * Describes one downloadable patch. It adds a whole-package flag and the names of small patches to
 * the download fields of its superclass. Both added fields are final and set once in the
 * constructor.
 */
package com.telderex.entity;

import java.util.List;

public class WyTxPatchBean extends PatchBean {
    //是否是完整包(则不需要执行merge操作)
    private final boolean isBig;
    private final List<String> smallPatchNameList;

    public WyTxPatchBean(String downloadUrl, String savePath, long fileTransferTotalSize,
                         String fileMD5, boolean isBig, List<String> smallPatchNameList) {
        super(downloadUrl, savePath, fileTransferTotalSize, fileMD5);
        this.isBig = isBig;
        // The list is stored as passed, not copied, so later changes to the caller's list show
        // through getSmallPatchNameList.
        this.smallPatchNameList = smallPatchNameList;
    }

    public List<String> getSmallPatchNameList() {
        return smallPatchNameList;
    }

    public boolean isBig() {
        return isBig;
    }

    /**
     * Has public mutable fields and no constructor, so a new instance starts with null strings and
     * a size of 0.
     */
    public static class SmallPatch {
        public String smallPatchName;
        public String bigPatchName;
        public String bigSection;
        public int smallPatchSize;
        public String smallPatchMd5;
        public String smallPatchSavePath;
    }
}
