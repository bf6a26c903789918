package cern.fesa.control.resource;

/**
 * The identity of the user towards the repository server; the application hands one in.
 */
public interface CredentialProvider
{
	String getUserName();

	String getEmail();

	String getPassword();
}
