/*
 * Holds pre-fill data for a form: an optional title and template id plus values keyed by
 * lower-cased region name. readPreFill loads them from a structured "FormPreFill" block, while
 * parseFromReader walks plain text one character at a time through the ParseState machine.
 * hasRegion and getRegionValue lower-case the name too, so lookups ignore case.
 */
package com.teldaren.forms.model;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;

public final class PreFillData {
	private String title;
	private String templateId;
	private HashMap regionValues;
	
	public PreFillData() {
		regionValues = new HashMap();
	}
	
	public static PreFillData readPreFill(ValueReader reader) throws DataException, IOException {
		PreFillData preFill = new PreFillData();
		
		reader.beginBlock("FormPreFill");
		
		preFill.title = reader.readStringOrDefault("Title", null);
		preFill.templateId = reader.readStringOrDefault("FormTemplateId", null);
		
		// Each RegionValue block adds one entry; a repeated region name, in any letter case,
		// replaces the earlier value.
		while (reader.hasKey("RegionValue")) {
			reader.beginBlock("RegionValue");
			
			String name = reader.readString("Region");
			String value = reader.readString("Value");
			
			preFill.regionValues.put(name.toLowerCase(), value);
			
			reader.endBlock("RegionValue");
		}
		
		reader.endBlock("FormPreFill");
		
		return preFill;
	}
	
	/**
	 * Parses lines of the form name = value, with spaces or tabs allowed around the equals sign. A
	 * value starting with a quote runs to the closing quote, may span lines, and writes a literal
	 * quote as two quotes, so Note = "say ""hi""" stores say "hi". Blank lines are skipped and a
	 * later entry for the same name replaces an earlier one.
	 */
	public static PreFillData parseFromReader(Reader reader) throws DataException, IOException {
		PreFillData preFill = new PreFillData();
		
		ParseState state = ParseState.REGION_NAME;
		StringBuilder currentItem = new StringBuilder();
		int nextChar;
		String prevRegion = null;
		int lineNum = 1;
		
		for (nextChar = reader.read(); nextChar != -1; nextChar = reader.read()) {
			// Dropping carriage returns makes CRLF input behave like LF.
			if (nextChar == '\r') continue;
			
			if (nextChar == '\n') lineNum++;

			switch (state) {
			// A bare value keeps every character up to the newline, including trailing spaces and
			// tabs.
			case BARE_VALUE:
				if (nextChar == '\n') {
					preFill.regionValues.put(prevRegion.toLowerCase(), currentItem.toString());
					currentItem = new StringBuilder();
					state = ParseState.REGION_NAME;
				} else {
					currentItem.append((char) nextChar);
				}
				break;
			case QUOTED_VALUE:
				if (nextChar == '"') {
					state = ParseState.QUOTED_QUOTE;
				} else if (nextChar == '\n') {
					currentItem.append("\n");				
				} else {
					currentItem.append((char) nextChar);
				}
				break;
			// After a quote only a second quote or the end of the line is accepted; any text after
			// the closing quote is a syntax error.
			case QUOTED_QUOTE:
				if (nextChar == '"') {
					currentItem.append('"');
					state = ParseState.QUOTED_VALUE;
				} else if (nextChar == '\n') {
					String region = prevRegion;
					String value = currentItem.toString();
					preFill.regionValues.put(region.toLowerCase(), value);
					currentItem = new StringBuilder();
					state = ParseState.REGION_NAME;
				} else {
					throw new DataException(String.format(Messages.getMessage("PreFillData.illegalQuoteChar"), lineNum));
				}
				break;
			case BEFORE_EQUAL_SIGN:
				if (nextChar == ' ' || nextChar == '\t') break;
				if (nextChar == '=') {
					state = ParseState.BEFORE_VALUE;					
				} else {
					throw new DataException(String.format(Messages.getMessage("PreFillData.invalidSyntax"), lineNum));
				}
				break;
			case BEFORE_VALUE:
				if (nextChar == ' ' || nextChar == '\t') break;
				if (nextChar == '"') {
					state = ParseState.QUOTED_VALUE;
				} else {
					currentItem.append((char) nextChar);
					state = ParseState.BARE_VALUE;
				}
				break;
			case REGION_NAME:
				if (nextChar == '=') {
					prevRegion = currentItem.toString();
					currentItem = new StringBuilder();
					state = ParseState.BEFORE_VALUE;
				} else if (nextChar == ' ' || nextChar == '\t') {
					prevRegion = currentItem.toString();
					currentItem = new StringBuilder();
					state = ParseState.BEFORE_EQUAL_SIGN;
				} else if (nextChar == '\n' && currentItem.length() == 0) {
					// Blank lines between entries are skipped.
				} else {
					currentItem.append((char) nextChar);					
				}
				break;
			default:
				throw new IllegalStateException("Unknown read state " + state);
			}
		}
		
		// At end of input a pending value is stored even without a final newline or closing quote,
		// while a name with no equals sign, or an equals sign with no value, is an error.
		switch (state) {
		case REGION_NAME:
			if (currentItem.length() > 0) {
				throw new DataException(String.format(Messages.getMessage("PreFillData.unexpectedEof"), lineNum));
			}
			break;
		case QUOTED_QUOTE:
		case QUOTED_VALUE:
		case BARE_VALUE:
			String region = prevRegion;
			String value = currentItem.toString();
			preFill.regionValues.put(region.toLowerCase(), value);
			break;
		case BEFORE_VALUE:
		case BEFORE_EQUAL_SIGN:
			throw new DataException(String.format(Messages.getMessage("PreFillData.unexpectedEof"), lineNum));
		default:
			throw new IllegalStateException("Unknown read state " + state);
		}
		
		return preFill;
	}
	
	public final boolean hasRegion(String name) {
		return this.regionValues.containsKey(name.toLowerCase());
	}
	
	public final String getRegionValue(String name) {
		return (String) this.regionValues.get(name.toLowerCase());
	}
}
