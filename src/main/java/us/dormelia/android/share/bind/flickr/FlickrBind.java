/*
 * Uploads a JPEG in one signed multipart POST. OAuth signs the description together with the oauth
 * parameters. The signed query string is then split back into pairs and written as form fields,
 * and the image is added last as the photo part, which the signature does not cover. The reply
 * text from postForHeaderandSSL is returned unchanged.
 */
package us.dormelia.android.share.bind.flickr;

import android.content.Context;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.EntityTemplate;

import us.dormelia.android.share.bean.SharePropertiesBean;
import us.dormelia.android.share.bind.qq.OAuth;
import us.dormelia.android.share.bind.qq.QParameter;
import us.dormelia.android.share.net.contentProducer;
import us.dormelia.android.share.util.MyURLUtil;
import us.dormelia.android.share.util.SharePropertiesUtil;
import us.dormelia.android.share.xml.WebSiteXml;

/**
 * Flickr的分享
 */
public class FlickrBind {
	private static final String UPLOAD = "https://up.flickr.com/services/upload/";

	/**
	 * 用OAuth 1.0签名后以multipart上传图片，content为图片描述。成功的返回中含stat="ok"。
	 * 签名只包含非文件的字段。
	 */
	public static String uploadImage(byte[] bytes, WebSiteXml wsx, String content, Context context) throws IOException {
		SharePropertiesBean spb = SharePropertiesUtil.getInstance(context);
		List<QParameter> parameters = new ArrayList<QParameter>();
		parameters.add(new QParameter("description", content));
		StringBuffer sbQueryString = new StringBuffer();
		new OAuth().getOauthUrl(UPLOAD, "POST", spb.getFlickrkey(), spb.getFlickrsercet(), wsx.getToken(), wsx.getSecret(),
				null, null, parameters, sbQueryString);
		contentProducer cp = new contentProducer();
		// Each pair is URL-decoded because OAuth returns them percent-encoded, while multipart
		// fields carry raw values; for example, description=a%20b becomes the field description
		// with value "a b".
		for (String pair : sbQueryString.toString().split("&")) {
			String[] kv = pair.split("=", 2);
			cp.AddString(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		cp.AddFlie("photo", String.valueOf(System.currentTimeMillis()), bytes, bytes.length, "image/jpeg");
		HttpPost httppost = new HttpPost(UPLOAD);
		// Must match the boundary that contentProducer writes, or the server cannot split the
		// parts.
		httppost.setHeader("Content-Type", "multipart/form-data;boundary=kjkjk###############mpxjuiuidfdkj");
		httppost.setEntity(new EntityTemplate(cp));
		return MyURLUtil.postForHeaderandSSL(httppost, 40000, 60000, null);
	}
}
