/*
 * Exception type for the crypto provider. Because it extends SmAgentApiException, a catch of the
 * base type also catches it. Each constructor passes its arguments to the matching base
 * constructor; the ones without an errorCode leave getErrorCode at NO_ERROR_CODE (-999).
 */
package com.ca.siteminder.sdk.agentapi.crypto;

import com.ca.siteminder.sdk.agentapi.SmAgentApiException;

/**
 * Exception thrown by {@link SmCryptoProvider}
 * for errors related to cryptography operations.
 * 
 *
 */
public class SmCryptoProviderException extends SmAgentApiException {

	private static final long serialVersionUID = 3551486986288297858L;

	public SmCryptoProviderException() {
		super();
	}

	public SmCryptoProviderException(String errorTxt) {
		super(errorTxt);
	}

	/**
	 * This is the form SmCryptoProvider uses to wrap library exceptions. Throwable then takes its
	 * message from cause.toString().
	 */
	public SmCryptoProviderException(Throwable throwable) {
		super(throwable);
	}

	public SmCryptoProviderException(String errorTxt, Throwable throwable) {
		super(errorTxt, throwable);
	}

	public SmCryptoProviderException(int errorCode) {
		super(errorCode);
	}

	public SmCryptoProviderException(int errorCode, String errorTxt) {
		super(errorCode, errorTxt);
	}

	public SmCryptoProviderException(int errorCode, Throwable throwable) {
		super(errorCode, throwable);
	}

	public SmCryptoProviderException(int errorCode, String errorTxt,
			Throwable throwable) {
		super(errorCode, errorTxt, throwable);
	}

}
