/*
 * Holds one alarm log entry as plain strings, with the time kept as text. The camera name can be
 * set but has no getter here.
 */
package obvarex.p2pipcam.bean;

/**
 * One alarm log entry: its time, text and camera name.
 */
public class AlarmLogBean {

	private String createTime;
	private String content;
	private String cameraName;

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCameraName(String cameraName) {
		this.cameraName = cameraName;
	}
}
