package com.zalnolix.sdk.reference.crs;

import com.zalnolix.sdk.reference.ReferenceSystem;
import com.zalnolix.sdk.reference.cs.CoordinateSystem;
import com.zalnolix.sdk.reference.datum.Datum;

import java.util.Map;

/**
 * 좌표를 표현하는 구조를 명세하는 인터페이스를 제공한다.<br>
 * 맵 및 공간 데이터를 표시하는 좌표참조시스템을 구현하는 클래스의 UNDEFINED IDENTIFIER를 제공한다.<br>
  **/
public abstract class CoordinateReferenceSystem extends ReferenceSystem {

    /**
     * 좌표 참조 시스템이 정의되지 않았음을 나타내기 위해 undefined를 생성.
     *  실제 좌표 데이터에 적용해서는 안된다.
     */
    public static CoordinateReferenceSystem UNDEFINED = new CoordinateReferenceSystem(null) {
        /**
         * @see com.zalnolix.sdk.reference.crs.CoordinateReferenceSystem#getCoordinateSystem()
         */
        public CoordinateSystem getCoordinateSystem() {
            return null;
        }
        
        /**
         * @see com.zalnolix.sdk.reference.crs.CoordinateReferenceSystem#getDatum()
         */
        public Datum getDatum() {
            return null;
        }
        
        // This instance has no coordinate system or datum, and its WKT is an empty string rather
        // than a parsable definition.
        public String toWKT() {
            return "";
        }
    };

    
    /**
     * UNDEFINED passes null here, so subclasses cannot rely on properties being present.
     */
    public CoordinateReferenceSystem(Map<String, ?> properties) {
        super(properties);
    }

    /**
     * 좌표 참조의 좌표 시스템 설명
     * 
     * @return		좌표 시스템
     */
    public abstract CoordinateSystem getCoordinateSystem();
    
    /**
     * 좌표 참조 시스템의 Datum을 돌려준다.
     * 
     * @return		Datum
     */
    public abstract Datum getDatum();
}
