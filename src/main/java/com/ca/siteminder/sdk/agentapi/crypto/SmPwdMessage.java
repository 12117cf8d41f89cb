package com.ca.siteminder.sdk.agentapi.crypto;

import com.ca.siteminder.sdk.agentapi.SmAgentApiCommonConstants;
import com.ca.siteminder.sdk.agentapi.resources.SmCryptoMessages;
import com.ca.sso.smcrypto.SmCryptoConstants;
import com.ca.sso.smcrypto.SmCryptoFacade;
import com.ca.sso.smcrypto.SmCryptoLibException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.ResourceBundle;

/**
 * This class contains the code necessary to parse, generate, and digest password policy data.
 * <p>
 * A password message is basically a collection of fields that are stored in an array.
 * The user calls methods on this class to set and retrieve field values, and the class
 * handles the actual encoding of those fields into a packed byte array and the digest
 * of the data.
 * <p>
 * The password message data has the following format:
 * <p>
 * [DIGEST] [%V] [%M] [%L] [%N]<br>
 * [%I] [%S] [      DATA     ]  ...
 * <p>
 * where each tag means the following:<br>
 *   %V  : Version of the password data to follow.<br>
 *   %M  : Message ID number for the type of message.<br>
 *   %L  : Total length of the message.<br>
 *   %N  : Number of message fields<br>
 * The following then repeat for each message field:<br>
 *   %I  : Field index<br>
 *   %S  : Length of field data<br>
 *   DATA: Actual data associated with the field<br>
 * The leading DIGEST is a digest of the data that follows; the whole message is base64-encoded.
 *
 */
public class SmPwdMessage implements SmAgentApiCommonConstants
{
    // Resource bundle for exception messages.
    private static final String bundleName = SmCryptoMessages.getName();
    /**
     * The bundle is loaded when the class is initialized; if it cannot be found, the class fails
     * to load.
     */
    private static ResourceBundle messages = ResourceBundle.getBundle(bundleName);

    // Default message version and the size of an integer field.
    private static final int DEFAULT_VERSION = 1;
    private static final int INT_SIZE = 4;

    private SmCryptoConstants.SmDigestAlgo digestAlgo = null;

    private int version = DEFAULT_VERSION;
    private int msgId = 0;
    private int m_length = 0;
    private int numFields = 0;

    /**
     * Size of every fieldValues array, so valid field indices run from 0 to fieldCount - 1.
     */
    private static int fieldCount = 0;      // Total number of possible field IDs
    private static int[] validMsgIds = null;// Valid values for the msgId field;

    private byte[][] fieldValues = null;

    // Read the number of fields and the valid msgId values by reflection
    // from the field index and message ID interfaces.
    static
    {
        try
        {
            // Counts every public field of the interface, including inherited ones. Adding a
            // constant there widens the index range.
            fieldCount = Class.forName("com.ca.siteminder.sdk.agentapi.crypto.SmPwdMessageFields").getFields().length;
        }
        catch (Throwable t)
        {
            // A zero count makes every constructor throw, so a failure here shows up when an
            // object is built rather than when the class loads.
            fieldCount = 0;
            t.printStackTrace();
        }
        try
        {
            Field[] validMsgIdFields;
            // Each public field's int value becomes an accepted message ID. Duplicates are
            // harmless.
            Class cls = Class.forName("com.ca.siteminder.sdk.agentapi.crypto.SmPwdMessageIds");
            validMsgIdFields = cls.getFields();
            validMsgIds = new int[validMsgIdFields.length];
            for (int i = 0 ; i < validMsgIdFields.length ; i++)
                validMsgIds[i] = validMsgIdFields[i].getInt(null);
        }
        catch (Exception e)
        {
            // Any field that getInt cannot read leaves the list null, and both the constructors
            // and validateMsgId then reject.
            validMsgIds = null;
            e.printStackTrace();
        }
    }

    /**
     * Defaults constructor.  Uses the default digest MD5.
     * @throws SmPwdMessageException
     */
    public SmPwdMessage() throws SmPwdMessageException
    {
        this ("MD5");
    }

    /**
     * Constructor.  Uses the passed digest to construct password message.
     * @param digest The digest algorithm to use for the password message.  Should be the
     *   algorithm name of MD5, SHA1, SHA256, or SHA512.
     * @throws SmPwdMessageException
     */
    public SmPwdMessage(String digest) throws SmPwdMessageException
    {
        // Set up the other internal parameters as determined by the specified digest.
        if (fieldCount == 0)
            throw new SmPwdMessageException(SmPwdMessage.messages.getString("M_PWD_MESSAGE_FIELDS_INIT_ERROR"));
        // Both static tables must have loaded before an instance can exist, so methods may rely on
        // them.
        if (validMsgIds == null)
            throw new SmPwdMessageException(SmPwdMessage.messages.getString("M_PWD_MESSAGE_MSGIDS_INIT_ERROR"));

        // Exact, case-sensitive match on the algorithm name. The chosen algorithm fixes the digest
        // length, so parser and encoder must use the same one.
        if (digest.equals(SmCryptoConstants.SmDigestAlgo.MD5.getAlgoName()))
            this.digestAlgo = SmCryptoConstants.SmDigestAlgo.MD5;
        else if (digest.equals(SmCryptoConstants.SmDigestAlgo.SHA1.getAlgoName()))
            this.digestAlgo = SmCryptoConstants.SmDigestAlgo.SHA1;
        else if (digest.equals(SmCryptoConstants.SmDigestAlgo.SHA256.getAlgoName()))
            this.digestAlgo = SmCryptoConstants.SmDigestAlgo.SHA256;
        else if (digest.equals(SmCryptoConstants.SmDigestAlgo.SHA512.getAlgoName()))
            this.digestAlgo = SmCryptoConstants.SmDigestAlgo.SHA512;
        else
            throw new SmPwdMessageException(SmPwdMessage.messages.getString("M_SMCRYPTO_UNSUPPORTED_PROVIDER"));

        // One slot per possible field index; null means the field is not set.
        this.fieldValues = new byte[fieldCount][];
        Arrays.fill(this.fieldValues, null);
    }

    /**
     * Parses the passed string and sets the password message's internal data.
     * @param value The string that contains base64-encoded massage data.
     * @throws SmPwdMessageException
     */
    public void parse (String value) throws SmPwdMessageException, NoSuchAlgorithmException, SmCryptoProviderException
    {
        byte[] body;
        byte[] digest_old;
        int fieldIdx;
        int fieldLen;
        ByteBuffer buf;

        // Do some error checking.
        if (value == null)
            throw new SmPwdMessageException(SmPwdMessage.messages.getString("M_PWD_MESSAGE_TOO_SHORT"));

        try
        {
            // Base64 decode the data so that we can get at
            // what this message actually says.
            byte[] b64_decoded_value = SmCryptoFacade.base64Decode(
                    SmCryptoConstants.SmBase64EnocdeMethod.BASE64, value.getBytes("UTF-8"));
            // The first digestLength bytes of the decoded data are the digest and the rest is the
            // body. For example, MD5 with no fields gives 16 + 16 = 32 bytes.
            int digestLength = this.digestAlgo.getDigestLength();

            // Separate the digest from the main body of the data.
            digest_old = new byte[digestLength];
            body = new byte[b64_decoded_value.length - digestLength];

            System.arraycopy(b64_decoded_value, 0, digest_old, 0, digest_old.length);
            System.arraycopy(b64_decoded_value, digest_old.length, body, 0, body.length);

            buf = ByteBuffer.wrap(body);

            // Parse the header information out of the message and do some
            // sanity checking.
            this.version = buf.getInt();
            this.msgId = buf.getInt();
            this.m_length = buf.getInt();
            this.numFields = buf.getInt();
            validateVersion(this.version);
            validateMsgId(this.msgId);

            // m_length counts the digest as well as the body, so it is compared against the full
            // decoded length, not body.length.
            if (this.m_length != b64_decoded_value.length)
            {
                throw new SmPwdMessageException(
                        SmPwdMessage.messages.getString("M_PWD_MESSAGE_INVALID_LENGTH") + String.valueOf(this.m_length));
            }
            // A count larger than the data actually present is caught below as a
            // BufferUnderflowException and reported as too short.
            if (this.numFields < 0)
            {
                throw new SmPwdMessageException(
                        SmPwdMessage.messages.getString("M_PWD_MESSAGE_INVALID_FIELDNUM") + String.valueOf(this.numFields));
            }

            // Get the message digest and make sure that it matches what we received.
            // If not, then the message has been tampered with, reject it.
            byte[] digest_new_tmp = null;
            try
            {
                digest_new_tmp = SmCryptoFacade.getMessageDigest(this.digestAlgo, body);
            }
            catch (SmCryptoLibException e)
            {
                throw new SmCryptoProviderException(e);
            }
            // The digest covers the header and the fields, but not itself. It is checked before
            // any field slot is written, so a mismatch leaves fieldValues as it was.
            boolean digest_good = MessageDigest.isEqual(digest_old, digest_new_tmp);

            // are they the same
            if (!digest_good)
                throw new SmPwdMessageException(SmPwdMessage.messages.getString("M_PWD_MESSAGE_DIGEST_MISMATCH"));

            // If we got to this point, we received a valid message that has not been corrupted.
            // Now we must parse through the field values.
            for (int i = 0 ; i < this.numFields ; i++)
            {
                // Get the ID for the next field we need to process.  Check the value for errors.
                fieldIdx = buf.getInt();
                // Get the length for the field data and check for errors.
                fieldLen = buf.getInt();
                // Both ints are read before the index is checked. A repeated index overwrites the
                // earlier value, and slots not named in the message keep what they held before
                // parse.
                validateFieldIndex(fieldIdx);
                if (fieldLen <= 0)
                {
                    throw new SmPwdMessageException(SmPwdMessage.messages.getString("M_PWD_MESSAGE_INVALID_FIELD_SIZE") +
                            String.valueOf(fieldLen));
                }
                // Allocate space for and extract the field data from the message.
                this.fieldValues[fieldIdx] = new byte[fieldLen];
                // Reads exactly fieldLen bytes, or throws BufferUnderflowException if the body
                // ends first.
                buf.get(this.fieldValues[fieldIdx]);
            }
        }
        catch (UnsupportedEncodingException e)
        {
            throw new SmPwdMessageException(e);
        }
        catch (BufferUnderflowException bue)
        {
            // The message is shorter than its header or fields require.
            throw new SmPwdMessageException(SmPwdMessage.messages.getString("M_PWD_MESSAGE_TOO_SHORT"), bue);
        }
    }

    /**
     * Converts the password message data into a base64-encoded byte array and returns
     * the result as a string.
     * @return The password message in a format readable by the agents.
     * @throws SmPwdMessageException
     */
    public String encode() throws SmPwdMessageException, SmCryptoProviderException, NoSuchAlgorithmException
    {
        byte[] digest;
        byte[] fieldVal;
        byte[] buf;
        byte[] retBuf;
        ByteBuffer bb;
        
        validateVersion(this.version);
        if (this.numFields < 0)
        {
            throw new SmPwdMessageException(
                    SmPwdMessage.messages.getString("M_PWD_MESSAGE_INVALID_FIELDNUM") + String.valueOf(this.numFields));
        }
        
        int digestLength = this.digestAlgo.getDigestLength();

        // Calculate the length for the entire message by looking at the size
        // of all of the fields.
        this.m_length = 4 * INT_SIZE + digestLength;
        // Only non-null slots are counted, in the same order as the write loop below.
        for (int n=0 ; n<fieldCount ; n++)
        {
            fieldVal = this.fieldValues[n];
            if (fieldVal != null)
            {
                this.m_length += INT_SIZE + INT_SIZE + fieldVal.length;
            }
        }
        // Allocate space for the data, but not for the digest that goes at the start.
        bb = ByteBuffer.allocate(this.m_length-digestLength);
        // Insert the header info into the data.
        bb.putInt(this.version);
        bb.putInt(this.msgId);
        // This length includes the digest, matching the check in parse.
        bb.putInt(this.m_length);
        // Writes the counter kept by the setters, not a recount; parse reads exactly this many
        // entries.
        bb.putInt(this.numFields);
        // Insert all of the field data.
        for (int n=0 ; n<fieldCount ; n++)
        {
            fieldVal = this.fieldValues[n];
            if (fieldVal != null)
            {
                // Fields are written in ascending index order, whatever order they were set in.
                bb.putInt(n);
                bb.putInt(fieldVal.length);
                bb.put(fieldVal);
            }
        }
        // The buffer was sized exactly, so the backing array holds the body with no slack.
        buf = bb.array();

        // Allocate space for the digest data and the original data.  The digest needs
        // to go at the start so we can just make one big buffer for both pieces.
        retBuf = new byte[this.m_length];
        // Generate the digest.
        try {
            // Digest is taken over the body only and placed in front of it.
            digest = SmCryptoFacade.getMessageDigest(this.digestAlgo, buf);
        } catch (SmCryptoLibException e) {
            throw new SmCryptoProviderException(e);
        }
        // Copy the digest and the rest of the password data into the return buffer.
        System.arraycopy(digest, 0, retBuf, 0, digestLength);
        System.arraycopy(buf, 0, retBuf, digestLength, this.m_length-digestLength);

        try
        {
            // Return a byte array as a base64 encoded string.
            return new String(SmCryptoFacade.base64Encode(
                    SmCryptoConstants.SmBase64EnocdeMethod.BASE64, retBuf), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new SmPwdMessageException(e);
        }
    }

    /**
     * Resets all of the internal data so that a new message can be built using this
     * same object.
     */
    public void reset()
    {
        // The digest algorithm is kept; only message content is cleared.
        this.version = DEFAULT_VERSION;
        this.msgId = 0;
        this.m_length = 0;
        this.numFields = 0;
        this.fieldValues = new byte[fieldCount][];
        Arrays.fill(this.fieldValues, null);
    }


    /**
     * Retrieves the version number of the message.
     * @return An integer indicating the version number of the message.
     */
    public int getVersion()
    {
        return this.version;
    }

    /**
     * Sets the version number of the message.
     * @param version A valid version number to be put into the message.
     * @throws SmPwdMessageException
     */
    public void setVersion(int version) throws SmPwdMessageException
    {
        validateVersion(version);
        this.version = version;
    }

    /**
     * Returns the message ID in the header.
     * @return An integer indicating the message ID for this message.
     */
    public int getMsgId()
    {
        return this.msgId;
    }

    /**
     * Sets the message ID for the message header.  The ID refers to the type of message
     * that this is.
     * @param msgId The message ID to be set into this object.
     * @throws SmPwdMessageException
     */
    public void setMsgId(int msgId) throws SmPwdMessageException
    {
        validateMsgId(msgId);
        this.msgId = msgId;
    }

    /**
     * Returns the number of fields that are set in this object.
     * @return The number of fields in this message.
     */
    public int getNumFields()
    {
        return this.numFields;
    }

    /**
     * Retrieve the data in the specified field as a String.
     * @param index The index of the field to be read.
     * @return A string containing the data in the field.
     * @throws SmPwdMessageException
     */
    public String getFieldString(int index) throws SmPwdMessageException
    {
        validateFieldIndex(index);
        // An unset field holds null, which the String constructor rejects with a
        // NullPointerException.
        return new String(this.fieldValues[index]);
    }

    /**
     * Retrieve the data in the specified field as an int.
     * @param index The index of the field to be read.
     * @return An int value containing the data in the field.
     * @throws SmPwdMessageException
     */
    public int getFieldInt (int index) throws SmPwdMessageException
    {
        byte[] fieldVal;
        ByteBuffer bb;

        validateFieldIndex(index);
        fieldVal = this.fieldValues[index];
        bb = ByteBuffer.wrap(fieldVal);
        // Reads the first four bytes big-endian. A field shorter than four bytes throws
        // BufferUnderflowException, and any bytes after the first four are ignored.
        return bb.getInt();
    }

    /**
     * Set the data for the specified field to the specified String.
     * @param index The index of the field to be set.
     * @param value The value to set into the field.
     * @throws SmPwdMessageException
     */
    public void setFieldString(int index, String value) throws SmPwdMessageException
    {
        byte[] fieldOldVal;

        validateFieldIndex(index);
        fieldOldVal = this.fieldValues[index];
        // The count changes only when a slot goes between null and non-null, so overwriting a set
        // field leaves it unchanged.
        if ((fieldOldVal == null) && (value != null))
        {
            this.numFields++;
        }
        else if ((fieldOldVal != null) && (value == null))
        {
            this.numFields--;
        }
        try
        {
            if (value != null)
            {
                this.fieldValues[index] = value.getBytes("UTF-8");
            }
            else
            {
                this.fieldValues[index] = null;
            }
        }
        catch (UnsupportedEncodingException e)
        {
            throw new SmPwdMessageException(e);
        }
    }

    /**
     * Set the data for the specified field to the specified int.
     * @param index The index of the field to be set.
     * @param value The value to set into the field.
     * @throws SmPwdMessageException
     */
    public void setFieldInt (int index, int value) throws SmPwdMessageException
    {
        byte[] fieldVal;
        ByteBuffer bb;

        validateFieldIndex(index);
        fieldVal = this.fieldValues[index];
        // An existing array is reused in place, and the int is written into its first four bytes.
        if (fieldVal == null)
        {
            fieldVal = new byte[INT_SIZE];
            this.fieldValues[index] = fieldVal;
            this.numFields++;
        }
        bb = ByteBuffer.wrap(fieldVal);
        bb.putInt(value);
    }

    /**
     * Clears the value in the specified field.
     * @param index The index of the field to clear.
     * @throws SmPwdMessageException
     */
    public void clearField(int index) throws SmPwdMessageException
    {
        // Setting null removes the field and decrements the count only if it was set.
        setFieldString(index, null);
    }

    // Make sure that the passed version number is valid.
    private void validateVersion (int version) throws SmPwdMessageException
    {
        // Accepts only versions 1 through DEFAULT_VERSION, which is just 1.
        if ((version > DEFAULT_VERSION) || (version <= 0))
        {
            throw new SmPwdMessageException(
                    SmPwdMessage.messages.getString("M_PWD_MESSAGE_INVALID_VERSION") + String.valueOf(version));
        }
    }

    // Make sure that the passed message ID is valid.
    private void validateMsgId(int msgId) throws SmPwdMessageException
    {
        boolean valid = false;

        if (validMsgIds == null)
            throw new SmPwdMessageException(SmPwdMessage.messages.getString("M_PWD_MESSAGE_INVALID_MSGID") + String.valueOf(msgId));        

        // Linear scan; the list is only as long as the ID interface.
        for (int i=0 ; i < validMsgIds.length ; i++)
        {
            if (validMsgIds[i] == msgId)
                valid = true;
        }

        if (!valid)
        {
            throw new SmPwdMessageException(
                    SmPwdMessage.messages.getString("M_PWD_MESSAGE_INVALID_MSGID") + String.valueOf(msgId));
        }
    }

    // Make sure that the passed field index is valid.
    private void validateFieldIndex(int index) throws SmPwdMessageException
    {
        // Guards every fieldValues access, whether the index comes from a caller or from parsed
        // message data.
        if ((index < 0) || (index >= fieldCount))
        {
            throw new SmPwdMessageException(SmPwdMessage.messages.getString("M_PWD_MESSAGE_INVALID_FIELD") + String.valueOf(index));
        }
    }
}
