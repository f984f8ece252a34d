/*
 * Recreates a PARKS table on a GSS server and registers it in GSS_LAYERS as a point layer stored
 * as WKB, with four bounds and the EPSG:5186 definition as WKT. It then inserts three named points
 * and reads the layer's coordinate system back from the server's schema for PARKS, rather than
 * reusing crsWkt. It builds one transform from that system to EPSG:4326 and prints each fetched
 * row with its geometry before and after the transform. The steps run in that order: the schema is
 * queried only after the layer row exists.
 */
package example;

import com.pelmenix.gss.GSSConstants;
import com.pelmenix.gss.jdbc.driver.IGSSConnection;
import com.pelmenix.gss.jdbc.driver.IGSSResultSetMetaData;
import com.pelmenix.gss.jdbc.driver.IGSSStatement;
import com.vividsolutions.jts.geom.Geometry;
import com.zalnolix.sdk.reference.crs.CRSAuthorityFactory;
import com.zalnolix.sdk.reference.crs.CRSFactory;
import com.zalnolix.sdk.reference.crs.CoordinateReferenceSystem;
import com.zalnolix.sdk.reference.operation.AbstractMathTransform;
import com.zalnolix.sdk.reference.operation.CoordinateOperationFactory;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Makes a layer of parks in EPSG:5186 on a GSS server, inserts a few, reads them back and prints
 * them in WGS84 longitude and latitude. Arguments: host and port of the server (user gss,
 * password gss).
 */
public class LayerExample {

	public static void main(String[] args) throws Exception {
		// Without arguments the example connects to localhost on port 9300; a single argument
		// replaces only the host.
		String host = args.length > 0 ? args[0] : "localhost";
		String port = args.length > 1 ? args[1] : "9300";
		// Loads the driver class before DriverManager is asked for a jdbc:gss URL.
		Class.forName("com.pelmenix.gss.driver.GSSDriver");
		// The cast needs the connection to be the GSS one, for querySchema further down. Closing
		// it at the end of the block also closes any statement sockets the connection has cached.
		try (IGSSConnection connection = (IGSSConnection) DriverManager.getConnection("jdbc:gss://" + host + ":" + port, "gss", "gss")) {
			IGSSStatement statement = connection.createStatement();
			// Dropping the table and deleting its layer row before creating them lets the example
			// run again against the same server.
			statement.executeUpdate("DROP TABLE IF EXISTS PARKS");
			statement.executeUpdate("DELETE FROM GSS_LAYERS WHERE NAME = 'PARKS'");
			statement.executeUpdate("CREATE TABLE PARKS (ID INT, NAME VARCHAR(40), GEOM VARBINARY)");

			// register the table as a layer of WKB geometries in EPSG:5186
			String crsWkt = CRSAuthorityFactory.getInstance().createCoordinateReferenceSystem("EPSG:5186").toWKT();
			// The seven question marks are filled in this order: geometry type, storage type, the
			// four bounds, then the CRS text.
			PreparedStatement register = connection.prepareStatement("INSERT INTO GSS_LAYERS VALUES ('PARKS', 'GEOM', ?, ?, ?, ?, ?, ?, 1000, 0.001, 0, 0, ?)");
			register.setInt(1, GSSConstants.TYPE_POINT);
			register.setInt(2, GSSConstants.STORAGE_TYPE_WKB);
			// The four bounds fill parameters 3 to 6 in array order.
			double[] bounds = { 190000, 540000, 210000, 560000 };
			for (int i = 0; i < bounds.length; i++)
				register.setDouble(3 + i, bounds[i]);
			register.setString(7, crsWkt);
			register.executeUpdate();

			PreparedStatement insert = connection.prepareStatement("INSERT INTO PARKS (ID, NAME, GEOM) VALUES (?, ?, ?)");
			String[][] parks = { { "Seoul Forest", "POINT (203900 550800)" }, { "Namsan", "POINT (198600 550300)" },
					{ "Olympic Park", "POINT (210000 546400)" } };
			for (int i = 0; i < parks.length; i++) {
				// IDs 1 to 3 follow the array order, so the ORDER BY ID query prints the parks in
				// the order listed here.
				insert.setInt(1, i + 1);
				insert.setString(2, parks[i][0]);
				// The geometry is passed as WKT text in a string parameter.
				insert.setString(3, parks[i][1]);
				insert.executeUpdate();
			}

			IGSSResultSetMetaData schema = statement.querySchema("PARKS");
			// The layer's system is parsed from the WKT that the server reports for the table.
			CoordinateReferenceSystem layerCrs = CRSFactory.getInstance().createFromWKT(schema.getWKTCoordinateReferenceSystem());
			CoordinateReferenceSystem wgs84 = CRSAuthorityFactory.getInstance().createCoordinateReferenceSystem("EPSG:4326");
			// The transform is built once, outside the row loop, and applied to every fetched
			// geometry.
			AbstractMathTransform toWgs84 = CoordinateOperationFactory.getInstance().createOperation(layerCrs, wgs84).getMathTransform();

			ResultSet rs = statement.executeQuery("SELECT ID, NAME, GEOM FROM PARKS ORDER BY ID");
			while (rs.next()) {
				// For a geometry column, getObject decodes the stored bytes into a JTS Geometry
				// according to the layer's storage type, so the cast holds for GEOM.
				Geometry geometry = (Geometry) rs.getObject("GEOM");
				System.out.println(rs.getInt("ID") + " " + rs.getString("NAME") + " " + geometry + " -> EPSG:4326 "
						+ toWgs84.transform(geometry));
			}
		}
	}
}
