package obvarex.p2pipcam.bean;

/**
 * One recording on the camera's SD card: file name and length in seconds.
 */
public class RecFileInfo {

	/**
	 * Both values are fixed at construction; the class has no setters.
	 */
	private String fileName;
	/**
	 * Seconds; RemoteRecordAdapter shows it as minutes and seconds.
	 */
	private int duration;

	public RecFileInfo(String fileName, int duration) {
		this.fileName = fileName;
		this.duration = duration;
	}

	public String getFileName() {
		return fileName;
	}

	public int getDuration() {
		return duration;
	}
}
