/*
 * Stand-in for CA's crypto library (com.ca.sso.smcrypto), which is not available here.
 */
package com.ca.sso.smcrypto;

/**
 * Thrown by the crypto library when an operation fails.
 */
public class SmCryptoLibException extends Exception {

	private static final long serialVersionUID = 1L;

	public SmCryptoLibException(String message) {
		super(message);
	}

	public SmCryptoLibException(Throwable cause) {
		super(cause);
	}
}
