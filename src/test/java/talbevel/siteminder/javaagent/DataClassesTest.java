/*
 * Tests two data holders: a ServiceSession that should keep every value added under one end-user
 * attribute id, and an InitDef whose FIPS mode setter should also set the crypto op mode and
 * reject a value that is not one of its constants.
 */
package talbevel.siteminder.javaagent;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DataClassesTest {

    @Test
    void serviceSessionKeepsEndUserAttributes() {
        ServiceSession s = new ServiceSession();
        // The id list is expected to be null, not empty, before any attribute is added.
        assertNull(s.getEndUserAttrIDs());
        s.addEndUserAttribute(ServiceSession.ATTR_ID_2, "red");
        s.addEndUserAttribute(ServiceSession.ATTR_ID_2, "blue");
        // Both values stay under the one id, in the order they were added.
        assertArrayEquals(new String[] {"red", "blue"}, s.getEndUserAttribute(ServiceSession.ATTR_ID_2));
        assertArrayEquals(new int[] {ServiceSession.ATTR_ID_2}, s.getEndUserAttrIDs());
        assertNull(s.getEndUserAttribute(ServiceSession.ATTR_ID_1));
    }

    @Test
    void initDefFipsModeTakesOnlyItsConstants() {
        InitDef d = new InitDef();
        d.setFIPSMode(InitDef.FIPS140_ONLY);
        assertEquals(InitDef.CRYPTO_OP_MIGRATE_F1402, d.getCryptoOpMode());
        assertEquals(InitDef.FIPS140_ONLY, d.getFIPSMode());
        // 7 is not one of the FIPS constants, so the setter must throw.
        assertThrows(IllegalArgumentException.class, () -> d.setFIPSMode(7));
    }
}
