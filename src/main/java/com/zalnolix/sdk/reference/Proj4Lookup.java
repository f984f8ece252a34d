package com.zalnolix.sdk.reference;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * Proj4查找对照表
 */
public class Proj4Lookup {

	/**
	 * Cache of loaded property tables keyed by lower-case authority id. Hashtable synchronizes
	 * each single get and put.
	 */
	private static final Map<String, Properties> MAP = new Hashtable<String, Properties>();

	static {
		// The epsg table is loaded eagerly. If the resource is missing or unreadable it is left
		// out, and a later lookup tries loading it again.
		final Properties prop = new Properties();
		InputStream is = null;
		try {
			final ClassLoader cl = Proj4Lookup.class.getClassLoader();
			is = cl.getResourceAsStream("epsg.proj4.properties");
			prop.load(is);
			MAP.put("epsg", prop);
		} catch (final Exception e) {
			// do nothing
		} finally {
			try {
				is.close();
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * 获得crsIdentifier获得proj4字符串
	 * 
	 * @param crsIdentifier
	 *            "authId" + ":" + "code"，例如 "epsg:4326"
	 * @return proj4字符串
	 */
	public static String getProj4String(final String crsIdentifier) {
		// Exactly one colon is required, e.g. "epsg:4326" gives "epsg" and "4326"; "epsg:4326:x"
		// or "epsg:" throws.
		final String[] splitted = crsIdentifier.split("[:]");
		if (splitted.length != 2) {
			throw new RuntimeException("The given crsIdentifier is wrong. "
					+ crsIdentifier);
		}
		return getProj4String(splitted[0], splitted[1]);
	}

	/**
	 * Gets the Proj4 string by the {@code authId} and {@code code}.
	 * 
	 * @param authId
	 *            The authority ID. E.g. "epsg".
	 * @param code
	 *            The code within the authority. E.g. "4326" in "epsg"
	 *            authority.
	 * @return the Proj4 string
	 */
	public static String getProj4String(String authId, String code) {
		// Authority ids are case-insensitive: "EPSG" and "epsg" share one cached table and one
		// resource name.
		authId = authId.toLowerCase();
		Properties prop = MAP.get(authId);
		if (prop == null) {
			prop = new Properties();
			InputStream is = null;
			try {
				final ClassLoader cl = Proj4Lookup.class.getClassLoader();
				is = cl.getResourceAsStream(authId + ".proj4.properties");
				prop.load(is);
				MAP.put(authId, prop);
			} catch (final Exception e) {
				// A table that fails to load is not cached, so every call for that authority
				// retries the load.
				return null;
			} finally {
				try {
					is.close();
				} catch (Throwable e) {
				}
			}
		}
		// Codes match exactly; null when the table has no such code.
		return prop.getProperty(code);
	}
}
