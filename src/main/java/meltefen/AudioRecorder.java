/*
 * Holds the state of one audio recording. The constructor sizes a buffer, creates the AudioRecord
 * and wraps this instance in a RecordLoop task kept for a recording thread; recording starts as
 * false.
 */
package meltefen;

import android.media.AudioRecord;

import java.io.DataOutputStream;
import java.io.File;

public class AudioRecorder {
    public int bufferSize;
    public File outputFile;
    public DataOutputStream outputStream;
    public AudioRecord audioRecord;
    public boolean recording;
    public Thread recordThread;
    public long startTime;
    public Runnable recordTask;

    public AudioRecorder() {
        this.recording = false;
        this.recordTask = new RecordLoop(this);
        // The record buffer is twice the minimum the platform reports for an 8000 Hz capture,
        // which gives slack between reads.
        this.bufferSize = AudioRecord.getMinBufferSize(8000, 16, 2);
        this.audioRecord = new AudioRecord(1, 8000, 16, 2, this.bufferSize * 2);
    }
    public final void deleteOutputFile() {
        if (this.outputFile.exists())
            this.outputFile.delete();
    }
}
