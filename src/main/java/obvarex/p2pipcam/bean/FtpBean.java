/*
 * Holds one set of FTP upload settings (server, login, port, mode, upload interval, directory,
 * timeout and retry count) as plain fields, set and read through accessors that store values
 * without any checks.
 */
package obvarex.p2pipcam.bean;

public class FtpBean {
	
	private String ftpServer;
	private String username;
	private String password;
	private int port;
	private int mode;
	private int uploadInterval;
	private String directory;
	private int timeout;
	private int retries;
	
	public String getDirectory() {
		return directory;
	}
	public void setDirectory(String directory) {
		this.directory = directory;
	}
	public String getFtpServer() {
		return ftpServer;
	}
	public void setFtpServer(String ftpServer) {
		this.ftpServer = ftpServer;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	public int getUploadInterval() {
		return uploadInterval;
	}
	public void setUploadInterval(int uploadInterval) {
		this.uploadInterval = uploadInterval;
	}
	/**
	 * Timeout can be set, but no method here reads it back.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	public int getRetries() {
		return retries;
	}
	public void setRetries(int retries) {
		this.retries = retries;
	}
	/**
	 * Only the first seven fields are printed; timeout and retries are left out.
	 */
	@Override
	public String toString() {
		return "FtpBean [svr_ftp=" + ftpServer + ", user=" + username + ", pwd="
				+ password + ", port=" + port + ", mode=" + mode
				+ ", upload_interval=" + uploadInterval + ", dir=" + directory
				+ "]";
	}
	
}
