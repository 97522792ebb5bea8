/*
 * A checked exception that carries only a message.
 */
package us.dormelia.android.share.util;

/**
 * 分享与绑定中已向用户提示过的失败
 */
public class MyException extends Exception {
	private static final long serialVersionUID = 1L;

	public MyException(String message) {
		super(message);
	}
}
