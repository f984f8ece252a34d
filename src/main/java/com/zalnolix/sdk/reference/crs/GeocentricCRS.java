/*
 * Holds a geodetic datum and a coordinate system for an Earth-centred CRS and writes them out as a
 * GEOCCS WKT element. The getters return the constructor arguments as given.
 */
package com.zalnolix.sdk.reference.crs;

import com.zalnolix.sdk.reference.CRSHelper;
import com.zalnolix.sdk.reference.cs.CoordinateSystem;
import com.zalnolix.sdk.reference.cs.CoordinateSystemAxis;
import com.zalnolix.sdk.reference.datum.GeodeticDatum;
import com.zalnolix.sdk.reference.datum.PrimeMeridian;
import com.zalnolix.sdk.reference.wkt.WKTHelper;

import java.util.Map;

/**
 * 3차원 유클리드 좌표계로 표시되는 지구 중심이 있는 좌표 참조시스템이다.
 * 
 */
public class GeocentricCRS extends CoordinateReferenceSystem {
    private GeodeticDatum fGeoDatum;
    private CoordinateSystem fCS;
    
    public GeocentricCRS(Map<String, ? extends Object> properties, 
            GeodeticDatum geoDatum, CoordinateSystem cs) {
        super(properties);
        fGeoDatum = geoDatum;
        fCS = cs;
    }
    
    /**
     * @return the geodeticDatum
     */
    public GeodeticDatum getDatum(){
    	return fGeoDatum;
    }

    /**
     * @return the fCS
     */
    public CoordinateSystem getCoordinateSystem(){
        return fCS;
    }
    
    /** 
     * WKT형식 표현 GEOCCS["name", Datum{}, PrimeMeridian{}, unit{}, Axis{}, ..., Authority{}]
     */
    public String toWKT() throws UnsupportedOperationException {
        // Remarks, when non-null, are written as the quoted first element; otherwise the datum
        // comes first. Only axis 0's unit is written, so axes with other units are not
        // represented. This method needs a non-null datum and a coordinate system with at least
        // one axis.
        StringBuffer sb = new StringBuffer();
        sb.append("GEOCCS[");
        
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
        WKTHelper.appendLinearUnit(sb,fCS.getAxis(0).getUnit(),true);
        for(int i=0;i<fCS.getDimension();i++){
            CoordinateSystemAxis axis = fCS.getAxis(i);
            sb.append(",");
            sb.append(axis.toWKT());
        }
        
        WKTHelper.appendAuthority(sb, CRSHelper.getIdentifier(this), true);
        sb.append("]");
        return sb.toString();
    }
}
