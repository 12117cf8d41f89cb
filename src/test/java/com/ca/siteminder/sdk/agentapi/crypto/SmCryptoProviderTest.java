/*
 * Runs SmCryptoProvider through each cipher name in ALGORITHMS: round trips, refusal of a wrong
 * key or a flipped byte, refusal of a short DES3 key and of an unknown algorithm, the static
 * digest and Base64 helpers, and debug logging. Most tests build providers through provider(),
 * which always uses the same digest name and derives the MAC key from the key string. Two
 * providers made from one key string can therefore read each other's output. The last test loads
 * fresh copies of the classes so that the debug property it sets is in place when they first load.
 */
package com.ca.siteminder.sdk.agentapi.crypto;

import static org.junit.jupiter.api.Assertions.*;

import com.ca.siteminder.sdk.agentapi.UtilLog;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import org.junit.jupiter.api.Test;

class SmCryptoProviderTest {
    /**
     * Each loop below runs over every one of these names, so getInstance must accept all six.
     */
    static final String[] ALGORITHMS = {"RC2", "RC2/SHA", "RC2/HmacSHA1", "RC4/SHA", "DES3", "AES-TLI"};

    /**
     * The MAC key is "mac-" plus the key, so "agent key" and "other key" differ in both keys; the
     * remaining init arguments are passed as they stand.
     */
    static SmCryptoProvider provider(String algo, String key) throws Exception {
        SmCryptoProvider p = SmCryptoProvider.getInstance(algo, "SHA1", true);
        p.init(key.getBytes(), ("mac-" + key).getBytes(), null, 128, false);
        return p;
    }

    @Test
    void eachAlgorithmEncryptsAndDecryptsBack() throws Exception {
        for (String algo : ALGORITHMS) {
            SmCryptoProvider p = provider(algo, "agent key");
            byte[] cipherText = p.encrypt("clear text".getBytes());
            // If the cipher text read back as the same string, nothing would have been encrypted.
            assertNotEquals("clear text", new String(cipherText), algo);
            assertEquals("clear text", new String(p.decrypt(cipherText)), algo);
            // Empty input must come back as an empty array after the round trip.
            assertEquals(0, p.decrypt(p.encrypt(new byte[0])).length, algo + " empty text");
        }
    }

    @Test
    void wrongKeyOrChangedByteIsRefused() throws Exception {
        for (String algo : ALGORITHMS) {
            byte[] cipherText = provider(algo, "agent key").encrypt("clear text".getBytes());
            // assertThrows runs the lambda at once, so this decrypt sees the cipher text before
            // the flip on the next line.
            assertThrows(SmCryptoProviderException.class, () -> provider(algo, "other key").decrypt(cipherText), algo);
            // Flips the lowest bit of the middle byte; for a 16-byte text that is index 8. The
            // right key must still be refused, so every algorithm has to detect the change instead
            // of returning altered text.
            cipherText[cipherText.length / 2] ^= 1;
            assertThrows(SmCryptoProviderException.class, () -> provider(algo, "agent key").decrypt(cipherText), algo);
        }
    }

    @Test
    void weakKeyAndUnknownAlgorithmAreRefused() throws Exception {
        SmCryptoProvider p = SmCryptoProvider.getInstance("DES3", null, false);
        // The two-argument init is refused for DES3 at size 40, and the message ends with the
        // refused size.
        SmCryptoProviderException e = assertThrows(SmCryptoProviderException.class, () -> p.init("k".getBytes(), 40));
        assertTrue(e.getMessage().endsWith("40"));
        assertThrows(SmCryptoProviderException.class, () -> SmCryptoProvider.getInstance("BLOWFISH", null, false));
    }

    @Test
    void digestAndBase64() throws Exception {
        // "SHA256" is the provider's name for the JCA's "SHA-256", and both must give the same
        // bytes.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest("abc".getBytes()),
                SmCryptoProvider.digest("abc".getBytes(), "SHA256"));
        // An unknown digest name yields null instead of an exception.
        assertNull(SmCryptoProvider.digest("abc".getBytes(), "CRC32"));
        assertEquals("aGVsbG8=", new String(SmCryptoProvider.base64encode("hello".getBytes())));
        assertEquals("hello", new String(SmCryptoProvider.base64decode("aGVsbG8=".getBytes())));
    }

    @Test
    void debugLogPrintsBuildInfoAndTrace() throws Exception {
        // The location the compiled classes came from, so the new loader can load them a second
        // time.
        URL classes = UtilLog.class.getProtectionDomain().getCodeSource().getLocation();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // The property is set and System.out swapped before the class loads, so anything printed
        // at load time or during init lands in out.
        System.setProperty(UtilLog.DEBUG_PROPERTY, "true");
        System.setOut(new PrintStream(out, true));
        // With the platform loader as parent, application classes are not found there, so
        // SmCryptoProvider and UtilLog come from this loader and are initialised anew.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {classes}, ClassLoader.getPlatformClassLoader())) {
            Class<?> cls = loader.loadClass(SmCryptoProvider.class.getName());
            // Reflection is needed because the loaded class is a different Class object from the
            // one this test compiles against.
            Object p = cls.getMethod("getInstance", String.class, String.class, boolean.class).invoke(null, "RC2", null, false);
            cls.getMethod("init", byte[].class, int.class).invoke(p, "key".getBytes(), 128);
        } finally {
            // Restored in finally so a failed load does not leave later tests printing into out or
            // running with debug on.
            System.setOut(stdout);
            System.clearProperty(UtilLog.DEBUG_PROPERTY);
        }
        String log = out.toString(StandardCharsets.UTF_8);
        // The whole log is the failure message, so a failure shows what was actually printed.
        assertTrue(log.contains("SMINFO: ") && log.contains("version=1.0"), log);
        assertTrue(log.contains("SMTRACE: SmCryptoProvider, init, Init complete"), log);
    }
}
