/*
 * Builds CRS objects either by parsing WKT text or by constructing them directly from an already
 * built datum, coordinate system and conversion. CRSAuthorityFactory uses createFromWKT for every
 * table lookup, while the other methods pass their arguments straight to the CRS constructors. A
 * single lazily created instance is shared and holds no state.
 */
package com.zalnolix.sdk.reference.crs;

import com.zalnolix.sdk.reference.FactoryException;
import com.zalnolix.sdk.reference.cs.CartesianCS;
import com.zalnolix.sdk.reference.cs.EllipsoidalCS;
import com.zalnolix.sdk.reference.cs.SphericalCS;
import com.zalnolix.sdk.reference.datum.GeodeticDatum;
import com.zalnolix.sdk.reference.operation.AbstractMathTransform;
import com.zalnolix.sdk.reference.operation.Conversion;
import com.zalnolix.sdk.reference.operation.IOperationMethod;
import com.zalnolix.sdk.reference.wkt.WKTHelper;

import java.util.Map;

/**
 * WKT로부터 좌표참조시스템을 생성하는 기능을 가진다. 
 * 이 클래스와 유관한 기능들은 WKT에서 좌표계 객체를 생성하는 것과 인자를 열어 좌표계객체를 생성하는 것이 있다.  
 * 
 */
public class CRSFactory {
    
    private static CRSFactory sInstance = null;
    
    /**
     * 생성자를 막고 instance를 클래스에서만 생성한다.
     * @return 이 클래스의 유일한 instance를 반환한다.
     */
    public static CRSFactory getInstance(){
    	if(sInstance == null)
    		sInstance = new CRSFactory();
    	return sInstance;
    }
    
    private CRSFactory() {
        
    }
    
    /**
     * @see com.zalnolix.sdk.reference.wkt.WKTHelper
     */
    public CoordinateReferenceSystem createFromWKT(String wkt) throws FactoryException{
        try{
            // Any exception from parsing, checked or unchecked, is wrapped in FactoryException, so
            // malformed or unsupported WKT reaches callers as that one type.
            return new WKTHelper(wkt).toCRS();
        }catch(Exception e){
            throw new FactoryException(e);
        }
    }
    
    /**
     * This overload and the next build the same GeocentricCRS class and differ only in the axis
     * system kind, Cartesian or spherical.
     */
    public GeocentricCRS createGeocentricCRS(Map<String, ?> properties,
            GeodeticDatum datum, CartesianCS cs) {
        return new GeocentricCRS(properties, datum, cs);
    }
    
    public GeocentricCRS createGeocentricCRS(Map<String, ?> properties, 
            GeodeticDatum datum, SphericalCS cs) throws FactoryException {
        return new GeocentricCRS(properties, datum, cs);
    }
    
    public GeographicCRS createGeographicCRS(Map<String, ?> properties, 
            GeodeticDatum datum, EllipsoidalCS cs){
        return new GeographicCRS(properties, datum, cs);
    }
    
    /**
     * Takes the operation method and math transform explicitly, while the overload below takes a
     * Conversion from the base CRS instead.
     */
    public ProjectedCRS createProjectedCRS(Map<String, ?> properties,
            IOperationMethod method, GeographicCRS base, 
            AbstractMathTransform mt, CartesianCS cs) throws FactoryException {
        return new ProjectedCRS(properties, method, base, mt, cs);
    }
    
    public ProjectedCRS createProjectedCRS(Map<String, ?> properties,
            GeographicCRS baseCRS, Conversion conversionFromBase, CartesianCS derivedCS) throws FactoryException {
        return new ProjectedCRS(properties, baseCRS, conversionFromBase, derivedCS);
    }
}
