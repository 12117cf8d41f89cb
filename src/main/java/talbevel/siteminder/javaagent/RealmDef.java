package talbevel.siteminder.javaagent;

/**
 * The RealmDef class describes the realm that protects a resource: its name, OID, the credentials it needs
 * (AgentAPI.CRED_* bits) and its domain name.
 * 
 */
public class RealmDef {
    public String name;

    public String oid;

    public int credentials;

    public String domainName;

    public RealmDef() {
    }
}
