/*
 * Describes three datum-shift methods that share one parameter machinery. Each subclass is a
 * singleton created on first request, lists its descriptors through descriptors(), and
 * getParameters caches a group built from that list. Standard and Abridged take a translation and
 * the axes of both ellipsoids and get a MolodenskyTransform, which shifts each longitude and
 * latitude in degrees, the instanceof check choosing the abridged or the full latitude term.
 * Badekas replaces the list with translation, rotation, scale and pivot values and passes them in
 * list order to a MolodenskyBadekasTransform working on three-dimensional points.
 */
package com.zalnolix.sdk.reference.operation.method;

import com.zalnolix.sdk.reference.Authority;
import com.zalnolix.sdk.reference.CRSHelper;
import com.zalnolix.sdk.reference.ReferenceIdentifier;
import com.zalnolix.sdk.reference.operation.AbstractMathTransform;
import com.zalnolix.sdk.reference.operation.MolodenskyBadekasTransform;
import com.zalnolix.sdk.reference.operation.OperationMethod;
import com.zalnolix.sdk.reference.operation.TransformException;
import com.zalnolix.sdk.reference.parameter.IParameterDescriptor;
import com.zalnolix.sdk.reference.parameter.ParameterDescriptor;
import com.zalnolix.sdk.reference.parameter.ParameterDescriptorGroup;
import com.zalnolix.sdk.reference.parameter.ParameterValueGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.units.SI;

/**
 * Datum shifts. Standard and Abridged shift geographic coordinates (longitude, latitude in
 * degrees, on the ellipsoid surface) from a source ellipsoid to a target one by the translation
 * dx, dy, dz of the datum origin. Badekas shifts geocentric coordinates by translation, rotation
 * (arc seconds, coordinate frame) and scale (ppm) about a pivot point.
 */
public abstract class Molodensky extends OperationMethod {

	public static final ParameterDescriptor DX = new ParameterDescriptor("dx", 0, SI.METER);
	public static final ParameterDescriptor DY = new ParameterDescriptor("dy", 0, SI.METER);
	public static final ParameterDescriptor DZ = new ParameterDescriptor("dz", 0, SI.METER);
	public static final ParameterDescriptor SRC_SEMI_MAJOR = new ParameterDescriptor("src_semi_major", Double.NaN, SI.METER);
	public static final ParameterDescriptor SRC_SEMI_MINOR = new ParameterDescriptor("src_semi_minor", Double.NaN, SI.METER);
	public static final ParameterDescriptor TGT_SEMI_MAJOR = new ParameterDescriptor("tgt_semi_major", Double.NaN, SI.METER);
	public static final ParameterDescriptor TGT_SEMI_MINOR = new ParameterDescriptor("tgt_semi_minor", Double.NaN, SI.METER);

	private ParameterDescriptorGroup fParamDescGroup;

	private Molodensky(final Map<String, Object> map) {
		super(map);
	}

	public int getSourceDimensions() {
		return 2;
	}

	public int getTargetDimensions() {
		return 2;
	}

	/**
	 * Order matters to Badekas.getMathTransform, which reads the values in this order; the base
	 * getMathTransform looks each value up by name instead.
	 */
	protected List<IParameterDescriptor> descriptors() {
		return Arrays.<IParameterDescriptor>asList(DX, DY, DZ, SRC_SEMI_MAJOR, SRC_SEMI_MINOR,
				TGT_SEMI_MAJOR, TGT_SEMI_MINOR);
	}

	/**
	 * Cached per instance and built from descriptors(), so an override such as the one in Badekas
	 * decides what the group holds.
	 */
	public ParameterDescriptorGroup getParameters() {
		if (fParamDescGroup == null) {
			fParamDescGroup = new ParameterDescriptorGroup(getMap(), descriptors(), 1, 1);
		}
		return fParamDescGroup;
	}

	@Override
	public AbstractMathTransform getMathTransform(final ParameterValueGroup parameters) {
		// Standard, and any other subclass that is not Abridged, gets the full formulas; each
		// value is read under the name its descriptor declares.
		return new MolodenskyTransform(this instanceof Abridged,
				parameters.parameter("dx").doubleValue(), parameters.parameter("dy").doubleValue(),
				parameters.parameter("dz").doubleValue(),
				parameters.parameter("src_semi_major").doubleValue(),
				parameters.parameter("src_semi_minor").doubleValue(),
				parameters.parameter("tgt_semi_major").doubleValue(),
				parameters.parameter("tgt_semi_minor").doubleValue());
	}

	public String toWKT() throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	public static class Standard extends Molodensky {
		private static Standard sInstance;

		private Standard(final Map<String, Object> map) {
			super(map);
		}

		public static Standard getInstance() {
			if (sInstance == null) {
				sInstance = new Standard(CRSHelper.createMap(
						new ReferenceIdentifier(Authority.OGC, "Molodenski"),
						new ReferenceIdentifier(Authority.EPSG, "9604"),
						new ReferenceIdentifier[] { new ReferenceIdentifier(Authority.EPSG, "Molodensky") }));
			}
			return sInstance;
		}
	}

	public static class Abridged extends Molodensky {
		private static Abridged sInstance;

		private Abridged(final Map<String, Object> map) {
			super(map);
		}

		public static Abridged getInstance() {
			if (sInstance == null) {
				sInstance = new Abridged(CRSHelper.createMap(
						new ReferenceIdentifier(Authority.OGC, "Abridged_Molodenski"),
						new ReferenceIdentifier(Authority.EPSG, "9605"),
						new ReferenceIdentifier[] { new ReferenceIdentifier(Authority.EPSG, "Abridged Molodensky") }));
			}
			return sInstance;
		}
	}

	/**
	 * Geocentric coordinates in and out; the transform is a MolodenskyBadekasTransform.
	 */
	public static class Badekas extends Molodensky {
		/**
		 * Rotation and scale descriptors carry no unit object, so their values pass through
		 * exactly as given.
		 */
		public static final ParameterDescriptor EX = new ParameterDescriptor("ex", 0, null);
		public static final ParameterDescriptor EY = new ParameterDescriptor("ey", 0, null);
		public static final ParameterDescriptor EZ = new ParameterDescriptor("ez", 0, null);
		public static final ParameterDescriptor PPM = new ParameterDescriptor("ppm", 0, null);
		public static final ParameterDescriptor XP = new ParameterDescriptor("xp", 0, SI.METER);
		public static final ParameterDescriptor YP = new ParameterDescriptor("yp", 0, SI.METER);
		public static final ParameterDescriptor ZP = new ParameterDescriptor("zp", 0, SI.METER);

		private static Badekas sInstance;

		private Badekas(final Map<String, Object> map) {
			super(map);
		}

		public static Badekas getInstance() {
			if (sInstance == null) {
				sInstance = new Badekas(CRSHelper.createMap(
						new ReferenceIdentifier(Authority.OGC, "Molodensky_Badekas"),
						new ReferenceIdentifier(Authority.EPSG, "1034"),
						new ReferenceIdentifier[] { new ReferenceIdentifier(Authority.EPSG, "Molodensky-Badekas") }));
			}
			return sInstance;
		}

		@Override
		public int getSourceDimensions() {
			return 3;
		}

		@Override
		public int getTargetDimensions() {
			return 3;
		}

		@Override
		protected List<IParameterDescriptor> descriptors() {
			// Leaves out the ellipsoid axes of the base list, because the geocentric shift uses
			// none of them.
			return Arrays.<IParameterDescriptor>asList(DX, DY, DZ, EX, EY, EZ, PPM, XP, YP, ZP);
		}

		@Override
		public AbstractMathTransform getMathTransform(final ParameterValueGroup parameters) {
			// Fills the values in descriptor order, so the array is dx, dy, dz, ex, ey, ez, ppm,
			// xp, yp, zp; reordering the list reorders what the transform receives.
			final List<IParameterDescriptor> descriptors = descriptors();
			final double[] values = new double[descriptors.size()];
			for (int i = 0; i < values.length; i++) {
				values[i] = parameters.parameter(descriptors.get(i).getName().getCode()).doubleValue();
			}
			return new MolodenskyBadekasTransform(values);
		}
	}

	/**
	 * The Molodensky formulas for points on the ellipsoid surface (height 0).
	 */
	private static class MolodenskyTransform extends AbstractMathTransform {
		private final boolean abridged;
		private final double dx, dy, dz;
		private final double srcA, srcB, tgtA, tgtB;
		/**
		 * a and f belong to the source ellipsoid and e2 is its eccentricity squared; da and df are
		 * target minus source for the semi-major axis and for the flattening.
		 */
		private final double a, f, e2, da, df;

		MolodenskyTransform(final boolean abridged, final double dx, final double dy,
				final double dz, final double srcA, final double srcB, final double tgtA,
				final double tgtB) {
			this.abridged = abridged;
			this.dx = dx;
			this.dy = dy;
			this.dz = dz;
			this.srcA = srcA;
			this.srcB = srcB;
			this.tgtA = tgtA;
			this.tgtB = tgtB;
			a = srcA;
			f = (srcA - srcB) / srcA;
			e2 = 2 * f - f * f;
			da = tgtA - srcA;
			// Example: identical ellipsoids give da = 0 and df = 0, which leaves only the
			// translation to move the point.
			df = (tgtA - tgtB) / tgtA - f;
		}

		@Override
		public int getSourceDimensions() {
			return 2;
		}

		@Override
		public int getTargetDimensions() {
			return 2;
		}

		@Override
		public void transform(final double[] srcPts, final int srcOff, final double[] dstPts,
				final int dstOff, final int numPts) throws TransformException {
			for (int i = 0; i < 2 * numPts; i += 2) {
				final double lambda = Math.toRadians(srcPts[srcOff + i]);
				final double phi = Math.toRadians(srcPts[srcOff + i + 1]);
				final double sinphi = Math.sin(phi);
				final double cosphi = Math.cos(phi);
				final double sinlambda = Math.sin(lambda);
				final double coslambda = Math.cos(lambda);
				final double w = 1.0 - e2 * sinphi * sinphi;
				// radii of curvature in the prime vertical and in the meridian
				final double rn = a / Math.sqrt(w);
				final double rm = a * (1.0 - e2) / (w * Math.sqrt(w));
				// The translation projected onto the meridian direction. At latitude 0 and
				// longitude 0 it is just dz, and the ellipsoid terms vanish with sinphi cosphi, so
				// dphi = dz / rm with rm = a(1 - e2).
				final double shift = -dx * sinphi * coslambda - dy * sinphi * sinlambda + dz * cosphi;
				final double dphi;
				if (abridged) {
					// Here 2 sinphi cosphi is sin 2phi; the abridged form replaces the curvature
					// terms of the full formula with the single combination a df + f da.
					dphi = (shift + (a * df + f * da) * 2 * sinphi * cosphi) / rm;
				} else {
					dphi = (shift + da * rn * e2 * sinphi * cosphi / a
							+ df * (rm / (1 - f) + rn * (1 - f)) * sinphi * cosphi) / rm;
				}
				// Example: at latitude 0 and longitude 0, dlambda = dy / a, since rn = a at the
				// equator; dx does not move the longitude there.
				final double dlambda = (-dx * sinlambda + dy * coslambda) / (rn * cosphi);
				// Results go back to degrees, and no height change is computed, because the inputs
				// are taken to lie on the surface.
				dstPts[dstOff + i] = Math.toDegrees(lambda + dlambda);
				dstPts[dstOff + i + 1] = Math.toDegrees(phi + dphi);
			}
		}

		@Override
		public void transform(final float[] srcPts, final int srcOff, final float[] dstPts,
				final int dstOff, final int numPts) throws TransformException {
			AbstractProjectionTransform.transformFloats(this, srcPts, srcOff, dstPts, dstOff, numPts);
		}

		/**
		 * The shift back: the opposite translation, from the target ellipsoid to the source.
		 */
		@Override
		public AbstractMathTransform inverse() {
			// Swapping the ellipsoids negates both differences: da becomes srcA - tgtA, and df
			// becomes the source flattening minus the target's.
			return new MolodenskyTransform(abridged, -dx, -dy, -dz, tgtA, tgtB, srcA, srcB);
		}
	}
}
