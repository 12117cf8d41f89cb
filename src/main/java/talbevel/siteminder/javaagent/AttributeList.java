package talbevel.siteminder.javaagent;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The AttributeList class holds the attributes that the agent API sends and receives.
 * 
 */
public class AttributeList {
    protected Vector m_attributes = new Vector();

    public AttributeList() {
    }

    /**
     * Adds an attribute to the list.
     */
    public void addAttribute(int id, int ttl, int flags, String oid, byte[] value) {
	m_attributes.addElement(new Attribute(id, ttl, flags, oid, value));
    }

    /**
     * Returns an Enumeration of the Attribute objects in the list.
     */
    public Enumeration attributes() {
	return m_attributes.elements();
    }
}
