package talbevel.siteminder.javaagent;

/**
 * The UserCredentials class holds the credentials that a user presents.
 * 
 */
public class UserCredentials {
    public String name;

    public String password;

    public UserCredentials() {
    }

    public UserCredentials(String name, String password) {
	this.name = name;
	this.password = password;
    }
}
