// Stand-in for the vendor's MP4 reader file description (com.utility.FILE_INFO), filled by SE_MP4.SEMP4Read_OpenMp4File.
package com.utility;

public class FILE_INFO {
    int videoCodecID;
    int audioCodecID;
    int width;
    int height;
    int frames;
    int durationMs;

    public FILE_INFO() {
    }

    public int getVideoAVCodecID() {
        return videoCodecID;
    }

    public int getAudioAVCodecID() {
        return audioCodecID;
    }
}
