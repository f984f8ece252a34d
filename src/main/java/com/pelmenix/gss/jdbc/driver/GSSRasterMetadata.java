package com.pelmenix.gss.jdbc.driver;

/**
 * The schema of a raster, as queryRasterSchema reads it: its pyramid levels with their
 * resolutions, its format and CRS, its origin, extent and tile size.
 */
public class GSSRasterMetadata {
	public int mId;
	public String mName;
	public String mOwner;
	public int mNumberOfLevels;
	/** One resolution per level. */
	public double[] mResolutions;
	public String mFormat;
	public String mWktCRS;
	public double mOriginX;
	public double mOriginY;
	public double mMinX;
	public double mMinY;
	public double mMaxX;
	public double mMaxY;
	public int mTileWidth;
	public int mTileHeight;
}
