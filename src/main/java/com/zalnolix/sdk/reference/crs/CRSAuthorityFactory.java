/*
 * Resolves a CRS code string to a CoordinateReferenceSystem by looking up WKT text in
 * per-authority Properties tables and parsing it with CRSFactory. The tables live in the shared
 * static MAP, keyed by a lowercase authority name. The static initializer preloads "epsg" from the
 * classpath, and setCRSSpec can register or replace a table. createCoordinateReferenceSystem loads
 * "<name>.properties" for any other authority on first use and caches it. A separate table of EPSG
 * bounds backs getDomainOfEpsgCRS, and since all of this state is static, every caller shares the
 * same tables.
 */
package com.zalnolix.sdk.reference.crs;

import com.zalnolix.sdk.reference.Authority;
import com.zalnolix.sdk.reference.FactoryException;
import com.zalnolix.sdk.reference.ReferenceIdentifier;
import com.vividsolutions.jts.geom.Envelope;

import java.io.InputStream;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * 좌표참조시스템(WKT값)을 OGC명세나 EPSG명세를 기반으로 생성하는 기능을 가진다.<br> 
 * 명세별 WKT값은 properties형태 정보로 가진다.<br> 
 * EPSG명세의 WKT정보가 방대하기 때문에 사용자가 추가 시 별도로 properties를 구성할 수 있다. 
 * 이하 epsg.properties 샘플
	<pre><code>
     *      3775=PROJCS["WGS 84 / Mercator 41",GEOGCS["WGS 84",DATUM["WGS_1984",SPHEROID["WGS 84",6378137,298.257223563,AUTHORITY["EPSG","7030"]],AUTHORITY["EPSG","6326"]],PRIMEM["Greenwich",0,AUTHORITY["EPSG","8901"]],UNIT["degree",0.01745329251994328,AUTHORITY["EPSG","9122"]],AUTHORITY["EPSG","4326"]],PROJECTION["Mercator_1SP"],PARAMETER["semi_minor",6378137],PARAMETER["latitude_of_origin",41],PARAMETER["central_meridian",0],PARAMETER["scale_factor",1],PARAMETER["false_easting",0],PARAMETER["false_northing",0],UNIT["m",1],AUTHORITY["EPSG","3775"]]
	</code></pre>
 */
public class CRSAuthorityFactory {
    
    private static final String LOCATION = "";
    /**
     * Authority tables keyed by the name that createCoordinateReferenceSystem resolves from a
     * code's prefix, each mapping a code to its WKT text.
     */
    private static final Map<String, Properties> MAP = new Hashtable<String, Properties>();
    /**
     * Fallback table holding only the "none" entry, used when a code has no authority prefix or an
     * authority file cannot be loaded.
     */
    private static final Properties DEFAULT_PROP = new Properties();
    /**
     * Maps upper-cased URN prefixes to a MAP key; the prefix is upper-cased before lookup, so
     * every key here is stored upper-cased.
     */
    private static final Hashtable<String, String> ALIAS = new Hashtable<String, String>();
    /**
     * EPSG code to a comma-separated bounds string, read by getDomainOfEpsgCRS.
     */
    private static final Properties EPSG_DOMAINS = new Properties();
    private static CRSAuthorityFactory sInstance;
    
    static {
        ALIAS.put("URN:X-OGC:DEF:CRS:EPSG", "epsg");
        ALIAS.put("urn:x-ogc:def:crs:EPSG:6.11".toUpperCase(), "epsg");
        ALIAS.put("urn:x-ogc:def:crs:EPSG:6.11.2".toUpperCase(), "epsg");
        ALIAS.put("urn:ogc:def:crs:EPSG:6.11.2".toUpperCase(), "epsg");
        ALIAS.put("urn:ogc:def:crs:EPSG:".toUpperCase(), "epsg");
        ALIAS.put("urn:ogc:def:crs:EPSG".toUpperCase(), "epsg");
        ALIAS.put("urn:ogc:def:crs:OGC".toUpperCase(), "crs");
        ALIAS.put("urn:ogc:def:crs:OGC:1.3".toUpperCase(), "crs");
        ALIAS.put("urn:ogc:def:crs:CCI".toUpperCase(), "cci");
        ALIAS.put("urn:ogc:def:crs:CCI:1.0".toUpperCase(), "cci");
        ALIAS.put("urn:ogc:def:crs:lp".toUpperCase(), "lp");
        ALIAS.put("urn:ogc:def:crs:lp:1.0".toUpperCase(), "lp");
        ALIAS.put("epsg".toUpperCase(), "epsg");
        
        DEFAULT_PROP.put("none", "PROJCS[\"PCS_ITRF2000_TM\",GEOGCS[\"GCS_ITRF_2000\",DATUM[\"D_ITRF_2000\",SPHEROID[\"GRS_1980\",6378137,298.257222101]],PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.017453292519943295]],PROJECTION[\"Transverse_Mercator\"],PARAMETER[\"Semi_Major\",6378137],PARAMETER[\"Semi_Minor\",6356752.314140356],PARAMETER[\"Central_Meridian\",127],PARAMETER[\"Latitude_Of_Origin\",38],PARAMETER[\"Scale_Factor\",1],PARAMETER[\"False_Easting\",200000],PARAMETER[\"False_Northing\",500000],UNIT[\"metre\",1]]");
    
        // Both loads share one stream variable and any failure is swallowed, so MAP may end up
        // without "epsg" (createCoordinateReferenceSystem then tries the file again) and
        // EPSG_DOMAINS may stay empty, which makes getDomainOfEpsgCRS return null.
        InputStream is = null;
        try {
            ClassLoader cl = CRSAuthorityFactory.class.getClassLoader();
            is = cl.getResourceAsStream("epsg.properties");
            Properties prop = new Properties();
            prop.load(is);
            // Only reached after a successful load, so a failed read never registers an "epsg"
            // table.
            MAP.put("epsg", prop);
            is.close();
            
            is = cl.getResourceAsStream("epsg.crs.domain.properties");
            EPSG_DOMAINS.load(is);
        } catch (Exception e) {
            // ignoring exception
        } finally {
            try {
                is.close();
            } catch (Throwable t) {
            }
        }
    }
    
    /**
     * Creates the shared instance on first call; the instance holds no state of its own, since
     * every table is static.
     */
    public static CRSAuthorityFactory getInstance() {
        if (sInstance == null){
        	sInstance = new CRSAuthorityFactory();
        }
        return sInstance;
    }
    
    private CRSAuthorityFactory() {
    }
    
    /**
     * Registers or replaces a table; code must be the key createCoordinateReferenceSystem
     * resolves, that is an ALIAS target such as "epsg" or the lowercased prefix.
     */
    public static void setCRSSpec(String code, Properties properties){
        MAP.put(code, properties); 
    }
    
    /**
     * Returns MAP's key-set view, so it reflects later registrations and lazy loads.
     */
    public static Collection<String> getCRSAuthorities(){
        return MAP.keySet();
    }
    
    public static Properties getCRSPropertiesByAuthority(String authority){
        return MAP.get(authority);
    }
    
    /**
     * EPSG domain만 가져온다.
     */
    public static Envelope getDomainOfEpsgCRS(String epsgCode){
        // Entries are read as four comma-separated numbers, and Envelope takes x1, x2, y1, y2, so
        // the text order is minX,minY,maxX,maxY: "124,33,132,39" gives x 124..132 and y 33..39. An
        // unknown code returns null, while fewer than four parts or non-numeric text throws an
        // unchecked exception.
        String bounds = EPSG_DOMAINS.getProperty(epsgCode);
        if(bounds ==null) return null;
        String[] splitted = bounds.split(",");
        return new Envelope(Double.parseDouble(splitted[0]),Double.parseDouble(splitted[2]),
        		Double.parseDouble(splitted[1]),Double.parseDouble(splitted[3]));
    }
    
    // crscode는 세가지 형태를 지원함. 
    // 1 : auth$code 형태의 단순형태 지원. 일반적형태로 epsg 에서 인가코드 4361 : epsg$4361
    // 2 : urn:ogc:def:crs:auth:.:code 의 OGC 형태 지원
    // 3 : urn:ogc:def:crs:auth:version:code 의 OGC 형태 지원
    /**
     * @param crscode   OGC def 형태 코드이다.
     * @return 코드에 해당하는 좌표참조시스템
     * @throws FactoryException 
     */
    public CoordinateReferenceSystem createCoordinateReferenceSystem(String crscode) throws FactoryException
    {
    	// Bypasses all tables and parses the same fixed Transverse Mercator WKT that DEFAULT_PROP
    	// stores under "none".
    	if ("none".equalsIgnoreCase(crscode)) {
    		CRSFactory cf = CRSFactory.getInstance();
    		return cf.createFromWKT("PROJCS[\"PCS_ITRF2000_TM\",GEOGCS[\"GCS_ITRF_2000\",DATUM[\"D_ITRF_2000\",SPHEROID[\"GRS_1980\",6378137,298.257222101]],PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.017453292519943295]],PROJECTION[\"Transverse_Mercator\"],PARAMETER[\"Semi_Major\",6378137],PARAMETER[\"Semi_Minor\",6356752.314140356],PARAMETER[\"Central_Meridian\",127],PARAMETER[\"Latitude_Of_Origin\",38],PARAMETER[\"Scale_Factor\",1],PARAMETER[\"False_Easting\",200000],PARAMETER[\"False_Northing\",500000],UNIT[\"metre\",1]]");
    	}
    	
        // Each non-alphanumeric character becomes '$' with the length unchanged, so an index found
        // in the sanitized copy is also valid in crscode. "urn:ogc:def:crs:EPSG:6.11.2:4326"
        // splits before "4326", giving prefix "urn:ogc:def:crs:EPSG:6.11.2", and "EPSG:4326" gives
        // prefix "EPSG".
        String sanitized = toFileName(crscode);
        String prefix = "";
        String code = "";
        int index = sanitized.lastIndexOf("$");
        if(index > -1){
            prefix = crscode.substring(0,index);
            
            // auth : 있는 경우만 가정
            // crs is tested last, since every OGC URN prefix holds it
            if(prefix.toLowerCase().indexOf("epsg")>=0) {
                prefix = "epsg";
            }else if(prefix.toLowerCase().indexOf("cci")>=0) {
                prefix = "cci";
            }else if(prefix.toLowerCase().indexOf("lp")>=0) {
                prefix = "lp";
            }else if(prefix.toLowerCase().indexOf("crs")>=0) {
                prefix = "crs";
            }
            
            // The code is everything after the last separator, so "EPSG:4326" yields "4326". A
            // prefix matching none of the tests keeps its original text and is resolved below
            // through ALIAS or its lowercase form.
            code =  crscode.substring(index+1);
        }
        
        
        // An empty code arises when crscode has no separator at all ("4326") or ends with one
        // ("EPSG:").
        if (code.length() == 0){
            throw new FactoryException("인가코드를 식별할 수 없습니다");
        }
        
        Properties prop = null;

        // An empty prefix together with a code occurs only when the first character is the sole
        // separator, as in ":4326".
        if(prefix.length()>0){
            // Anything not in ALIAS is used as a file name in lowercase, so "Foo:1" looks for
            // "foo.properties".
            String fileName = ALIAS.get(prefix.toUpperCase());
            if(fileName == null) fileName = prefix.toLowerCase();
            prop = MAP.get(fileName);
            // The first request for an authority loads "<name>.properties" from the classpath and
            // caches it in MAP, so later codes for it skip the load.
            if (prop == null) {
                prop = new Properties();
                InputStream is = null;
                try {
                    ClassLoader cl = CRSAuthorityFactory.class.getClassLoader();
                    is = cl.getResourceAsStream(fileName+".properties");
                    prop.load(is);
                    MAP.put(fileName, prop);
                } catch (Exception e) {
                    // A missing resource makes load throw, so the lookup falls back to
                    // DEFAULT_PROP; that fallback is not cached, so the next call tries the file
                    // again.
                    prop = DEFAULT_PROP;
                } finally {
                    try {
                        is.close();
                    } catch (Throwable t) {
                    }
                }
            }
        }else{
            prop = DEFAULT_PROP;
        }

        // With DEFAULT_PROP, "none" is the only key, so any other code fails here.
        String wkt = prop.getProperty(code);
        if (wkt == null){
            throw new FactoryException("CRS 코드가 존재하지 않습니다."+crscode);
        }
        
        CRSFactory factory = CRSFactory.getInstance();
        
        CoordinateReferenceSystem crs = factory.createFromWKT(wkt);
        Authority authority = null;
        try {
            // The authority is the Authority constant named by the upper-cased prefix, or null
            // when no constant matches, for example when a prefix was left as an unmatched URN.
            authority = Authority.valueOf(prefix.toUpperCase());
        } catch (IllegalArgumentException e) {
            // do nothing
        }
        // Any identifiers the WKT parse attached are replaced by exactly one, built from the
        // resolved authority and code.
        crs.getIdentifiers().clear();
        crs.getIdentifiers().add(new ReferenceIdentifier(authority, code));
        return crs;
    }
    

    
    /**
     * Keeps ASCII letters and digits and turns every other character into '$', so "EPSG:6.11"
     * becomes "EPSG$6$11".
     */
    private static String toFileName(String string) {
        char[] chars = string.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= 'A' && chars[i] <= 'Z') {
                continue;
            }
            if (chars[i] >= 'a' && chars[i] <= 'z') {
                continue;
            }
            if (chars[i] >= '0' && chars[i] <= '9') {
                continue;
            }
            chars[i] = '$';
        }
        return new String(chars);
    }
    
    /**
     * @see com.zalnolix.sdk.reference.crs.CRSAuthorityFactory#createCoordinateReferenceSystem(String)
     */
    public GeocentricCRS createGeocentricCRS(String code)  throws FactoryException{
        // Each of the three typed creators resolves the code through
        // createCoordinateReferenceSystem, then throws FactoryException if the result is not the
        // requested subtype.
        CoordinateReferenceSystem crs = createCoordinateReferenceSystem(code);
        if(!(crs instanceof GeocentricCRS))
            throw new FactoryException("주어진 코드에 해당하는 좌표참조시스템이 GeocentricCRS 타입이 아닙니다.");
        return (GeocentricCRS)crs;
    }
    
    /**
     * @see com.zalnolix.sdk.reference.crs.CRSAuthorityFactory#createCoordinateReferenceSystem(String)
     */
    public GeographicCRS createGeographicCRS(String code)  throws FactoryException{
        CoordinateReferenceSystem crs = createCoordinateReferenceSystem(code);
        if(!(crs instanceof GeographicCRS))
            throw new FactoryException("주어진 코드에 해당하는 좌표참조시스템이 GeographicCRS 타입이 아닙니다.");
        return (GeographicCRS)crs;
    }
    
    /**
     * @see com.zalnolix.sdk.reference.crs.CRSAuthorityFactory#createCoordinateReferenceSystem(String)
     */
    public ProjectedCRS createProjectedCRS(String code)  throws FactoryException{
        CoordinateReferenceSystem crs = createCoordinateReferenceSystem(code);
        if(!(crs instanceof ProjectedCRS))
            throw new FactoryException("주어진 코드에 해당하는 좌표참조시스템이 ProjectedCRS 타입이 아닙니다.");
        return (ProjectedCRS)crs;
    }
}
