package talbevel.siteminder.javaagent;

/**
 * The AuthReasonDef class stores information about an authentication event.
 * 
 */
public class AuthReasonDef {
    /**
     * Public and mutable; it starts at 0 until the caller sets it.
     */
    public int reason;

    public AuthReasonDef() {
	reason = 0;
    }

}
