/*
 * Holds two mutable booleans, a cancel state and a file-removal choice.
 */
package com.brivevex.entity;

public class Flag {
	
	/**
	 * The field initializer runs before this body, so the argument always overrides the default
	 * false.
	 */
	public Flag(boolean isCanceled) {
		this.isCanceled = isCanceled;
	}

	private boolean isCanceled = false;

	private boolean removeFile = false;

	public boolean isCanceled() {
		return isCanceled;
	}

	public void setIsCanceled(boolean isCanceled) {
		this.isCanceled = isCanceled;
	}

	public boolean isRemoveFile() {
		return removeFile;
	}

	public void setRemoveFile(boolean removeFile) {
		this.removeFile = removeFile;
	}

}
