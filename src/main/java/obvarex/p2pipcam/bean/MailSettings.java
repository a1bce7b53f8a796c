/*
 * Carries a camera's alarm e-mail configuration as plain fields: SMTP server and port, login,
 * sender, four receiver slots, subject and two authentication settings. No field is checked or
 * given a default, so unset strings stay null and unset numbers stay 0.
 */
package obvarex.p2pipcam.bean;

/**
 * A camera's alarm e-mail settings as read from and written to the device.
 */
public class MailSettings {

	private String smtpServer;
	/**
	 * The port is stored exactly as given, with no range check.
	 */
	private int smtpPort;
	private String smtpUser;
	private String smtpPassword;
	private String sender;
	/**
	 * There are four separate receiver slots. A slot the caller never sets stays null.
	 */
	private String receiver1;
	private String receiver2;
	private String receiver3;
	private String receiver4;
	private String subject;
	/**
	 * sslAuth is an int code and authEnabled a boolean; nothing in this class ties one to the
	 * other.
	 */
	private int sslAuth;
	private boolean authEnabled;

	public String getSmtpServer() {
		return smtpServer;
	}

	public void setSmtpServer(String smtpServer) {
		this.smtpServer = smtpServer;
	}

	public int getSmtpPort() {
		return smtpPort;
	}

	public void setSmtpPort(int smtpPort) {
		this.smtpPort = smtpPort;
	}

	public String getSmtpUser() {
		return smtpUser;
	}

	public void setSmtpUser(String smtpUser) {
		this.smtpUser = smtpUser;
	}

	public String getSmtpPassword() {
		return smtpPassword;
	}

	public void setSmtpPassword(String smtpPassword) {
		this.smtpPassword = smtpPassword;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver1() {
		return receiver1;
	}

	public void setReceiver1(String receiver1) {
		this.receiver1 = receiver1;
	}

	public String getReceiver2() {
		return receiver2;
	}

	public void setReceiver2(String receiver2) {
		this.receiver2 = receiver2;
	}

	public String getReceiver3() {
		return receiver3;
	}

	public void setReceiver3(String receiver3) {
		this.receiver3 = receiver3;
	}

	public String getReceiver4() {
		return receiver4;
	}

	public void setReceiver4(String receiver4) {
		this.receiver4 = receiver4;
	}

	/**
	 * The subject is write-only here, since no getter reads it back.
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	public int getSslAuth() {
		return sslAuth;
	}

	public void setSslAuth(int sslAuth) {
		this.sslAuth = sslAuth;
	}

	public boolean isAuthEnabled() {
		return authEnabled;
	}

	public void setAuthEnabled(boolean authEnabled) {
		this.authEnabled = authEnabled;
	}
}
