// Stand-in for sun.misc.BASE64Encoder, a JDK 8 class that later JDKs lack. It holds only the member
// MinoZo calls and hands the work on to java.util.Base64's MIME encoder, which wraps lines with CRLF.
package sun.misc;

import java.util.Base64;

public class BASE64Encoder {

	public String encode(byte[] data)
	{
		return Base64.getMimeEncoder().encodeToString(data);
	}
}
