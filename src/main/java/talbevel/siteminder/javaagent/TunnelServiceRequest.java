package talbevel.siteminder.javaagent;

/**
 * The TunnelServiceRequest class holds the bytes of a request sent through a tunnel.
 * 
 */
public class TunnelServiceRequest {
    public byte[] data;

    public TunnelServiceRequest() {
    }

    public TunnelServiceRequest(byte[] data) {
	this.data = data;
    }
}
