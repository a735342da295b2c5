package com.netease.cc.transcode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the transcode native libraries (libijkffmpeg, libtranscode): nothing is loaded, and
 * transcode_native writes the source clip to the target path unchanged, answering 0, or -1 when the
 * source can't be read. Use with {@code instrumentedPackages = "com.netease.cc.transcode"}.
 */
@Implements(Transcode.class)
public class TranscodeHost {
    /** The size, bit rate, start and duration of the last run. */
    public static int[] lastArgs;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int transcode_native(String srcFileName, String targetFileName, int resolutionWidth,
                                   int resolutionHeight, int bitrate, int fps, boolean makeFast,
                                   int startTime, int duration) {
        lastArgs = new int[]{resolutionWidth, resolutionHeight, bitrate, startTime, duration};
        try {
            Files.copy(new File(srcFileName).toPath(), new File(targetFileName).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
