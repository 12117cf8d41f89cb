package talbevel.siteminder.javaagent;

/**
 * The Attribute class holds one attribute of an AttributeList: its ID, time to live, flags, OID and value.
 * 
 */
public class Attribute {
    public int id;

    public int ttl;

    public int flags;

    public String oid;

    public byte[] value;

    public Attribute() {
    }

    public Attribute(int id, int ttl, int flags, String oid, byte[] value) {
	this.id = id;
	this.ttl = ttl;
	this.flags = flags;
	this.oid = oid;
	this.value = value;
    }
}
