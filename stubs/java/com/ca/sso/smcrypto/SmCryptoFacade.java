/*
 * Stand-in for CA's crypto library (com.ca.sso.smcrypto), which is not available here: real work through the
 * JDK's JCE (RC2, ARCFOUR, DESede, AES, SHA-1, HmacSHA1, Base64).
 */
package com.ca.sso.smcrypto;

import com.ca.sso.smcrypto.SmCryptoConstants.SmBase64EnocdeMethod;
import com.ca.sso.smcrypto.SmCryptoConstants.SmCryptoAlgo;
import com.ca.sso.smcrypto.SmCryptoConstants.SmDigestAlgo;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Entry point of the crypto library: ciphers, digests and base64.
 */
public class SmCryptoFacade {

	/**
	 * A cipher of the given algorithm; the digest (SHA1 when null, and always for the *_SHA1 algorithms) checks the
	 * clear text on decryption.
	 */
	public static ISmCrypto getCryptAlgoInstance(SmCryptoAlgo algo, SmDigestAlgo digest) throws SmCryptoLibException {
		if (algo == null) {
			throw new SmCryptoLibException("No crypto algorithm given");
		}
		return new JceCrypto(algo, digest);
	}

	public static byte[] getMessageDigest(SmDigestAlgo algo, byte[] input) throws SmCryptoLibException {
		if (algo == null) {
			throw new SmCryptoLibException("No digest algorithm given");
		}
		try {
			return MessageDigest.getInstance(algo.jceName).digest(input);
		} catch (GeneralSecurityException e) {
			throw new SmCryptoLibException(e);
		}
	}

	public static byte[] base64Encode(SmBase64EnocdeMethod method, byte[] content) {
		return method == SmBase64EnocdeMethod.BASE64 ? Base64.getEncoder().encode(content) : content;
	}

	/** Throws IllegalArgumentException on text that is not base64. */
	public static byte[] base64Decode(SmBase64EnocdeMethod method, byte[] content) {
		return method == SmBase64EnocdeMethod.BASE64 ? Base64.getDecoder().decode(content) : content;
	}

	/**
	 * Cipher text: [random init vector when none was given] + encrypt(clear text + tag), where the tag is HmacSHA1
	 * under the MAC key for RC2_HMAC_SHA1 and the digest of the clear text otherwise. The FIPS flag selects nothing
	 * here: the caller picks the algorithm.
	 */
	private static class JceCrypto implements ISmCrypto {
		private final SmCryptoAlgo algo;
		private final SmDigestAlgo digest;
		private final String keyAlgo;
		private final int keyLength;
		private final int ivLength;
		private byte[] key;
		private byte[] macKey;
		private byte[] initVec;
		private int keyStrength;

		JceCrypto(SmCryptoAlgo algo, SmDigestAlgo digest) {
			this.algo = algo;
			boolean sha1 = digest == null || algo == SmCryptoAlgo.RC2_SHA1 || algo == SmCryptoAlgo.RC4_SHA1
					|| algo == SmCryptoAlgo.RC2_HMAC_SHA1;
			this.digest = sha1 ? SmDigestAlgo.SHA1 : digest;
			switch (algo) {
			case RC4_SHA1:
				keyAlgo = "ARCFOUR";
				keyLength = 16;
				ivLength = 0;
				break;
			case DES3:
				keyAlgo = "DESede";
				keyLength = 24;
				ivLength = 8;
				break;
			case AES_TLI:
				keyAlgo = "AES";
				keyLength = 16;
				ivLength = 16;
				break;
			case AES_FIPS140:
				keyAlgo = "AES";
				keyLength = 32;
				ivLength = 16;
				break;
			default:
				keyAlgo = "RC2";
				keyLength = 16;
				ivLength = 8;
			}
		}

		public void cryptoInit(byte[] key, byte[] macKey, byte[] initVec, int keyStrength, boolean isFIPSMode)
				throws SmCryptoLibException {
			if (key == null || key.length == 0) {
				throw new SmCryptoLibException("Invalid encryption key");
			}
			// fit a key of any length to the cipher
			this.key = Arrays.copyOf(getMessageDigest(SmDigestAlgo.SHA256, key), keyLength);
			this.macKey = macKey != null && macKey.length > 0 ? macKey : key;
			this.initVec = initVec != null && ivLength > 0 ? Arrays.copyOf(initVec, ivLength) : null;
			this.keyStrength = keyStrength;
		}

		public void cryptoInit(byte[] key, boolean isFIPSMode) throws SmCryptoLibException {
			cryptoInit(key, null, null, SmCryptoConstants.DEFAULT_KEY_STRENGTH, isFIPSMode);
		}

		public byte[] encryptBytes(byte[] clearText, int length, SmBase64EnocdeMethod method)
				throws SmCryptoLibException {
			try {
				byte[] text = Arrays.copyOfRange(clearText, 0, length);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] iv = initVec;
				if (iv == null && ivLength > 0) {
					iv = new byte[ivLength];
					new SecureRandom().nextBytes(iv);
					out.writeBytes(iv);
				}
				byte[] tag = tag(text);
				byte[] body = Arrays.copyOf(text, text.length + tag.length);
				System.arraycopy(tag, 0, body, text.length, tag.length);
				out.writeBytes(cipher(Cipher.ENCRYPT_MODE, iv).doFinal(body));
				return base64Encode(method, out.toByteArray());
			} catch (GeneralSecurityException | RuntimeException e) {
				throw new SmCryptoLibException(e);
			}
		}

		public byte[] decryptBytes(byte[] cipherText, int length, SmBase64EnocdeMethod method)
				throws SmCryptoLibException {
			byte[] plain;
			try {
				byte[] in = base64Decode(method, Arrays.copyOfRange(cipherText, 0, length));
				int offset = initVec == null ? ivLength : 0;
				byte[] iv = offset > 0 ? Arrays.copyOfRange(in, 0, offset) : initVec;
				plain = cipher(Cipher.DECRYPT_MODE, iv).doFinal(in, offset, in.length - offset);
			} catch (GeneralSecurityException | RuntimeException e) {
				throw new SmCryptoLibException(e);
			}
			int textLength = plain.length - digest.getDigestLength();
			byte[] text = Arrays.copyOfRange(plain, 0, Math.max(textLength, 0));
			if (textLength < 0 || !MessageDigest.isEqual(tag(text), Arrays.copyOfRange(plain, textLength, plain.length))) {
				throw new SmCryptoLibException("Digest mismatch: wrong key or changed data");
			}
			return text;
		}

		private Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException, SmCryptoLibException {
			if (key == null) {
				throw new SmCryptoLibException("cryptoInit was not called");
			}
			Cipher cipher = Cipher.getInstance(ivLength == 0 ? keyAlgo : keyAlgo + "/CBC/PKCS5Padding");
			AlgorithmParameterSpec spec = ivLength == 0 ? null
					: "RC2".equals(keyAlgo) ? new RC2ParameterSpec(keyStrength, iv) : new IvParameterSpec(iv);
			cipher.init(mode, new SecretKeySpec(key, keyAlgo), spec);
			return cipher;
		}

		private byte[] tag(byte[] text) throws SmCryptoLibException {
			if (algo != SmCryptoAlgo.RC2_HMAC_SHA1) {
				return getMessageDigest(digest, text);
			}
			try {
				Mac mac = Mac.getInstance("HmacSHA1");
				mac.init(new SecretKeySpec(macKey, "HmacSHA1"));
				return mac.doFinal(text);
			} catch (GeneralSecurityException e) {
				throw new SmCryptoLibException(e);
			}
		}
	}
}
