package com.pelmenix.gss.driver.parse.param;

import com.pelmenix.gss.GSSConstants;
import com.pelmenix.gss.driver.GSSPreparedStatement;
import com.pelmenix.gss.driver.GSSResultSetMetaData;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads an INSERT of a prepared statement,
 * 
 * <pre>
 * INSERT INTO table [(column, ...)] VALUES (value, ...)
 * </pre>
 * 
 * and types its values by the table's schema. There is a slot for each inserted column: those
 * named, in the order of the table, or without a column list every column that is not
 * auto-increment. A value is a parameter {@code ?}, a number, a string in single quotes ('' for a
 * quote) or NULL. The geometry column's value is WKT, as a parameter set with setString or a
 * string; {@code WKB(?)} makes it a WKB parameter set with setBytes ({@code WKT(?)} says WKT
 * explicitly). The statement sent is the INSERT with a {@code ?} in every slot.
 */
public class ParamScanner {

	public String fTableName;
	public GSSResultSetMetaData fTableMetadata;
	/** java.sql.Types of the slots; GSSConstants.SQLTypeOfWKTGeometry or SQLTypeOfWKBGeometry
	 * for a geometry given as WKT or WKB */
	public int[] fParameterTypes;
	public Object[] fParameterValues;
	/** The slot of each ? in order. */
	public List<Integer> fInternalIndexesOfQM;
	public int fGeometryIndex = -1;
	public String fRefinedSql;

	private final String fSql;
	private int fPos;
	private GSSPreparedStatement fStatement;

	public ParamScanner(String sql) {
		fSql = sql;
	}

	/**
	 * The statement whose stream gives the table's schema.
	 */
	public void readyToBind(GSSPreparedStatement statement) {
		fStatement = statement;
	}

	public void SQLInsert() throws ParseException, SQLException {
		keyword("INSERT");
		keyword("INTO");
		fTableName = identifier();
		fTableMetadata = fStatement.querySchema(fTableName);
		int columnCount = fTableMetadata.getColumnCount();

		// the table column of each slot, in table order
		boolean[] named = new boolean[columnCount];
		List<String> names = new ArrayList<String>();
		if (next('(')) {
			do {
				names.add(identifier());
			} while (next(','));
			expect(')');
			for (String name : names)
				named[column(name)] = true;
		} else {
			for (int i = 0; i < columnCount; i++)
				named[i] = !fTableMetadata.isAutoIncrement(i + 1);
		}
		List<Integer> slotColumns = new ArrayList<Integer>();
		for (int i = 0; i < columnCount; i++)
			if (named[i])
				slotColumns.add(i);

		fParameterTypes = new int[slotColumns.size()];
		fParameterValues = new Object[slotColumns.size()];
		fInternalIndexesOfQM = new ArrayList<Integer>();
		String geometryColumn = fTableMetadata.hasGeometryColumn() ? fTableMetadata.getGeometryColumn() : null;
		StringBuilder columns = new StringBuilder();
		for (int slot = 0; slot < slotColumns.size(); slot++) {
			String name = fTableMetadata.getColumnName(slotColumns.get(slot) + 1);
			fParameterTypes[slot] = fTableMetadata.getColumnType(slotColumns.get(slot) + 1);
			if (name.equalsIgnoreCase(geometryColumn)) {
				fGeometryIndex = slot;
				fParameterTypes[slot] = GSSConstants.SQLTypeOfWKTGeometry;
			}
			columns.append(slot > 0 ? ", " : "").append(name);
		}

		keyword("VALUES");
		expect('(');
		int count = 0;
		do {
			int slot = names.isEmpty() ? count : slotColumns.indexOf(column(slotName(names, count)));
			if (slot < 0)
				throw new ParseException("More values than columns");
			value(slot);
			count++;
		} while (next(','));
		expect(')');
		if (count != (names.isEmpty() ? slotColumns.size() : names.size()))
			throw new ParseException("The number of values is not the number of columns");
		skipSpaces();
		if (fPos < fSql.length())
			throw new ParseException("Unexpected text at " + fPos);

		StringBuilder marks = new StringBuilder();
		for (int slot = 0; slot < slotColumns.size(); slot++)
			marks.append(slot > 0 ? ", ?" : "?");
		fRefinedSql = "INSERT INTO " + fTableName + " (" + columns + ") VALUES (" + marks + ")";
	}

	private static String slotName(List<String> names, int index) throws ParseException {
		if (index >= names.size())
			throw new ParseException("More values than columns");
		return names.get(index);
	}

	/** The index of the table column of that name, ignoring case. */
	private int column(String name) throws ParseException, SQLException {
		for (int i = 0; i < fTableMetadata.getColumnCount(); i++) {
			if (fTableMetadata.getColumnName(i + 1).equalsIgnoreCase(name))
				return i;
		}
		throw new ParseException("No column " + name + " in " + fTableName);
	}

	/**
	 * One value into its slot: a parameter, or a literal converted to the slot's type.
	 */
	private void value(int slot) throws ParseException {
		skipSpaces();
		int start = fPos;
		String word = word().toUpperCase(Locale.ROOT);
		if (slot == fGeometryIndex && (word.equals("WKB") || word.equals("WKT"))) {
			expect('(');
			expect('?');
			expect(')');
			fParameterTypes[slot] = word.equals("WKB") ? GSSConstants.SQLTypeOfWKBGeometry
					: GSSConstants.SQLTypeOfWKTGeometry;
			fInternalIndexesOfQM.add(slot);
			return;
		}
		if (word.equals("NULL")) {
			fParameterValues[slot] = null;
			return;
		}
		fPos = start;
		if (next('?')) {
			fInternalIndexesOfQM.add(slot);
			return;
		}
		if (peek() == '\'') {
			String text = string();
			if (!isText(fParameterTypes[slot]))
				throw new ParseException("A string for a column of type " + fParameterTypes[slot]);
			fParameterValues[slot] = text;
			return;
		}
		String number = number();
		try {
			switch (fParameterTypes[slot]) {
			case Types.INTEGER:
				fParameterValues[slot] = Integer.valueOf(number);
				break;
			case Types.BIGINT:
				fParameterValues[slot] = Long.valueOf(number);
				break;
			case Types.DOUBLE:
				fParameterValues[slot] = Double.valueOf(number);
				break;
			default:
				throw new ParseException("A number for a column of type " + fParameterTypes[slot]);
			}
		} catch (NumberFormatException e) {
			throw new ParseException("Invalid number " + number);
		}
	}

	private static boolean isText(int type) {
		switch (type) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case GSSConstants.SQLTypeOfWKTGeometry:
			return true;
		default:
			return false;
		}
	}

	private String string() throws ParseException {
		StringBuilder text = new StringBuilder();
		fPos++;
		while (true) {
			int quote = fSql.indexOf('\'', fPos);
			if (quote < 0)
				throw new ParseException("Unterminated string");
			text.append(fSql, fPos, quote);
			fPos = quote + 1;
			if (peek() != '\'')
				return text.toString();
			text.append('\'');
			fPos++;
		}
	}

	private String number() throws ParseException {
		skipSpaces();
		int start = fPos;
		if (peek() == '-' || peek() == '+')
			fPos++;
		while (Character.isDigit(peek()) || peek() == '.' || peek() == 'e' || peek() == 'E')
			fPos++;
		if (fPos == start)
			throw new ParseException("Value expected at " + start);
		return fSql.substring(start, fPos);
	}

	private void keyword(String keyword) throws ParseException {
		if (!word().equalsIgnoreCase(keyword))
			throw new ParseException(keyword + " expected at " + fPos);
	}

	private String identifier() throws ParseException {
		String word = word();
		if (word.isEmpty() || Character.isDigit(word.charAt(0)))
			throw new ParseException("Name expected at " + fPos);
		return word;
	}

	/** The next word of letters, digits and '_', empty when there is none. */
	private String word() {
		skipSpaces();
		int start = fPos;
		while (fPos < fSql.length() && (Character.isLetterOrDigit(fSql.charAt(fPos)) || fSql.charAt(fPos) == '_'))
			fPos++;
		return fSql.substring(start, fPos);
	}

	/** Skips the character if it comes next. */
	private boolean next(char c) {
		skipSpaces();
		if (peek() != c)
			return false;
		fPos++;
		return true;
	}

	private void expect(char c) throws ParseException {
		if (!next(c))
			throw new ParseException(c + " expected at " + fPos);
	}

	private char peek() {
		return fPos < fSql.length() ? fSql.charAt(fPos) : 0;
	}

	private void skipSpaces() {
		while (fPos < fSql.length() && Character.isWhitespace(fSql.charAt(fPos)))
			fPos++;
	}
}
