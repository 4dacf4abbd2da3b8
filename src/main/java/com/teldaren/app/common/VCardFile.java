package com.teldaren.app.common;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes the group's contacts as vCard 2.1 and imports contacts back. On import it skips entries
 * with a missing, invalid or already-known email.
 */
public final class VCardFile
{
	private DataAccess database;
	private UUID groupId;

	public VCardFile(DataAccess database, UUID groupId)
	{
		this.database = database;
		this.groupId = groupId;
	}
	
	/**
	 * Null becomes "". Backslashes are doubled first so the escapes added next are not doubled
	 * too. For example, a;b\c becomes a\;b\\c.
	 */
	private static String escape(String str)
	{
		if (str == null)
			return "";
		
		//escape escape chars
		str = str.replace("\\", "\\\\");
		
		//escape ; and ,
		str = str.replace(";", "\\;");
		str = str.replace(",", "\\,");
		
		//escape newlines
		str = str
			.replace("\r\n", "\\n")
			.replace("\r", "\\n")
			.replace("\n", "\\n");
		
		//remove every other control char
		str = str.replaceAll("[\0-\u001F]", "");
		
		return str;
	}
	
	private static String unescape(String str)
	{
		// A backslash before any other character is left as is.
		return str
			.replace("\\;", ";")
			.replace("\\,", ",")
			.replace("\\n", "\n")
			.replace("\\\\", "\\");
	}
	
	/**
	 * Splits on ';' not preceded by a backslash, then unescapes each part. Doe;Jo\;hn gives [Doe,
	 * Jo;hn], and Doe;John;;; gives five parts. An empty string gives one empty part, never zero.
	 */
	private static ArrayList splitEscaped(String str)
	{
		ArrayList parts = new ArrayList();
		
		boolean escape = false;
		StringBuilder buffer = new StringBuilder();
		char chr;
		
		for (int i = 0; i < str.length(); i++)
		{
			chr = str.charAt(i);
			
			if (escape)
			{
				buffer.append(chr);
				escape = false;
			}
			else if (chr == '\\')
			{
				// The backslash stays in the buffer for unescape; escape only stops the next char
				// from splitting.
				buffer.append(chr);
				escape = true;
			}
			else if (chr == ';')
			{
				parts.add(unescape(buffer.toString()));
				buffer.setLength(0);
			}
			else
			{
				buffer.append(chr);
			}
		}
		
		parts.add(unescape(buffer.toString()));
		return parts;
	}
	
	@SuppressWarnings("unchecked")
	public final void write(String vCardPath) throws IOException
	{
		FileOutputStream file = null;
		OutputStreamWriter streamWriter = null;
		BufferedWriter writer = null;
		
		try
		{
			file = new FileOutputStream(vCardPath);
			streamWriter = new OutputStreamWriter(file, "UTF-8");
			writer = new BufferedWriter(streamWriter);
			
			for (AddressBookContact contact : (List<AddressBookContact>)database.getContactsForUser(groupId))
			{
				//begin vcard
				writer.write("BEGIN:VCARD\r\n");
				
				//header
				writer.write("VERSION:2.1\r\n");
				
				//name
				String fullName = null;
				
				// N is last;first;;; and a null name becomes an empty field.
				writer.write(String.format(
					"N:%1$s;%2$s;;;\r\n",
					escape(contact.lastName),
					escape(contact.firstName)
				));
				
				// FN uses first and last name, then whichever one exists, then the email.
				if (contact.firstName != null)
				{
					if (contact.lastName != null)
					{
						fullName = contact.firstName + " " + contact.lastName;
					}
					else
					{
						fullName = contact.firstName;
					}
				}
				else
				{
					if (contact.lastName != null)
					{
						fullName = contact.lastName;
					}
					else
					{
						fullName = contact.email;
					}
				}
				
				//full name
				writer.write(String.format("FN:%1$s\r\n", escape(fullName)));
				
				//email
				writer.write(String.format("EMAIL:%1$s\r\n", escape(contact.email)));
				
				//end vcard
				writer.write("END:VCARD\r\n");
			}
		}
		finally
		{
			if (writer != null)
			{
				writer.close();
			}
			
			if (streamWriter != null)
			{
				streamWriter.close();
			}
			
			if (file != null)
			{
				file.close();
			}
		}
	}

	/**
	 * Only lines between BEGIN:VCARD and END:VCARD build a contact; N and EMAIL lines outside them
	 * are ignored.
	 */
	public final void read(String vCardPath) throws AppException, IOException
	{
		FileInputStream file = null;
		InputStreamReader streamReader = null;
		BufferedReader reader = null;
		
		try
		{
			file = new FileInputStream(vCardPath);
			streamReader = new InputStreamReader(file, "UTF-8");
			reader = new BufferedReader(streamReader);
			
			String line;
			
			// Parameters must be word characters only, so EMAIL;TYPE=INTERNET:x does not match and
			// is skipped. Blank lines and lines with an empty value are skipped too.
			Pattern lineRegex = Pattern.compile("^(\\w+)(;\\w+)*:(.+)$");
			Pattern emailRegex = Pattern.compile("^[^\\s@;,]+@([a-zA-Z0-9-_]+\\.)+[a-zA-Z0-9]{2,3}$");
			
			Matcher matcher;
			
			String symbol;
			String value;
			
			AddressBookContact contact = null;
			
			line = reader.readLine();
			
			while (line != null)
			{
				{
					//match the vcard line
					matcher = lineRegex.matcher(line);
	
					if (!matcher.matches())
					{
						line = reader.readLine();
						continue;
					}
					
					symbol = matcher.group(1);
					value = matcher.group(3);
				}
				
				// Compared against the whole line, so trailing spaces stop a match. A second BEGIN
				// drops the unfinished contact.
				if (line.equalsIgnoreCase("BEGIN:VCARD"))
				{
					contact = new AddressBookContact();
				}
				else if (line.equalsIgnoreCase("END:VCARD"))
				{
					//should have a new contact at this point to import
					if (contact != null)
					{	
						//only import a contact that has a unique, valid email address 
						boolean importable;
						importable = (contact.email != null && emailRegex.matcher(contact.email).matches());
						if (importable)
						{
							// Earlier contacts from the same file are already added, so duplicates
							// within the file are caught as well.
							importable = (database.findContactsByEmail(this.groupId, contact.email).size() == 0);
						}
						
						if (importable)
						{
							this.database.addContact(contact);
						}
					}
					
					//in every case, set contact to null until the next begin:vcard.
					contact = null;
				}
				else if (symbol.equalsIgnoreCase("N"))
				{
					//should be a new contact object, otherwise ignore
					if (contact != null)
					{
						java.util.ArrayList parts = splitEscaped(value);
						
						switch (parts.size())
						{
							// Part 0 is the last name and part 1 the first. Case 2 falls through
							// to also set the last name. Case 0 cannot occur, since splitEscaped
							// returns at least one part.
							case 2:
								contact.firstName = (String)parts.get(1);
							case 1:
								contact.lastName = (String)parts.get(0);
								break;
							case 0:
								break;
							default:
								//greater than 2 parts; grab the first two.  
								//ie: last_name;first_name;undefined;[...];[...]
								contact.firstName = (String)parts.get(1);
								contact.lastName = (String)parts.get(0);
								break;
						}
					}
				}
				else if (symbol.equalsIgnoreCase("EMAIL"))
				{
					if (contact != null)
						contact.email = value;
				}
				
				line = reader.readLine();
			}
		}
		finally
		{
			if (reader != null)
			{
				reader.close();
			}
			
			if (streamReader != null)
			{
				streamReader.close();
			}
			
			if (file != null)
			{
				file.close();
			}
		}
	}

}
