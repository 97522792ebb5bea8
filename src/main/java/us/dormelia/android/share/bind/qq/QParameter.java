/*
 * Holds one name-value pair for a request; equality uses both parts, and the natural order sorts
 * by name, then by value.
 */
package us.dormelia.android.share.bind.qq;

import java.io.Serializable;

public class QParameter implements Serializable, Comparable {

	private static final long serialVersionUID = 5164951358145483848L;
	
	String mName;
	String mValue;

	public QParameter(String name, String value) {
		this.mName = name;
		this.mValue = value;
	}

	@Override
	public boolean equals(Object param) {
		if (param == null)
			return false;
		if (this == param)
			return true;
		if (!(param instanceof QParameter))
			return false;
		QParameter parameter = (QParameter) param;
		return this.mName.equals(parameter.mName)
				&& this.mValue.equals(parameter.mValue);
	}

	/**
	 * Example: (a,2) sorts before (b,1), and (a,1) before (a,2); an argument that is not a
	 * QParameter throws ClassCastException.
	 */
	@Override
	public int compareTo(Object param) {
		QParameter parameter = (QParameter) param;
		int i = mName.compareTo(parameter.mName);
		if (i == 0) {
			i = mValue.compareTo(parameter.mValue);
		}
		return i;
	}

}
