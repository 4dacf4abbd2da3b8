package com.teldaren.forms.model;

import java.text.ParseException;

/**
 * Formats and parses spans of time given in milliseconds.
 * <p>
 * The following fields are recognized. Each run of one or more equal letters is a
 * single token, and the length of the run gives the minimum number of digits (zeros
 * are added where needed):
 * <ul>
 * <li>D - Total days.
 * <li>H - Total hours.
 * <li>h - Hours adjusted for days (i.e. hours % 24).
 * <li>M - Total minutes.
 * <li>m - Minutes adjusted for hours (i.e. minutes % 60).
 * <li>S - Total seconds.
 * <li>s - Seconds adjusted for minutes (i.e. seconds % 60).
 * <li>f - Fractions of a second, one digit per letter.
 * </ul>
 * A colon is a separator, a backslash escapes the next character and text in double
 * quotes is taken literally. Any other text that appears in the format string is
 * output as-is.
 */
final class TimeSpanFormatter {

	/**
	 * Creates a tokenizer over the given format string.
	 */
	private TimeSpanFormatter(String format) {
		// Tokenizer state is per instance and is used up as tokens are read, so each parse or
		// format call builds its own.
		this.format = format;
		position = 0;
		tokenType = TYPE_START;
		tokenStart = 0;
		tokenEnd = 0;
	}

	/**
	 * Parse a span of time using the given parsing format. A leading "-" in the span
	 * makes the result negative.
	 */
	public static long parseSpan(String format, String span) throws ParseException {
		// The sign is stripped before matching, so the format never sees it; with "hh:mm",
		// "-01:30" gives -5400000.
		boolean negative = false;
		if (span.startsWith("-")) {
			negative = true;
			span = span.substring(1);
		}

		TimeSpanFormatter formatter = new TimeSpanFormatter(format);
		MutableLong result = new MutableLong(0);
		// matchTokens adds each field's milliseconds into result and succeeds only if the whole
		// span is consumed.
		if (!formatter.matchTokens(result, span, 0)) {
			throw new ParseException(Messages.getMessage("TimeSpanUtil.cannotParse"), 0);
		}

		return negative ? (0 - result.value) : result.value;
	}

	private String formatField(long time) {
		// Read before the local format below shadows the field, so this slice comes from the
		// format string.
		String literal = format.substring(tokenStart, tokenEnd);
		String text;
		String format = "%0";
		// The run length sets the minimum width, e.g. "hhh" builds "%03d" and 5 hours prints as
		// "005".
		int width = tokenEnd - tokenStart;

		format += width;
		format += "d";
		switch (tokenType) {
		case TYPE_START:
			throw new RuntimeException("Call next() to read the first token.");
		case TYPE_DAYS:
			// Total fields are not wrapped, so for 30 hours "HH" prints "30" while "hh" prints
			// "06".
			text = String.format(format, (time / 86400000));
			break;
		case TYPE_TOTAL_HOURS:
			text = String.format(format, (time / 3600000));
			break;
		case TYPE_HOURS:
			text = String.format(format, (time / 3600000) % 24);
			break;
		case TYPE_TOTAL_MINUTES:
			text = String.format(format, (time / 60000));
			break;
		case TYPE_MINUTES:
			text = String.format(format, (time / 60000) % 60);
			break;
		case TYPE_TOTAL_SECONDS:
			text = String.format(format, (time / 1000));
			break;
		case TYPE_SECONDS:
			text = String.format(format, (time / 1000) % 60);
			break;
		case TYPE_MILLISECOND: {
			// Keep only as many leading millisecond digits as the token is wide; widths
			// above 3 are padded with trailing zeros.
			long milliseconds = time % 1000;
			int numdigits = width;

			// With 456 ms, "f" prints "4", "ff" prints "45" and "fffff" prints "45600".
			while (numdigits < 3) {
				milliseconds /= 10;
				numdigits++;
			}
			while (numdigits > 3) {
				milliseconds *= 10;
				numdigits--;
			}

			text = String.format(format, milliseconds);
		}
			break;
		case TYPE_COLON:
			text = ":";
			break;
		case TYPE_LITERAL:
			text = literal;
			break;
		default:
			throw new RuntimeException("The format string parser is in an unknown state.");
		}

		return text;
	}

	/**
	 * Format the given time according to the given formatting string.
	 * 
	 * @throws ParseException
	 *             This probably indicates that the format string was malformed.
	 */
	public static String formatSpan(String format, long time) throws ParseException {
		StringBuilder sb = new StringBuilder();

		if (time < 0) {
			sb.append("-");
			time = 0 - time;
		}

		TimeSpanFormatter formatter = new TimeSpanFormatter(format);
		while (formatter.nextToken()) {
			sb.append(formatter.formatField(time));
		}

		return sb.toString();
	}

	/**
	 * Consumes a run of one letter; the token covers the whole run, so its length is the width.
	 */
	private void scanRun(char c) {
		tokenStart = position;
		while ((position < format.length()) && (format.charAt(position) == c)) {
			position++;
		}
		tokenEnd = position;
	}

	/**
	 * Advance, parsing the format string.
	 * 
	 * @return True if a token was read, false otherwise.
	 */
	private boolean nextToken() throws ParseException {
		if (position >= format.length())
			return false;

		switch (format.charAt(position)) {
		case 'D':
			tokenType = TYPE_DAYS;
			scanRun('D');
			break;
		case 'H':
			tokenType = TYPE_TOTAL_HOURS;
			scanRun('H');
			break;
		case 'h':
			tokenType = TYPE_HOURS;
			scanRun('h');
			break;
		case 'M':
			tokenType = TYPE_TOTAL_MINUTES;
			scanRun('M');
			break;
		case 'm':
			tokenType = TYPE_MINUTES;
			scanRun('m');
			break;
		case 'S':
			tokenType = TYPE_TOTAL_SECONDS;
			scanRun('S');
			break;
		case 's':
			tokenType = TYPE_SECONDS;
			scanRun('s');
			break;
		case 'f':
			tokenType = TYPE_MILLISECOND;
			scanRun('f');
			break;
		case ':':
			tokenType = TYPE_COLON;
			tokenStart = position;
			tokenEnd = position + 1;
			position++;
			break;
		case '\\':
			// Escape - if this is the last character then we have an error.
			if (position == (format.length() - 1)) {
				throw new ParseException(Messages.getMessage("TimeSpanUtil.formatStringEndsOnEscape"), position);
			}
			// The token is the single character after the backslash; both characters are consumed.
			tokenType = TYPE_LITERAL;
			tokenStart = position + 1;
			tokenEnd = position + 2;
			position += 2;
			break;
		case '"':
			// Delimited literal.
			tokenType = TYPE_LITERAL;
			tokenStart = position + 1;
			do {
				position++;
			} while ((position < format.length()) && (format.charAt(position) != '"'));
			// Without a closing quote the literal runs to the end of the format.
			tokenEnd = position;
			if (position < format.length()) {
				// If this is true then we got a trailing quote char.
				position++;
			}
			break;
		default:
			// Anything that is not a tag character is a literal.
			tokenType = TYPE_LITERAL;
			scanLiteral();
			break;
		}

		return true;
	}

	/**
	 * Try to parse a series of digits encoded according to whatever format we're
	 * supposed to be working on. If this fails then false is returned.
	 * 
	 * @param unit
	 *            Millisecond units for each matched digit (e.g. hours = 3600000).
	 * @param result
	 *            In/out - Specifies the existing result when called. If the number
	 *            is successfully parsed then this is updated to the new result.
	 *            Otherwise, it is unchanged.
	 * @param span
	 *            The entire span from which we are parsing the value.
	 * @param position
	 *            The position at which we are supposed parse a value.
	 * @return True if the value could be parsed, false otherwise.
	 */
	private boolean parseNumber(long unit, MutableLong result, String span, int position) throws ParseException {
		boolean parsed_number = false;

		// Tokenizer state is saved so a failed attempt can rewind and re-read the tokens that
		// follow.
		int start_position = this.position, start_token_start = tokenStart, start_token_end = tokenEnd, start_token_type = tokenType;
		// ndigits is an end index into span, first allowing exactly the token width and growing by
		// one digit per retry.
		int ndigits = (tokenEnd - tokenStart) + (position);

		// Longer digit runs are tried until the rest matches, e.g. "h:mm" on "123:05" fails with
		// "1" and "12", then takes 123 hours.
		while (ndigits <= span.length()) {
			int number;

			// Parse the number and abort if an exception is thrown.
			try {
				number = Integer.parseInt(span.substring(position, ndigits));
			} catch (NumberFormatException e) {
				// A non-numeric slice ends the search and the number fails to parse.
				break;
			}

			// Now match the remainder of the string. Start by advancing the token
			// parser to the next token and return it to its starting point if it needs
			// to be re-parsed.
			MutableLong new_result = new MutableLong(result.value + (number * unit));
			// matchTokens recurses over all remaining tokens, so success here means the whole span
			// matched.
			if (matchTokens(new_result, span, ndigits)) {
				// Matched the rest of the string so update the result and leave.
				parsed_number = true;
				result.value = new_result.value;
				break;
			}

			this.position = start_position;
			tokenStart = start_token_start;
			tokenEnd = start_token_end;
			tokenType = start_token_type;
			++ndigits;
		}

		return parsed_number;
	}

	/**
	 * Helper method for parseSpan that does the actual attempt at parsing.
	 */
	private boolean matchTokens(MutableLong result, String span, int startPosition) throws ParseException {
		int pos = startPosition;
		int tempPos, ndigits;

		while (nextToken()) {
			if (pos >= span.length())
				return false;

			String literal = format.substring(tokenStart, tokenEnd), temp;
			long unit;

			ndigits = tokenEnd - tokenStart;

			switch (tokenType) {
			case TYPE_START:
				throw new RuntimeException("Call next() to read the first token.");
			case TYPE_DAYS:
				// Number of days.
				unit = 86400000;
				// Numeric fields hand the rest of the match to parseNumber, which returns the
				// final answer.
				return parseNumber(unit, result, span, pos);
			case TYPE_TOTAL_HOURS:
			// Wrapped and total hours parse the same, so "hh" accepts values above 23.
			case TYPE_HOURS:
				// Number of hours.
				unit = 3600000;
				return parseNumber(unit, result, span, pos);
			case TYPE_TOTAL_MINUTES:
			case TYPE_MINUTES:
				// Number of minutes.
				unit = 60000;
				return parseNumber(unit, result, span, pos);
			case TYPE_TOTAL_SECONDS:
			case TYPE_SECONDS:
				// Number of seconds.
				unit = 1000;
				return parseNumber(unit, result, span, pos);
			case TYPE_MILLISECOND: {
				// Fractions take exactly the token width in digits, scaled to milliseconds: "5"
				// with "f" adds 500 and "12345" with "fffff" adds 123.
				tempPos = pos + ndigits;
				if (tempPos > span.length()) {
					return false;
				}
				try {
					int value = Integer.parseInt(span.substring(pos, tempPos));

					int numdigits = ndigits;
					while (numdigits < 3) {
						value *= 10;
						numdigits++;
					}
					while (numdigits > 3) {
						value /= 10;
						numdigits--;
					}

					pos = tempPos;
					result.value += value;
				} catch (NumberFormatException nfe) {
					// If we encountered a failure to parse here then it indicates that
					// the string did not match the pattern.
					return false;
				}
				break;
			}
			case TYPE_COLON:
				// We need to verify that we have a colon at the specified position.
				if (span.charAt(pos) == ':') {
					pos++;
				} else {
					return false;
				}
				break;
			case TYPE_LITERAL: {
				tempPos = pos + ndigits;
				if (tempPos > span.length()) {
					return false;
				}
				temp = span.substring(pos, tempPos);
				if (temp.equals(literal) != true) {
					return false;
				}
				pos = tempPos;
			}
				break;
			default:
				throw new RuntimeException("The format string parser is in an unknown state.");
			}
		}

		// Every token was consumed; the match holds only if no span text is left over.
		return pos == span.length();
	}

	/**
	 * Stops at field letters, colon and backslash but not at a quote, so a quote inside a run
	 * stays as text.
	 */
	private void scanLiteral() {
		tokenStart = position;
		while ((position < format.length()) && (format.charAt(position) != 'D') && (format.charAt(position) != 'f')
				&& (format.charAt(position) != 'h') && (format.charAt(position) != 'H') && (format.charAt(position) != 'm')
				&& (format.charAt(position) != 'M') && (format.charAt(position) != 's') && (format.charAt(position) != 'S')
				&& (format.charAt(position) != ':') && (format.charAt(position) != '\\')) {
			position++;
		}
		tokenEnd = position;
	}

	private String format = null;
	private int position = 0;
	private int tokenType = 0;
	private int tokenStart = 0;
	private int tokenEnd = 0;

	private static final int
	// Unknown type - Indicates that no call to next() has been made yet.
	TYPE_START = 0,
	// Number of days.
	TYPE_DAYS = 1,
	// Total number of hours.
	TYPE_TOTAL_HOURS = 2,
	// Number of hours after adjusting for days.
	TYPE_HOURS = 3,
	// Total number of minutes.
	TYPE_TOTAL_MINUTES = 4,
	// Number of minutes after adjusting for hours.
	TYPE_MINUTES = 5,
	// Total number of seconds.
	TYPE_TOTAL_SECONDS = 6,
	// Number of seconds after adjusting for minutes.
	TYPE_SECONDS = 7,
	// Milliseconds represented according to the appropriate format.
	TYPE_MILLISECOND = 8,
	// A colon is used to separate hours, minutes, and seconds.
	TYPE_COLON = 9,
	// A literal token contains a string or character that must be matched.
	TYPE_LITERAL = 10;

}
