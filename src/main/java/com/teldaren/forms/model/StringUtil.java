package com.teldaren.forms.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Provides string utility methods.
 *
 */
public final class StringUtil {
	/**
	 * Replaces all instances of target with replacement but ignores case. All string comparisons are done on lower case
	 * strings.
	 *
	 * @param value
	 *            the string to search for values to replace.
	 * @param target
	 *            target to locate for replacement.
	 * @param replacement
	 *            replacement value.
	 * @return a copy of value with all targets replaced with replacement.
	 */
	public static String replaceIgnoreCase(CharSequence value, CharSequence target, CharSequence replacement) {
		if (value == null)
			throw new IllegalArgumentException("Value cannot be null.");
		if (target == null)
			throw new IllegalArgumentException("Target cannot be null.");
		// An empty target would match at every index without moving index forward, so the loop
		// would never end.
		if (target.length() == 0)
			throw new IllegalArgumentException("Target cannot be the empty string.");
		if (replacement == null)
			throw new IllegalArgumentException("Replacement cannot be null.");

		String valueLowerCase = value.toString().toLowerCase();
		String targetLowerCase = target.toString().toLowerCase();

		StringBuilder result = new StringBuilder();

		int index = 0;
		int find = 0;
		// Matches are found in the lowercase copies, but text is cut from the original value.
		// "aXbx" with target "x" and replacement "-" gives "a-b-".
		while ((find = valueLowerCase.indexOf(targetLowerCase, index)) != -1) {
			result.append(value.subSequence(index, find));
			result.append(replacement);
			// Index jumps past each match, so matches never overlap: "aaa" with target "aa" is
			// replaced once.
			index = find + target.length();
		}
		result.append(value.subSequence(index, value.length()));

		return result.toString();
	}

	/**
	 * Unquotes a string, that is literal within the formula grammar.
	 *
	 * @param quoted
	 *            the quoted string, e.g. "Hello world"
	 * @return the unquoted string. e.g. Hello world If quoted cannot be unquoted, the empty string is returned.
	 */
	public static String unquote(String quoted) {
		// Null input, or input not wrapped in double quotes, gives "", the same as for the quoted
		// empty string.
		if ((quoted != null) && (quoted.length() >= 2) && (quoted.charAt(0) == '"')
				&& (quoted.charAt(quoted.length() - 1) == '"')) {
			// Escaped quotes are undone before escaped backslashes: "a\"b" becomes a"b.
			return quoted.substring(1, quoted.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
		} else
			return "";
	}

	/**
	 * Indicates whether value contains target and ignores case. All string comparisons are done on lower case strings.
	 *
	 * @param value
	 *            the string to search within.
	 * @param target
	 *            the string to locate.
	 * @return true if target is found within value; otherwise, false.
	 */
	public static boolean containsIgnoreCase(CharSequence value, CharSequence target) {
		if (value == null)
			throw new IllegalArgumentException("Value cannot be null.");
		if (target == null)
			throw new IllegalArgumentException("Target cannot be null.");
		if (target.length() == 0)
			throw new IllegalArgumentException("Target cannot be the empty string.");

		String valueLowerCase = value.toString().toLowerCase();
		String targetLowerCase = target.toString().toLowerCase();

		return valueLowerCase.contains(targetLowerCase);
	}

	/**
	 * Determines if the value represents a valid formula.
	 *
	 * @param value
	 *            the formula to evaluate.
	 * @return a result to the parsing. Check the valid flag of the result and if false, check errorText for details
	 *         on the parsing.
	 */
	public static ParseResult parseFormula(String value) {
		// Convert the string to an input stream for lexical analyzer
		ByteArrayInputStream stream = new ByteArrayInputStream(value.getBytes());

		// Initialize the tokenizer
		ExpressionLexer lexer = new ExpressionLexer(stream);

		// Initialize the Parser
		FormulaParser parser = new FormulaParser(lexer);

		// Parser errors are written to this in-memory buffer and read back as one message.
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		PrintStream errorPrintStream = new PrintStream(errors);

		parser.errors.messageFormat = Messages.getMessage("FormulaUtil.errorMessageFormat");
		parser.errors.output = errorPrintStream;

		// Read the first token
		parser.token = new LinkedNode();
		// The parser needs a current token before nextToken is first called.
		parser.token.text = "";
		parser.nextToken();

		parser.referencedNames = new ArrayList();
		parser.expression = parser.expr();
		boolean valid = false;
		parser.expect(0);

		String errorMessage = null;
		FormulaNode expression = null;
		List functions = null;
		// if there were parsing errors, collect the message
		if (parser.errors.count > 0) {
			errorPrintStream.flush();
			String errorText = errors.toString();

			// replace all new line tokens with comma
			StringBuilder b = new StringBuilder();
			// The flag is set after the first line, so lines are joined with commas: "e1\ne2"
			// becomes "e1,e2".
			boolean first = false;
			for (String line : errorText.split("\n")) {
				// add comma for all but first line
				if (first)
					b.append(",");
				b.append(line);

				first = true;
			}
			errorMessage = b.toString();
		} else {
			valid = true;
			expression = parser.expression;
			// Callers get an unmodifiable view of the names the parser collected.
			functions = Collections.unmodifiableList(parser.referencedNames);
		}

		return new ParseResult(valid, errorMessage, expression, functions);
	}

	/**
	 * Indicates whether value starts with target and ignore case. All string comparisons are done on lower case strings.
	 *
	 * @param value
	 *            the string to compare.
	 * @param target
	 *            the string to compare against.
	 * @return true if the value matches the beginning of this string otherwise false.
	 */
	public static boolean startsWithIgnoreCase(CharSequence value, CharSequence target) {
		if (value == null)
			throw new IllegalArgumentException("Value cannot be null.");
		if (target == null)
			throw new IllegalArgumentException("Target cannot be null.");
		if (target.length() == 0)
			throw new IllegalArgumentException("Target cannot be the empty string.");

		String valueLowerCase = value.toString().toLowerCase();
		String targetLowerCase = target.toString().toLowerCase();

		return valueLowerCase.startsWith(targetLowerCase);
	}
}
