package talbevel.siteminder.javaagent;

/**
 * The ServerDef class holds the connection settings of one Policy Server.
 * 
 */
public class ServerDef {
    public String serverIpAddress;

    public int connectionMin;

    public int connectionMax;

    public int connectionStep;

    public int timeout;

    public int authorizationPort;

    public int authenticationPort;

    public int accountingPort;

    public int clusterSeq;

    public ServerDef() {
    }
}
