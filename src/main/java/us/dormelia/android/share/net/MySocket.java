/*
 * Keeps one TCP connection to the share server and exchanges framed maps over it. The constructor
 * splits host:port and connects at once. send writes a SocketMap and then reads the reply into
 * that same map. send and close are synchronized on this object, so only one exchange or close
 * uses the socket at a time.
 */
package us.dormelia.android.share.net;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Map;

import us.dormelia.android.share.bean.SocketUploadFirstBean;

/**
 * 与分享服务器的socket连接，地址为host:port。一问一答，问与答的格式相同：
 * 先是4字节的字段数（大端int），然后每个字段依次为 writeUTF的字段名、4字节的值长度、值的字节。
 * 请求的值是SocketMap中的byte[]；回答中status为状态，成功时message为返回的正文（UTF-8）。
 * close之后的下一次请求会重新连接。
 */
public class MySocket {
	private static final int CONNECT_TIMEOUT = 20000;
	private static final int SO_TIMEOUT = 60000;
	private final InetAddress mHost;
	private final int mPort;
	private Socket mSocket;
	private DataInputStream mIn;
	private DataOutputStream mOut;

	public MySocket(Context context, String address) throws UnknownHostException, IOException {
		// The port is taken after the last colon; for example, "a:8080" gives host "a" and port
		// 8080.
		int index = address.lastIndexOf(':');
		mHost = InetAddress.getByName(address.substring(0, index));
		mPort = Integer.parseInt(address.substring(index + 1));
		connect();
	}

	private void connect() throws IOException {
		mSocket = new Socket();
		mSocket.connect(new InetSocketAddress(mHost, mPort), CONNECT_TIMEOUT);
		// A read that waits longer than 60000 ms throws SocketTimeoutException instead of blocking
		// forever.
		mSocket.setSoTimeout(SO_TIMEOUT);
		mIn = new DataInputStream(new BufferedInputStream(mSocket.getInputStream()));
		mOut = new DataOutputStream(new BufferedOutputStream(mSocket.getOutputStream()));
	}

	/**
	 * 发送map，把回答的字段作为字符串放回同一个map
	 */
	private synchronized SocketMap send(SocketMap map) throws IOException {
		if (mSocket == null || mSocket.isClosed()) {
			connect();
		}
		mOut.writeInt(map.size());
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			// Every request value must be a byte[]. Reply values are added as Strings, so a map
			// that already holds a reply fails this cast if it is sent again.
			byte[] value = (byte[]) entry.getValue();
			mOut.writeUTF(entry.getKey());
			mOut.writeInt(value.length);
			mOut.write(value);
		}
		mOut.flush();
		int count = mIn.readInt();
		for (int i = 0; i < count; i++) {
			String key = mIn.readUTF();
			byte[] value = new byte[mIn.readInt()];
			mIn.readFully(value);
			// Reply fields are stored as Strings and replace request entries with the same name.
			// For example, a reply holding status and message adds those two keys beside the
			// request's own fields.
			map.put(key, new String(value, "UTF-8"));
		}
		return map;
	}

	/** 注册用户，message为json */
	public SocketMap OldUniqueid(SocketMap map) throws IOException {
		return send(map);
	}

	/** 上传分享信息，message为UploadSax解析的xml */
	public SocketMap oldupload(SocketMap map) throws IOException {
		return send(map);
	}

	/** 分享到各网站，message为ShareSax解析的xml */
	public SocketMap oldshare(SocketMap map) throws IOException {
		return send(map);
	}

	/**
	 * 预上传图片，返回图片的picid，失败返回null
	 */
	public String upload(SocketUploadFirstBean sufb) throws IOException {
		SocketMap map = new SocketMap();
		// Returns the reply's message, which is null when the reply has no message field.
		map.put("method", "upload".getBytes());
		map.put("host", "Upload".getBytes());
		map.put("RENBENIX_FLAG", ServiceNet.mpinguo_flag.getBytes());
		map.put("ECG", ServiceNet.mecg.getBytes());
		map.put("FILE", sufb.getFilearray());
		return (String) send(map).get("message");
	}

	public synchronized void close() throws IOException {
		mSocket.close();
	}
}
