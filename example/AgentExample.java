import talbevel.siteminder.javaagent.AgentAPI;
import talbevel.siteminder.javaagent.AttributeList;
import talbevel.siteminder.javaagent.InitDef;
import talbevel.siteminder.javaagent.RealmDef;
import talbevel.siteminder.javaagent.ResourceContextDef;
import talbevel.siteminder.javaagent.ServerDef;
import talbevel.siteminder.javaagent.SessionDef;
import talbevel.siteminder.javaagent.UserCredentials;

/**
 * An agent's part against the sample policy store: init, isProtected, login, authorize, logout, unInit.
 * Run it as README.md says; it prints each status.
 */
public class AgentExample {
    public static void main(String[] args) {
	AgentAPI api = new AgentAPI();
	ServerDef server = new ServerDef();
	server.serverIpAddress = "127.0.0.1";
	// Each service has its own port; the connection pool fields keep their default of zero.
	server.authorizationPort = 44443;
	server.authenticationPort = 44442;
	server.accountingPort = 44441;
	InitDef initDef = new InitDef("webagent1", "s3cret-webagent1", false, server);
	System.out.println("init: " + api.init(initDef));

	ResourceContextDef resource = new ResourceContextDef("/intranet/reports/q3.html", "webagent1", "", "GET");
	RealmDef realm = new RealmDef();
	System.out.println("isProtected " + resource.resource + ": " + api.isProtected("webagent1", resource, realm)
		+ " (realm " + realm.name + ", OID " + realm.oid + ")");

	SessionDef session = new SessionDef();
	AttributeList attributes = new AttributeList();
	int status = api.login("webagent1", resource, realm, new UserCredentials("bob", "bob-pw"), session, attributes);
	System.out.println("login bob: " + status + " (session " + session.id + ")");

	System.out.println("authorize GET: " + api.authorize("webagent1", "GET", resource, realm, session, attributes));
	// Only the action differs from the GET call; every other argument is the same object.
	System.out.println("authorize POST: " + api.authorize("webagent1", "POST", resource, realm, session, attributes));
	System.out.println("logout: " + api.logout("webagent1", session));
	System.out.println("unInit: " + api.unInit());
    }
}
