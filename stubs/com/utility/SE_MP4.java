// Stand-in for the vendor's MP4 reader (com.utility.SE_MP4). It reads the recordings the app's recorder
// (CamObj.startStopRecord) writes: a 24-byte header "SEMJ", int version 1, int videoCodecID, int audioCodecID,
// int width, int height (little-endian), then frames: int type (0 video, 1 audio), int timestampMs, int length,
// and that many bytes (a JPEG picture or PCM audio).
package com.utility;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class SE_MP4 {
    public static final String MAGIC = "SEMJ";
    private static final Map<Integer, String> open = new HashMap<Integer, String>();
    private static int nextHandle = 1;

    public static synchronized int SEMP4Read_Create(int[] handle) {
        handle[0] = nextHandle++;
        open.put(handle[0], null);
        return 0;
    }

    /** Reads the header and walks the frames; -1 when the file is missing or not a recording. */
    public static synchronized int SEMP4Read_OpenMp4File(int handle, String path, FILE_INFO info) {
        if (!open.containsKey(handle)) return -1;
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            byte[] magic = new byte[4];
            in.readFully(magic);
            if (!MAGIC.equals(new String(magic, "US-ASCII"))) return -1;
            readInt(in);
            info.videoCodecID = readInt(in);
            info.audioCodecID = readInt(in);
            info.width = readInt(in);
            info.height = readInt(in);
            info.frames = 0;
            info.durationMs = 0;
            try {
                while (true) {
                    int type = readInt(in);
                    int ts = readInt(in);
                    int len = readInt(in);
                    in.skipBytes(len);
                    if (type == 0) {
                        info.frames++;
                        info.durationMs = ts;
                    }
                }
            } catch (EOFException end) {
                // all frames read
            }
            open.put(handle, path);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public static synchronized void SEMP4Read_CloseMp4File(int handle) {
        if (open.containsKey(handle)) open.put(handle, null);
    }

    public static synchronized void SEMP4Read_Destroy(int[] handle) {
        open.remove(handle[0]);
        handle[0] = -1;
    }

    private static int readInt(InputStream in) throws IOException {
        int a = in.read(), b = in.read(), c = in.read(), d = in.read();
        if ((a | b | c | d) < 0) throw new EOFException();
        return a | b << 8 | c << 16 | d << 24;
    }
}
