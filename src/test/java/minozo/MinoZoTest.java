/*
 * Checks MinoZo.main by writing address-book files in MS932 into a temporary folder, running the
 * converter on their paths and comparing the LDIF that appears beside each input against expected
 * lines. The person and group helpers build those expected entries, and readDecoded turns the
 * output into comparable lines by skipping blanks and decoding base64 values. The cases cover
 * plain and odd person lines, nested groups, several inputs in one call, and a missing input among
 * others.
 */
package minozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MinoZoTest {

	/**
	 * readDecoded reads the LDIF in this charset too, so the Japanese names compare equal only
	 * when the output uses it.
	 */
	private static final Charset MS932 = Charset.forName("MS932");

	/**
	 * Each test gets a fresh root, so output from one test never satisfies another's assertions.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File write(String name, String text) throws Exception
	{
		File f = new File(folder.getRoot(), name);
		// The text carries its own CRLF line endings, and its bytes are encoded exactly as given.
		Files.write(f.toPath(), text.getBytes(MS932));
		return f;
	}

	// The LDIF's non-blank lines, with each "name:: base64" value decoded to "name: value".
	private List<String> readDecoded(File f) throws Exception
	{
		List<String> lines = new ArrayList<>();
		for (String line : Files.readAllLines(f.toPath(), MS932)){
			// Blank lines between entries are dropped, so the expected lists hold entry lines
			// only, back to back.
			if (line.isEmpty()) continue;
			int i = line.indexOf(":: ");
			if (i >= 0)
			{
				// For "cn:: X", i is 2, so the result is "cn" + ": " + the UTF-8 decoding of X;
				// plain "name: value" lines pass through unchanged.
				line = line.substring(0, i) + ": " + new String(Base64.getDecoder().decode(line.substring(i + 3)), StandardCharsets.UTF_8);
			}
			lines.add(line);
		}
		return lines;
	}

	private List<String> person(String name, String mail)
	{
		// Nine lines per person, with the dn built from both cn and mail and a fixed timestamp of
		// "0Z".
		return Arrays.asList("dn: cn=" + name + ",mail=" + mail, "objectclass: top", "objectclass: person",
				"objectclass: organizationalPerson", "objectclass: inetOrgPerson", "objectclass: mozillaAbPersonAlpha",
				"cn: " + name, "mail: " + mail, "modifytimestamp: 0Z");
	}

	private List<String> group(String name, String memberDN)
	{
		// A group's dn uses cn only, and it carries exactly one member line here.
		return Arrays.asList("dn: cn=" + name, "objectclass: top", "objectclass: groupOfNames", "cn: " + name,
				"member: " + memberDN);
	}

	@Test
	public void personsGetOneEntryPerAddressInFileOrder() throws Exception
	{
		String longName = "山田太郎左衛門長い名前の人";
		// The separator and blank lines yield no entry, the leading tab is ignored at top level,
		// the space inside the address is removed, and a name with no address reuses the name as
		// its mail.
		File adr = write("book.adr", "Taro: taro@example.com\r\nseparator\r\n\r\n\tSpace Man: spa ce@example.com\r\n"
				+ "NameOnly:\r\n" + longName + ": yamada@example.co.jp\r\n");
		MinoZo.main(new String[] { adr.getPath() });

		List<String> expected = new ArrayList<>();
		expected.addAll(person("Taro", "taro@example.com"));
		expected.addAll(person("Space Man", "space@example.com"));
		expected.addAll(person("NameOnly", "NameOnly"));
		expected.addAll(person(longName, "yamada@example.co.jp"));
		// The output name swaps ".adr" for ".ldif".
		assertEquals(expected, readDecoded(new File(folder.getRoot(), "book.ldif")));
	}

	@Test
	public void groupsNestAndListTheirMembersDNs() throws Exception
	{
		// Group B opens inside Group A, and Carol follows after both groups close.
		File adr = write("groups.adr", "Group A\r\n\tAlice: alice@example.com\r\n\tGroup B\r\n\t\tBob: bob@example.com\r\n"
				+ "\tEnd Group\r\nEnd Group\r\nCarol: carol@example.com\r\n");
		MinoZo.main(new String[] { adr.getPath() });

		List<String> expected = new ArrayList<>();
		// All persons come first in file order, then groups in the order they opened, each listing
		// only its direct member.
		expected.addAll(person("Alice", "alice@example.com"));
		expected.addAll(person("Bob", "bob@example.com"));
		expected.addAll(person("Carol", "carol@example.com"));
		// The group name keeps the space that follows "Group".
		expected.addAll(group(" A", "cn=Alice,mail=alice@example.com"));
		expected.addAll(group(" B", "cn=Bob,mail=bob@example.com"));
		assertEquals(expected, readDecoded(new File(folder.getRoot(), "groups.ldif")));

		// An end with no open group leaves later lines at top level.
		File stray = write("stray.adr", "End Group\r\nGroup C\r\nDan: dan@example.com\r\n");
		MinoZo.main(new String[] { stray.getPath() });
		expected = new ArrayList<>(person("Dan", "dan@example.com"));
		expected.addAll(group(" C", "cn=Dan,mail=dan@example.com"));
		assertEquals(expected, readDecoded(new File(folder.getRoot(), "stray.ldif")));
	}

	@Test
	public void severalFilesEachGetTheirLdifBesideThem() throws Exception
	{
		File x = write("x.adr", "Xavier: x@example.com\r\n");
		File y = write("y.txt", "Yoko: y@example.com\r\n");
		// "x.adr" becomes "x.ldif", while "y.txt" keeps its extension and gains ".ldif".
		MinoZo.main(new String[] { x.getPath(), y.getPath() });

		assertEquals(person("Xavier", "x@example.com"), readDecoded(new File(folder.getRoot(), "x.ldif")));
		assertEquals(person("Yoko", "y@example.com"), readDecoded(new File(folder.getRoot(), "y.txt.ldif")));
	}

	@Test
	public void missingFileIsReportedAndTheNextStillConverts() throws Exception
	{
		File a = write("a.adr", "Ann: ann@example.com\r\n");
		File missing = new File(folder.getRoot(), "missing.adr");
		File b = write("b.adr", "Ben: ben@example.com\r\n");

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Output is captured as UTF-8 to match the decoding below, and the finally block restores
		// the real stdout even if main throws.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try
		{
			MinoZo.main(new String[] { a.getPath(), missing.getPath(), b.getPath() });
		}finally{
			System.setOut(stdout);
		}

		// The trimmed capture holds exactly this one message, so the two existing files print
		// nothing and the missing one does not stop the run.
		assertEquals("指定されたファイルは存在しません。", out.toString("UTF-8").trim());
		assertTrue(new File(folder.getRoot(), "a.ldif").exists());
		assertFalse(new File(folder.getRoot(), "missing.ldif").exists());
		assertEquals(person("Ben", "ben@example.com"), readDecoded(new File(folder.getRoot(), "b.ldif")));
	}
}
