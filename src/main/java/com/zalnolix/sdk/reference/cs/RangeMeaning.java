package com.zalnolix.sdk.reference.cs;

import com.zalnolix.sdk.reference.CodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * The meaning of coordinate values that have no real meaning (ISO 19111
 * Annex F).
 * </p>
 * <ul>
 * <li><code>{@link #EXACT}</code></li>
 * <li><code>{@link #WRAPAROUND}
 *        </code></li>
 * </ul>
 */
public final class RangeMeaning extends CodeList<RangeMeaning> {

	/**
	 * List of {@code RangeMeaning} created so far.
	 */
	private static final List<RangeMeaning> VALUES = new ArrayList<RangeMeaning>(2);

	/**
	 * The coordinate is distributed over a range of contiguous values which
	 * occupy the whole range for which the coordinate is specified.
	 */
	public static final RangeMeaning EXACT = new RangeMeaning("EXACT");

	/**
	 * The axis is a circular quantity where values outside the range represent
	 * modular arithmetic on the range.
	 */
	public static final RangeMeaning WRAPAROUND = new RangeMeaning("WRAPAROUND");

	/**
	 * Constructs a code list element with the given name.
	 * 
	 * @param name
	 *            The name of this {@code RangeMeaning}.
	 */
	private RangeMeaning(final String name) {
		// VALUES is declared before EXACT and WRAPAROUND, so it is already non-null when they are
		// constructed.
		super(name, VALUES);
	}

	/**
	 * Returns an array initially containing all {@code RangeMeaning}
	 * elements know to this JVM.
	 * 
	 * @return All {@code RangeMeaning} known to this JVM.
	 */
	public static RangeMeaning[] values() {
		synchronized (VALUES) {
			// Returns a copy taken under the lock, so callers cannot alter the shared list.
			return VALUES.toArray(new RangeMeaning[VALUES.size()]);
		}
	}

	/**
	 * Returns the list of {@code RangeMeaning} of the same kind as this
	 * type.
	 */
	@Override
	public CodeList[] family() {
		return values();
	}

	/**
	 * Returns the range meaning of the given name. If there is no code for the
	 * given name, a new code is created and added to the list.
	 */
	public static RangeMeaning valueOf(String code) {
		// A null name gives null rather than a new code.
		if (code == null) {
			return null;
		}
		synchronized (VALUES) {
			for (final RangeMeaning type : VALUES) {
				// Matching ignores case, so "exact" returns EXACT.
				if (code.equalsIgnoreCase(type.name())) {
					return type;
				}
			}
			// The new code is created while the same lock used for the search is still held.
			return new RangeMeaning(code);
		}
	}
}
