/*
 * Supplies the English texts for SmCrypto and password message errors as a list resource bundle.
 * getContents hands the static key/text table to the ResourceBundle lookup, and getName gives the
 * bundle name a caller can pass to ResourceBundle.getBundle. Texts ending in a colon and space
 * expect the caller to append a detail value, such as the rejected version.
 */
package com.ca.siteminder.sdk.agentapi.resources;

import java.util.ListResourceBundle;

/**
 * Localization for SmCrypto
 * 
 */
public class SmCryptoMessages extends ListResourceBundle
{

    /**
     * ListResourceBundle calls this once, on first lookup, to build its key map. The shared static
     * array is returned directly.
     */
    public Object[][] getContents()
    {
        return messageTable;
    }

    static public String getName()
    {
        // Must stay equal to this class's package and name, or getBundle cannot find the bundle by
        // this string.
        return "com.ca.siteminder.sdk.agentapi.resources.SmCryptoMessages";
    }

    /**
     * Each row is a key and its text. Keys must be non-null strings.
     */
    static final Object messageTable[][] =
    { {"M_SMCRYPTO_UNSUPPORTED_PROVIDER", "Unsupported SmCrypto provider: "},
            {"M_SMCRYPTO_DIGEST_MISMATCH", "Digest mismatch."},
            {"M_SMCRYPTO_INVALID_ENCRYPTION_KEY", "Invalid encryption key."},
            {"M_SMCRYPTO_INVALID_DECRYPTION_KEY", "Invalid decryption key."},
            {"M_SMCRYPTO_INVALID_KEY_ALGORITHM", "The key algorithm doesn't match: "},
            {"M_SMCRYPTO_INVALID_INIT_VECTOR", "Invalid init vector: "},
            {"M_SMCRYPTO_INVALID_KEY_STRENGTH", "The key strength is too low: "},
            {"M_SMCRYPTO_INVALID_INPUT", "Invalid input."}, {"M_INIT_SESSION_ERROR", "Unable to initiate session."},

            // The following Strings are for the Password Message
            {"M_PWD_MESSAGE_TOO_SHORT", "The password message is too short."},
            {"M_PWD_MESSAGE_DIGEST_MISMATCH", "Digest mismatch."},
            {"M_PWD_MESSAGE_INVALID_VERSION", "Invalid version: "},
            {"M_PWD_MESSAGE_INVALID_MSGID", "Invalid password message ID: "},
            {"M_PWD_MESSAGE_INVALID_LENGTH", "Invalid message length: "},
            {"M_PWD_MESSAGE_INVALID_FIELDNUM", "Invalid number of password fields: "},
            {"M_PWD_MESSAGE_INVALID_FIELD", "Invalid field code: "},
            {"M_PWD_MESSAGE_INVALID_FIELD_SIZE", "Invalid field size: "},
            {"M_PWD_MESSAGE_INTEGER_READ_ERROR", "Error reading an integer from a byte array."},
            {"M_PWD_MESSAGE_INTEGER_WRITE_ERROR", "Error writing an integer to a byte array."},
            {"M_PWD_MESSAGE_FIELDS_INIT_ERROR", "Error initializing password fields."},
            {"M_PWD_MESSAGE_MSGIDS_INIT_ERROR", "Error initializing password message IDs."} };
}
