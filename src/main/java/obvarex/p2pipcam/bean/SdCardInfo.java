/*
 * Collects a camera's SD card figures (status, total and free space) and its recording settings
 * (cover, time, length and channel counts) as plain ints. Nothing here sets units or code
 * meanings; each field holds whatever the caller stored.
 */
package obvarex.p2pipcam.bean;

/**
 * A camera's SD card state and recording settings.
 */
public class SdCardInfo {

	private String did;
	private int sdCardStatus;
	private int totalSpace;
	private int freeSpace;
	private int recordCover;
	private int recordTime;
	private int recordTimeLen;
	private int totalChannels;
	private int curChannel;
	private int totalChannelRecording;

	/**
	 * did and totalChannelRecording are write-only here.
	 */
	public void setDid(String did) {
		this.did = did;
	}

	public int getSdCardStatus() {
		return sdCardStatus;
	}

	public void setSdCardStatus(int sdCardStatus) {
		this.sdCardStatus = sdCardStatus;
	}

	public int getTotalSpace() {
		return totalSpace;
	}

	public void setTotalSpace(int totalSpace) {
		this.totalSpace = totalSpace;
	}

	public int getFreeSpace() {
		return freeSpace;
	}

	public void setFreeSpace(int freeSpace) {
		this.freeSpace = freeSpace;
	}

	public int getRecordCover() {
		return recordCover;
	}

	public void setRecordCover(int recordCover) {
		this.recordCover = recordCover;
	}

	public int getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(int recordTime) {
		this.recordTime = recordTime;
	}

	public int getRecordTimeLen() {
		return recordTimeLen;
	}

	public void setRecordTimeLen(int recordTimeLen) {
		this.recordTimeLen = recordTimeLen;
	}

	public int getTotalChannels() {
		return totalChannels;
	}

	/**
	 * Takes a byte and widens it to int, so a byte read straight from a device reply fits without
	 * a cast. Bytes above 127 arrive negative: (byte) 0x80 is stored as -128.
	 */
	public void setTotalChannels(byte totalChannels) {
		this.totalChannels = totalChannels;
	}

	public int getCurChannel() {
		return curChannel;
	}

	/**
	 * Widens a byte to int the same way setTotalChannels does.
	 */
	public void setCurChannel(byte curChannel) {
		this.curChannel = curChannel;
	}

	public void setTotalChannelRecording(int totalChannelRecording) {
		this.totalChannelRecording = totalChannelRecording;
	}
}
