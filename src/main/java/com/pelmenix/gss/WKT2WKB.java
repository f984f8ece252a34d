package com.pelmenix.gss;

import com.pelmenix.util.IOUtilities;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * This convertor converts a geometry in Well-Known-Text format (WKT) to a
 * Well-Known-Binary (WKB) stream.
 */
public class WKT2WKB {
	/** Tokenizer in charge of parsing the WKT text */
	protected StreamTokenizer fTokenizer;

	/**
	 * Converts the given geometry in WKT format and writes the WKB
	 * 
	 * @param wktGeometry
	 *            Geometry in WKT format
	 * @param wkbOut
	 *            Output stream that contains WKB geometry
	 * @param geomInfoHolder
	 *            Optional object that receives geometry information (type,
	 *            bounds, number of parts and number of points).
	 * @throws IOException
	 * @throws ParseException 
	 */
	public void convert(String wktGeometry, OutputStream wkbOut,
			GeometryInfo geomInfoHolder) throws IOException,
			ParseException {
		StringReader reader = new StringReader(wktGeometry);
		// The tokenizer is kept in a field and replaced on each call, so one instance must not run
		// two conversions at the same time.
		fTokenizer = new StreamTokenizer(reader);

		// resetSyntax makes every character ordinary, so '(', ')' and ',' arrive as
		// single-character tokens that getNextWord maps to strings.
		fTokenizer.resetSyntax();
		fTokenizer.wordChars('a', 'z');
		fTokenizer.wordChars('A', 'Z');
		fTokenizer.wordChars(160, 255);
		// Digits, signs and the dot are word characters, so a number arrives as a TT_WORD and is
		// converted by Double.parseDouble. Letters are word characters too, so "1e5" stays one
		// word and parses, while "12abc" also stays one word and fails as an invalid number.
		fTokenizer.wordChars('0', '9');
		fTokenizer.wordChars('-', '-');
		fTokenizer.wordChars('+', '+');
		fTokenizer.wordChars('.', '.');
		// Every character up to and including the space, newline included, separates tokens, so
		// line ends are never returned as tokens.
		fTokenizer.whitespaceChars(0, ' ');
		// '#' starts a comment that runs to the end of the line.
		fTokenizer.commentChar('#');

		try {
			readInto(wkbOut, geomInfoHolder);
		} finally {
			// The reader is closed whether parsing succeeds or throws.
			reader.close();
		}
	}

	/**
	 * <p>
	 * Reads the next token from the stream which is expected to be a
	 * geometry type tag (POINT). Then, attempts to convert the following
	 * text to WKB and write it to the given out stream. If the geomInfoHolder
	 * pointer has a non-null value, it is loaded by the geometry information.
	 * </p>
	 * 
	 * @param out
	 *            Output stream in which data is written to
	 * @param geomInfoHolder
	 *            Optional holder that receives information about the
	 *            geometry
	 * @throws IOException
	 * @throws ParseException
	 */
	private void readInto(OutputStream out, GeometryInfo geomInfoHolder)
			throws IOException, ParseException {
		String type = getNextWord();
		if (type.equalsIgnoreCase("POINT")) {
			readPointInto(out, geomInfoHolder);
		} else if (type.equalsIgnoreCase("LINESTRING")
				|| type.equalsIgnoreCase("LINEARRING")) {
			// LINEARRING is written as an ordinary linestring with type code 2.
			readLineStringInto(out, geomInfoHolder);
		} else if (type.equalsIgnoreCase("POLYGON")) {
			readPolygonInto(out, geomInfoHolder);
		} else if (type.equalsIgnoreCase("MULTIPOINT")) {
			readMultiPointInto(out, geomInfoHolder);
		} else if (type.equalsIgnoreCase("MULTILINESTRING")) {
			readMultiLineStringInto(out, geomInfoHolder);
		} else if (type.equalsIgnoreCase("MULTIPOLYGON")) {
			readMultiPolygonInto(out, geomInfoHolder);
		} else {
			// The tokenizer tracks no character offset, so -1 is used as the error position
			// throughout.
			throw new ParseException("Unknown geometry type: " + type, -1);
		}
	}

	/**
	 * <p>
	 * It is used to get a polygon from the token stream. A polygon is
	 * represented by a list of coordinates for each ring; each ring is added
	 * to the given list as an array of double[][].
	 * </p>
	 * <p>
	 * An EMPTY polygon is rejected with a ParseException.
	 * </p>
	 * 
	 * @param polygonPoints
	 *            The coordinates of a polygon. The array is NOT cleared before
	 *            it is used so any number of polygons can be added together.
	 * @return the total number of vertices in that polygon.
	 * @throws IOException
	 * @throws ParseException
	 */
	protected int readPolygon(List<double[][]> polygonPoints)
			throws IOException, ParseException {
		String nextToken;
		nextToken = getNextEmptyOrOpener();
		if (nextToken.equals("EMPTY")) {
			throw new ParseException("EMPTY POLYGON", -1);
		}

		// The count spans all rings, so a shell of 5 points and a hole of 4 give 9. An EMPTY ring
		// is kept as a zero-length array and adds 0.
		int numVertices = 0;
		do {
			double[][] coordinates = readCoordinates(null);
			polygonPoints.add(coordinates);
			numVertices += coordinates.length;
			nextToken = getNextCloserOrComma();
		} while (nextToken.equals(","));
		return numVertices;
	}

	/**
	 * <p>
	 * It is used to get a list of coordinates from the token stream. This list
	 * is returned back in an array of double[][]. A coordinate is represented
	 * as double[] = (x, y)
	 * </p>
	 * <p>
	 * Please note that this function always returns a non-null array even for
	 * EMPTY coordinates. EMPTY coordinates are indicated by an array with
	 * length = 0.
	 * </p>
	 * 
	 * @param boundHolder
	 *            (Optional) if not null, it holds the bounds of all
	 *            coordinates. MinX, MinY, MaxX, MaxY are stored in this array.
	 *            If boundHolder[0] is positive infinity, the bounds are
	 *            initialized from the first coordinate; otherwise the existing
	 *            bounds are extended.
	 * @return The coordinates that were read.
	 * @throws IOException
	 * @throws ParseException
	 */
	protected double[][] readCoordinates(double[] boundHolder)
			throws IOException, ParseException {
		List<double[]> coordinates = new ArrayList<double[]>();
		String nextToken = getNextEmptyOrOpener();
		if (nextToken.equals("EMPTY")) {
			// EMPTY yields a zero-length array and leaves boundHolder unchanged.
			return new double[0][];
		}
		do {
			double[] c = readCoordinate();
			coordinates.add(c);
			if (boundHolder != null) {
				// Positive infinity in boundHolder[0] marks that no coordinate has been seen yet.
				// For example, (3 4) sets the bounds to 3, 4, 3, 4, and a later (1 7) widens them
				// to 1, 4, 3, 7.
				if (boundHolder[0] == Double.POSITIVE_INFINITY) {
					boundHolder[0] = boundHolder[2] = c[0];
					boundHolder[1] = boundHolder[3] = c[1];
				} else {
					boundHolder[0] = Math.min(boundHolder[0], c[0]);
					boundHolder[1] = Math.min(boundHolder[1], c[1]);
					boundHolder[2] = Math.max(boundHolder[2], c[0]);
					boundHolder[3] = Math.max(boundHolder[3], c[1]);
				}
			}
			nextToken = getNextCloserOrComma();
		} while (nextToken.equals(","));
		double[][] result = new double[coordinates.size()][];
		for (int i = 0; i < result.length; i++)
			result[i] = coordinates.get(i);
		return result;
	}

	/**
	 * Reads a single coordinate (x and y) and returns an array of two that
	 * contains both x and y.
	 * 
	 * @return double[2] array containing x and y
	 * @throws java.io.IOException
	 * @throws java.text.ParseException
	 */
	protected double[] readCoordinate() throws IOException, ParseException {
		double[] coordinate = new double[2];
		for (int i = 0; i < 2; i++)
			coordinate[i] = getNextNumber();
		return coordinate;
	}

	protected double getNextNumber() throws IOException, ParseException {
		int tval = fTokenizer.nextToken();

		if (tval == StreamTokenizer.TT_WORD) {
			try {
				return Double.parseDouble(fTokenizer.sval);
			} catch (NumberFormatException ex) {
				throw new ParseException("Invalid number: " + fTokenizer.sval, -1);
			}
		} else
			parseError("number");
		// parseError always throws, so this return is never reached; it only satisfies the
		// compiler.
		return 0;
	}

	protected String getNextCloserOrComma() throws IOException, ParseException {
		String nextToken = getNextWord();
		if (nextToken.equals(",") || nextToken.equals(")")) {
			return nextToken;
		} else {
			parseError(", or )");
			return null;
		}
	}

	protected String getNextEmptyOrOpener() throws IOException, ParseException {
		String nextWord = getNextWord();
		if (nextWord.equals("EMPTY") || nextWord.equals("(")) {
			return nextWord;
		} else {
			parseError("EMPTY or (");
			return null;
		}
	}

	protected String getNextWord() throws IOException, ParseException {
		int type = fTokenizer.nextToken();
		switch (type) {
			case StreamTokenizer.TT_WORD:

				String word = fTokenizer.sval;
				// EMPTY is matched in any case and returned in upper case so callers can compare
				// it with equals. Other words keep their case, which is why readInto compares type
				// names ignoring case.
				if (word.equalsIgnoreCase("EMPTY"))
					return "EMPTY";
				else
					return word;
			case '(':
				return "(";
			case ')':
				return ")";
			case ',':
				return ",";
		}
		// Any other token, including end of stream, is an error. An empty input string ends here
		// with "Expected word but found End-of-Stream".
		parseError("word");
		return null;
	}

	private void parseError(String expected) throws ParseException {
		if (fTokenizer.ttype == StreamTokenizer.TT_NUMBER)
			throw new ParseException("Unexpected NUMBER token", -1);
		if (fTokenizer.ttype == StreamTokenizer.TT_EOL)
			throw new ParseException("Unexpected EOL token", -1);
		throw new ParseException("Expected " + expected + " but found "
				+ tokenString(), -1);
	}

	private String tokenString() {
		switch (fTokenizer.ttype) {
			case StreamTokenizer.TT_EOF:
				return "End-of-Stream";
			case '\n':
				return "End-of-Line";
			case StreamTokenizer.TT_NUMBER:
				return "<NUMBER>";
			case StreamTokenizer.TT_WORD:
				return "'" + fTokenizer.sval + "'";
		}
		return "'" + (char) fTokenizer.ttype + "'";
	}

	/**
	 * Reads a point from the geometry source and writes it to the output
	 * stream as WKB.
	 * 
	 * @param out
	 *            Where WKB is written to
	 * @param geomInfoHolder
	 *            Optional holder that receives information about the
	 *            geometry
	 * @throws IOException
	 * @throws ParseException
	 */
	protected void readPointInto(OutputStream out,
			GeometryInfo geomInfoHolder) throws IOException, ParseException {
		String nextToken = getNextEmptyOrOpener();
		if (nextToken.equals("EMPTY")) {
			throw new ParseException("EMPTY POINT", -1);
		}
		double[] coordinate = readCoordinate();

		if (geomInfoHolder != null) {
			geomInfoHolder.fGType = GSSConstants.TYPE_POINT;
			geomInfoHolder.fNumPoints = 1;
			geomInfoHolder.fNumParts = 1;
			geomInfoHolder.fMinX = geomInfoHolder.fMaxX = coordinate[0];
			geomInfoHolder.fMinY = geomInfoHolder.fMaxY = coordinate[1];
		}

		// The byte-order flag 0 declares the geometry big-endian, so IOUtilities must write ints
		// and doubles in big-endian order for the WKB to read back correctly. A point takes 1 + 4
		// + 16 = 21 bytes.
		out.write(0);
		IOUtilities.writeInt(1, out);
		IOUtilities.writeDouble(coordinate[0], out);
		IOUtilities.writeDouble(coordinate[1], out);
	}

	/**
	 * Reads a linestring from the geometry source and writes it to the output
	 * stream as WKB.
	 * 
	 * @param out
	 *            Where WKB is written to
	 * @param geomInfoHolder
	 *            Optional holder that receives information about the
	 *            geometry
	 * @throws IOException
	 * @throws ParseException
	 */
	protected void readLineStringInto(OutputStream out,
			GeometryInfo geomInfoHolder) throws IOException, ParseException {
		double[] bound = new double[] { Double.POSITIVE_INFINITY,
				Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY,
				Double.NEGATIVE_INFINITY };
		double[][] coordinates = readCoordinates(bound);
		// For LINESTRING EMPTY the holder receives zero points and bounds still at their infinite
		// starting values.
		if (geomInfoHolder != null) {
			geomInfoHolder.fGType = GSSConstants.TYPE_LINESTRING;
			geomInfoHolder.fNumPoints = coordinates.length;
			geomInfoHolder.fNumParts = 1;
			geomInfoHolder.fMinX = bound[0];
			geomInfoHolder.fMinY = bound[1];
			geomInfoHolder.fMaxX = bound[2];
			geomInfoHolder.fMaxY = bound[3];
		}

		out.write(0);
		IOUtilities.writeInt(2, out);
		// A linestring is a 9-byte header plus 16 bytes per point, so 3 points give 57 bytes.
		IOUtilities.writeInt(coordinates.length, out);
		writeCoordinates(coordinates, out, null);
	}

	/**
	 * Reads a polygon from the geometry source and writes it to the output
	 * stream as WKB. The bounds are taken from the first ring.
	 * 
	 * @param out
	 *            Where WKB is written to
	 * @param geomInfoHolder
	 *            Optional holder that receives information about the
	 *            geometry
	 * @throws IOException
	 * @throws ParseException
	 */
	protected void readPolygonInto(OutputStream out, GeometryInfo geomInfoHolder)
			throws IOException, ParseException {
		List<double[][]> polygonPoints = new ArrayList<double[][]>();
		int numVertices = readPolygon(polygonPoints);

		double[] boundHolder = new double[] { Double.POSITIVE_INFINITY,
				Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY,
				Double.NEGATIVE_INFINITY };

		// The bounds are gathered while the rings are written, so the holder fields can only be
		// filled inside this loop.
		out.write(0);
		IOUtilities.writeInt(3, out);
		IOUtilities.writeInt(polygonPoints.size(), out);
		for (double[][] coordinates : polygonPoints) {
			IOUtilities.writeInt(coordinates.length, out);
			writeCoordinates(coordinates, out, boundHolder);
			// Only the first ring, the shell, feeds the bounds; clearing boundHolder after it
			// leaves the holes out.
			if (boundHolder != null) {
				if (geomInfoHolder != null) {
					geomInfoHolder.fMinX = boundHolder[0];
					geomInfoHolder.fMinY = boundHolder[1];
					geomInfoHolder.fMaxX = boundHolder[2];
					geomInfoHolder.fMaxY = boundHolder[3];
				}
				boundHolder = null;
			}
		}

		if (geomInfoHolder != null) {
			geomInfoHolder.fGType = GSSConstants.TYPE_POLYGON;
			geomInfoHolder.fNumPoints = numVertices;
			// fNumParts stays 1 however many rings there are, while fNumPoints includes the holes.
			geomInfoHolder.fNumParts = 1;
		}
	}

	/**
	 * Reads a multi-point from the geometry source and writes it to the
	 * output stream as WKB.
	 * 
	 * @param out
	 *            Where WKB is written to
	 * @param geomInfoHolder
	 *            Optional holder that receives information about the
	 *            geometry
	 * @throws IOException
	 * @throws ParseException
	 */
	protected void readMultiPointInto(OutputStream out,
			GeometryInfo geomInfoHolder) throws IOException, ParseException {
		double[] bound = new double[] { Double.POSITIVE_INFINITY,
				Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY,
				Double.NEGATIVE_INFINITY };
		String nextToken = getNextEmptyOrOpener();
		List<double[]> coordinates = new ArrayList<double[]>();

		// Each point must sit in its own parentheses, as in MULTIPOINT((1 2), (3 4)). An unwrapped
		// MULTIPOINT(1 2, 3 4) fails because a number is found where "(" is expected.
		do {
			nextToken = getNextEmptyOrOpener();
			double[] c = readCoordinate();
			if (bound[0] == Double.POSITIVE_INFINITY) {
				bound[0] = bound[2] = c[0];
				bound[1] = bound[3] = c[1];
			} else {
				bound[0] = Math.min(bound[0], c[0]);
				bound[1] = Math.min(bound[1], c[1]);
				bound[2] = Math.max(bound[2], c[0]);
				bound[3] = Math.max(bound[3], c[1]);
			}
			coordinates.add(c);
			// Read the ) closing the point
			nextToken = getNextCloserOrComma();
			// Read , or )
			nextToken = getNextCloserOrComma();
		} while (nextToken.equals(","));

		if (geomInfoHolder != null) {
			geomInfoHolder.fGType = GSSConstants.TYPE_MULTI_POINT;
			geomInfoHolder.fNumPoints = coordinates.size();
			// In a multi-point every point counts as a part.
			geomInfoHolder.fNumParts = coordinates.size();
			geomInfoHolder.fMinX = bound[0];
			geomInfoHolder.fMinY = bound[1];
			geomInfoHolder.fMaxX = bound[2];
			geomInfoHolder.fMaxY = bound[3];
		}

		// Every point is written as a full WKB point with its own byte-order flag and type, so n
		// points take 9 + 21n bytes; two points give 51.
		out.write(0);
		IOUtilities.writeInt(4, out);
		IOUtilities.writeInt(coordinates.size(), out);
		for (double[] c : coordinates) {
			out.write(0);
			IOUtilities.writeInt(1, out);
			IOUtilities.writeDouble(c[0], out);
			IOUtilities.writeDouble(c[1], out);
		}
	}

	/**
	 * Reads a multi-linestring from the geometry source and writes it to the
	 * output stream as WKB.
	 * 
	 * @param out
	 *            Where WKB is written to
	 * @param geomInfoHolder
	 *            Optional holder that receives information about the
	 *            geometry
	 * @throws IOException
	 * @throws ParseException
	 */
	protected void readMultiLineStringInto(OutputStream out,
			GeometryInfo geomInfoHolder) throws IOException, ParseException {
		// Read the starting spaces and opening brace
		String nextToken = getNextEmptyOrOpener();
		if (nextToken.equals("EMPTY")) {
			throw new ParseException("EMPTY MULTI-POLYGON", -1);
		}

		double[] boundHolder = new double[] { Double.POSITIVE_INFINITY,
				Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY,
				Double.NEGATIVE_INFINITY };
		int numPoints = 0;
		List<double[][]> lines = new ArrayList<double[][]>();
		// The same boundHolder is passed for every line, so the bounds cover all lines. An EMPTY
		// line adds zero points and leaves the bounds unchanged.
		do {
			double[][] coordinates = readCoordinates(boundHolder);
			numPoints += coordinates.length;
			lines.add(coordinates);
			nextToken = getNextCloserOrComma();
		} while (nextToken.equals(","));

		if (geomInfoHolder != null) {
			geomInfoHolder.fGType = GSSConstants.TYPE_MULTI_LINESTRING;
			geomInfoHolder.fMinX = boundHolder[0];
			geomInfoHolder.fMinY = boundHolder[1];
			geomInfoHolder.fMaxX = boundHolder[2];
			geomInfoHolder.fMaxY = boundHolder[3];
			geomInfoHolder.fNumParts = lines.size();
			geomInfoHolder.fNumPoints = numPoints;
		}

		out.write(0);
		IOUtilities.writeInt(5, out);
		IOUtilities.writeInt(lines.size(), out);
		for (double[][] pline : lines) {
			// Each line carries its own byte-order flag and type 2 header before its point count.
			out.write(0);
			IOUtilities.writeInt(2, out);

			IOUtilities.writeInt(pline.length, out);
			writeCoordinates(pline, out, null);
		}
	}

	/**
	 * Reads a multi-polygon from the geometry source and writes it to the
	 * output stream as WKB.
	 * 
	 * @param out
	 *            Where WKB is written to
	 * @param geomInfoHolder
	 *            Optional holder that receives information about the
	 *            geometry
	 * @throws IOException
	 * @throws ParseException
	 */
	protected void readMultiPolygonInto(OutputStream out,
			GeometryInfo geomInfoHolder) throws IOException, ParseException {
		// Read the starting spaces and opening brace
		String nextToken = getNextEmptyOrOpener();
		if (nextToken.equals("EMPTY")) {
			throw new ParseException("EMPTY MULTI-POLYGON", -1);
		}

		int numPoints = 0;
		// Stores all the rings in the multi-polygon
		// Collection of polygons as a list. Each polygon is a list of rings
		// Each ring is an array of points.
		List<List<double[][]>> polygons = new ArrayList<List<double[][]>>();
		do {
			List<double[][]> polygonPoints = new ArrayList<double[][]>();
			numPoints += readPolygon(polygonPoints);
			polygons.add(polygonPoints);
			nextToken = getNextCloserOrComma();
		} while (nextToken.equals(","));

		double[] bound = new double[] { Double.POSITIVE_INFINITY,
				Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY,
				Double.NEGATIVE_INFINITY };

		out.write(0);
		IOUtilities.writeInt(6, out);
		IOUtilities.writeInt(polygons.size(), out);
		for (List<double[][]> polygon : polygons) {
			out.write(0);
			IOUtilities.writeInt(3, out);
			IOUtilities.writeInt(polygon.size(), out);
			// Each polygon starts again from the shared bound array, so the first ring of every
			// polygon widens the same bounds and the result covers all shells.
			double[] boundHolder = bound;
			for (double[][] coordinates : polygon) {
				IOUtilities.writeInt(coordinates.length, out);
				writeCoordinates(coordinates, out, boundHolder);
				if (boundHolder != null) {
					// Only the first ring of each polygon updates the bounds
					boundHolder = null;
				}
			}
		}
		// bound is complete only after every ring was written above, so this block must stay after
		// the loop.
		if (geomInfoHolder != null) {
			geomInfoHolder.fGType = GSSConstants.TYPE_MULTI_POLYGON;
			geomInfoHolder.fNumParts = polygons.size();
			geomInfoHolder.fNumPoints = numPoints;
			geomInfoHolder.fMinX = bound[0];
			geomInfoHolder.fMinY = bound[1];
			geomInfoHolder.fMaxX = bound[2];
			geomInfoHolder.fMaxY = bound[3];
		}
	}
	
	// Writes x and y of each coordinate; extends boundHolder if it is given
	private void writeCoordinates(double[][] coordinates, OutputStream out, double[] boundHolder) throws IOException, ParseException {
		// Each coordinate is written as x then y, 16 bytes in all. When boundHolder is given, the
		// bounds grow as a side effect of writing.
		for (int i = 0; i < coordinates.length; i++) {
			if (boundHolder != null) {
				if (boundHolder[0] == Double.POSITIVE_INFINITY) {
					boundHolder[0] = boundHolder[2] = coordinates[i][0];
					boundHolder[1] = boundHolder[3] = coordinates[i][1];
				} else {
					boundHolder[0] = Math.min(boundHolder[0], coordinates[i][0]);
					boundHolder[1] = Math.min(boundHolder[1], coordinates[i][1]);
					boundHolder[2] = Math.max(boundHolder[2], coordinates[i][0]);
					boundHolder[3] = Math.max(boundHolder[3], coordinates[i][1]);
				}
			}
			IOUtilities.writeDouble(coordinates[i][0], out);
			IOUtilities.writeDouble(coordinates[i][1], out);
		}
	}
}
