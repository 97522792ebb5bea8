/*
 * Builds a multipart/form-data body in memory, writing each part as soon as it is added. writeTo
 * copies the body and then appends the closing boundary, so every add must come before writeTo.
 * Calling writeTo twice writes the whole body twice.
 */
package us.dormelia.android.share.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.ContentProducer;

/**
 * 按multipart/form-data写出添加的字段和文件，顺序与添加的顺序相同。
 * 请求头的Content-Type须用同一个boundary。
 */
public class contentProducer implements ContentProducer {
	private static final String BOUNDARY = "kjkjk###############mpxjuiuidfdkj";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private ByteArrayOutputStream mBody = new ByteArrayOutputStream();

	/**
	 * 添加文件：字段名、文件名、数据的前len个字节、类型
	 */
	public void AddFlie(String name, String filename, byte[] data, int len, String type) {
		write("--" + BOUNDARY + "\r\n"
				+ "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + filename + "\"\r\n"
				+ "Content-Type: " + type + "\r\n\r\n");
		// Writes only the first len bytes; a len larger than data.length makes
		// ByteArrayOutputStream throw IndexOutOfBoundsException.
		mBody.write(data, 0, len);
		write("\r\n");
	}

	public void AddString(String name, String value) {
		write("--" + BOUNDARY + "\r\n"
				+ "Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
				+ value + "\r\n");
	}

	private void write(String str) {
		byte[] b = str.getBytes(UTF8);
		mBody.write(b, 0, b.length);
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		mBody.writeTo(out);
		// The closing boundary, with -- on both sides, marks the end of the last part.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes(UTF8));
		out.flush();
	}
}
