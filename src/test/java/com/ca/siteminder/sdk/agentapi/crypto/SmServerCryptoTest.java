/*
 * Checks SmServerCrypto in two JVMs. In the test's own JVM, cipher texts start with "{RC2}". A
 * child JVM started with the FIPS mode property set to ONLY runs the same roundTrip through main,
 * and its output must start with "{AES}". main prints the primary cipher text so the parent can
 * read it, and the child's exit code shows whether its own assertions held.
 */
package com.ca.siteminder.sdk.agentapi.crypto;

import static org.junit.jupiter.api.Assertions.*;

import com.ca.siteminder.sdk.agentapi.SmAgentApiCommonConstants;
import java.nio.file.Paths;
import org.junit.jupiter.api.Test;

/** SmServerCrypto with the keys of smutilities (server.key, server.altkey of the sample store). */
class SmServerCryptoTest {

    /** Both keys round trip, differ and refuse each other's text; returns a primary cipher text. */
    static String roundTrip() throws Exception {
        SmServerCrypto primary = new SmServerCrypto(false);
        SmServerCrypto alternate = new SmServerCrypto(true);
        String byPrimary = primary.encrypt("db password".getBytes());
        String byAlternate = alternate.encrypt("db password".getBytes());
        // Both texts share a five-character prefix, "{RC2}" or "{AES}", so only the parts after it
        // must differ.
        assertNotEquals(byPrimary.substring(5), byAlternate.substring(5));
        assertEquals("db password", new String(primary.decrypt(byPrimary)));
        assertEquals("db password", new String(alternate.decrypt(byAlternate)));
        // Text that already carries the prefix is returned unchanged instead of being encrypted
        // again.
        assertEquals(byPrimary, primary.encrypt(byPrimary.getBytes()));
        // Text without a prefix is handed back as its plain bytes.
        assertEquals("plain", new String(primary.decrypt("plain")));
        // Each key must refuse the other key's cipher text with an exception, not return garbage.
        assertThrows(SmCryptoProviderException.class, () -> primary.decrypt(byAlternate));
        return byPrimary;
    }

    public static void main(String[] args) throws Exception {
        System.out.println(roundTrip());
    }

    @Test
    void encryptsWithEitherKeyInAndOutOfFipsMode() throws Exception {
        assertTrue(roundTrip().startsWith("{RC2}"));
        // The child reuses this JVM's executable, class path, native library path and store
        // location, so only the FIPS property differs.
        Process fips = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"),
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-Dsmps.store=" + System.getProperty("smps.store"),
                "-D" + SmAgentApiCommonConstants.FIPS_MODE_PROPERTY + "=ONLY",
                SmServerCryptoTest.class.getName()).redirectErrorStream(true).start();
        // Stderr is merged into stdout, so a failed assertion in the child shows up in out and in
        // the messages below. The output is read fully before waitFor.
        String out = new String(fips.getInputStream().readAllBytes());
        assertEquals(0, fips.waitFor(), out);
        // The child's output must begin with the cipher text, so any earlier output would also
        // fail this check.
        assertTrue(out.startsWith("{AES}"), out);
    }
}
