/*
 * Holds one contact's name and email, and renders them Base64-encoded for the DN and cn lines of
 * LDIF output.
 */
package minozo;

import java.io.UnsupportedEncodingException;

public class PersonalAddress {

	private String _fullName;
	private String _email;

	public String get_email()
	{
		return _email;
	}
	public void set_email(String email)
	{
		this._email = email;
	}
	public void set_fullName(String fullName)
	{
		this._fullName = fullName;
	}

	/**
	 * The DN text is "cn=<name>,mail=<email>" before encoding; a field never set is appended as
	 * "null".
	 */
	public String getBase64DN() throws UnsupportedEncodingException
	{
		StringBuilder sb = new StringBuilder();
		sb.append("cn=");
		sb.append(_fullName);
		sb.append(",mail=");
		sb.append(_email);
		return Base64Util.encodeBase64(sb.toString());
	}

	public String getBase64FullName() throws UnsupportedEncodingException{
		return Base64Util.encodeBase64(_fullName);
	}
}
