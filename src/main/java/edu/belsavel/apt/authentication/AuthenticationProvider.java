package edu.belsavel.apt.authentication;

/**
 * Supplies the credentials for a service that needs a login, asking the user if needed.
 */
public interface AuthenticationProvider {

    /** Gets the credentials (possibly from the user); false if the user declined. */
    boolean canProvideCredentials();

    String getUsername();

    char[] getPassword();
}
