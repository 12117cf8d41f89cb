package talbevel.siteminder.javaagent;

/**
 * The SessionDef class describes a user session: its ID and spec, its idle and maximum timeouts (seconds) and its
 * start and last times (seconds since the epoch).
 * 
 */
public class SessionDef {
    public String id;

    public String spec;

    public int idleTimeout;

    public int maxTimeout;

    public int startTime;

    public int lastTime;

    public SessionDef() {
    }
}
