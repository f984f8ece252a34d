package com.zalnolix.sdk.reference;

import com.zalnolix.sdk.reference.crs.CoordinateReferenceSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds the property maps that IdentifiedObject reads, and compares and identifies the objects
 * built from them.
 */
public class CRSHelper {

	private CRSHelper() {
	}

	/**
	 * A map whose name is the given text, without authority.
	 */
	public static Map<String, Object> createMap(final String name) {
		return createMap(new ReferenceIdentifier(null, name));
	}

	public static Map<String, Object> createMap(final ReferenceIdentifier name) {
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put(IIdentifiedObject.NAME_KEY, name);
		return map;
	}

	/**
	 * The code, e.g. EPSG "4326", becomes the only identifier.
	 */
	public static Map<String, Object> createMap(final ReferenceIdentifier name,
			final ReferenceIdentifier code) {
		final Map<String, Object> map = createMap(name);
		final Set<ReferenceIdentifier> identifiers = new HashSet<ReferenceIdentifier>();
		identifiers.add(code);
		map.put(IIdentifiedObject.IDENTIFIERS_KEY, identifiers);
		return map;
	}

	/**
	 * The aliases are kept by their codes, which is what nameMatches compares.
	 */
	public static Map<String, Object> createMap(final ReferenceIdentifier name,
			final ReferenceIdentifier code, final ReferenceIdentifier[] aliases) {
		final Map<String, Object> map = createMap(name, code);
		final List<String> alias = new ArrayList<String>();
		for (final ReferenceIdentifier a : aliases) {
			alias.add(a.getCode());
		}
		map.put(IIdentifiedObject.ALIAS_KEY, alias);
		return map;
	}

	/**
	 * Two nulls are equal; otherwise the equals of the first decides.
	 */
	public static boolean equals(final Object o1, final Object o2) {
		return o1 == o2 || (o1 != null && o1.equals(o2));
	}

	public static boolean equalsCRS(final CoordinateReferenceSystem crs1,
			final CoordinateReferenceSystem crs2) {
		return equals(crs1, crs2);
	}

	/**
	 * The identifier that AUTHORITY[...] writes: the first one that has an authority, or null.
	 */
	public static ReferenceIdentifier getIdentifier(final IdentifiedObject object) {
		for (final ReferenceIdentifier identifier : object.getIdentifiers()) {
			if (identifier.getAuthority() != null) {
				return identifier;
			}
		}
		return null;
	}

	/**
	 * The code of a CRS in the form "EPSG:3857", or null when it has none.
	 */
	public static String getCRSCode(final CoordinateReferenceSystem crs) {
		final ReferenceIdentifier identifier = getIdentifier(crs);
		return identifier == null ? null : identifier.getCodeSpace();
	}
}
