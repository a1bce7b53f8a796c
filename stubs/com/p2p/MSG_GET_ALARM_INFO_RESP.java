// Stand-in for a message struct of the vendor's native P2P SDK (little-endian ints, zero-padded UTF-8 strings).
// Reply 385 and set request 386 share this layout (276 bytes):
//   4 motion areas x 24 bytes @0: int enable, int sensitivity, int x, int y, int w, int h
//   ints @96: audio_alarm, audio_level, io_in_alarm, io_in_level, io_out, io_out_timelen, speaker_alarm,
//   speaker_timelen, presetbit_alarm, presetbit, temp_alarm, temp_min, temp_max, humi_alarm, humi_min, humi_max,
//   bHasTempHumiFunction, trigger_alone, trigger_join, pic_to_email, pic_to_sd, pic_to_ftp, record_to_sd,
//   record_to_ftp (24 ints, @96..@188)
//   weekly schedule @192: 7 days x 12 bytes, bit i of a day = the i-th quarter hour (96 per day).
package com.p2p;

public class MSG_GET_ALARM_INFO_RESP {
    public static final int SIZE = 276;
    private static final int AUDIO = 96, AUDIO_LEVEL = 100, IO_IN = 104, IO_IN_LEVEL = 108, IO_OUT = 112,
            IO_OUT_LEN = 116, SPEAKER = 120, SPEAKER_LEN = 124, PRESET_ALARM = 128, PRESET = 132, TEMP = 136,
            TEMP_MIN = 140, TEMP_MAX = 144, HUMI = 148, HUMI_MIN = 152, HUMI_MAX = 156, HAS_TEMP_HUMI = 160,
            ALONE = 164, JOIN = 168, PIC_EMAIL = 172, PIC_SD = 176, PIC_FTP = 180, REC_SD = 184, REC_FTP = 188,
            SCHEDULE = 192;
    private byte[] b = new byte[SIZE];

    public MSG_GET_ALARM_INFO_RESP() {
    }

    public void setData(byte[] data) {
        b = LE.copy(data, SIZE);
    }

    public byte[] getBytes() {
        return b.clone();
    }

    private int get(int off) { return LE.i(b, off); }
    private boolean is(int off) { return LE.i(b, off) != 0; }
    private void put(int off, int v) { LE.pi(b, off, v); }
    private void put(int off, boolean v) { LE.pi(b, off, v ? 1 : 0); }

    public boolean get_md_alarm(int area) { return is(area * 24); }
    public int getMDSensitivity(int area) { return get(area * 24 + 4); }
    public void set_md_alarm(int area, boolean on) { put(area * 24, on); }
    public void set_md_sensitivity(int area, int v) { put(area * 24 + 4, v); }

    public void set_md_xywh(int area, int x, int y, int w, int h) {
        put(area * 24 + 8, x);
        put(area * 24 + 12, y);
        put(area * 24 + 16, w);
        put(area * 24 + 20, h);
    }

    public boolean get15MinutesFlag(int day, int index) {
        return (b[SCHEDULE + day * 12 + index / 8] & (1 << (index % 8))) != 0;
    }

    public void set15MinutesFlag(int day, int index, boolean on) {
        int off = SCHEDULE + day * 12 + index / 8;
        if (on) b[off] |= (byte) (1 << (index % 8));
        else b[off] &= (byte) ~(1 << (index % 8));
    }

    public boolean is_audio_alarm() { return is(AUDIO); }
    public int get_audio_level() { return get(AUDIO_LEVEL); }
    public void set_audio_alarm(boolean on, int level) { put(AUDIO, on); put(AUDIO_LEVEL, level); }
    public boolean is_io_in_alarm() { return is(IO_IN); }
    public void set_io_in_alarm(boolean on) { put(IO_IN, on); }
    public boolean is_io_in_level() { return is(IO_IN_LEVEL); }
    public void set_io_in_level(boolean on) { put(IO_IN_LEVEL, on); }
    public boolean is_io_out() { return is(IO_OUT); }
    public void set_io_out(boolean on) { put(IO_OUT, on); }
    public int get_io_out_timelen() { return get(IO_OUT_LEN); }
    public void set_io_out_timelen(int v) { put(IO_OUT_LEN, v); }
    public boolean is_speaker_alarm() { return is(SPEAKER); }
    public int get_speaker_timelen() { return get(SPEAKER_LEN); }
    public boolean is_presetbit_alarm() { return is(PRESET_ALARM); }
    public int get_presetbit() { return get(PRESET); }
    public void set_presetbit_alarm(boolean on, int preset) { put(PRESET_ALARM, on); put(PRESET, preset); }
    public boolean is_temp_alarm() { return is(TEMP); }
    public void set_temp_alarm(boolean on) { put(TEMP, on); }
    public int get_temp_min() { return get(TEMP_MIN); }
    public void set_temp_min(int v) { put(TEMP_MIN, v); }
    public int get_temp_max() { return get(TEMP_MAX); }
    public void set_temp_max(int v) { put(TEMP_MAX, v); }
    public boolean is_humi_alarm() { return is(HUMI); }
    public void set_humi_alarm(boolean on) { put(HUMI, on); }
    public int get_humi_min() { return get(HUMI_MIN); }
    public void set_humi_min(int v) { put(HUMI_MIN, v); }
    public int get_humi_max() { return get(HUMI_MAX); }
    public void set_humi_max(int v) { put(HUMI_MAX, v); }
    public boolean getbHasTempHumiFunction() { return is(HAS_TEMP_HUMI); }
    public boolean is_trigger_alone() { return is(ALONE); }
    public void set_trigger_alone(boolean on) { put(ALONE, on); }
    public boolean is_trigger_join() { return is(JOIN); }
    public void set_trigger_join(boolean on) { put(JOIN, on); }
    public boolean is_pic_to_email() { return is(PIC_EMAIL); }
    public void set_pic_to_email(boolean on) { put(PIC_EMAIL, on); }
    public boolean is_pic_to_sd() { return is(PIC_SD); }
    public void set_pic_to_sd(boolean on) { put(PIC_SD, on); }
    public boolean is_pic_to_ftp() { return is(PIC_FTP); }
    public void set_pic_to_ftp(boolean on) { put(PIC_FTP, on); }
    public boolean is_record_to_sd() { return is(REC_SD); }
    public void set_record_to_sd(boolean on) { put(REC_SD, on); }
    public boolean is_record_to_ftp() { return is(REC_FTP); }
    public void set_record_to_ftp(boolean on) { put(REC_FTP, on); }

    /** Device side: the factory alarm settings (motion area 0 off at sensitivity 5, whole week scheduled). */
    static byte[] defaults() {
        MSG_GET_ALARM_INFO_RESP a = new MSG_GET_ALARM_INFO_RESP();
        a.set_md_sensitivity(0, 5);
        a.set_temp_min(0);
        a.set_temp_max(40);
        a.set_humi_min(20);
        a.set_humi_max(80);
        a.set_trigger_alone(true);
        for (int d = 0; d < 7; d++) for (int i = 0; i < 96; i++) a.set15MinutesFlag(d, i, true);
        return a.getBytes();
    }
}
