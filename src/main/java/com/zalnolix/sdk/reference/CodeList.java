/*
 * Base for extensible enumerations: each constant registers itself in a shared collection when
 * constructed and takes its position there as its ordinal. Ordinals drive comparison between
 * constants of the same class. After deserialization, readResolve swaps the read object for the
 * registered constant with the same name, found through the subclass's family() array. Subclasses
 * must therefore list constants in family() in the same order they were added to the collection.
 */
package com.zalnolix.sdk.reference;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.util.Collection;
import java.util.Iterator;

public abstract class CodeList<E extends CodeList<E>> implements
		Comparable<E> {

	private final String name;

	private final transient int ordinal;

	/**
	 * {@link CodeList}的构造器,包括将{@link CodeList}添加到定义该list的collection.
	 * 
	 * @param name
	 *            定义该{@link CodeList}的名称。将会继承它的{@link #name()}方法。
	 * @param values
	 *            定义该{@link CodeList}的集合。该实例将被添加到该集合中。
	 */
	protected CodeList(String name, final Collection<E> values) {
		// Trimming happens before the duplicate check, so " A" and "A" count as the same name; a
		// null name throws NullPointerException here.
		this.name = name = name.trim();
		// Locking the collection makes reading its size and adding atomic with respect to other
		// constructors locking the same collection, so no two constants get the same ordinal.
		synchronized (values) {
			ordinal = values.size();
			// Duplicate names, ignoring case, are only caught when assertions are enabled.
			assert !contains(values, name) : name;
			// A collection that refuses the add makes construction fail with
			// IllegalArgumentException.
			if (!values.add((E) this)) {
				throw new IllegalArgumentException(String.valueOf(values));
			}
		}
	}

	/**
	 * 检查给定的collection是否包含该CodeList
	 * 
	 * @param values
	 *            要查询的collection
	 * @param name
	 *            要查找的CodeList名称
	 * @return 如果包含返回true，否则返回false
	 */
	private static boolean contains(final Collection values, final String name) {
		for (final Iterator i = values.iterator(); i.hasNext();) {
			final CodeList code = (CodeList) i.next();
			if (name.equalsIgnoreCase(code.name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 返回该{@link CodeList}的位置索引（origin-0），以其被定义的位置排序， 而不是从一个最小到最大的数
	 * 
	 * @return int 类型的位置索引（origin-0）
	 */
	public final int ordinal() {
		return ordinal;
	}

	/**
	 * 返回该{@link CodeList}的名称（采用其定义的同样大小写）。例如: "UniqueCondition".
	 */
	public final String name() {
		return name;
	}

	/**
	 * 返回包含该CodeList的集合
	 * 
	 * @return 集合数组
	 */
	public abstract CodeList[] family();

	/**
	 * 比较两个CodeList，首先比较CodeList的类是否相同，如果相同，则比较它们的索引。
	 * 
	 * @param o
	 *            要比较的CodeList
	 * @return 返回如果该CodeList小于给定的，则返回负数；如果相等，返回0；否则返回正数
	 */
	public final int compareTo(final E o) {
		final Class ct = getClass();
		final Class co = o.getClass();
		if (!ct.equals(co)) {
			throw new ClassCastException("Can't compare " + ct.getName()
					+ " to " + co.getName());
		}
		// Example: ordinals 2 and 5 give -3. Different concrete classes are rejected above, even
		// within one hierarchy.
		return ordinal - ((CodeList) o).ordinal;
	}

	/**
	 * 返回CodeList的名称字符串
	 * 
	 * @return 字符串，形式"类名[name]"
	 */
	public String toString() {
		String classname = getClass().getName();
		final int i = classname.lastIndexOf('.');
		if (i >= 0) {
			classname = classname.substring(i + 1);
		}
		return classname + '[' + name + ']';
	}

	/**
	 * The ordinal is transient, so a deserialized instance reads it as 0; returning the registered
	 * constant restores both the real ordinal and identity. Names are matched case-sensitively
	 * here, unlike the constructor's duplicate check.
	 */
	protected Object readResolve() throws ObjectStreamException {
		final CodeList[] codes = family();
		for (int i = 0; i < codes.length; i++) {
			assert codes[i].ordinal == i : i;
			if (name.equals(codes[i].name)) {
				return codes[i];
			}
		}
		throw new InvalidObjectException(toString());
	}
}
