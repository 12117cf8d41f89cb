/*
 * Wraps one library cipher object, chosen by name, and adds key-strength checking, exception
 * wrapping and debug tracing around it. Callers get an instance through getInstance, call one init
 * overload, then encrypt or decrypt, and both of those pass the Base64 mode fixed at construction.
 * Library SmCryptoLibException failures come back as SmCryptoProviderException, except in digest,
 * which returns null. The static digest and Base64 helpers work without an instance. Log lines go
 * through UtilLog and so appear only when debug output is enabled.
 */
package com.ca.siteminder.sdk.agentapi.crypto;

import static com.ca.siteminder.sdk.agentapi.UtilLog.LEVEL_ERROR;
import static com.ca.siteminder.sdk.agentapi.UtilLog.LEVEL_TRACE;

import com.ca.siteminder.sdk.agentapi.SmAgentApiCommonConstants;
import com.ca.siteminder.sdk.agentapi.UtilLog;
import com.ca.siteminder.sdk.agentapi.resources.SmCryptoMessages;
import com.ca.sso.smcrypto.ISmCrypto;
import com.ca.sso.smcrypto.SmCryptoConstants;
import com.ca.sso.smcrypto.SmCryptoConstants.SmBase64EnocdeMethod;
import com.ca.sso.smcrypto.SmCryptoConstants.SmCryptoAlgo;
import com.ca.sso.smcrypto.SmCryptoConstants.SmDigestAlgo;
import com.ca.sso.smcrypto.SmCryptoFacade;
import com.ca.sso.smcrypto.SmCryptoLibException;
import com.ca.sso.smcrypto.util.Utils;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.ResourceBundle;

/**
 * Class that provides APIs to perform cryptographic operation on arbitrary byte[]
 *
 */

public class SmCryptoProvider implements SmAgentApiCommonConstants {
	
	/**
	 * Used as the object field in every UtilLog line this class writes.
	 */
	private final static String CLASS_NAME = "SmCryptoProvider";
	
	public final static int KEY_SIZE = SmCryptoConstants.DEFAULT_KEY_SIZE;

	public final static int SESSION_KEY_SIZE = 48;

	/**
	 * Lower bound enforced by every init overload: a keyStrength of 40 is rejected with an
	 * exception, while 56 is accepted.
	 */
	public final static int MINIMAL_KEY_STRENGTH = 56;
	
	public final static int DEFAULT_KEY_STRENGTH = SmCryptoConstants.DEFAULT_KEY_STRENGTH;	
	
	//	 Message representation
	protected static final String messagesBundleName = SmCryptoMessages.getName();
	/**
	 * Loaded once when the class initializes; ResourceBundle.getBundle throws
	 * MissingResourceException if the bundle is absent, and because this is a static initializer
	 * the class then fails to load.
	 */
	protected static ResourceBundle messages		= 
		ResourceBundle.getBundle(messagesBundleName);
	
	
	/**
	 * Set in the constructor to the library object for the chosen cipher; the init overloads are
	 * the only methods here that pass keys to it.
	 */
	private ISmCrypto smCrypto = null;
	/**
	 * Mode passed to every encryptBytes and decryptBytes call; it stays NO_ENCODE unless the
	 * constructor received useBase64 true.
	 */
	private SmBase64EnocdeMethod base64Method = SmBase64EnocdeMethod.NO_ENCODE;
	
	/**
	 * Returns null rather than throwing when cryptoAlgo is null or empty, for example
	 * getInstance("", d, false), so callers must check the result. Any other name goes to the
	 * constructor, which throws for names it does not recognize.
	 */
	public static SmCryptoProvider getInstance(String cryptoAlgo, String digestAlgo, boolean useBase64) 
	throws SmCryptoProviderException
	{
		SmCryptoProvider result = null;
		if(null != cryptoAlgo && 0 != cryptoAlgo.length()) {
			result = new SmCryptoProvider(cryptoAlgo, digestAlgo, useBase64);
		}
		
		return result;
	}
	
	/**
	 * Accepts only the exact, case-sensitive names "RC2", "RC2/SHA", "RC2/HmacSHA1", "RC4/SHA",
	 * "DES3" and "AES-TLI". The digest algorithm is resolved first and is shared by every branch.
	 */
	SmCryptoProvider(String cryptoAlgo, String digestAlgo, boolean useBase64) 
	throws SmCryptoProviderException 
	{
		try {
			SmDigestAlgo smDigestAlgo = Utils.getDigestAlgoFromString(digestAlgo);
			SmCryptoAlgo smCryptoAlgo;
			if("RC2".equals(cryptoAlgo)) {
				smCryptoAlgo = SmCryptoAlgo.RC2;
				smCrypto = SmCryptoFacade.getCryptAlgoInstance(smCryptoAlgo, smDigestAlgo);
			} else if("RC2/SHA".equals(cryptoAlgo)) {
				smCryptoAlgo = SmCryptoAlgo.RC2_SHA1;
				smCrypto = SmCryptoFacade.getCryptAlgoInstance(smCryptoAlgo, smDigestAlgo);
			} else if("RC2/HmacSHA1".equals(cryptoAlgo)) {
				smCryptoAlgo = SmCryptoAlgo.RC2_HMAC_SHA1;
				smCrypto = SmCryptoFacade.getCryptAlgoInstance(smCryptoAlgo, smDigestAlgo);
			} else if("RC4/SHA".equals(cryptoAlgo)) {
				smCryptoAlgo = SmCryptoAlgo.RC4_SHA1;
				smCrypto =  SmCryptoFacade.getCryptAlgoInstance(smCryptoAlgo, smDigestAlgo);
			} else if("DES3".equals(cryptoAlgo)) {
				smCryptoAlgo = SmCryptoAlgo.DES3;
				smCrypto = SmCryptoFacade.getCryptAlgoInstance(smCryptoAlgo, smDigestAlgo);
			} else if("AES-TLI".equals(cryptoAlgo)) {
				smCryptoAlgo = SmCryptoAlgo.AES_TLI;
				smCrypto = SmCryptoFacade.getCryptAlgoInstance(smCryptoAlgo, smDigestAlgo);
			} else {
                    // Any other name, such as "des3" or "AES", ends here. This exception is not an
                    // SmCryptoLibException, so the catch below does not wrap it and it reaches the
                    // caller unchanged.
                    throw new SmCryptoProviderException(messages.getString("M_SMCRYPTO_UNSUPPORTED_PROVIDER") + cryptoAlgo);
			}

		} catch (SmCryptoLibException e) {
			throw new SmCryptoProviderException(e);
		}		
		// Runs only after a cipher object was created, because every failure above throws before
		// this point.
		if(useBase64)
		{
			base64Method = SmBase64EnocdeMethod.BASE64;
		}
	}
	
	/**
	 * Checks keyStrength against MINIMAL_KEY_STRENGTH before calling the library, then passes both
	 * keys, the IV, the strength and the FIPS flag to cryptoInit. The other four-argument
	 * overloads differ only in calling getEncoded on their Key arguments.
	 */
	public void init(byte[] encryptionKey, byte[] macKey, byte[] initVec, int keyStrength, boolean isFIPSMode) 
	throws SmCryptoProviderException {
		UtilLog.display(LEVEL_TRACE,CLASS_NAME,"init","Init crypt params");		
         if(keyStrength < MINIMAL_KEY_STRENGTH)
         {
        	throw new SmCryptoProviderException(messages.getString("M_SMCRYPTO_INVALID_KEY_STRENGTH") + String.valueOf(keyStrength));
         } 
		try {
			smCrypto.cryptoInit(encryptionKey, macKey, initVec, keyStrength, isFIPSMode);
		} catch (SmCryptoLibException e) {
			throw new SmCryptoProviderException(e);
		}
		UtilLog.display(LEVEL_TRACE,CLASS_NAME,"init","Init complete");
	}
	
	public void init(Key encryptionKey, byte[] macKey, byte[] initVec, int keyStrength, boolean isFIPSMode) 
	throws SmCryptoProviderException {
		UtilLog.display(LEVEL_TRACE,CLASS_NAME,"init","Init crypt params");		
         if(keyStrength < MINIMAL_KEY_STRENGTH)
         {
        	throw new SmCryptoProviderException(messages.getString("M_SMCRYPTO_INVALID_KEY_STRENGTH") + String.valueOf(keyStrength));
         } 
		try {
			// getEncoded turns the Key into the raw bytes that cryptoInit takes; a null Key throws
			// NullPointerException here, before the library is reached.
			smCrypto.cryptoInit(encryptionKey.getEncoded(), macKey, initVec, keyStrength, isFIPSMode);
		} catch (SmCryptoLibException e) {
			throw new SmCryptoProviderException(e);
		}
		UtilLog.display(LEVEL_TRACE,CLASS_NAME,"init","Init complete");
	}

	public void init(byte[] encryptionKey, Key macKey, byte[] initVec, int keyStrength, boolean isFIPSMode) 
	throws SmCryptoProviderException {
		UtilLog.display(LEVEL_TRACE,CLASS_NAME,"init","Init crypt params");		
         if(keyStrength < MINIMAL_KEY_STRENGTH)
         {
        	throw new SmCryptoProviderException(messages.getString("M_SMCRYPTO_INVALID_KEY_STRENGTH") + String.valueOf(keyStrength));
         } 
		try {
			smCrypto.cryptoInit(encryptionKey, macKey.getEncoded(), initVec, keyStrength, isFIPSMode);
		} catch (SmCryptoLibException e) {
			throw new SmCryptoProviderException(e);
		}
		UtilLog.display(LEVEL_TRACE,CLASS_NAME,"init","Init complete");
	}
	
	public void init(Key encryptionKey, Key macKey, byte[] initVec, int keyStrength, boolean isFIPSMode) 
	throws SmCryptoProviderException {
		UtilLog.display(LEVEL_TRACE,CLASS_NAME,"init","Init crypt params");		
         if(keyStrength < MINIMAL_KEY_STRENGTH)
         {
        	throw new SmCryptoProviderException(messages.getString("M_SMCRYPTO_INVALID_KEY_STRENGTH") + String.valueOf(keyStrength));
         } 
		try {
			smCrypto.cryptoInit(encryptionKey.getEncoded(), macKey.getEncoded(), initVec, keyStrength, isFIPSMode);
		} catch (SmCryptoLibException e) {
			throw new SmCryptoProviderException(e);
		}
		UtilLog.display(LEVEL_TRACE,CLASS_NAME,"init","Init complete");
	}

    /**
     * Validates keyStrength but does not forward it. cryptoInit receives only the key and the
     * constant true, whereas the three-argument overload below passes on the caller's isFIPSMode.
     */
    public void init(byte[] encryptionKey, int keyStrength) throws SmCryptoProviderException {
        UtilLog.display(LEVEL_TRACE,CLASS_NAME,"init","Init crypt params");        
         if(keyStrength < MINIMAL_KEY_STRENGTH)
         {
            throw new SmCryptoProviderException(messages.getString("M_SMCRYPTO_INVALID_KEY_STRENGTH") + String.valueOf(keyStrength));
         } 
        try {
            smCrypto.cryptoInit(encryptionKey, true);
        } catch (SmCryptoLibException e) {
            throw new SmCryptoProviderException(e);
        }
        UtilLog.display(LEVEL_TRACE,CLASS_NAME,"init","Init complete");
    }

	public void init(byte[] encryptionKey, int keyStrength, boolean isFIPSMode) 
	throws SmCryptoProviderException {
		UtilLog.display(LEVEL_TRACE,CLASS_NAME,"init","Init crypt params");		
         if(keyStrength < MINIMAL_KEY_STRENGTH)
         {
        	throw new SmCryptoProviderException(messages.getString("M_SMCRYPTO_INVALID_KEY_STRENGTH") + String.valueOf(keyStrength));
         } 
		try {
			smCrypto.cryptoInit(encryptionKey, isFIPSMode);
		} catch (SmCryptoLibException e) {
			throw new SmCryptoProviderException(e);
		}
		UtilLog.display(LEVEL_TRACE,CLASS_NAME,"init","Init complete");
	}

	/**
	 * Encrypts the whole array; a null clearText throws NullPointerException on its length before
	 * any logging happens.
	 */
	public byte[] encrypt(byte[] clearText) throws SmCryptoProviderException
	{
		return encrypt(clearText, clearText.length);
	}
	
	public byte[] encrypt(byte[] clearText, int length) throws SmCryptoProviderException
	{
		// Checking first means the log message string is built only when debug output is on;
		// display would discard it anyway.
		if(UtilLog.isLogEnabled())
		UtilLog.display(LEVEL_TRACE,CLASS_NAME,"encrypt","Using crypto provider = " + this.getClass().getName() + ", on input length = "+ length);						
		try 
		{
			return smCrypto.encryptBytes(clearText, length, base64Method);
		}
		catch (SmCryptoLibException ex)
		{
			throw new SmCryptoProviderException(ex);			
		}		
	}

	public byte[] decrypt(byte[] encryptedText) throws SmCryptoProviderException
	{
		return decrypt(encryptedText, encryptedText.length);
	}
	
	public byte[] decrypt(byte[] encryptedText, int length) throws SmCryptoProviderException
	{
		if(UtilLog.isLogEnabled())
		UtilLog.display(LEVEL_TRACE,CLASS_NAME,"decrypt","Using crypto provider = " + this.getClass().getName() + ", on input length = "+ length);		
		try {			
			// Uses the same base64Method as encrypt on this instance.
			return smCrypto.decryptBytes(encryptedText, length, base64Method);
		} catch (SmCryptoLibException e) {
			throw new SmCryptoProviderException(e);
		}
	}
	
	/**
	 * On a library failure this returns null instead of throwing, and the failure is visible only
	 * in the debug log, so callers must check for null.
	 */
	public static byte[] digest(byte[] input, String digestAlgo) 
	throws NoSuchAlgorithmException
	{
		byte[] result = null;
		
		try {
			result = SmCryptoFacade.getMessageDigest(
					Utils.getDigestAlgoFromString(digestAlgo), input);
		} catch (SmCryptoLibException e) {
			UtilLog.display(LEVEL_ERROR,CLASS_NAME,"digest","Failed to generate digest using " + digestAlgo + " algorithm");
		}
		
		return result;
	}

	public static byte[] base64encode(byte[] content) throws SmCryptoProviderException
	{
		return base64encode(content, content.length);
	}
	
	/**
	 * Arrays.copyOfRange keeps only the first length bytes. If length is larger than the array,
	 * zero bytes are added: three bytes with length 5 encode as five bytes. A negative length
	 * throws IllegalArgumentException.
	 */
	public static byte[] base64encode(byte[] content, int length) throws SmCryptoProviderException
	{
		return SmCryptoFacade.base64Encode(SmBase64EnocdeMethod.BASE64, Arrays.copyOfRange(content, 0, length));		
	}
	
	public static byte[] base64decode(byte[] content) throws SmCryptoProviderException
	{
		return base64decode(content, content.length);
	}
	
	public static byte[] base64decode(byte[] content, int length) throws SmCryptoProviderException
	{
		// The same copyOfRange rules limit or zero-pad the input before it is decoded.
		return SmCryptoFacade.base64Decode(SmBase64EnocdeMethod.BASE64, Arrays.copyOfRange(content, 0, length));		
	}	
}
