/*
 * Plain HashMap: request values are byte[], and reply values added by MySocket are Strings.
 */
package us.dormelia.android.share.net;

import java.util.HashMap;

/**
 * 一次socket请求的字段（值为字节），返回后由MySocket放入status和message
 */
public class SocketMap extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;
}
