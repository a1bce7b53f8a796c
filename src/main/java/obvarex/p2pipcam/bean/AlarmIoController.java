package obvarex.p2pipcam.bean;

/**
 * Alarm I/O output settings of a camera: the alarm interval in seconds.
 */
public class AlarmIoController {

	/**
	 * Stored as given, with no range check.
	 */
	private int interval;

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}
}
