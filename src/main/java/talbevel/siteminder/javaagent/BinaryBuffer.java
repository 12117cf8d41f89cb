package talbevel.siteminder.javaagent;

/**
 * The BinaryBuffer class holds the bytes of a transaction or of a certificate and its hash.
 * 
 */
public class BinaryBuffer {
    public byte[] data;

    public BinaryBuffer() {
    }

    public BinaryBuffer(byte[] data) {
	this.data = data;
    }
}
