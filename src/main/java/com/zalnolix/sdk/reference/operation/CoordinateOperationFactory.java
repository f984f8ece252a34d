package com.zalnolix.sdk.reference.operation;

import com.zalnolix.sdk.reference.CRSHelper;
import com.zalnolix.sdk.reference.FactoryException;
import com.zalnolix.sdk.reference.crs.CoordinateReferenceSystem;
import com.zalnolix.sdk.reference.crs.GeocentricCRS;
import com.zalnolix.sdk.reference.crs.GeographicCRS;
import com.zalnolix.sdk.reference.crs.ProjectedCRS;
import com.zalnolix.sdk.reference.datum.BursaWolfParameters;
import com.zalnolix.sdk.reference.datum.Ellipsoid;
import com.zalnolix.sdk.reference.datum.GeodeticDatum;
import com.zalnolix.sdk.reference.operation.matrix.GeneralMatrix;
import com.zalnolix.sdk.reference.operation.method.Geocentric;
import com.zalnolix.sdk.reference.operation.method.Molodensky;
import com.zalnolix.sdk.reference.parameter.ParameterValueGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.units.NonSI;

/**
 * Builds the operation that takes coordinates of one CRS to another: a projected CRS goes through
 * its base geographic CRS, geographic and geocentric coordinates are converted into each other,
 * geographic longitudes are counted from Greenwich between the two, and a change of datum goes
 * through WGS84 by the datums' TOWGS84 shifts. Shifts of translations alone are made by the
 * Molodensky formulas on geographic coordinates; shifts with rotations or a scale by the
 * Bursa-Wolf transform of geocentric coordinates.
 */
public class CoordinateOperationFactory {

	private static CoordinateOperationFactory sInstance;

	private final MathTransformFactory fMathTransformFactory = new MathTransformFactory();

	public static CoordinateOperationFactory getInstance() {
		if (sInstance == null) {
			sInstance = new CoordinateOperationFactory();
		}
		return sInstance;
	}

	private CoordinateOperationFactory() {
	}

	/**
	 * The operation whose math transform takes source coordinates to target coordinates.
	 * 
	 * @throws FactoryException
	 *             for a pair of CRSs this factory can't join, or a projection without inverse
	 */
	public CoordinateOperation createOperation(final CoordinateReferenceSystem source,
			final CoordinateReferenceSystem target) throws FactoryException {
		if (CRSHelper.equalsCRS(source, target)) {
			return identity(source, target);
		}
		if (source instanceof ProjectedCRS) {
			final ProjectedCRS projected = (ProjectedCRS) source;
			final AbstractMathTransform unproject;
			try {
				unproject = projected.getConversionFromBase().getMathTransform().inverse();
			} catch (final NoninvertibleTransformException e) {
				throw new FactoryException(e);
			}
			return createConcatenatedOperation(null, new CoordinateOperation[] {
					new SingleOperation(null, source, projected.getBaseCRS(), unproject),
					createOperation(projected.getBaseCRS(), target) });
		}
		if (target instanceof ProjectedCRS) {
			final ProjectedCRS projected = (ProjectedCRS) target;
			return createConcatenatedOperation(null, new CoordinateOperation[] {
					createOperation(source, projected.getBaseCRS()), projected.getConversionFromBase() });
		}
		if (!(source instanceof GeographicCRS || source instanceof GeocentricCRS)
				|| !(target instanceof GeographicCRS || target instanceof GeocentricCRS)) {
			throw new FactoryException("No operation from " + source.getName().getCode() + " to "
					+ target.getName().getCode());
		}
		final GeodeticDatum sourceDatum = (GeodeticDatum) source.getDatum();
		final GeodeticDatum targetDatum = (GeodeticDatum) target.getDatum();
		final boolean sameDatum = sourceDatum.equals(targetDatum);
		final BursaWolfParameters toWGS84 = sourceDatum.getBursaWolfParameters();
		final BursaWolfParameters fromWGS84 = targetDatum.getBursaWolfParameters();
		if (source instanceof GeographicCRS && target instanceof GeographicCRS && sameDatum) {
			return identity(source, target);
		}
		final List<AbstractMathTransform> steps = new ArrayList<AbstractMathTransform>();
		if (source instanceof GeographicCRS) {
			addPrimeMeridian(steps, sourceDatum, 1);
		}
		if (source instanceof GeographicCRS && target instanceof GeographicCRS && isTranslation(toWGS84)
				&& isTranslation(fromWGS84)) {
			steps.add(molodensky(sourceDatum.getEllipsoid(), targetDatum.getEllipsoid(), toWGS84, fromWGS84));
		} else {
			if (source instanceof GeographicCRS) {
				steps.add(geocentric(Geocentric.getInstance(), sourceDatum.getEllipsoid()));
			}
			if (!sameDatum) {
				if (toWGS84 != null) {
					steps.add(new AffineTransform(toWGS84.getAffineTransform()));
				}
				if (fromWGS84 != null) {
					try {
						steps.add(new AffineTransform(fromWGS84.getAffineTransform()).inverse());
					} catch (final NoninvertibleTransformException e) {
						throw new FactoryException(e);
					}
				}
			}
			if (target instanceof GeographicCRS) {
				steps.add(geocentric(Geocentric.getInverseInstance(), targetDatum.getEllipsoid()));
			}
		}
		if (target instanceof GeographicCRS) {
			addPrimeMeridian(steps, targetDatum, -1);
		}
		if (steps.isEmpty()) {
			return identity(source, target);
		}
		AbstractMathTransform transform = steps.get(0);
		for (int i = 1; i < steps.size(); i++) {
			transform = fMathTransformFactory.createConcatenatedTransform(transform, steps.get(i));
		}
		return new SingleOperation(null, source, target, transform);
	}

	/**
	 * The operations applied one after the other, the first one first.
	 */
	public ConcatenatedOperation createConcatenatedOperation(final Map<String, ?> properties,
			final CoordinateOperation[] operations) {
		return new ConcatenatedOperation(properties, operations);
	}

	private static SingleOperation identity(final CoordinateReferenceSystem source,
			final CoordinateReferenceSystem target) {
		final int size = source.getCoordinateSystem().getDimension() + 1;
		final double[][] identity = new double[size][size];
		for (int i = 0; i < size; i++) {
			identity[i][i] = 1;
		}
		return new SingleOperation(null, source, target, new AffineTransform(new GeneralMatrix(identity)));
	}

	/** No shift, or translations alone. */
	private static boolean isTranslation(final BursaWolfParameters shift) {
		return shift == null || (shift.ex == 0 && shift.ey == 0 && shift.ez == 0 && shift.ppm == 0);
	}

	/**
	 * Adds the turn of longitudes counted from the datum's prime meridian to longitudes counted
	 * from Greenwich (sign 1), or back (sign -1).
	 */
	private static void addPrimeMeridian(final List<AbstractMathTransform> steps, final GeodeticDatum datum,
			final int sign) {
		final double longitude = datum.getPrimeMeridian().getGreenwichLongitude(NonSI.DEGREE_ANGLE);
		if (longitude != 0) {
			steps.add(new AffineTransform(new GeneralMatrix(new double[][] { { 1, 0, sign * longitude },
					{ 0, 1, 0 }, { 0, 0, 1 } })));
		}
	}

	private AbstractMathTransform geocentric(final Geocentric method, final Ellipsoid ellipsoid)
			throws FactoryException {
		final ParameterValueGroup values = method.getParameters().createValue();
		values.parameter("semi_major").setValue(ellipsoid.getSemiMajorAxis());
		values.parameter("semi_minor").setValue(ellipsoid.getSemiMinorAxis());
		return fMathTransformFactory.createParameterizedTransform(values);
	}

	/**
	 * The Molodensky shift from the source ellipsoid to the target one, by the translation to
	 * WGS84 less the target's.
	 */
	private AbstractMathTransform molodensky(final Ellipsoid source, final Ellipsoid target,
			final BursaWolfParameters toWGS84, final BursaWolfParameters fromWGS84)
			throws FactoryException {
		final ParameterValueGroup values = Molodensky.Standard.getInstance().getParameters().createValue();
		final double[] to = translation(toWGS84);
		final double[] from = translation(fromWGS84);
		values.parameter("dx").setValue(to[0] - from[0]);
		values.parameter("dy").setValue(to[1] - from[1]);
		values.parameter("dz").setValue(to[2] - from[2]);
		values.parameter("src_semi_major").setValue(source.getSemiMajorAxis());
		values.parameter("src_semi_minor").setValue(source.getSemiMinorAxis());
		values.parameter("tgt_semi_major").setValue(target.getSemiMajorAxis());
		values.parameter("tgt_semi_minor").setValue(target.getSemiMinorAxis());
		return fMathTransformFactory.createParameterizedTransform(values);
	}

	/** The translation of the shift, zero without one. */
	private static double[] translation(final BursaWolfParameters shift) {
		return shift == null ? new double[3] : new double[] { shift.dx, shift.dy, shift.dz };
	}
}
