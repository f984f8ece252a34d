package com.zalnolix.sdk.reference.operation;

import com.zalnolix.sdk.reference.IdentifiedObject;
import com.zalnolix.sdk.reference.NoSuchIdentifierException;
import com.zalnolix.sdk.reference.operation.matrix.GeneralMatrix;
import com.zalnolix.sdk.reference.operation.matrix.IMatrix;
import com.zalnolix.sdk.reference.operation.method.AlbersEqualArea;
import com.zalnolix.sdk.reference.operation.method.CassiniSoldner;
import com.zalnolix.sdk.reference.operation.method.EquidistantConic;
import com.zalnolix.sdk.reference.operation.method.EquidistantCylindrical;
import com.zalnolix.sdk.reference.operation.method.Geocentric;
import com.zalnolix.sdk.reference.operation.method.LambertConformal;
import com.zalnolix.sdk.reference.operation.method.Mercator;
import com.zalnolix.sdk.reference.operation.method.Molodensky;
import com.zalnolix.sdk.reference.operation.method.Orthographic;
import com.zalnolix.sdk.reference.operation.method.Stereographic;
import com.zalnolix.sdk.reference.operation.method.TransverseMercator;
import com.zalnolix.sdk.reference.parameter.ParameterValueGroup;

import java.util.LinkedHashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Builds math transforms. Parameterized transforms come from a fixed static registry of operation
 * methods, matched by name.
 */
public class MathTransformFactory  {
	/**
	 * Shared by every instance and filled once in the static block. It keeps the order of
	 * registration, so of two methods that match one name the first registered is tried first.
	 */
	private static final Set<IOperationMethod> sOperationsMethods =
                                                   new LinkedHashSet<IOperationMethod>();
	/**
	 * Per instance. It stays null until createParameterizedTransform first succeeds and is set
	 * only on success.
	 */
	private IOperationMethod fLastMethod;

	static {
        // add Transverse Mercator
        sOperationsMethods.add(TransverseMercator.getInstance());
        // add Mercator SP1
        sOperationsMethods.add(Mercator.SP1.getInstance());
        // add Mercator SP2
        sOperationsMethods.add(Mercator.SP2.getInstance());
        // add Lambert Conformal Conic SP1, SP2 and Belgium
        sOperationsMethods.add(LambertConformal.SP1.getInstance());
        sOperationsMethods.add(LambertConformal.SP2.getInstance());
        sOperationsMethods.add(LambertConformal.Belgium.getInstance());
        // add Stereographic, equatorial and oblique
        sOperationsMethods.add(Stereographic.Equatorial.getInstance());
        sOperationsMethods.add(Stereographic.Oblique.getInstance());
        // add Orthographic; the three variants share one name, and the equatorial and polar
        // ones, which refuse other latitudes of origin, come before the oblique one
        sOperationsMethods.add(Orthographic.Equatorial.getInstance());
        sOperationsMethods.add(Orthographic.Polar.getInstance());
        sOperationsMethods.add(Orthographic.Oblique.getInstance());
        // add Cassini-Soldner
        sOperationsMethods.add(CassiniSoldner.getInstance());
        // add Equidistant Cylindrical
        sOperationsMethods.add(EquidistantCylindrical.getInstance());
        // add Molodensky Standard
        sOperationsMethods.add(Molodensky.Standard.getInstance());
        // add Molodensky Abridged
        sOperationsMethods.add(Molodensky.Abridged.getInstance());
        // add Molodensky Badekas
        sOperationsMethods.add(Molodensky.Badekas.getInstance());
        // add Geocentric.
        sOperationsMethods.add(Geocentric.getInstance());
        // add Geocentric inverse.
        sOperationsMethods.add(Geocentric.getInverseInstance());
        // add Equidistant Conic
        sOperationsMethods.add(EquidistantConic.getInstance());
        // add Albers Equal Area Conic
        sOperationsMethods.add(AlbersEqualArea.getInstance());
    }
	
	public MathTransformFactory() {
	}

	public AbstractMathTransform createAffineTransform(IMatrix matrix) {
    	return new AffineTransform(matrix);
    }

    public AbstractMathTransform createConcatenatedTransform(AbstractMathTransform tr1, AbstractMathTransform tr2) {
    	return new ConcatenatedTransform(tr1, tr2);
    }
    
    public AbstractMathTransform createParameterizedTransform(ParameterValueGroup values)
            throws NoSuchIdentifierException {
        // The name of the parameter group's descriptor, not a separate field, selects the method.
        String classification = values.getDescriptor().getName().getCode();
        IllegalArgumentException refused = null;
        for (final Iterator<IOperationMethod> it=sOperationsMethods.iterator(); it.hasNext();) {
        	IOperationMethod method = it.next();
            if (IdentifiedObject.nameMatches(method, classification)) {
                // A name match that is not an OperationMethod cannot build a transform, so the
                // search continues instead of failing.
                if ( method instanceof OperationMethod ) {
                    // Methods that share a name, such as the orthographic variants, each refuse
                    // the parameters outside their own case, and the search goes on.
                    try {
                        AbstractMathTransform transform = ((OperationMethod) method).getMathTransform(values);
                        fLastMethod = method;
                        return transform;
                    } catch (IllegalArgumentException e) {
                        refused = e;
                    }
                }
            }
        }
        if (refused != null) {
            throw refused;
        }
        // Reached when no registered method matches, or when every match is not an
        // OperationMethod.
        throw new NoSuchIdentifierException("등록되어 있지 않은 transform 메서드입니다.", classification);
    }
    
    /**
     * Returns the default parameters for the specified transform name.
     *
     * @param  method The name of the desired math transform.
     * @return A copy of the default parameters for the specified transform.
     * @throws NoSuchIdentifierException if there is no math transform for the specified method.
     */
    public ParameterValueGroup getDefaultParameters(final String method)
            throws NoSuchIdentifierException {
        for (final Iterator<IOperationMethod> it=sOperationsMethods.iterator(); it.hasNext();) {
        	IOperationMethod operationMethod = it.next();
            // Unlike createParameterizedTransform, any matching method is accepted here, whether
            // or not it is an OperationMethod.
            if (IdentifiedObject.nameMatches(operationMethod, method)) {
                return operationMethod.getParameters().createValue();
            }
        }
        throw new NoSuchIdentifierException(method + ", 지원되지 않는 알고리즘 입니다.", method);
    }
    
    /**
     * Returns the available operation methods
     */
    public Set<IOperationMethod> getAvailableMethods() {
        // The registry itself is returned, not a copy, so changes through it affect every factory.
        return sOperationsMethods;
    }
    
    /**
     * Return the last method used
     */
    public IOperationMethod getLastMethodUsed() {
    	return fLastMethod;
    }
    
    /**
     * Builds a 2D translation as a 3x3 homogeneous matrix. For example, dX=10 and dY=-5 map (1,2)
     * to (11,-3).
     */
    public AffineTransform createAffineTransform(double dX, double dY) {
    	double[][] translate = {{1.0, 0.0, dX},
                                {0.0, 1.0, dY},
                                {0.0, 0.0, 1.0}};
    	GeneralMatrix translateMatrix=new GeneralMatrix(translate);
    	return new AffineTransform(translateMatrix);
    }
}
