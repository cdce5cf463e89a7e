// Stand-in for the Google Play billing helper's result (billing is not rebuilt).
package com.android.vending.billing.util;

public class IabResult {

	private final boolean success;
	private final String message;

	/**
	 * Takes a success flag, unlike the helper's own result, which is built from a billing response
	 * code.
	 */
	IabResult(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isFailure() {
		return !success;
	}

	public String getMessage() {
		return message;
	}
}
