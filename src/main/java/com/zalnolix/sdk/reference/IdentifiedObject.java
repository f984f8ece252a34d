/*
 * Base for named reference objects whose name, aliases, identifiers and remarks are read once from
 * a property map keyed by the IIdentifiedObject constants. The map itself is kept and returned by
 * getMap, so subclasses can read further keys from it. Comparison is by exact class plus,
 * optionally, these four fields. Name matching checks the name code and then each alias, ignoring
 * case.
 */
package com.zalnolix.sdk.reference;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class IdentifiedObject implements IIdentifiedObject {

	private ReferenceIdentifier fName;

	private Collection<String> fAlias;

	private Set<ReferenceIdentifier> fIdentifiers;

	private String fRemarks;

	private Map<String, ?> fMap;

	/**
	 * 构造器，带性质字典
	 * 
	 * @param map
	 *            处理后的性质字典
	 */
	public IdentifiedObject(final Map<String, ?> map) {
		fMap = map;
		// A null map is replaced by one that CRSHelper.createMap builds around a CCI "UNKNOWN"
		// identifier.
		if (fMap == null) {
			fMap = CRSHelper.createMap(new ReferenceIdentifier(Authority.CCI,
					"UNKNOWN"));
		}
		// A name entry of the wrong type makes the cast fail; that is caught and treated as no
		// name.
		try {
			fName = (ReferenceIdentifier) fMap.get(NAME_KEY);
		} catch (Exception ex) {
			fName = null;
		}
		// Without a name the remaining keys are not read, leaving aliases, identifiers and remarks
		// null even if the map holds them.
		if (fName == null) {
			return;
		}
		// Unlike the name, these casts are not guarded, so a value of the wrong type throws
		// ClassCastException from the constructor.
		fAlias = (Collection<String>) fMap.get(ALIAS_KEY);
		fIdentifiers = (Set<ReferenceIdentifier>) fMap.get(IDENTIFIERS_KEY);
		fRemarks = (String) fMap.get(REMARKS_KEY);
	}

	/**
	 * 返回参考系统的别名集合
	 * 
	 * @return 包含别名的{@link Collection} ，可能为空集
	 */
	@Override
	public Collection<String> getAlias() {
		// The immutable empty fallback is not stored, unlike in getIdentifiers.
		return fAlias != null ? fAlias : Collections.emptySet();
	}

	/**
	 * 返回该参考系统的标识符集合
	 * 
	 * @return 包含标识符的{@link Set}，可能为空集
	 */
	@Override
	public Set<ReferenceIdentifier> getIdentifiers() {
		// The set is created lazily and kept, so identifiers added to the returned set persist in
		// this object.
		if (fIdentifiers == null) {
			fIdentifiers = new HashSet<ReferenceIdentifier>();
		}
		return fIdentifiers;
	}

	/**
	 * 返回参考系统的主名称。
	 * 
	 * @return {@link ReferenceIdentifier}主名称
	 */
	@Override
	public ReferenceIdentifier getName() {
		return fName;
	}

	/**
	 * 返回此对象的其他信息。
	 * 
	 * @return 其他信息，可能为null
	 */
	@Override
	public String getRemarks() {
		return fRemarks;
	}

	/**
	 * 判断此对象是否与参数相同。
	 * 
	 * @param object
	 *            要比较的对象
	 * @param compareMetadata
	 *            是否比较元数据
	 * @return boolean 相同返回true，不相同返回false
	 */
	public boolean equals(final IdentifiedObject object,
			final boolean compareMetadata) {
		// Instances never equal an instance of another class, even a superclass.
		if (object == null || (!object.getClass().equals(this.getClass()))) {
			return false;
		}
		// With metadata off, any two objects of the same class count as equal.
		if (!compareMetadata) {
			return true;
		}
		if (CRSHelper.equals(fName, object.fName)
				&& CRSHelper.equals(fAlias, object.fAlias)
				&& CRSHelper.equals(fIdentifiers, object.fIdentifiers)
				&& CRSHelper.equals(fRemarks, object.fRemarks)) {
			return true;
		}
		return false;
	}

	/**
	 * 返回构造{@link IdentifiedObject}性质字典
	 */
	public Map<String, ? extends Object> getMap() {
		return fMap;
	}

	/**
	 * 判断两个IdentifiedObject对象是否相同
	 * 
	 * @param object1
	 *            IdentifiedObject对象1
	 * @param object2
	 *            IdentifiedObject对象2
	 * @param compareMetadata
	 *            是否比较元数据
	 */
	public static boolean equals(final IdentifiedObject object1,
			final IdentifiedObject object2, final boolean compareMetadata) {
		// Two nulls are equal; a null first argument with a non-null second is not.
		if (object1 == object2 || (object1 != null && object1.equals(object2, compareMetadata))) {
			return true;
		}
		return false;
	}

	/**
	 * 返回是否与参数指定的代码名或别名相同.
	 * 
	 * @param name
	 *            要判断的名称或别名
	 * @return true为相同，否则false
	 */
	public boolean nameMatches(final String name) {
		// Passes the alias field itself, which may be null; the helper then skips the alias loop.
		return nameMatches(this, fAlias, name);
	}

	/**
	 * 判断IIdentifiedObject对象的名称或别名是否与参数相同。 静态的版本，以处理{@link IIdentifiedObject}和不知道它的情况
	 * 如{@code getAlias()}方法。
	 */
	public static boolean nameMatches(final IIdentifiedObject object,
			final String name) {
		// IdentifiedObject instances go to the instance method so subclass overrides apply; other
		// implementations supply aliases through getAlias.
		if (object instanceof IdentifiedObject) {
			return ((IdentifiedObject) object).nameMatches(name);
		}
		return nameMatches(object, object.getAlias(), name);
	}

	/**
	 * 判断IIdentifiedObject对象的名称或别名是否与参数相同。
	 */
	private static boolean nameMatches(final IIdentifiedObject object,
			final Collection<String> alias, final String name) {
		// Example: a name code "WGS84" matches "wgs84"; failing that, each alias is tried the same
		// way.
		if (object.getName().getCode().equalsIgnoreCase(name)) {
			return true;
		}
		if (alias != null) {
			for (final String curName : alias) {
				if (name.equalsIgnoreCase(curName.toString())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 比较两个对象是否相等
	 * 
	 * @param obj1
	 *            对象1
	 * @param obj2
	 *            对象2
	 * @return 相等为true，不等为false
	 */
	public boolean compareEquality(Object obj1, Object obj2) {
		// Nulls are handled in both orders: two nulls are equal, and a single null is compared
		// through the other object's equals.
		if (obj1 != null) {
			return obj1.equals(obj2);
		} else if (obj2 != null) {
			return obj2.equals(obj1);
		}
		return true;
	}

}
