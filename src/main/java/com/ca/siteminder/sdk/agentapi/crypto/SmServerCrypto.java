package com.ca.siteminder.sdk.agentapi.crypto;

import com.ca.sso.smcrypto.ISmCrypto;
import com.ca.sso.smcrypto.SmCryptoConstants;
import com.ca.sso.smcrypto.SmCryptoFacade;
import com.ca.sso.smcrypto.SmCryptoLibException;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * This is a class to encrypt and decrypt strings using a key read from a native function.
 */
public class SmServerCrypto
{
    // Prefixes identify the algorithm the string is encrypted with.
    // The prefix used is based on the FIPS mode, which is read from the native library
    // when the class is initialized.

    // RC2 prefix
    final String rc2Prefix = "{RC2}";
    /**
     * Only the prefix for the current mode is recognized. Text carrying the other mode's prefix is
     * treated as not encrypted.
     */
    final String aesPrefix = "{AES}";

    // Indicates that an exception occured in the static initializer,
    // so there is no valid SmServerCrypto instance.
    private static boolean initFailed = false;

    // Indicates whether the instance should use the primary or alternate key.
    private boolean useAltKey = false;

    // Fixed key; the selected native key is decrypted with it before use.
    private static byte[] fixedKey = createFixedKey();

    // Primary key from the native library.
    private static byte[] encryptionKey = null;

    // Alternate key from the native library.
    private static byte[] altEncryptionKey = null;

    // This flag points out the FIPS state
    private static boolean fipsMode = false;

    /**
     * The library must load before the native calls. Any Throwable, such as a missing library,
     * sets initFailed, and encrypt and decrypt then return null instead of throwing.
     */
    static
    {
        // Load the library and initialize the key.
        // If there is a problem loading the library or getting the key,
        // set a flag to indicate that an initialization error occurred.
        try
        {
            System.loadLibrary("smutilities");
            encryptionKey = getEncryptionKeyNative(false);
            altEncryptionKey = getEncryptionKeyNative(true);
            // Read once per class load, so the algorithm and prefix stay fixed for the life of the
            // JVM.
            fipsMode = getFIPSMode();
        }
        catch (Throwable e)
        {
            initFailed = true;
        }
    }


    /**
     * Keys are static and shared; each instance only chooses which of the two to use.
     */
    public SmServerCrypto(boolean useAltKey)
    {
        this.useAltKey = useAltKey;
    }

    /**
     * Encrypts the passed data and returns it prefixed with the algorithm tag.
     * Data that already starts with the prefix is returned unchanged.
     * @param clearText The text to be encrypted
     * @return A string containing the prefix and the encrypted data, or null if
     *   initialization failed or the passed data is null.
     */
    public String encrypt(byte[] clearText) throws SmCryptoProviderException, UnsupportedEncodingException
    {

        if (initFailed || clearText == null)
        {
            return null;
        }

        // get the prefix based on the FIPS mode
        String aPrefix = fipsMode ? aesPrefix : rc2Prefix; 

        // just return if already encrypted
        String lText = new String(clearText, "UTF-8");
        // Prefixed input comes back as is, so encrypting twice gives the same result. Plaintext
        // that happens to start with the prefix is never encrypted.
        if (lText.startsWith(aPrefix))
            return lText;

        // The native key is decrypted with the fixed key on every call and wiped after use. It is
        // not kept in the clear between calls.
        byte[] lNativeKey = decryptData(fixedKey, selectKey());

        byte[] lEncryptedData = encryptData(lNativeKey, clearText);
        // The cipher output is requested base64-encoded, so turning it into a String keeps it
        // intact.
        String encStr = aPrefix + new String(lEncryptedData, "UTF-8");

        // Wipe temporary values
        Arrays.fill(lEncryptedData, (byte)0x00);
        Arrays.fill(lNativeKey, (byte)0x00);

        return encStr;
    }

    byte[] encryptData(byte[] aKey, byte[] aData) throws SmCryptoProviderException, UnsupportedEncodingException 
    {
        try
        {
            ISmCrypto lCrypto;
            // encryptData and decryptData branch on the same flag, so data only decrypts under the
            // mode it was encrypted in.
            if (!fipsMode)
            {
                lCrypto = SmCryptoFacade.getCryptAlgoInstance(SmCryptoConstants.SmCryptoAlgo.RC2_SHA1, null);
                lCrypto.cryptoInit(aKey, aKey, null, SmCryptoConstants.DEFAULT_KEY_STRENGTH, true);
                return lCrypto.encryptBytes(aData, aData.length, SmCryptoConstants.SmBase64EnocdeMethod.BASE64);
             }
             else
             {
                 lCrypto = SmCryptoFacade.getCryptAlgoInstance(SmCryptoConstants.SmCryptoAlgo.AES_FIPS140, null);
                 lCrypto.cryptoInit(aKey, true);
                 return lCrypto.encryptBytes(aData, aData.length, SmCryptoConstants.SmBase64EnocdeMethod.BASE64);
             }
        }
        catch(SmCryptoLibException e)
        {
            throw new SmCryptoProviderException(e);
        }
    }

    /**
     * Decrypts the passed data and returns a byte array containing the data.
     * @param encryptedText The data to be decrypted.
     * @return A byte array containing the decrypted data.
     */
    public byte[] decrypt(String encryptedText) throws SmCryptoProviderException, UnsupportedEncodingException
    {
        if (initFailed || encryptedText == null)
        {
            return null;
        }

        // get the prefix based on the FIPS mode
        String aPrefix = fipsMode ? aesPrefix : rc2Prefix; 

        // just return the buffer as is if not already encrypted
        if (!encryptedText.startsWith(aPrefix))
            return encryptedText.getBytes("UTF-8");

        // Extract the data that was actually encrypted and decrypt it
        int lPrefixSize = aPrefix.length();
        // Everything after the prefix is the base64 ciphertext produced by encrypt.
        byte[] lEncryptedData = encryptedText.substring(lPrefixSize).getBytes("UTF-8");

        // Decrypt the selected native key with the fixed key
        byte[] lNativeKey = decryptData(fixedKey, selectKey());

        // Use the decrypted native key to decrypt the passed string
        byte[] lDecryptedData = decryptData(lNativeKey, lEncryptedData);

        // Wipe temporary values
        Arrays.fill(lNativeKey, (byte)0x00);

        return lDecryptedData;
    }

    public byte[] decryptData(byte[] aKey, byte[] aData) throws SmCryptoProviderException, UnsupportedEncodingException
    {
        try
        {
            ISmCrypto lCrypto;
            if (!fipsMode)
            {
                lCrypto = SmCryptoFacade.getCryptAlgoInstance(SmCryptoConstants.SmCryptoAlgo.RC2_SHA1, null);
                lCrypto.cryptoInit(aKey, aKey, null, SmCryptoConstants.DEFAULT_KEY_STRENGTH, true);
                return lCrypto.decryptBytes(aData, aData.length, SmCryptoConstants.SmBase64EnocdeMethod.BASE64);
            }
            else
            {
                lCrypto = SmCryptoFacade.getCryptAlgoInstance(SmCryptoConstants.SmCryptoAlgo.AES_FIPS140, null);
                lCrypto.cryptoInit(aKey, true);
                return lCrypto.decryptBytes(aData, aData.length, SmCryptoConstants.SmBase64EnocdeMethod.BASE64);
            }
         }
        catch(SmCryptoLibException e)
        {
            throw new SmCryptoProviderException(e);
        }
    }

    private static byte[] createFixedKey()
    {
        // The byte order is set explicitly. Changing the order or any of the four values changes
        // the key, and the stored native keys would no longer decrypt.
        ByteBuffer theKey = ByteBuffer.allocate(16);

        theKey.order(ByteOrder.BIG_ENDIAN);
        theKey.putInt(1255072322);
        theKey.putInt(861109358);
        theKey.putInt(317994786);
        theKey.putInt(-1207138008);
  
        return theKey.array();
    }

    private byte[] selectKey()
    {
        return useAltKey ? altEncryptionKey : encryptionKey;
    }

    native static byte[] getEncryptionKeyNative(boolean getAlt);
    native static boolean getFIPSMode();
}
