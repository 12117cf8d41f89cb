package talbevel.siteminder.javaagent;

/**
 * The ManagementContextDef class holds a management command (AgentAPI's key update and cache flush constants) and
 * its data.
 * 
 */
public class ManagementContextDef {
    public int command;

    public byte[] data;

    public ManagementContextDef() {
    }

    public ManagementContextDef(int command, byte[] data) {
	this.command = command;
	this.data = data;
    }
}
