/*
 * onCreate collects the playlist with readIntent and, if it is not empty, plays the current entry.
 * Each play stops any running reader and starts a fresh thread that parses the file and posts
 * decoded frames to the main-thread handler. Each message is tagged with its thread's hash, so
 * output from a replaced thread is discarded. The play button restarts after the end or toggles
 * pause through the flag the reader polls; the end of a file is reported with the count of frames
 * shown.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.utility.SE_MP4;

import obvarex.p2pipcam.bean.MovieInfo;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mymcl1.p2pwificam.client.R;

/**
 * Plays a recording the app wrote (CamObj.startStopRecord: "SEMJ" header of five little-endian
 * ints, then frames of int type, int timestampMs, int length and the bytes): the video frames
 * (type 0, JPEG pictures) are shown at their timestamps; audio frames are skipped. Started by
 * LocalVideoGridActivity (filepath, arrayList of "path" maps, position, camera_name) or by
 * AllRemoteCheckActivity (local_file_cur_pos, local_movieInfos); previous and next move through
 * that list.
 */
public class ShowLocalVideoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * While paused, the reader checks the flag every 100 ms, so resuming takes up to that long.
     */
    private static final int PAUSE_POLL_MS = 100;
    private static final int MSG_FRAME = 1;
    private static final int MSG_END = 2;

    private List<String> paths = new ArrayList<String>();
    private int index = 0;
    private ImageView frameView = null;
    private TextView titleView = null;
    private TextView positionView = null;
    private Button playButton = null;
    /**
     * Set and cleared only on the main thread. null means nothing is playing, so the play button
     * starts from the beginning.
     */
    private Thread playThread = null;
    /**
     * Volatile because the main thread writes it and the reader thread polls it.
     */
    private volatile boolean paused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_local_video_page);
        frameView = (ImageView) findViewById(R.id.local_video_frame);
        titleView = (TextView) findViewById(R.id.tv_title);
        positionView = (TextView) findViewById(R.id.tv_time);
        playButton = (Button) findViewById(R.id.btn_play);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);
        playButton.setOnClickListener(this);
        readIntent();
        if (paths.size() > 0) {
            play();
        }
    }

    @SuppressWarnings("unchecked")
    private void readIntent() {
        Intent intent = getIntent();
        // When local_movieInfos is present, that form is used and the paths of its MovieInfo
        // entries become the playlist.
        if (intent.hasExtra("local_movieInfos")) {
            ArrayList<MovieInfo> infos = (ArrayList<MovieInfo>) intent.getSerializableExtra("local_movieInfos");
            for (MovieInfo info : infos) {
                paths.add(info.getFilePath());
            }
            index = intent.getIntExtra("local_file_cur_pos", 0);
        } else {
            ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) intent.getSerializableExtra("arrayList");
            if (list != null) {
                for (Map<String, Object> map : list) {
                    paths.add((String) map.get("path"));
                }
            }
            index = intent.getIntExtra("position", 0);
            String filepath = intent.getStringExtra("filepath");
            // A single filepath is used only when no list came, and then it is the only entry, at
            // index 0.
            if (paths.isEmpty() && filepath != null) {
                paths.add(filepath);
                index = 0;
            }
        }
        String name = intent.getStringExtra("camera_name");
        titleView.setText(name != null ? name : "");
    }

    private void play() {
        // The old reader is interrupted and dropped first, so anything it still posts no longer
        // matches playThread and is ignored.
        stopPlaying();
        paused = false;
        playButton.setText(R.string.local_video_pause);
        final String path = paths.get(index);
        String fileName = path.substring(path.lastIndexOf('/') + 1);
        // Shows the file name with a 1-based position, e.g. 3/5 for the third of five.
        positionView.setText(fileName + "  " + (index + 1) + "/" + paths.size());
        playThread = new Thread() {
            @Override
            public void run() {
                int frames = 0;
                DataInputStream in = null;
                try {
                    in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
                    byte[] magic = new byte[4];
                    in.readFully(magic);
                    // A file without the expected magic reads no frames and ends with a count of
                    // 0, which the handler reports as a failed open.
                    if (SE_MP4.MAGIC.equals(new String(magic, "US-ASCII"))) {
                        // version, video codec, audio codec, width, height
                        for (int k = 0; k < 5; k++) {
                            readInt(in);
                        }
                        int lastTs = -1;
                        while (!isInterrupted()) {
                            int type = readInt(in);
                            int ts = readInt(in);
                            // Every frame's bytes are read even when the frame is skipped, so the
                            // next header starts at the right offset.
                            byte[] data = new byte[readInt(in)];
                            in.readFully(data);
                            if (type != 0) {
                                continue;
                            }
                            if (lastTs >= 0) {
                                // Waits the timestamp gap between shown frames: 1000 then 1040
                                // sleeps 40 ms, and a backwards step sleeps 0.
                                Thread.sleep(Math.max(0, ts - lastTs));
                            }
                            lastTs = ts;
                            // Pausing holds the current frame. An interrupt here ends the thread
                            // through InterruptedException.
                            while (paused) {
                                Thread.sleep(PAUSE_POLL_MS);
                            }
                            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                            // Frames the decoder cannot read are skipped and not counted.
                            if (bmp != null) {
                                frames++;
                                handler.obtainMessage(MSG_FRAME, this.hashCode(), 0, bmp).sendToTarget();
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupted thread returns without MSG_END, since it was stopped on
                    // purpose by play or onDestroy.
                    return;
                } catch (EOFException e) {
                    // all frames read
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // An interrupt that arrives during a read leaves the flag set, so the loop exits
                // and no end message is sent for a stopped thread.
                if (!isInterrupted()) {
                    handler.obtainMessage(MSG_END, this.hashCode(), frames).sendToTarget();
                }
            }
        };
        playThread.start();
    }

    private static int readInt(DataInputStream in) throws IOException {
        // Reads a little-endian int, unlike DataInputStream.readInt, which is big-endian: bytes 10
        // 00 00 00 give 16.
        int a = in.read(), b = in.read(), c = in.read(), d = in.read();
        // read returns -1 at end of stream. OR-ing all four values is negative if any read did,
        // which ends playback through EOFException.
        if ((a | b | c | d) < 0) {
            throw new EOFException();
        }
        return a | b << 8 | c << 16 | d << 24;
    }

    private void stopPlaying() {
        if (playThread != null) {
            playThread.interrupt();
            playThread = null;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Drop what a stopped thread posted before it ended.
            if (playThread == null || playThread.hashCode() != msg.arg1) {
                return;
            }
            if (msg.what == MSG_FRAME) {
                frameView.setImageBitmap((Bitmap) msg.obj);
            } else if (msg.what == MSG_END) {
                // Clearing playThread makes the next play press start the file again from the
                // beginning.
                playThread = null;
                playButton.setText(R.string.local_video_play);
                // A count of 0 means nothing could be shown, so it is reported as a failed open
                // rather than the normal end.
                showToast(msg.arg2 == 0 ? R.string.failed_open : R.string.playback_end);
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
            overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
        } else if (id == R.id.btn_play) {
            if (playThread == null) {
                play();
            } else {
                // Pause and resume only flip the flag; the thread keeps its place in the file.
                paused = !paused;
                playButton.setText(paused ? R.string.local_video_play : R.string.local_video_pause);
            }
        } else if (id == R.id.btn_left) {
            // Previous and next stop at the ends of the playlist with a toast instead of wrapping.
            if (index <= 0) {
                showToast(R.string.already_first_one_record);
            } else {
                index--;
                play();
            }
        } else if (id == R.id.btn_right) {
            if (index >= paths.size() - 1) {
                showToast(R.string.already_end_one_record);
            } else {
                index++;
                play();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the reader so it no longer reads the file or posts frames once the screen is gone.
        stopPlaying();
        super.onDestroy();
    }
}
