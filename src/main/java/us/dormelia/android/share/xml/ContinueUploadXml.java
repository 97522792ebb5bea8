/*
 * A serializable type with no fields, so an instance stores no data beyond its class.
 */
package us.dormelia.android.share.xml;

import java.io.Serializable;

/**
 * 没上传完的数据，保存在sharecontinueupload.txt
 */
public class ContinueUploadXml implements Serializable {
	private static final long serialVersionUID = 1L;
}
