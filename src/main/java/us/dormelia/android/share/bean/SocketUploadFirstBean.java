/*
 * Carries the raw image bytes that MySocket.upload sends as its FILE field.
 */
package us.dormelia.android.share.bean;

/**
 * 预上传的图片数据
 */
public class SocketUploadFirstBean {
	private byte[] filearray;

	public byte[] getFilearray() {
		return filearray;
	}
	public void setFilearray(byte[] filearray) {
		this.filearray = filearray;
	}
}
