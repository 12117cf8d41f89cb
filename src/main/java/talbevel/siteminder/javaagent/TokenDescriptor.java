package talbevel.siteminder.javaagent;

/**
 * The TokenDescriptor class tells what decodeSSOToken found of a token: its version and the agent that made it.
 * 
 */
public class TokenDescriptor {
    public int version;

    public String agentName;

    public TokenDescriptor() {
    }
}
