package com.example.samplesep2p_appsdk;

import android.graphics.Bitmap;

/**
 * Receives what a CamObj gets from its device: messages (connect status, replies) and decoded video. Called on
 * the SDK's callback thread, so implementors post UI work to their own handlers.
 */
public interface IAVListener {

    /** The video size changed (first frame or a new resolution). */
    void updateFrameInfo(Object camObj, int width, int height);

    /** A decoded frame: the picture as YUV420 planar bytes (Y, U, V) and as a Bitmap. */
    void updateBmpFrame(Object camObj, byte[] yuv, Bitmap bitmap);

    /** A device message: type, payload and its length (-1 marks the end of a record list). */
    void updateMsg(Object camObj, int msgType, byte[] data, int len, int ipcNum);

    /** Time of the frame just shown, in ms; flags 1 while a stream plays, 0 at the end of a playback. */
    void updateFrameTimestamp(Object camObj, long timestampMs, long localTimeMs, int flags);
}
