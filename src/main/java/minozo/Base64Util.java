/*
 * Encodes a string's UTF-8 bytes as Base64 with sun.misc.BASE64Encoder, then strips any CRLF pairs
 * from the result.
 */
package minozo;

import java.io.UnsupportedEncodingException;

import sun.misc.BASE64Encoder;

public class Base64Util {

	public static String encodeBase64(String source) throws UnsupportedEncodingException
	{
		return (new BASE64Encoder()).encode(source.getBytes("UTF-8")).replace("\r\n", "");
	}
}
