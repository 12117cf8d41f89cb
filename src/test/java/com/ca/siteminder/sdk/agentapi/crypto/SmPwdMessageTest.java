/*
 * Checks SmPwdMessage. A message with an ID, one string field and one int field encodes to Base64
 * text, parses back under the same digest name, and reset() clears it. A single changed byte fails
 * the digest check. Out-of-range IDs, field numbers and versions, null input and an unknown digest
 * name all throw SmPwdMessageException.
 */
package com.ca.siteminder.sdk.agentapi.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Base64;
import org.junit.jupiter.api.Test;

class SmPwdMessageTest {

    /**
     * Shared sample with exactly two fields, which is why the parsed copy must report 2.
     */
    static SmPwdMessage message() throws Exception {
        SmPwdMessage m = new SmPwdMessage("SHA256");
        m.setMsgId(SmPwdMessageIds.MSG_ID_1005);
        m.setFieldString(SmPwdMessageFields.PWD_FIELD_3, "expired");
        m.setFieldInt(SmPwdMessageFields.PWD_FIELD_7, 42);
        return m;
    }

    @Test
    void encodeParsesBackAndResets() throws Exception {
        SmPwdMessage parsed = new SmPwdMessage("SHA256");
        parsed.parse(message().encode());
        assertEquals(1005, parsed.getMsgId());
        assertEquals(2, parsed.getNumFields());
        assertEquals("expired", parsed.getFieldString(SmPwdMessageFields.PWD_FIELD_3));
        assertEquals(42, parsed.getFieldInt(SmPwdMessageFields.PWD_FIELD_7));
        parsed.reset();
        assertEquals(0, parsed.getNumFields());
        assertEquals(0, parsed.getMsgId());
    }

    @Test
    void changedByteFailsTheDigest() throws Exception {
        // The encoded text is Base64, so it is decoded, the last byte flipped and the result
        // re-encoded; the parser then gets valid Base64 and only the digest check can catch the
        // change.
        byte[] raw = Base64.getDecoder().decode(message().encode());
        raw[raw.length - 1] ^= 1;
        SmPwdMessageException e = assertThrows(SmPwdMessageException.class,
                () -> new SmPwdMessage("SHA256").parse(Base64.getEncoder().encodeToString(raw)));
        assertEquals("Digest mismatch.", e.getMessage());
    }

    @Test
    void invalidValuesAreRefused() throws Exception {
        SmPwdMessage m = new SmPwdMessage();
        // 999 is refused as a message ID, while 1005 is accepted above.
        assertThrows(SmPwdMessageException.class, () -> m.setMsgId(999));
        // Field numbers are checked by setters and getters alike: 13 and -1 are refused.
        assertThrows(SmPwdMessageException.class, () -> m.setFieldString(13, "x"));
        assertThrows(SmPwdMessageException.class, () -> m.getFieldInt(-1));
        assertThrows(SmPwdMessageException.class, () -> m.setVersion(2));
        assertThrows(SmPwdMessageException.class, () -> m.parse(null));
        // The digest name is checked in the constructor, before any encode or parse.
        assertThrows(SmPwdMessageException.class, () -> new SmPwdMessage("CRC32"));
    }
}
