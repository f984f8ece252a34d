/*
 * Reads well-known-text coordinate reference system definitions into a tree of WKTNode elements
 * and turns that tree into CRS objects; it also supplies static helpers that write units,
 * authorities and values back out as WKT text. parse walks the characters once, building keyword,
 * string and number nodes. The stream constructors wrap the result under an unnamed root, so toCRS
 * can dispatch on that root's first child. toCRS then descends by keyword: PROJCS pulls in its
 * GEOGCS, each GEOGCS or GEOCCS pulls DATUM, PRIMEM and UNIT, and DATUM pulls SPHEROID and
 * TOWGS84, each handed to the matching factory.
 */
package com.zalnolix.sdk.reference.wkt;

import com.zalnolix.sdk.reference.Authority;
import com.zalnolix.sdk.reference.CRSHelper;
import com.zalnolix.sdk.reference.FactoryException;
import com.zalnolix.sdk.reference.IIdentifiedObject;
import com.zalnolix.sdk.reference.ReferenceIdentifier;
import com.zalnolix.sdk.reference.crs.CRSFactory;
import com.zalnolix.sdk.reference.crs.CoordinateReferenceSystem;
import com.zalnolix.sdk.reference.crs.GeocentricCRS;
import com.zalnolix.sdk.reference.crs.GeographicCRS;
import com.zalnolix.sdk.reference.crs.ProjectedCRS;
import com.zalnolix.sdk.reference.cs.AxisDirection;
import com.zalnolix.sdk.reference.cs.CSFactory;
import com.zalnolix.sdk.reference.cs.CartesianCS;
import com.zalnolix.sdk.reference.cs.CoordinateSystemAxis;
import com.zalnolix.sdk.reference.cs.EllipsoidalCS;
import com.zalnolix.sdk.reference.datum.BursaWolfParameters;
import com.zalnolix.sdk.reference.datum.DatumFactory;
import com.zalnolix.sdk.reference.datum.Ellipsoid;
import com.zalnolix.sdk.reference.datum.GeodeticDatum;
import com.zalnolix.sdk.reference.datum.PrimeMeridian;
import com.zalnolix.sdk.reference.operation.AbstractMathTransform;
import com.zalnolix.sdk.reference.operation.IOperationMethod;
import com.zalnolix.sdk.reference.operation.MathTransformFactory;
import com.zalnolix.sdk.reference.operation.method.AbstractProjectionTransform;
import com.zalnolix.sdk.reference.parameter.ParameterValue;
import com.zalnolix.sdk.reference.parameter.ParameterValueGroup;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.units.NonSI;
import javax.units.SI;
import javax.units.Unit;
import javax.units.UnitFormat;

public class WKTHelper {

	/**
	 * Unnamed wrapper whose first child is the outermost WKT element; toCRS reads the CRS keyword
	 * from child 0, so a node given to the WKTNode constructor must have this same shape.
	 */
	private WKTNode mRootNode;
	private static final UnitFormat sUnitFormat = UnitFormat.getAsciiInstance();
	/**
	 * Field position handed to the format calls, which require one; its result is not read.
	 */
	private static final FieldPosition sDummy = new FieldPosition(0);
	/**
	 * Numbers are written with no grouping and up to 20 fraction digits, e.g. 6378137.0 becomes
	 * "6378137". The decimal separator is always a point, whatever the default locale.
	 */
	private static final NumberFormat sNumberFormat = NumberFormat.getInstance(Locale.ROOT);
	static {
		sNumberFormat.setGroupingUsed(false);
		sNumberFormat.setMinimumFractionDigits(0);
		sNumberFormat.setMaximumFractionDigits(20);
	}

	/**
	 * Takes the node itself as root, without adding a wrapper, so toCRS expects the CRS element to
	 * be its first child.
	 */
	public WKTHelper(WKTNode rootNode) {
		mRootNode = new WKTNode(null, "");
		mRootNode = rootNode;
	}

	/**
	 * The string is turned into bytes with the platform default charset before parsing.
	 */
	public WKTHelper(String wkt) throws ParseException, IOException {
		this(new ByteArrayInputStream(wkt.getBytes()));
	}

	/**
	 * The parsed tree is attached under a new root with empty text, so getRootNode().toString()
	 * prints e.g. [GEOGCS[...]] around the definition.
	 */
	public WKTHelper(InputStream is) throws ParseException, IOException {
		mRootNode = new WKTNode(null, "");
		WKTNode node = parse(is);
		mRootNode.addChild(node);
	}

	/**
	 * Single-pass state machine keyed on the current node's type. In a PARENT node, unquoted
	 * characters collect in buffer until '[' names the node and opens a child, ',' or ']' turns
	 * the buffered text into a leaf, and '"' switches the node to STRING until the closing quote.
	 * Returns the outermost element; input after it closes is ignored because node becomes null.
	 */
	public WKTNode parse(InputStream is) throws ParseException, IOException {
		// Counts consumed characters, whitespace excluded, and is the offset reported by
		// ParseException.
		int position = 0;
		int ch = -1;
		WKTNode rootNode = new WKTNode(null);
		WKTNode node = rootNode;
		StringBuffer buffer = new StringBuffer();

		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		while ((ch = br.read()) != -1) {
			char c = (char) ch;
			if (node == null)
				break;
			switch (node.getType()) {
			case PARENT: {
				switch (c) {
				// '[' needs a keyword before it, so "[1]" fails at offset 0; the keyword becomes
				// this node's text, and a new first child becomes current.
				case '[': {
					if (buffer.length() == 0)
						throw new ParseException(buffer.toString(), position);
					node.setText(buffer.toString());
					node = new WKTNode(node);
					buffer.setLength(0);
					break;
				}
				// A quote may only open a value, so NAME"x" throws; the current empty child
				// becomes a STRING node, and the following characters go to the STRING case.
				case '"': {
					if (buffer.length() > 0)
						throw new ParseException(buffer.toString(), position);
					node.setType(WKTNode.NodeType.STRING);
					break;
				}
				case ' ':
				case '\t':
				case '\n':
				case '\r': {
					// whitespace outside strings is skipped and not counted
					continue;
				}
				// With text buffered, the current child becomes a leaf and a new sibling is
				// created under its parent. With nothing buffered, a string or nested element has
				// just closed and node is already its parent, so the new node is a sibling of that
				// item.
				case ',': {
					if (buffer.length() > 0) {
						String text = buffer.toString();
						try {
							// Parsed only to choose the type, using the default-locale format,
							// which accepts a leading numeric prefix: 6378137 becomes NUMBER,
							// while an unquoted word such as NORTH becomes STRING.
							NumberFormat.getInstance().parse(text);
							node.setType(WKTNode.NodeType.NUMBER);
						} catch (ParseException pe) {
							node.setType(WKTNode.NodeType.STRING);
						}
						node.setText(text);
						buffer.setLength(0);
						node = new WKTNode(node.getParent());
					} else {
						node = new WKTNode(node);
					}
					break;
				}
				// After a leaf, node moves from the leaf up two levels, past the closed element to
				// its parent; after a string or nested element, node already is the closed
				// element, so one step up suffices. Trace A[B[1],2]: after 1] node is A, the comma
				// adds a sibling, and the final ] sets node to null.
				case ']': {
					if (buffer.length() > 0) {
						String text = buffer.toString();
						try {
							NumberFormat.getInstance().parse(text);
							node.setType(WKTNode.NodeType.NUMBER);
						} catch (ParseException pe) {
							node.setType(WKTNode.NodeType.STRING);
						}
						node.setText(text);
						buffer.setLength(0);
						node = node.getParent().getParent();
					} else {
						node = node.getParent();
					}
					break;
				}
				default: {
					buffer.append(c);
				}
				}
				break;
			}
			case STRING: {
				// A quote ends the string unless the previous character is a backslash, so "" is an
				// empty string. The backslash stays in the text.
				if (c == '"' && (buffer.length() == 0
						|| buffer.charAt(buffer.length() - 1) != '\\')) {

					// The closing quote stores the text and returns to the enclosing element, so a
					// following ',' or ']' sees an empty buffer.
					node.setText(buffer.toString());
					node = node.getParent();
					buffer.setLength(0);

				} else {
					buffer.append(c);
				}
				break;
			}
			default: {
				break;
			}
			}
			position++;
		}

		return rootNode;
	}

	public WKTNode getRootNode() {
		return mRootNode;
	}

	public CoordinateReferenceSystem toCRS() throws FactoryException {
		return parseCRS(mRootNode);
	}

	/**
	 * Keywords other than PROJCS, GEOGCS and GEOCCS, compared ignoring case, throw
	 * FactoryException.
	 */
	private CoordinateReferenceSystem parseCRS(WKTNode node)
			throws FactoryException {
		WKTNode crsNode = node.getChildAt(0);
		String crsType = crsNode.getText();
		if (crsType.equalsIgnoreCase("PROJCS")) {
			return parseProjCS(node);
		} else if (crsType.equalsIgnoreCase("GEOGCS")) {
			return parseGeogCRS(node);
		} else if (crsType.equalsIgnoreCase("GEOCCS")) {
			return parseGeocCRS(node);
		}
		throw new FactoryException();
	}

	/**
	 * Reads the name and optional AUTHORITY, the nested GEOGCS as base, then UNIT, then PROJECTION
	 * and PARAMETER to build the transform, and finally AXIS nodes.
	 */
	private ProjectedCRS parseProjCS(WKTNode node) throws FactoryException {
		boolean isMercator = false;
		node = node.pullNode("PROJCS");
		String name = node.pullString(0);
		Map<String, Object> map;
		WKTNode authorityNode = node.pullNode("AUTHORITY");
		if (authorityNode == null) {
			map = CRSHelper.createMap(new ReferenceIdentifier(null, name));
		} else {
			String auth = authorityNode.pullString(0);
			String code = authorityNode.pullString(1);
			// The authority text is upper-cased to match an enum constant, e.g. epsg gives EPSG;
			// Enum.valueOf throws IllegalArgumentException for an unknown name.
			Authority authority = Authority.valueOf(auth.toUpperCase());
			map = CRSHelper.createMap(new ReferenceIdentifier(authority, name),
					new ReferenceIdentifier(authority, code));
			// These codes mark a spherical Web Mercator; parseProjection then uses the semi-major
			// axis for both semi-axes.
			if ("3857".equals(code) || "3785".equals(code)
					|| "900913".equals(code)) {
				isMercator = true;
			}
		}
		map.put(IIdentifiedObject.REMARKS_KEY, name);

		GeographicCRS baseCRS = parseGeogCRS(node);
		Ellipsoid ellipsoid = baseCRS.getDatum().getEllipsoid();
		double unitValue = 1.0;
		WKTNode unitNode = node.pullNode("UNIT");
		if (unitNode != null) {
			// The second UNIT value is metres per unit, e.g. 0.3048 for a foot; the unit is scaled
			// only when that value is not exactly 1.0.
			unitValue = unitNode.pullDouble(1);
		}
		Unit linearUnit = unitValue != 1.0 ? SI.METER.multiply(unitValue)
				: SI.METER;
		// The angular unit of the base CRS, taken from its first axis.
		Unit angularUnit = baseCRS.getCoordinateSystem().getAxis(0).getUnit();

		ParameterValueGroup pvgParam = parseProjection(node, ellipsoid,
				isMercator, linearUnit, angularUnit);

		MathTransformFactory mtFactory = new MathTransformFactory();
		AbstractMathTransform mathTransform = mtFactory
				.createParameterizedTransform(pvgParam);
		// Read right after createParameterizedTransform on the same factory instance, because it
		// reports the method that call chose.
		IOperationMethod operationMethod = mtFactory.getLastMethodUsed();
		// A non-metre unit also rescales the projection through multiply, using the same factor
		// that is given to the axes.
		if (unitValue != 1.0
				&& mathTransform instanceof AbstractProjectionTransform) {
			((AbstractProjectionTransform) mathTransform).multiply(unitValue);
		}

		List<CoordinateSystemAxis> axises = new ArrayList<CoordinateSystemAxis>();
		List<WKTNode> axisNodes = node.pullNodes("AXIS");
		for (WKTNode axisNode : axisNodes) {
			axises.add(parseAxis(axisNode, linearUnit));
		}
		// Without AXIS nodes, the coordinate system defaults to X east, then Y north, in the
		// linear unit.
		if (axises.size() == 0) {
			axises.add(CSFactory.getInstance().createCoordinateSystemAxis(null,
					"X", AxisDirection.EAST, linearUnit));
			axises.add(CSFactory.getInstance().createCoordinateSystemAxis(null,
					"Y", AxisDirection.NORTH, linearUnit));
		}
		CartesianCS cs = new CartesianCS(null, axises.toArray(new CoordinateSystemAxis[0]));

		return new ProjectedCRS(map, operationMethod, baseCRS, mathTransform,
				cs, pvgParam);
	}

	/**
	 * The direction text is upper-cased into the enum, e.g. north gives NORTH; the unit comes from
	 * the caller, not from the axis node.
	 */
	private CoordinateSystemAxis parseAxis(WKTNode node, Unit unit)
			throws FactoryException {
		String name = node.pullString(0);
		String direction = node.pullString(1);
		Map<String, Object> map = parseAuthority(node, name);
		AxisDirection axisDirection = AxisDirection
				.valueOf(direction.toUpperCase());
		return CSFactory.getInstance().createCoordinateSystemAxis(map, name,
				axisDirection, unit);
	}

	/**
	 * The angular unit is radians times the UNIT factor, e.g. 0.0174532925199433 gives degrees;
	 * the prime meridian longitude is always read as degrees, whatever that UNIT says.
	 */
	private GeographicCRS parseGeogCRS(WKTNode node) throws FactoryException {
		node = node.pullNode("GEOGCS");
		String name = node.pullString(0);
		Unit angularUnit = parseUnit(node, SI.RADIAN);
		PrimeMeridian primeMeridian = parsePrimeMeridian(node,
				NonSI.DEGREE_ANGLE);
		GeodeticDatum datum = parseGeodeticDatum(node, primeMeridian);

		Map<String, Object> map = parseAuthority(node, name);
		map.put(IIdentifiedObject.REMARKS_KEY, name);

		List<CoordinateSystemAxis> axises = new ArrayList<CoordinateSystemAxis>();
		List<WKTNode> axisNodes = node.pullNodes("AXIS");
		for (WKTNode axisNode : axisNodes) {
			axises.add(parseAxis(axisNode, angularUnit));
		}
		// The default axis order is longitude, then latitude.
		if (axises.size() == 0) {
			axises.add(CSFactory.getInstance().createCoordinateSystemAxis(null,
					"Lon", AxisDirection.EAST, angularUnit));
			axises.add(CSFactory.getInstance().createCoordinateSystemAxis(null,
					"Lat", AxisDirection.NORTH, angularUnit));
		}
		EllipsoidalCS cs = new EllipsoidalCS(null, axises.toArray(new CoordinateSystemAxis[0]));

		CRSFactory factory = CRSFactory.getInstance();
		return factory.createGeographicCRS(map, datum, cs);
	}

	private GeocentricCRS parseGeocCRS(WKTNode node) throws FactoryException {
		node = node.pullNode("GEOCCS");
		String name = node.pullString(0);
		Unit linearUnit = parseUnit(node, SI.METER);
		PrimeMeridian primeMeridian = parsePrimeMeridian(node,
				NonSI.DEGREE_ANGLE);
		GeodeticDatum datum = parseGeodeticDatum(node, primeMeridian);

		Map<String, Object> map = parseAuthority(node, name);
		map.put(IIdentifiedObject.REMARKS_KEY, name);

		List<CoordinateSystemAxis> axises = new ArrayList<CoordinateSystemAxis>();
		List<WKTNode> axisNodes = node.pullNodes("AXIS");
		for (WKTNode axisNode : axisNodes) {
			axises.add(parseAxis(axisNode, linearUnit));
		}
		// Default axes are X along OTHER, Y east and Z north, in the linear unit.
		if (axises.size() == 0) {
			axises.add(CSFactory.getInstance().createCoordinateSystemAxis(null,
					"X", AxisDirection.OTHER, linearUnit));
			axises.add(CSFactory.getInstance().createCoordinateSystemAxis(null,
					"Y", AxisDirection.EAST, linearUnit));
			axises.add(CSFactory.getInstance().createCoordinateSystemAxis(null,
					"Z", AxisDirection.NORTH, linearUnit));
		}
		CartesianCS cs = new CartesianCS(null, axises.toArray(new CoordinateSystemAxis[0]));

		CRSFactory factory = CRSFactory.getInstance();
		return factory.createGeocentricCRS(map, datum, cs);
	}

	/**
	 * DATUM must be a direct child of node; its name, SPHEROID, TOWGS84 and AUTHORITY are read
	 * from it, and any shift is stored under BURSA_WOLF_KEY in the datum properties.
	 */
	private GeodeticDatum parseGeodeticDatum(WKTNode node,
			PrimeMeridian primeMeridian) {
		WKTNode datumNode = node.pullNode("DATUM");
		String name = datumNode.pullString(0);
		Ellipsoid ellipsoid = parseEllipsoid(datumNode);
		BursaWolfParameters bursaParam = parseToWGS84(datumNode);
		Map<String, Object> map = parseAuthority(datumNode, name);
		if (bursaParam != null) {
			if (map == null) {
				map = CRSHelper.createMap("Datum");
			}
			map.put(GeodeticDatum.BURSA_WOLF_KEY, bursaParam);
		}

		DatumFactory datumFactory = DatumFactory.getInstance();
		return datumFactory.createGeodeticDatum(map, ellipsoid, primeMeridian);
	}

	/**
	 * Reads three translations, plus three rotations and a scale when more than three values are
	 * given, in the order dx, dy, dz, ex, ey, ez, ppm. Returns null when TOWGS84 is absent or
	 * every checked value is zero, so TOWGS84[0,0,0,0,0,0,0] leaves the datum without a shift.
	 */
	private BursaWolfParameters parseToWGS84(WKTNode node) {
		node = node.pullNode("TOWGS84");
		if (node == null)
			return null;

		BursaWolfParameters bursa = new BursaWolfParameters(GeodeticDatum.WGS84);
		bursa.dx = node.pullDouble(0);
		bursa.dy = node.pullDouble(1);
		bursa.dz = node.pullDouble(2);
		if (node.getChildren().size() > 3) {
			bursa.ex = node.pullDouble(3);
			bursa.ey = node.pullDouble(4);
			bursa.ez = node.pullDouble(5);
			bursa.ppm = node.pullDouble(6);
		}
		if (bursa.dx == 0 && bursa.dy == 0 && bursa.dz == 0 && bursa.ex == 0
				&& bursa.ey == 0 && bursa.ez == 0 && bursa.ppm == 0)
			return null;

		return bursa;
	}

	private Ellipsoid parseEllipsoid(WKTNode node) {
		node = node.pullNode("SPHEROID");
		String name = node.pullString(0);
		double semiMajorAxis = node.pullDouble(1);
		double inverseFlattening = node.pullDouble(2);
		Map<String, Object> properties = parseAuthority(node, name);
		// A zero inverse flattening marks a sphere, so it becomes infinity, which makes the
		// flattening 1/infinity = 0.
		if (inverseFlattening == 0) {
			inverseFlattening = Double.POSITIVE_INFINITY;
		}
		DatumFactory factory = DatumFactory.getInstance();
		// The semi-major axis is always taken in metres.
		return factory.createFlattenedSphere(properties, semiMajorAxis,
				inverseFlattening, SI.METER);
	}

	private PrimeMeridian parsePrimeMeridian(WKTNode node,
			Unit angleUnit) throws FactoryException {
		node = node.pullNode("PRIMEM");
		String name = node.pullString(0);
		double longitude = node.pullDouble(1);
		Map<String, Object> properties = parseAuthority(node, name);
		DatumFactory factory = DatumFactory.getInstance();
		return factory.createPrimeMeridian(properties, longitude,
				angleUnit);
	}

	/**
	 * UNIT is looked up among node's direct children. With default radian,
	 * UNIT["degree",0.0174532925199433] gives radian times that factor; a missing UNIT or a factor
	 * of exactly 1.0 returns the default unit itself.
	 */
	private Unit parseUnit(WKTNode node, Unit defaultUnit) {
		double value = 1.0;
		node = node.pullNode("UNIT");
		if (node != null) {
			value = node.pullDouble(1);
		}
		return value != 1.0 ? defaultUnit.multiply(value) : defaultUnit;
	}

	/**
	 * Without AUTHORITY, the map holds only the name, with no authority; otherwise it holds the
	 * name and the code, both under the upper-cased authority.
	 */
	private Map<String, Object> parseAuthority(WKTNode node, String name) {
		node = node.pullNode("AUTHORITY");
		if (node == null) {
			return CRSHelper.createMap(new ReferenceIdentifier(null, name));
		}
		String auth = node.pullString(0);
		String code = node.pullString(1);
		Authority authority = Authority.valueOf(auth.toUpperCase());
		return CRSHelper.createMap(
				new ReferenceIdentifier(authority, name),
				new ReferenceIdentifier(authority, code));
	}

	/**
	 * Starts from the defaults of the method named in PROJECTION, fills the semi-axes from the
	 * ellipsoid, then applies each PARAMETER in document order, so an explicit semi_major or
	 * semi_minor overrides the ellipsoid values. Parameter values are set without a unit.
	 */
	private ParameterValueGroup parseProjection(WKTNode node,
			Ellipsoid ellipsoid, boolean isMercator, Unit linearUnit,
			Unit angularUnit) throws FactoryException {
		node = node.pullNode("PROJECTION");
		String name = node.pullString(0);

		MathTransformFactory factory = new MathTransformFactory();
		ParameterValueGroup pvgParam = factory.getDefaultParameters(name);
		if (ellipsoid != null) {
			Unit unit = ellipsoid.getAxisUnit();
			pvgParam.parameter("semi_major").setValue(
					ellipsoid.getSemiMajorAxis(), unit);
			// Web Mercator codes are projected on a sphere
			pvgParam.parameter("semi_minor").setValue(
					isMercator ? ellipsoid.getSemiMajorAxis()
							: ellipsoid.getSemiMinorAxis(), unit);
		}
		// PARAMETER nodes are siblings of PROJECTION inside PROJCS, so they are looked up on its
		// parent.
		List<WKTNode> paramNodes = node.getParent().pullNodes("PARAMETER");
		for (WKTNode paramNode : paramNodes) {
			String paramName = paramNode.pullString(0);
			double paramValue = paramNode.pullDouble(1);
			ParameterValue param = pvgParam.parameter(paramName);
			param.setValue(paramValue);
		}

		return pvgParam;
	}

	/**
	 * Writes e.g. ,AUTHORITY["EPSG","4326"] using the enum constant name; append adds the leading
	 * comma, and a null identifier writes nothing.
	 */
	public static void appendAuthority(StringBuffer sb,
			ReferenceIdentifier r, boolean append) {
		if (r != null) {
			if (append)
				sb.append(",");
			sb.append("AUTHORITY[\"").append(r.getAuthority().name())
					.append("\",\"").append(r.getCode()).append("\"]");
		}
	}

	/**
	 * Numbers go through the shared locale-independent format; anything else is written with
	 * toString between double quotes, without escaping.
	 */
	public static StringBuffer appendObject(Object value, StringBuffer sb) {
		if (value instanceof Number) {
			// The shared format and field position are used by one thread at a time.
			synchronized (sNumberFormat) {
				return sNumberFormat.format(value, sb, sDummy);
			}
		} else {
			return sb.append('"').append(value.toString()).append('"');
		}
	}

	/**
	 * Writes nothing unless the unit converts to radians. Degrees are named degree and other units
	 * by their ASCII symbol, followed by radians per unit printed with
	 * StringBuffer.append(double), e.g. UNIT["degree",0.017453292519943295].
	 */
	public static void appendAngularUnit(StringBuffer sb, Unit unit,
			boolean append) {
		if (SI.RADIAN.isCompatible(unit)) {
			if (append)
				sb.append(",");
			sb.append("UNIT[\"");
			if (unit.equals(NonSI.DEGREE_ANGLE))
				sb.append("degree");
			else
				sUnitFormat.format(unit, sb, sDummy);
			sb.append("\",").append(
					unit.getConverterTo(SI.RADIAN).convert(1)).append("]");
		}
	}
	
	/**
	 * Writes nothing unless the unit converts to metres; the name is always metre, and the value
	 * is metres per unit, e.g. UNIT["metre",0.3048] for a foot.
	 */
	public static void appendLinearUnit(StringBuffer sb, Unit unit,
			boolean append) {
		if (SI.METER.isCompatible(unit)) {
			if (append)
				sb.append(",");
			sb.append("UNIT[\"");
			sb.append("metre");			
			sb.append("\",");
			appendObject(unit.getConverterTo(SI.METER).convert(1),sb);
			sb.append("]");
		}
	}
}
