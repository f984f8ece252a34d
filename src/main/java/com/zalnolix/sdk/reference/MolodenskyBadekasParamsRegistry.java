/*
 * Keeps directional datum shift parameter sets between pairs of geographic CRSs and uses them to
 * build coordinate transforms. Entries are matched with CRSHelper.equalsCRS on source and target
 * separately, so a set registered from A to B is not found for B to A. getMathTransformBetween
 * looks up the base geographic CRSs of its arguments. With no matching entry it defers to
 * CoordinateOperationFactory; with one it chains a conversion through geocentric coordinates
 * around a MolodenskyBadekasTransform.
 */
package com.zalnolix.sdk.reference;

import com.zalnolix.sdk.reference.crs.CoordinateReferenceSystem;
import com.zalnolix.sdk.reference.crs.GeocentricCRS;
import com.zalnolix.sdk.reference.crs.GeographicCRS;
import com.zalnolix.sdk.reference.crs.ProjectedCRS;
import com.zalnolix.sdk.reference.cs.CartesianCS;
import com.zalnolix.sdk.reference.operation.AbstractMathTransform;
import com.zalnolix.sdk.reference.operation.CoordinateOperation;
import com.zalnolix.sdk.reference.operation.CoordinateOperationFactory;
import com.zalnolix.sdk.reference.operation.MolodenskyBadekasTransform;
import com.zalnolix.sdk.reference.operation.SingleOperation;

import java.util.ArrayList;
import java.util.List;

public class MolodenskyBadekasParamsRegistry {

	class Entry {
		public GeographicCRS source;

		public GeographicCRS target;

		public double[] parameters;

		public Entry(GeographicCRS source, GeographicCRS target,
				double[] parameters) {
			this.source = source;
			this.target = target;
			this.parameters = parameters;
		}
	}

	/**
	 * The list is searched linearly; registering a pair that already matches replaces its
	 * parameters instead of adding a second entry.
	 */
	private List<Entry> mRegisteredEntries = new ArrayList<Entry>();

	public MolodenskyBadekasParamsRegistry() {

	}

	public int getNumberOfRegisteredEntries() {
		return mRegisteredEntries.size();
	}

	public boolean isEmpty() {
		return mRegisteredEntries.isEmpty();
	}

	public boolean registerBadekasDatumShiftParams(GeographicCRS source,
			GeographicCRS target, double[] parameters) {
		// Pairs with an equal datum are refused, so no parameters are ever stored for them and the
		// factory path handles them.
		if (source == null || target == null
				|| source.getDatum().equals(target.getDatum())) {
			return false;
		}
		for (Entry existingEntry : mRegisteredEntries) {
			if (CRSHelper.equalsCRS(source, existingEntry.source)
					&& CRSHelper.equalsCRS(target, existingEntry.target)) {
				// The stored array reference is replaced, not copied; list order and size stay the
				// same.
				existingEntry.parameters = parameters;
				return true;
			}
		}
		mRegisteredEntries.add(new Entry(source, target, parameters));
		return true;
	}

	public boolean unregisterBadekasDatumShiftParams(GeographicCRS source,
			GeographicCRS target) {
		if (source == null || target == null
				|| source.getDatum().equals(target.getDatum())) {
			return false;
		}
		// Only the first matching entry is removed.
		Entry toBeRemoved = null;
		for (Entry existingEntry : mRegisteredEntries) {
			if (CRSHelper.equalsCRS(source, existingEntry.source)
					&& CRSHelper.equalsCRS(target, existingEntry.target)) {
				toBeRemoved = existingEntry;
				break;
			}
		}
		if (toBeRemoved != null) {
			mRegisteredEntries.remove(toBeRemoved);
			return true;
		} else {
			return false;
		}
	}

	public double[] getBadekasParameters(GeographicCRS source,
			GeographicCRS target) {
		// This also returns null when either CRS is neither geographic nor projected, since the
		// caller then passes a null base.
		if (mRegisteredEntries.isEmpty() || source == null || target == null
				|| source.getDatum().equals(target.getDatum()))
			return null;
		for (Entry existingEntry : mRegisteredEntries) {
			if (CRSHelper.equalsCRS(source, existingEntry.source)
					&& CRSHelper.equalsCRS(target, existingEntry.target)) {
				// The stored array itself is returned, so changes made by the caller alter the
				// registered parameters.
				return existingEntry.parameters;
			}
		}
		return null;
	}

	public AbstractMathTransform getMathTransformBetween(
			CoordinateReferenceSystem source, CoordinateReferenceSystem target)
			throws FactoryException {
		double[] params = null;
		GeographicCRS sourceBase = null;
		GeographicCRS targetBase = null;
		// Base CRSs are resolved only when something is registered; otherwise params stays null
		// and the direct path is taken.
		if (!this.isEmpty()) {
			if (source instanceof GeographicCRS) {
				sourceBase = (GeographicCRS) source;
			} else if (source instanceof ProjectedCRS) {
				sourceBase = ((ProjectedCRS) source).getBaseCRS();
			}

			if (target instanceof GeographicCRS) {
				targetBase = (GeographicCRS) target;
			} else if (target instanceof ProjectedCRS) {
				targetBase = ((ProjectedCRS) target).getBaseCRS();
			}
			params = this.getBadekasParameters(sourceBase, targetBase);
		}
		CoordinateOperationFactory opFactory = CoordinateOperationFactory
				.getInstance();
		if (params == null) {
			return opFactory.createOperation(source, target).getMathTransform();
		} else {
			ArrayList<CoordinateOperation> ops = new ArrayList<CoordinateOperation>();

			// Example: a projected source and geographic target give four steps: projected to
			// base, base to geocentric, the datum shift, and geocentric to target base.
			if (source instanceof ProjectedCRS) {
				ops.add(opFactory.createOperation(source, sourceBase));
			}

			// Both geocentric frames are built on their side's datum with no property map, so
			// IdentifiedObject supplies its default name.
			GeocentricCRS sourceGeocCRS = new GeocentricCRS(null,
					sourceBase.getDatum(), CartesianCS.GEOCENTRIC);
			GeocentricCRS targetGeocCRS = new GeocentricCRS(null,
					targetBase.getDatum(), CartesianCS.GEOCENTRIC);

			ops.add(opFactory.createOperation(sourceBase, sourceGeocCRS));

			// The parameters need at least ten values; a shorter registered array throws
			// ArrayIndexOutOfBoundsException here.
			MolodenskyBadekasTransform badekasTransform = new MolodenskyBadekasTransform(
					params[0], params[1], params[2], params[3], params[4],
					params[5], params[6], params[7], params[8], params[9]);

			ops.add(new SingleOperation(null, sourceGeocCRS, targetGeocCRS,
					badekasTransform));
			ops.add(opFactory.createOperation(targetGeocCRS, targetBase));

			if (target instanceof ProjectedCRS) {
				ops.add(opFactory.createOperation(targetBase, target));
			}

			CoordinateOperation[] operations = ops
					.toArray(new CoordinateOperation[ops.size()]);
			// The steps are concatenated in list order, so the returned transform maps source
			// coordinates to target coordinates.
			return opFactory.createConcatenatedOperation(null, operations)
					.getMathTransform();
		}
	}
}
