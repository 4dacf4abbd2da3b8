package com.teldaren.forms.model;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a datasource that calculates field values based on local map files.
 * 
 * <para>
 * The map file is a .csv file. The first field of each record is the domain name to look up;
 * the remaining fields of the record are the values mapped to it.
 * </para>
 * 
 * <para>
 * The datasource supports only a single entry parameter that is the domain name to lookup.
 * </para>
 */
public class LocalFileMapDataSource extends Datasource {
	private String filePath = "C:\\data.csv";

	/**
	 * Creates a new instance of the datasource.
	 * 
	 * @param name Datasource name
	 */
	public LocalFileMapDataSource(String name) {
		super(name);
	}

	/**
	 * Loads the map from the file indicated by the file path.
	 * 
	 * @param form The form.
	 * @return A map of entry names to values, or null if an error occurred.
	 */
	private Map loadFileMap(Form form) {
		// Each domain maps to one list, and repeated records for the same domain append to it
		// rather than replace it. For example, records "a,1" and "a,2,3" give a → [1, 2, 3].
		Map map = new HashMap();
		InputStream stream = null;
		InputStreamReader streamReader = null;
		BufferedReader bufferedReader = null;
		CsvReader reader = null;
		try {
			stream = form.getResourceResolver().openStream(filePath);
			streamReader = new InputStreamReader(stream);
			bufferedReader = new BufferedReader(streamReader);
			reader = new CsvReader(bufferedReader);
			
			// After the domain field, readField returns null at the end of the record, which ends
			// the inner loop.
			while (reader.nextRecord()) {
				String domain = reader.readField();
				List list = (List)map.get(domain);
				if (list == null) {
					list = new ArrayList();
					map.put(domain, list);
				}
				String value;
				while ((value = reader.readField()) != null) {
					list.add(value);
				}
			}
		}
		catch (FileNotFoundException fnfex) {
			errorMessage = String.format(Messages.getMessage("LocalFileMap.dataFileNotFound"), filePath);
			return null;
		}
		catch (IOException ioex) {
			errorMessage = ioex.getMessage();
			return null;
		}
		finally {
			try {
				// Only the outermost wrapper that was created is closed. Inner references are
				// cleared so the later checks skip them, and each stream in the chain gets at most
				// one close call here.
				if (reader != null) {
					reader.close();
					reader = null;
					stream = null;
					streamReader = null;
					bufferedReader = null;
				}
				if (bufferedReader != null) {
					bufferedReader.close();
					stream = null;
					streamReader = null;
				}
				if (streamReader != null) {
					streamReader.close();
					stream = null;
				}
				if (stream != null) {
					stream.close();
				}
			}
			catch (FileNotFoundException fnfex) {
				errorMessage = String.format(Messages.getMessage("LocalFileMap.dataFileNotFound"), filePath);
				return null;
			}
			catch (IOException ioex) {
				errorMessage = ioex.getMessage();
				return null;
			}
		}
		return map;
	}

	/**
	 * Gets the type of the datasource.
	 */
	@Override
	public final DatasourceType getType() {
		return DatasourceType.LOCAL_FILE_MAP;
	}

	/**
	 * Looks up the field <paramref name="fieldName"/> in a local table, and returns the list of fields
	 * mapped to it.
	 * 
	 * <para>
	 * The <paramref name="fieldName"/> argument contains a single parameter, which is the name of the
	 * map entry to lookup. The method returns the values for each of the field values in order.
	 * </para>
	 * 
	 * @param fieldName Name of the field in the map to look up.
	 * @param form Current form.
	 * @return Mapped values.
	 */
	@Override
	public final List lookupValues(List fieldName, Form form) {
		// Exactly one parameter, the domain, is accepted. Null or any other count throws instead
		// of setting errorMessage.
		if (fieldName == null || fieldName.size() != 1) {
			throw new IllegalArgumentException("Local file map datasources require exactly one parameter.");
		}

		// A null path is reported through errorMessage and returns null rather than throwing.
		if(filePath == null) {
			errorMessage = Messages.getMessage("LocalFileMap.filePathIsNull");
			return null;
		}

		// Grab the map from the form, loading it if it doesn't exist.
		String key = LocalFileMapDataSource.class.getCanonicalName() + ' ' + filePath;
		Map map = (Map)form.getAttribute(key);
		if (map == null) {
			map = loadFileMap(form);
			// A failed load is not stored, so the next lookup tries the file again.
			if (map != null) {
				form.setAttribute(key, map);
			}
		}

		// If we are valid, calculate the mapped field values.
		List value = null;
		if (map != null) {
			value = (List)map.get(fieldName.get(0));
			if (value == null) {
				String param = (String)fieldName.get(0);
				// Names longer than 20 characters are cut to their first 17 plus "...", 20 in
				// total. A 25-character domain shows as its first 17 characters followed by "...".
				if (param.length() > 20) {
					param = param.substring(0, 17) + "...";
				}
				errorMessage = String.format(Messages.getMessage("LocalFileMap.valueNotFound"), param, filePath);
			}
		}
		return value;
	}

	/**
	 * Reads the state of this instance from the given reader.
	 * 
	 * @param reader Reader to read from.
	 */
	@Override
	protected final void readState(ValueReader reader)
		throws DataException, IOException {
		filePath = reader.readString("FilePath");
		// ParameterName is always written as "Domain" and is skipped on read, so it never affects
		// the lookup.
		reader.skipIfPresent("ParameterName");
	}

	/**
	 * Writes the state of this instance to the given writer.
	 * 
	 * @param writer Writer to write to.
	 */
	@Override
	protected final void writeState(ValueWriter writer)
		throws DataException, IOException {
		writer.writeString("FilePath", filePath);
		writer.writeString("ParameterName", "Domain");
	}
}
