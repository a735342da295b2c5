/*
 * Defines the contract for starting, feeding, querying and stopping network record collection.
 */
package app.diagnostics;

import com.netease.epay.sdk.base.npm.NpmInfo;

public interface NpmRecorder {

    void startRecording();

    void record(NpmInfo info);

    boolean isRunning();

    void stopRecording();

}
