package com.pelmenix.gss;

public class ErrorConstants { 

	public static final int NonException = 0;			// 에러 없음
	public static final int ExceptionOccurred = -99;	// 예외가 발생한 경우
	public static final int AbnormalConnection = -10000;	// 클라이언트/서버간 연결이 비정상적으로 종료된 경우
	
	/**
	 * 넓은 범위 (-5000~-7000)에서 백엔드 DBMS 처리 중 발생하는 에러를 나타낸다. 
	 */
	public static boolean isBackendDBMSErrorCode(int errcode) {
		// The low end is inclusive and the high end exclusive, so -5000 matches and -7000 does
		// not.
		return errcode <= -5000 && errcode > -7000;
	}

}
