package com.pelmenix.gss.driver.parse.call;

import java.util.List;
import java.util.Locale;

/**
 * Reads a procedure call of the form
 * 
 * <pre>
 * CALL name(arg, ...)
 * </pre>
 * 
 * where each argument is an input value (a number, or a string in single quotes with '' for a
 * quote) or an out parameter {@code OUT <name> <type>}, the type being INT, LONG, FLOAT, DOUBLE,
 * STRING or BOOLEAN in any case. The server returns the out parameters' values in the order they
 * are declared.
 */
public class CallScanner {

	private final String fText;
	private int fPos;

	public CallScanner(String callStatement) {
		fText = callStatement;
	}

	/**
	 * Collects the out parameters in their order.
	 */
	public void scan(List<OutParameter> outParameters) throws ParseException {
		if (!"CALL".equalsIgnoreCase(word()))
			throw new ParseException("CALL expected");
		if (word().isEmpty())
			throw new ParseException("Procedure name expected");
		expect('(');
		skipSpaces();
		if (peek() == ')') {
			fPos++;
		} else {
			char next;
			do {
				argument(outParameters);
				skipSpaces();
				next = peek();
				fPos++;
			} while (next == ',');
			if (next != ')')
				throw new ParseException(", or ) expected at " + (fPos - 1));
		}
		skipSpaces();
		if (fPos < fText.length())
			throw new ParseException("Unexpected text at " + fPos);
	}

	private void argument(List<OutParameter> outParameters) throws ParseException {
		skipSpaces();
		char c = peek();
		if (c == '\'') {
			fPos++;
			while (true) {
				int quote = fText.indexOf('\'', fPos);
				if (quote < 0)
					throw new ParseException("Unterminated string");
				fPos = quote + 1;
				if (peek() != '\'')
					return;
				fPos++;
			}
		}
		if (c == '-' || c == '+' || c == '.' || Character.isDigit(c)) {
			int start = fPos++;
			while (Character.isDigit(peek()) || peek() == '.' || peek() == 'e' || peek() == 'E')
				fPos++;
			try {
				Double.parseDouble(fText.substring(start, fPos));
			} catch (NumberFormatException e) {
				throw new ParseException("Invalid number at " + start);
			}
			return;
		}
		if (!"OUT".equalsIgnoreCase(word()))
			throw new ParseException("Value or OUT expected at " + fPos);
		String name = word();
		String type = word().toUpperCase(Locale.ROOT);
		if (name.isEmpty())
			throw new ParseException("Out parameter name expected at " + fPos);
		outParameters.add(new OutParameter(name, typeOf(type)));
	}

	private static Class<?> typeOf(String type) throws ParseException {
		switch (type) {
		case "INT":
			return int.class;
		case "LONG":
			return long.class;
		case "FLOAT":
			return float.class;
		case "DOUBLE":
			return double.class;
		case "STRING":
			return String.class;
		case "BOOLEAN":
			return boolean.class;
		default:
			throw new ParseException("Unknown out parameter type " + type);
		}
	}

	/** The next identifier, empty when there is none. */
	private String word() {
		skipSpaces();
		int start = fPos;
		while (fPos < fText.length() && (Character.isLetterOrDigit(fText.charAt(fPos)) || fText.charAt(fPos) == '_'))
			fPos++;
		return fText.substring(start, fPos);
	}

	private void expect(char c) throws ParseException {
		skipSpaces();
		if (peek() != c)
			throw new ParseException(c + " expected at " + fPos);
		fPos++;
	}

	private char peek() {
		return fPos < fText.length() ? fText.charAt(fPos) : 0;
	}

	private void skipSpaces() {
		while (fPos < fText.length() && Character.isWhitespace(fText.charAt(fPos)))
			fPos++;
	}
}
