// Part of the stand-in for the GSS spatial server (the real server can't be had). This file parses
// the text of a user-procedure call (request 1021), e.g. add_label(2, 3.5, 'x', OUT total DOUBLE),
// runs it on the backend as CALL name(?, ...) and writes the OUT values in their plain forms.
package standin.gssserver;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.pelmenix.gss.driver.GSSDataWriter;

import standin.gssserver.GSSServer.Failure;

final class ProcedureCall {

	private static final List<String> OUT_TYPES = List.of("INT", "LONG", "FLOAT", "DOUBLE", "STRING", "BOOLEAN");

	final String name;
	/** Input values in order: Integer, Long, Double or String. */
	final List<Object> inputs = new ArrayList<>();
	/** Declared types (upper case) of the OUT parameters in order. */
	final List<String> outTypes = new ArrayList<>();

	private final String text;
	private int pos;

	private ProcedureCall(String text) throws Failure {
		this.text = text == null ? "" : text;
		skipSpace();
		name = identifier("procedure name");
		skipSpace();
		expect('(');
		skipSpace();
		if (peek() == ')') {
			pos++;
		} else {
			while (true) {
				skipSpace();
				argument();
				skipSpace();
				char c = peek();
				pos++;
				if (c == ')')
					break;
				if (c != ',')
					throw malformed("',' or ')' expected");
			}
		}
		skipSpace();
		if (peek() == ';')
			pos++;
		skipSpace();
		if (pos < this.text.length())
			throw malformed("unexpected text after ')'");
	}

	static ProcedureCall parse(String text) throws Failure {
		return new ProcedureCall(text);
	}

	/** Runs the call on the backend and writes each OUT value, plain, by its declared type. */
	void run(Connection db, String enc, OutputStream out) throws SQLException, IOException, Failure {
		StringBuilder sql = new StringBuilder("CALL ").append(name).append('(');
		for (int i = 0; i < inputs.size(); i++)
			sql.append(i == 0 ? "?" : ", ?");
		sql.append(')');
		try (PreparedStatement ps = db.prepareStatement(sql.toString())) {
			for (int i = 0; i < inputs.size(); i++)
				ps.setObject(i + 1, inputs.get(i));
			if (!ps.execute())
				throw new Failure("02000", "procedure " + name + " returned no result");
			try (ResultSet rs = ps.getResultSet()) {
				if (!rs.next())
					throw new Failure("02000", "procedure " + name + " returned no row");
				int columns = rs.getMetaData().getColumnCount();
				if (columns < outTypes.size())
					throw new Failure("07001", "procedure " + name + " returned " + columns + " column(s) for "
							+ outTypes.size() + " OUT parameter(s)");
				for (int i = 0; i < outTypes.size(); i++) {
					int c = i + 1;
					switch (outTypes.get(i)) {
					case "INT":
						GSSDataWriter.writeInt(rs.getInt(c), out);
						break;
					case "LONG":
						GSSDataWriter.writeLong(rs.getLong(c), out);
						break;
					case "FLOAT":
						GSSDataWriter.writeInt(Float.floatToIntBits(rs.getFloat(c)), out);
						break;
					case "DOUBLE":
						GSSDataWriter.writeDouble(rs.getDouble(c), out);
						break;
					case "STRING":
						GSSDataWriter.writeString(rs.getString(c), enc, out);
						break;
					default: // BOOLEAN
						GSSDataWriter.writeBoolean(rs.getBoolean(c), out);
					}
				}
			}
		}
	}

	// ---- parsing ----

	private void argument() throws Failure {
		char c = peek();
		if (c == '\'') {
			inputs.add(quoted());
		} else if (c == '+' || c == '-' || c == '.' || Character.isDigit(c)) {
			inputs.add(number());
		} else if (Character.isLetter(c) || c == '_') {
			String word = identifier("argument");
			if (!word.equalsIgnoreCase("OUT"))
				throw malformed("an argument must be a number, a quoted string or OUT <name> <type>, not " + word);
			requireSpace();
			identifier("OUT parameter name");
			requireSpace();
			String type = identifier("OUT parameter type").toUpperCase(Locale.ROOT);
			if (!OUT_TYPES.contains(type))
				throw malformed("unsupported OUT type " + type + " (one of " + OUT_TYPES + ")");
			outTypes.add(type);
		} else {
			throw malformed("an argument expected");
		}
	}

	private String quoted() throws Failure {
		StringBuilder sb = new StringBuilder();
		pos++; // opening quote
		while (true) {
			if (pos >= text.length())
				throw malformed("unterminated string");
			char c = text.charAt(pos++);
			if (c == '\'') {
				if (pos < text.length() && text.charAt(pos) == '\'') {
					sb.append('\'');
					pos++;
				} else {
					return sb.toString();
				}
			} else {
				sb.append(c);
			}
		}
	}

	private Object number() throws Failure {
		int start = pos;
		if (peek() == '+' || peek() == '-')
			pos++;
		while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '.'
				|| ((text.charAt(pos) == '+' || text.charAt(pos) == '-')
						&& Character.toUpperCase(text.charAt(pos - 1)) == 'E')))
			pos++;
		String s = text.substring(start, pos);
		if (s.matches("[+-]?\\d+")) {
			try {
				long v = Long.parseLong(s);
				return v == (int) v ? (Object) (int) v : (Object) v;
			} catch (NumberFormatException e) {
				throw malformed("integer out of range: " + s);
			}
		}
		if (s.matches("[+-]?(\\d+\\.\\d*|\\.\\d+|\\d+)([eE][+-]?\\d+)?"))
			return Double.parseDouble(s);
		throw malformed("bad number " + s);
	}

	private String identifier(String what) throws Failure {
		int start = pos;
		if (pos < text.length() && (Character.isLetter(text.charAt(pos)) || text.charAt(pos) == '_'))
			pos++;
		while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_'))
			pos++;
		String word = text.substring(start, pos);
		if (!Catalog.isIdentifier(word))
			throw malformed(what + " expected");
		return word;
	}

	private void skipSpace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
	}

	private void requireSpace() throws Failure {
		if (pos >= text.length() || !Character.isWhitespace(text.charAt(pos)))
			throw malformed("space expected");
		skipSpace();
	}

	private char peek() {
		return pos < text.length() ? text.charAt(pos) : '\0';
	}

	private void expect(char c) throws Failure {
		if (peek() != c)
			throw malformed("'" + c + "' expected");
		pos++;
	}

	private Failure malformed(String why) {
		return new Failure("42000", "malformed procedure call at position " + pos + ": " + why + " in: " + text);
	}
}
