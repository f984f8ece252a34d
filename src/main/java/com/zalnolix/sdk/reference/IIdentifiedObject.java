package com.zalnolix.sdk.reference;

import java.util.Collection;
import java.util.Set;

public interface IIdentifiedObject {

	/**
	 * Keys of the property map read by IdentifiedObject: name holds a ReferenceIdentifier, alias a
	 * Collection of String, identifiers a Set, remarks a String.
	 */
	public static final String NAME_KEY = "name";
	public static final String ALIAS_KEY = "alias";
	public static final String IDENTIFIERS_KEY = "identifiers";
	public static final String REMARKS_KEY = "remarks";

	/**
	 * 返回参考系统的主名称。
	 * 
	 * @return {@link ReferenceIdentifier}主名称
	 */
	public ReferenceIdentifier getName();

	/**
	 * 返回参考系统的别名集合
	 * 
	 * @return 包含别名的{@link Collection} ，可能为空集
	 */
	public Collection<String> getAlias();

	/**
	 * 返回该参考系统的标识符集合
	 * 
	 * @return 包含标识符的{@link Set}，可能为空集
	 */
	public Set<ReferenceIdentifier> getIdentifiers();

	/**
	 * 返回此对象的其他信息。
	 * 
	 * @return 其他信息，可能为null
	 */
	public String getRemarks();

	/**
	 * 返回带CRS元素的WKT字符串
	 * 
	 * @return WKT字符串
	 * @throws UnsupportedOperationException
	 */
	public String toWKT() throws UnsupportedOperationException;
}
