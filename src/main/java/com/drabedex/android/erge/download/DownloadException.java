/*
 * Checked exception for download failures that carries an integer error code and a message of its
 * own alongside the standard cause. errorMessage is set only by constructors taking a message and
 * stays null for the no-argument and cause-only forms. errorCode stays 0 unless it is passed in or
 * set.
 */
package com.drabedex.android.erge.download;

public class DownloadException extends Exception {
	private int errorCode;
	private String errorMessage;
	
	public DownloadException() {
		super();
	}
	
	public DownloadException(int errorCode, String errorMessage) {
		this(errorMessage);
		this.errorCode = errorCode;
	}
	
	public DownloadException(int errorCode, String errorMessage, Throwable cause) {
		this(errorMessage, cause);
		this.errorCode = errorCode;
	}
	
	public DownloadException(String errorMessage) {
		super(errorMessage);
		this.errorMessage = errorMessage;
	}
	
	public DownloadException(String errorMessage, Throwable cause) {
		super(errorMessage, cause);
		this.errorMessage = errorMessage;
	}
	
	public DownloadException(Throwable cause) {
		super(cause);
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
