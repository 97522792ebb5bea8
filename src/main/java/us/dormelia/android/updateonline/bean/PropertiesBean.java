/*
 * Holds the two settings read from update.properties: the project code sent to the server and the
 * base update URL.
 */
package us.dormelia.android.updateonline.bean;

/**
 * 配置文件bean
 * 
 */
public class PropertiesBean {
	/**
	 * 项目名称
	 */
	private String project;
	/**
	 * 更新地址
	 */
	private String updateUrl;

	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}
}
