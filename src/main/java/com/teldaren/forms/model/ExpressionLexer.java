/*
 * Splits an expression read from a byte stream into tokens, one per nextToken call, using a
 * table-driven state machine. The static table picks a start state from a token's first character.
 * Each state then either consumes a character through append, which stores the character in its
 * original case and advances, or stops and sets the token kind in row. Matching tests the
 * lowercased code, so the "page" prefix matches in any case while the token text keeps the input's
 * case. When a longer match fails, the scanner rewinds the reader to the end of the last accepted
 * prefix.
 */
package com.teldaren.forms.model;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class ExpressionLexer {
	static final IntHashMap keywords;
	static final Map keywordTable = new HashMap();
	/**
	 * current holds the character as read, and code holds its lowercased value or 65536 at end of
	 * input; the states test code.
	 */
	char current;
	LinkedNode token;
	int code;
	int length;
	char buffer[];
	public StreamBuffer reader;
	/**
	 * The stream position of the character now in current; it marks both a token's start and the
	 * end of an accepted prefix.
	 */
	int tokenStart;
	int line;
	int column;
	int offset;
	/**
	 * Newlines still owed; advance hands these out before it reads from the stream again.
	 */
	int pendingNewlines;
	LinkedNode firstToken;
	LinkedNode lastToken;

	// Start state of the scanner for each character
	static {
		keywords = new IntHashMap();
		// Letters other than p start identifiers in state 1, p goes to state 8 to check for a page
		// reference, and digits start numbers in state 2.
		for (int i = 97; i <= 111; i++)
			keywords.put(i, 1);

		for (int j = 113; j <= 122; j++)
			keywords.put(j, 1);

		for (int k = 48; k <= 57; k++)
			keywords.put(k, 2);

		keywords.put(46, 4);
		keywords.put(112, 8);
		keywords.put(61, 13);
		keywords.put(60, 27);
		keywords.put(62, 28);
		keywords.put(43, 17);
		keywords.put(45, 18);
		keywords.put(42, 19);
		keywords.put(47, 20);
		keywords.put(37, 21);
		keywords.put(123, 22);
		keywords.put(125, 23);
		keywords.put(40, 24);
		keywords.put(41, 25);
		keywords.put(44, 26);
		// The end-of-input code lies outside the char range, so it cannot collide with a real
		// character.
		keywords.put(65536, -1);
	}

	/**
	 * The first character is read here so that every nextToken call starts with one character of
	 * lookahead already in code.
	 */
	public ExpressionLexer(InputStream inputstream) {
		buffer = new char[16];
		reader = new StreamBuffer(inputstream);
		tokenStart = -1;
		line = 1;
		column = 0;
		offset = -1;
		pendingNewlines = 0;
		advance();
		if (code == 239) {
			advance();
			int first = code;
			advance();
			int second = code;
			// Skip byte order mark if present
			if (first != 187 || second != 191)
				throw new RegionException("Illegal byte order mark at start of file");
			// After the mark, characters are decoded through Utf8Reader, and column and offset
			// restart so the mark does not count toward positions.
			reader = new Utf8Reader(reader);
			column = 0;
			offset = -1;
			advance();
		}
		lastToken = firstToken = new LinkedNode();
	}

	/**
	 * Reads the next character into current and code and updates line, column and offset; a CR
	 * followed by LF stays code 13, and only the LF counts as the line break.
	 */
	private void advance() {
		if (pendingNewlines > 0) {
			code = 10;
			pendingNewlines--;
		} else {
			tokenStart = reader.getPosition();
			code = reader.readUnsignedByte();
			column++;
			offset++;
			if (code == 13 && reader.peek() != 10) {
				// A lone carriage return counts as a newline
				code = 10;
			}
			if (code == 10) {
				line++;
				column = 0;
			}
		}
		// At end of input code stays 65536 and is not lowercased, and current keeps the previous
		// character.
		if (code != 65536) {
			current = (char) code;
			code = Character.toLowerCase(code);
		}
	}

	/**
	 * The buffer doubles before it could overflow, so 16 slots become 32 when the seventeenth
	 * character arrives.
	 */
	private void append() {
		if (length >= buffer.length) {
			char grown[] = new char[2 * buffer.length];
			System.arraycopy(buffer, 0, grown, 0, buffer.length);
			buffer = grown;
		}
		if (code != 65536) // Suppress EOF
		{
			buffer[length++] = current;
			advance();
		}
	}

	/**
	 * Returns the next token with its kind in row and its text in text. The start position,
	 * column, line and offset are saved in column, height, flags and width so that a failed longer
	 * match can be undone.
	 */
	final LinkedNode nextToken() {
		// Skip spaces
		while (code == 32) {
			advance();
		}

		// Stream position just past the longest accepted prefix; it starts at the token start.
		int acceptEnd = tokenStart;
		token = new LinkedNode();
		token.column = tokenStart;
		token.height = column;
		token.flags = line;
		token.width = offset;
		int state = keywords.get(code);
		length = 0;
		// The first character is consumed before the loop, so each state examines the character
		// after those already in buffer; at end of input nothing is added and the token text is
		// empty.
		append();
		// Kind of the longest token accepted so far; 20 means none
		int acceptedKind = 20;

		scan:
		while (true) {
			switch (state) {
				case -1: // End of input
					token.row = 0;
					break scan;

				case 0: // No transition: go back to the end of the last accepted token
					// Example: for "page1@ ", state 12 accepts "page1" with acceptEnd at the @,
					// then state 6 rejects the space. length becomes 5, the reader seeks back and
					// re-reads five characters, and the token is identifier "page1" with scanning
					// resuming at the @.
					if (acceptedKind != 20) {
						length = acceptEnd - token.column;
						reader.seek(token.column);
						advance();
						line = token.flags;
						column = token.height;
						offset = token.width;
						for (int step = 0; step < length; step++) {
							advance();
						}
					}
					// If nothing was accepted, as for a lone ".", the kind stays 20 and the text
					// is whatever was read.
					token.row = acceptedKind;
					break scan;

				case 1: // Identifier
					// Each accepting state sets acceptEnd to the lookahead's position, which is
					// just past the text matched so far.
					acceptEnd = tokenStart;
					if (code >= 48 && code <= 57 || code >= 97 && code <= 122) {
						append();
						acceptedKind = 1;
						state = 1;
						continue;
					}
					token.row = 1;
					break scan;

				case 2: // Integer part of a number
					acceptEnd = tokenStart;
					if (code >= 48 && code <= 57) {
						append();
						acceptedKind = 2;
						state = 2;
						continue;
					}
					// A dot after digits is taken into the number, so "12." scans as the number
					// "12.".
					if (code == 46) {
						append();
						state = 3;
						acceptedKind = 2;
						continue;
					}
					token.row = 2;
					break scan;

				case 3: // Fraction digits after an integer part
					acceptEnd = tokenStart;
					if (code >= 48 && code <= 57) {
						append();
						state = 3;
						acceptedKind = 2;
						continue;
					}
					token.row = 2;
					break scan;

				case 4: // Leading decimal point
					// A leading dot must be followed by a digit: ".5" is a number, but a lone "."
					// falls to state 0.
					if (code >= 48 && code <= 57) {
						append();
						state = 5;
						continue;
					}
					state = 0;
					continue;

				case 5: // Fraction digits after a leading decimal point
					acceptEnd = tokenStart;
					if (code >= 48 && code <= 57) {
						append();
						state = 5;
						acceptedKind = 2;
						continue;
					}
					token.row = 2;
					break scan;

				case 6: // Region name after "page<n>@"
					// Only after the @ may underscores appear. This state records no acceptEnd, so
					// "page2@" with nothing valid after it rewinds to "page2".
					if (code >= 48 && code <= 57 || code == 95 || code >= 97 && code <= 122) {
						append();
						state = 7;
						continue;
					}
					state = 0;
					continue;

				case 7: // Rest of a region reference
					acceptEnd = tokenStart;
					if (code >= 48 && code <= 57 || code == 95 || code >= 97 && code <= 122) {
						append();
						state = 7;
						acceptedKind = 3;
						continue;
					}
					token.row = 3;
					break scan;

				case 8: // "p"
					acceptEnd = tokenStart;
					// A digit or any letter except a turns "p" into an ordinary identifier; states
					// 9 to 12 likewise fall back to state 1 whenever the text stops matching
					// "page<digits>@".
					if (code >= 48 && code <= 57 || code >= 98 && code <= 122) {
						append();
						acceptedKind = 1;
						state = 1;
						continue;
					}
					if (code == 97) {
						append();
						state = 9;
						acceptedKind = 1;
						continue;
					}
					token.row = 1;
					break scan;

				case 9: // "pa"
					acceptEnd = tokenStart;
					if (code >= 48 && code <= 57 || code >= 97 && code <= 102 || code >= 104 && code <= 122) {
						append();
						acceptedKind = 1;
						state = 1;
						continue;
					}
					if (code == 103) {
						append();
						state = 10;
						acceptedKind = 1;
						continue;
					}
					token.row = 1;
					break scan;

				case 10: // "pag"
					acceptEnd = tokenStart;
					if (code >= 48 && code <= 57 || code >= 97 && code <= 100 || code >= 102 && code <= 122) {
						append();
						acceptedKind = 1;
						state = 1;
						continue;
					}
					if (code == 101) {
						append();
						state = 11;
						acceptedKind = 1;
						continue;
					}
					token.row = 1;
					break scan;

				case 11: // "page"
					acceptEnd = tokenStart;
					if (code >= 97 && code <= 122) {
						append();
						acceptedKind = 1;
						state = 1;
						continue;
					}
					// Digits after "page" are still accepted as an identifier, so "page12" without
					// an @ is kind 1.
					if (code >= 48 && code <= 57) {
						append();
						state = 12;
						acceptedKind = 1;
						continue;
					}
					token.row = 1;
					break scan;

				case 12: // "page" followed by digits
					acceptEnd = tokenStart;
					if (code >= 97 && code <= 122) {
						append();
						acceptedKind = 1;
						state = 1;
						continue;
					}
					if (code >= 48 && code <= 57) {
						append();
						state = 12;
						acceptedKind = 1;
						continue;
					}
					if (code == 64) {
						append();
						state = 6;
						acceptedKind = 1;
						continue;
					}
					token.row = 1;
					break scan;

				case 13: // "="
					token.row = 4;
					break scan;

				case 14: // "<>"
					token.row = 5;
					break scan;

				case 15: // "<="
					token.row = 7;
					break scan;

				case 16: // ">="
					token.row = 9;
					break scan;

				case 17: // "+"
					token.row = 10;
					break scan;

				case 18: // "-"
					token.row = 11;
					break scan;

				case 19: // "*"
					token.row = 12;
					break scan;

				case 20: // "/"
					token.row = 13;
					break scan;

				case 21: // "%"
					token.row = 14;
					break scan;

				case 22: // "{"
					token.row = 15;
					break scan;

				case 23: // "}"
					token.row = 16;
					break scan;

				case 24: // "("
					token.row = 17;
					break scan;

				case 25: // ")"
					token.row = 18;
					break scan;

				case 26: // ","
					token.row = 19;
					break scan;

				case 27: // "<"
					acceptEnd = tokenStart;
					// After "<", a ">" or "=" leads to the single-step states 14 and 15; otherwise
					// "<" on its own is kind 6.
					if (code == 62) {
						append();
						state = 14;
					} else if (code == 61) {
						append();
						state = 15;
					} else {
						token.row = 6;
						break scan;
					}
					acceptedKind = 6;
					continue;

				case 28: // ">"
					acceptEnd = tokenStart;
					if (code == 61) {
						append();
						state = 16;
						acceptedKind = 8;
						continue;
					}
					token.row = 8;
					break scan;

				default:
					continue;
			}
		}
		// The text comes from buffer up to length, which a rewind may have shortened.
		token.text = new String(buffer, 0, length);
		return token;
	}
}
