package talbevel.siteminder.javaagent;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The ServiceSession class extends the SessionDef for special functionality.
 * 
 */
public class ServiceSession extends SessionDef {

    /**
     * End-user attribute IDs
     */
    public final static int ATTR_ID_1 = 1;

    public final static int ATTR_ID_2 = 2;

    public final static int ATTR_ID_3 = 3;

    /**
     * Null until the first addEndUserAttribute or setAllEndUserAttributes call. Maps an Integer id
     * to a Vector of values kept in insertion order.
     */
    private Map endUserAttributes = null;

    /**
     * Basic constructor.
     */
    public ServiceSession() {
    }

    /**
     * Sets end-user attributes.
     * 
     * @param id
     *            id of attribute to add
     * @param value
     *            value to add
     */
    public void addEndUserAttribute(int id, String value) {
	if (endUserAttributes == null) {
	    endUserAttributes = new HashMap();
	}

	Integer attrId = new Integer(id);
	Vector values = (Vector) endUserAttributes.get(attrId);
	if (values == null) {
	    values = new Vector();
	    endUserAttributes.put(attrId, values);
	}

	// Duplicates are kept: adding "a" twice under one id gives two entries.
	values.add(value);
    }

    /**
     * Gets end-user attributes.
     * 
     * @param id
     *            id of attribute desired
     * 
     * @return string array of values if attribute is found, otherwise null
     */
    public String[] getEndUserAttribute(int id) {
	String[] ret = null;
	// Returns null both when no attribute was ever added and when this id is absent.
	Vector values = (endUserAttributes != null ? (Vector) endUserAttributes.get(new Integer(id)) : null);

	if (values != null) {
	    ret = new String[values.size()];
	    for (int i = 0; i < values.size(); i++) {
		ret[i] = values.get(i).toString();
	    }
	}
	return ret;
    }

    /**
     * Gets a list of all attribute ids added to this session
     * 
     * @return int array of ids if ids exist, otherwise null
     */
    public int[] getEndUserAttrIDs() {
	if (endUserAttributes == null) {
	    return null;
	}

	// HashMap key order is unspecified, so the ids come back in no particular order.
	Object[] attrIds = endUserAttributes.keySet().toArray();
	int[] ids = new int[attrIds.length];
	for (int i = 0; i < ids.length; i++) {
	    ids[i] = ((Integer) attrIds[i]).intValue();
	}

	return ids;
    }

    public Map getAllEndUserAttributes() {
	// Returns the live map, not a copy; it is null if nothing was added.
	return endUserAttributes;
    }

    public void setAllEndUserAttributes(Map attrs) {
	// The map is used as given, so the getters expect Integer keys and Vector values; anything
	// else fails with ClassCastException.
	endUserAttributes = attrs;
    }
}
