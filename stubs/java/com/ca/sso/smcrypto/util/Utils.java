/*
 * Stand-in for CA's crypto library (com.ca.sso.smcrypto), which is not available here.
 */
package com.ca.sso.smcrypto.util;

import com.ca.sso.smcrypto.SmCryptoConstants.SmDigestAlgo;
import com.ca.sso.smcrypto.SmCryptoLibException;

public class Utils {

	/**
	 * The digest named by its algorithm name ("SHA1") or its JCE name ("SHA-1"), in any case; null for null.
	 */
	public static SmDigestAlgo getDigestAlgoFromString(String name) throws SmCryptoLibException {
		if (name == null) {
			return null;
		}
		for (SmDigestAlgo algo : SmDigestAlgo.values()) {
			if (name.equalsIgnoreCase(algo.getAlgoName()) || name.equalsIgnoreCase(algo.name().replace("SHA", "SHA-"))) {
				return algo;
			}
		}
		throw new SmCryptoLibException("Unsupported digest algorithm: " + name);
	}
}
