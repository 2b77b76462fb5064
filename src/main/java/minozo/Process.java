/*
 * Reads an MS932 address file, builds a tree of groups under a nameless head, and writes it as
 * LDIF beside the input. convert parses line by line while tracking the current group: a group
 * line opens a child, an end group line returns to the parent, and a line with a colon becomes a
 * contact. The head prints every contact as a person entry, then each group as a groupOfNames
 * entry whose member lines reuse those contacts' encoded DNs.
 */
package minozo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class Process {

	/**
	 * Root of the tree, with no name or parent; convert gives it every contact, and it prints them
	 * as person entries instead of a group entry.
	 */
	private class GroupHead extends Group{
		public GroupHead() {
			super(null, null);
		}

		@Override
		public String toString(){
			StringBuilder sb = new StringBuilder();
			try
			{
				for (PersonalAddress m : this.getMembers())
				{
					sb.append("dn:: " + m.getBase64DN() + "\n");
					sb.append("objectclass: top\n");
					sb.append("objectclass: person\n");
					sb.append("objectclass: organizationalPerson\n");
					sb.append("objectclass: inetOrgPerson\n");
					sb.append("objectclass: mozillaAbPersonAlpha\n");
					sb.append("cn:: " + m.getBase64FullName() + "\n");
					sb.append("mail: " + m.get_email() + "\n");
					sb.append("modifytimestamp: 0Z\n\n");
				}
				for (Group g: this.getChildGroups())
				{
					g.appendToStringBuilder(sb);
				}
			}catch (UnsupportedEncodingException ioe){
				ioe.printStackTrace();
			}
			return sb.toString();
		}

	}

	private static class Group {
		private Group parentGroup;
		private String groupName;
		private ArrayList<PersonalAddress> members;
		protected ArrayList<Group> childGroups;

		public Group(String groupName, Group parent){
			this.groupName = groupName;
			this.parentGroup = parent;
			this.childGroups = new ArrayList<>();
			this.members = new ArrayList<>();
		}

		protected List<PersonalAddress> getMembers(){
			return this.members;
		}

		protected List<Group> getChildGroups(){
			return this.childGroups;
		}

		public void addMember(PersonalAddress memberAddress){
			this.members.add(memberAddress);
		}

		public void addGroup(Group g){
			this.childGroups.add(g);
		}

		public Group getParentGroup(){
			return this.parentGroup;
		}

		/**
		 * Writes this group's entry with one member line per contact, then the entries of its
		 * child groups after it, depth first.
		 */
		public void appendToStringBuilder(StringBuilder sb){
			try
			{
				sb.append("\n");
				sb.append("dn:: ");
				sb.append(Base64Util.encodeBase64("cn=" + this.groupName));
				sb.append("\n");
				sb.append("objectclass: top\n");
				sb.append("objectclass: groupOfNames\n");
				sb.append("cn:: ");
				sb.append(Base64Util.encodeBase64(this.groupName));
				sb.append("\n");

				for (PersonalAddress ma : this.getMembers()){
					sb.append("member:: " + ma.getBase64DN() + "\n");
				}
			}catch(UnsupportedEncodingException ioe){
				ioe.printStackTrace();
			}
			for (Group g : this.childGroups){
				sb.append(g.toString());
			}
		}

		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			this.appendToStringBuilder(sb);
			return sb.toString();
		}
	}

	public void convert(String path) throws Exception{
		if (!fileCheck(path))
		{
			return;
		}

		FileInputStream fis = new FileInputStream(path);
		InputStreamReader isr = new InputStreamReader(fis, "MS932");
		BufferedReader br = new BufferedReader(isr);
		String line;

		GroupHead globalGroup = new GroupHead();
		Group currentGroup = globalGroup;

		while ( (line = br.readLine()) != null ) {
			// Tabs are only indentation; nesting comes from the group and end group markers
			// instead.
			line = line.replace("\t", "");
			if (line.toLowerCase().contains("separator") || (line.length() <= 0))
			{
				continue;
			}

			// Checked before the plain "group" test, since "end group" also contains "group" and
			// would otherwise open a new group.
			if (line.toLowerCase().contains("end group"))
			{
				// A stray end at top level stays at the head.
				if (currentGroup != globalGroup)
				{
					currentGroup = currentGroup.getParentGroup();
				}
			}
			else if (line.toLowerCase().contains("group"))
			{
				// The name is whatever follows the last case-sensitive "Group", so "Group Friends"
				// gives " Friends" with its leading space kept.
				String[] names = line.split("Group");
				String groupName = names[names.length - 1];
				Group newGroup = new Group(groupName, currentGroup);
				currentGroup.addGroup(newGroup);
				currentGroup = newGroup;
			}

			// Lines without a colon end here, so most group markers never become contacts.
			if (!line.contains(":"))
			{
				continue;
			}

			PersonalAddress pa = new PersonalAddress();
			// Trailing empty strings are dropped by split, so "Ann:" yields one part and the name
			// doubles as the email.
			if (line.split(":").length == 1)
			{
				String name = line.split(":")[0].trim();
				pa.set_fullName(name);
				pa.set_email(name);
			} else {
				pa.set_fullName(line.split(":")[0].trim());
				// For "Ann: a b" the email is "ab"; text after a second colon is ignored.
				pa.set_email(line.split(":")[1].replace(" ", ""));
			}
			globalGroup.addMember(pa);
			// The head already has the contact for its person entry, so adding it there again
			// would print it twice.
			if (!(currentGroup instanceof GroupHead)) currentGroup.addMember(pa);
		}

		br.close();
		isr.close();
		fis.close();

		String destinationPath;
		int pathLength = path.length();
		// "book.adr" becomes "book.ldif"; any other path, including exactly ".adr", gets ".ldif"
		// appended.
		if (pathLength > 4 && (path.substring(pathLength - 4, pathLength)).equals(".adr"))
		{
			destinationPath = path.substring(0, pathLength - 4) + ".ldif";
		}else{
			destinationPath = path + ".ldif";
		}
		FileOutputStream fos = new FileOutputStream(destinationPath);
		// The output uses the same MS932 encoding as the input.
		OutputStreamWriter ows = new OutputStreamWriter(fos, "MS932");
		BufferedWriter bw = new BufferedWriter(ows);
		bw.write(globalGroup.toString());
		bw.close();
		ows.close();
		fos.close();
	}

	/**
	 * Prints a message and returns false when nothing exists at the path, so convert skips it
	 * without throwing.
	 */
	private boolean fileCheck(String path) throws Exception
	{
		File f = new File(path);
		if (!f.exists())
		{
			System.out.println("指定されたファイルは存在しません。");
			return false;
		}

		return true;
	}
}
