/*
 * Stand-in for CA's crypto library (com.ca.sso.smcrypto), which is not available here.
 */
package com.ca.sso.smcrypto;

/**
 * The crypto library's constants: key size, key strength, base64 methods, cipher and digest algorithms.
 */
public class SmCryptoConstants {

	/** Key size in bytes. */
	public static final int DEFAULT_KEY_SIZE = 16;

	/** Key strength in bits. */
	public static final int DEFAULT_KEY_STRENGTH = 128;

	public enum SmBase64EnocdeMethod {
		NO_ENCODE, BASE64
	}

	public enum SmCryptoAlgo {
		RC2, RC2_SHA1, RC2_HMAC_SHA1, RC4_SHA1, DES3, AES_TLI, AES_FIPS140
	}

	public enum SmDigestAlgo {
		MD5("MD5", "MD5", 16), SHA1("SHA1", "SHA-1", 20), SHA256("SHA256", "SHA-256", 32),
		SHA512("SHA512", "SHA-512", 64);

		private final String algoName;
		final String jceName;
		private final int digestLength;

		SmDigestAlgo(String algoName, String jceName, int digestLength) {
			this.algoName = algoName;
			this.jceName = jceName;
			this.digestLength = digestLength;
		}

		public String getAlgoName() {
			return algoName;
		}

		public int getDigestLength() {
			return digestLength;
		}
	}
}
