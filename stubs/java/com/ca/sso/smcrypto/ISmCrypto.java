/*
 * Stand-in for CA's crypto library (com.ca.sso.smcrypto), which is not available here: only the members that
 * SmCryptoProvider, SmPwdMessage and SmServerCrypto call, doing the work through the JDK's JCE.
 */
package com.ca.sso.smcrypto;

import com.ca.sso.smcrypto.SmCryptoConstants.SmBase64EnocdeMethod;

/**
 * A cipher of one SmCryptoAlgo, made by SmCryptoFacade.getCryptAlgoInstance.
 */
public interface ISmCrypto {

	/** Sets the keys (fitted to the cipher), the init vector (null: a random one travels with each cipher text)
	 * and the key strength in bits. */
	void cryptoInit(byte[] key, byte[] macKey, byte[] initVec, int keyStrength, boolean isFIPSMode)
			throws SmCryptoLibException;

	void cryptoInit(byte[] key, boolean isFIPSMode) throws SmCryptoLibException;

	byte[] encryptBytes(byte[] clearText, int length, SmBase64EnocdeMethod method) throws SmCryptoLibException;

	/** Fails with SmCryptoLibException on a wrong key or a changed byte. */
	byte[] decryptBytes(byte[] cipherText, int length, SmBase64EnocdeMethod method) throws SmCryptoLibException;
}
