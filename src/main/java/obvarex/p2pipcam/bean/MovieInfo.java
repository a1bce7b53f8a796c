/*
 * Describes one recording file: camera id, channel, name, path, date, size text and name suffix.
 * It is Serializable, so it can travel in an Intent or a Bundle. The date, size and suffix have
 * setters only.
 */
package obvarex.p2pipcam.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * One local recording file, named "<did>!<suffix><channel>.mp4".
 */
public class MovieInfo implements Serializable {

	/**
	 * A fixed serialVersionUID means deserialization does not depend on an id computed from the
	 * class shape. Changing the fields without changing this value can still make older serialized
	 * data unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String cameraId;
	private int channel;
	private String fileName;
	private String filePath;
	private Date date;
	/**
	 * The size is kept as display text, not as a number.
	 */
	private String fileSize;
	private String nameSuffix;

	public String getCameraId() {
		return cameraId;
	}

	public void setCameraId(String cameraId) {
		this.cameraId = cameraId;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public void setNameSuffix(String nameSuffix) {
		this.nameSuffix = nameSuffix;
	}
}
