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
	private String context;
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

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
