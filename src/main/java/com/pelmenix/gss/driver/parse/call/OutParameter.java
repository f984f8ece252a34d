package com.pelmenix.gss.driver.parse.call;

/**
 * An out parameter declared in a procedure call: its name and the Java type of its value.
 */
public class OutParameter {

	public String mName;

	/** int, long, float, double, boolean or String class */
	public Class<?> mType;

	public OutParameter(String name, Class<?> type) {
		mName = name;
		mType = type;
	}
}
