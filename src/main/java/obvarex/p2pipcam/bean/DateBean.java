/*
 * Holds one set of date and time settings (current time, time zone, NTP switch and server, date
 * format) as plain fields, each read and written through a getter and setter pair with no checks.
 */
package obvarex.p2pipcam.bean;

public class DateBean {
	private int now;
	private int timeZone;
	private int ntpEnable;
	private String ntpServer;
	private int dateFormat;
	public int getDateFormat() {
		return dateFormat;
	}
	public void setDateFormat(int dateFormat) {
		this.dateFormat = dateFormat;
	}
	public int getNow() {
		return now;
	}
	public void setNow(int now) {
		this.now = now;
	}
	public int getTimeZone() {
		return timeZone;
	}
	public void setTimeZone(int timeZone) {
		this.timeZone = timeZone;
	}
	public int getNtpEnable() {
		return ntpEnable;
	}
	public void setNtpEnable(int ntpEnable) {
		this.ntpEnable = ntpEnable;
	}
	public String getNtpServer() {
		return ntpServer;
	}
	public void setNtpServer(String ntpServer) {
		this.ntpServer = ntpServer;
	}
	/**
	 * The text leaves out dateFormat, so two beans that differ only in format print the same.
	 */
	@Override
	public String toString() {
		return "DateBean [now=" + now + ", tz=" + timeZone + ", ntp_enable="
				+ ntpEnable + ", ntp_ser=" + ntpServer + "]";
	}
	
}
