package us.dormelia.android.updateonline.bean;

/**
 * The server's answer: whether a newer version exists and, if so, what it brings and where to
 * get it.
 */
public class UpdateReturnBean {
	private boolean update;
	/** new features */
	private String title;
	/** fixed bugs */
	private String content;
	/** download address */
	private String path;

	public boolean isUpdate() {
		return update;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
