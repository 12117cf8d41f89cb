package talbevel.siteminder.javaagent;

/**
 * The ResourceContextDef class names the resource that a request is for, the agent, the server and the action.
 * 
 */
public class ResourceContextDef {
    public String resource;

    public String agent;

    public String server;

    public String action;

    public ResourceContextDef() {
    }

    public ResourceContextDef(String resource, String agent, String server, String action) {
	this.resource = resource;
	this.agent = agent;
	this.server = server;
	this.action = action;
    }
}
