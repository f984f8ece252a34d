package com.pelmenix.gss.jdbc.common;

/**
 * A version number of three parts, such as 3.6.6 of the driver or the version a server reports.
 */
public class GSSVersion {

	private final int fFirstNumber;
	private final int fMiddleNumber;
	private final int fLastNumber;

	public GSSVersion(int firstNumber, int middleNumber, int lastNumber) {
		fFirstNumber = firstNumber;
		fMiddleNumber = middleNumber;
		fLastNumber = lastNumber;
	}

	public int getFirstNumber() {
		return fFirstNumber;
	}

	public int getMiddleNumber() {
		return fMiddleNumber;
	}

	public int getLastNumber() {
		return fLastNumber;
	}

	@Override
	public String toString() {
		return fFirstNumber + "." + fMiddleNumber + "." + fLastNumber;
	}
}
