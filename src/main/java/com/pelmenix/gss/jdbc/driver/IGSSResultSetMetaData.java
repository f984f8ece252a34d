package com.pelmenix.gss.jdbc.driver;

import com.pelmenix.gss.jdbc.common.GSSConstraint;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * The columns of a result set or table and, for a layer, its geometry: type, storage, bounds,
 * scale factor, grid size, network, bit mask, CRS and column.
 */
public interface IGSSResultSetMetaData extends ResultSetMetaData {

	GSSConstraint[] getConstraints();

	boolean hasGeometryColumn();

	int getGeometryType();

	int getStorageType();

	/** minX, minY, maxX, maxY */
	double[] getBounds();

	int getBitMask();

	String getWKTCoordinateReferenceSystem();

	String getGeometryColumn();

	int getScaleFactor();

	double getGridSize();

	int getNetworkId();

	boolean isKeyColumn(int column) throws SQLException;
}
