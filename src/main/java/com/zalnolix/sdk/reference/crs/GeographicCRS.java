/*
 * Pairs a geodetic datum with an ellipsoidal coordinate system, writes them out as a GEOGCS WKT
 * element, and defines equality by datum and axis units. WGS84 is a ready-made instance built from
 * the WGS84 datum and the two-dimensional geodetic ellipsoidal system.
 */
package com.zalnolix.sdk.reference.crs;

import com.zalnolix.sdk.reference.CRSHelper;
import com.zalnolix.sdk.reference.cs.CoordinateSystem;
import com.zalnolix.sdk.reference.cs.CoordinateSystemAxis;
import com.zalnolix.sdk.reference.cs.EllipsoidalCS;
import com.zalnolix.sdk.reference.datum.GeodeticDatum;
import com.zalnolix.sdk.reference.datum.PrimeMeridian;
import com.zalnolix.sdk.reference.wkt.WKTHelper;

import java.util.Map;

/**
 * EllipsoidalCS로 표시되는 좌표 참조시스템이다.
 * 
 */
public class GeographicCRS extends CoordinateReferenceSystem {
    
	/**
	 * WGS84.
	 */
    public final static CoordinateReferenceSystem WGS84 = new GeographicCRS(CRSHelper.createMap("WGS84 Geographic CRS"),
            GeodeticDatum.WGS84, EllipsoidalCS.GEODETIC_2D);
    
    private GeodeticDatum fGeoDatum;
    private EllipsoidalCS fCS;
    
    /**
     * 생성자.
     * @param properties		Properties
     * @param geoDatum			GeodeticDatum
     * @param cs				EllipsoidalCS
     */
    public GeographicCRS(Map<String, ? extends Object> properties, 
            GeodeticDatum geoDatum, EllipsoidalCS cs) {
        super(properties);
        fGeoDatum = geoDatum;
        fCS = cs;
    }

    @Override
    public EllipsoidalCS getCoordinateSystem() {
        return fCS;
    }

    @Override
    public GeodeticDatum getDatum() {
        return fGeoDatum;
    }
    
    /** 
     * WKT형식 표현 GEOGCS["name", Datum{}, PrimeMeridian{}, Angular unit{}, Axis{}, ..., Authority{}]
     */
    public String toWKT(){
        // Follows the same layout as GeocentricCRS.toWKT, except that the unit is written as an
        // angular unit, again taken from axis 0 only, with the remarks as the quoted name when
        // non-null.
        StringBuffer sb = new StringBuffer();
        sb.append("GEOGCS[");
        if(getRemarks() != null){
            sb.append("\"");
            sb.append(getRemarks());
            sb.append("\",");
        }
        sb.append(fGeoDatum.toWKT());
        PrimeMeridian pm = fGeoDatum.getPrimeMeridian();
        if(pm != null) {
            sb.append(',');
            sb.append(pm.toWKT());
        }
        WKTHelper.appendAngularUnit(sb,fCS.getAxis(0).getUnit(),true);
        for(int i=0;i<fCS.getDimension();i++){
            CoordinateSystemAxis axis = fCS.getAxis(i);
            sb.append(",");
            sb.append(axis.toWKT());
        }
        
        WKTHelper.appendAuthority(sb, CRSHelper.getIdentifier(this), true);
        sb.append("]");
        return sb.toString();
    }
    
    @Override
    public boolean equals(Object o) {
        // Two instances are equal when their datums are equal and the units of axes 0 and 1 match.
        // Names, remarks, identifiers and any further axes are not compared, so CRSs resolved from
        // two different codes can still be equal. Both sides need a non-null datum and at least
        // two axes.
        if(this == o) return true;
        if(o == null || !(o instanceof GeographicCRS)){
            return false;
        }
        
        GeographicCRS other = (GeographicCRS)o;
        GeodeticDatum datum1 = getDatum();
        GeodeticDatum datum2 = other.getDatum(); 
        if(!datum1.equals(datum2)) return false;
        
        CoordinateSystem cs1 = getCoordinateSystem();
        CoordinateSystem cs2 = other.getCoordinateSystem();
        if(!(cs1.getAxis(0).getUnit().equals(cs2.getAxis(0).getUnit())
            && cs1.getAxis(1).getUnit().equals(cs2.getAxis(1).getUnit()))) return false;
        return true;
    }
    
    /**
     * Equal CRSs have equal datums, so the datum's hash is theirs.
     */
    @Override
    public int hashCode() {
        return getDatum().hashCode();
    }
    
}
