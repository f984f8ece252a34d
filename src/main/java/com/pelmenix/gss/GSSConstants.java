/*
 * Holds shared constants: the DBMS enum pairs each supported back end with numeric codes and a
 * JDBC driver class name, and the int fields give request, storage, geometry, layer and selection
 * codes plus property keys. Interface fields are implicitly public, static and final, so
 * implementing classes use them unqualified. Other code compares against these literal values, so
 * renumbering one changes behaviour wherever it is used.
 */
package com.pelmenix.gss;

public interface GSSConstants
{
	/**
	 * Each constant carries a lower-case type key, a name string that equals the key for the first
	 * two entries but differs in spelling or case for the last two, an int code, that code again
	 * as a decimal string, and a fully qualified JDBC driver class name.
	 */
	static enum DBMSInfo{
		ORACLE("oracle","oracle",1,"1","oracle.jdbc.driver.OracleDriver"),
		TIBERO("tibero","tibero",2,"2","com.tmax.tibero.jdbc.TbDriver"),
		MSSQL("mssql","sqlserver",3,"3","com.microsoft.sqlserver.jdbc.SQLServerDriver"),
		ALTIBASE("altibase", "Altibase", 4, "4", "Altibase.jdbc.driver.AltibaseDriver");

		public String dbmsType;
		public String dbmsName;
		public int intValue;
		public String stringValue;
		public String driver;
		
		/**
		 * stringValue is passed in rather than derived from intValue, so the two must be kept
		 * equal by hand, e.g. 3 and "3".
		 */
		private DBMSInfo(String dbmsType, String DBMSName, int dbmsConstantInt, String dbmsConstantString, String driverName){
			this.dbmsType=dbmsType;
			this.dbmsName=DBMSName;
			this.intValue=dbmsConstantInt;
			this.stringValue=dbmsConstantString;
			this.driver=driverName;
		}
	}
	
	/**
	 * These match the intValue of the first three DBMSInfo entries; the fourth entry, code 4, has
	 * no int constant here.
	 */
	public static final int RDBMS_ORACLE = 1;
	public static final int RDBMS_TIBERO = 2;
	public static final int RDBMS_MSSQL = 3;
	
	public static final int STORAGE_TYPE_NORMALIZED = 0;
	public static final int STORAGE_TYPE_WKB = 1;
	public static final int STORAGE_TYPE_NATIVE = 2;
	
	public static final int SPATIO_TEMPORAL_MASK = 0x01;
	
	// request types supported 
	public static final int REQUEST_HANDLE_EXCEPTION = 0;
	/**
	 * Request codes are grouped by range: 1000s for query, schema and data work, 1030s rasters,
	 * 1050s networks, 1100s connection and stream control, 1200s transactions, 1300s validity and
	 * connection info, with 4444 outside every group.
	 */
	public static final int REQUEST_EXECUTE_NATIVE_QUERY = 1000;
	public static final int REQUEST_EXECUTE_QUERY = 1001;
	public static final int REQUEST_NEXT_RESULTS = 1002;
	public static final int REQUEST_QUERY_SCHEMA = 1003;
	public static final int REQUEST_ALL_LAYERS = 1004;
	public static final int REQUEST_GENERATED_FIDS = 1005;
	public static final int REQUEST_EXECUTE_UPDATE = 1006;
	public static final int REQUEST_SET_PROPERTIES = 1007;
	public static final int REQUEST_EXECUTE_DDL = 1008;
	public static final int REQUEST_PREPARE_BULK_INSERT = 1009;
	public static final int REQUEST_END_BULK_INSERT = 1010;
	public static final int REQUEST_BULK_INSERT = 1011;
	public static final int REQUEST_LOAD_DATA = 1012;
	public static final int REQUEST_GET_PRIMARY_KEYS = 1013;
	public static final int REQUEST_GET_IMPORTED_KEYS = 1014;
	public static final int REQUEST_GET_EXPORTED_KEYS = 1015;
	public static final int REQUEST_GET_INDEX_INFO = 1016;
	public static final int REQUEST_GET_TABLES = 1017;
	public static final int REQUEST_GET_VIEWS = 1018;
	public static final int REQUEST_GENERATED_ROWIDS = 1019;
	
	public static final int REQUEST_EXECUTE_USER_PROCEDURE = 1021;
	public static final int REQUEST_GET_PROPERTY = 1022;

	public static final int REQUEST_ALL_RASTERS = 1031;
	public static final int REQUEST_RASTER_SCHEMA = 1032;
	public static final int REQUEST_GET_TILES = 1033;
	public static final int REQUEST_ALL_NETWORKS = 1050;
	public static final int REQUEST_NETWORK_SCHEMA = 1051;
	public static final int REQUEST_EXECUTE_NML = 1052;

	public static final int REQUEST_CONNECT = 1101;
	public static final int REQUEST_CLOSE = 1102;
	public static final int REQUEST_OPEN_STREAM = 1103;
	public static final int REQUEST_CLOSE_STREAM = 1104;
	public static final int REQUEST_CLOSE_RESULTS = 1105;
	
	public static final int REQUEST_BEGIN_TRANSACTION = 1201;
	public static final int REQUEST_COMMIT_TRANSACTION = 1202;
	public static final int REQUEST_ROLLBACK_TRANSACTION = 1203;
	public static final int REQUEST_END_TRANSACTION = 1204;
	/**
	 * This older validity code sits in the transaction range and differs from
	 * REQUEST_CHECK_VALIDITY (1301), so neither value can be reused for another request.
	 */
	public static final int REQUEST_CHECK_VALIDITY_OLD = 1205;

	public static final int REQUEST_CHECK_VALIDITY = 1301;
	public static final int REQUEST_CONNECTIONS_INFO = 1302;

	public static final int REQUEST_SHUTDOWN = 4444;

	public static final double MINIMUM_GRID_SIZE = 0.0;
	
	public static final byte [] MAGIC_BYTES = new byte[] { 'G', 'N', 'I', 'S' } ;

// QueryResults type infos
	public static final int TYPE_FixedNumber	= 0x01;	// short, int, long
	/**
	 * Column type flags are distinct single bits (1, 2, 4, 8), so they can be ORed and tested
	 * separately, e.g. 0x01 | 0x08 = 9.
	 */
	public static final int TYPE_FloatingNumber	= 0x02;	// float, double
	public static final int TYPE_DATE			= 0x04;
	public static final int TYPE_String			= 0x08;
	
// SQLTypes of geometry columns
	public static final int SQLTypeOfWKBGeometry = 10001;
	public static final int SQLTypeOfWKTGeometry = 10002;
	public static final int SQLTypeOfNativeGeometry = 10003;


	/**
	 * These are the values GeometryInfo stores in fGType; readFromJTSGeometry never produces 0
	 * itself.
	 */
	public static final int TYPE_NULL = 0x00;
	public static final int TYPE_POINT = 0x01;
	public static final int TYPE_LINESTRING	= 0x02;
	public static final int TYPE_POLYGON	= 0x03;
	public static final int TYPE_MULTI_POINT = 0x04;
	public static final int TYPE_MULTI_LINESTRING = 0x05;
	public static final int TYPE_MULTI_POLYGON = 0x06;


	public static final int LAYER_FEATURE		= 0x00;
	public static final int LAYER_VIEW			= 0x01;
	public static final int LAYER_NETWORK_FEATURE = 0x02;
	public static final int LAYER_NETWORK_SELF = 0x03;


// Selection type values
	public static final int SelectionOfAttribute = 0x01;
	/**
	 * Mixture 0x03 equals attribute 0x01 OR geometry 0x02, so ANDing it with either single flag
	 * gives a nonzero result.
	 */
	public static final int SelectionOfGeometry  = 0x02;
	public static final int SelectionOfMixture   = 0x03;


// Properties	
	public static final String KEY_MAX_ROWS = "gss.max.rows";
	public static final String KEY_FETCH_SIZE = "gss.fetch.size";
	public static final String KEY_ENCODING = "gss.encoding";
	public static final String KEY_TOPOLOGY_CLUSTER_TOLERANCE = "gss.topo.cluster.tolerance";
	public static final String KEY_LEVEL = "gss.lod.level";
	public static final String PROPERTY_DBMS_TYPE = "gss.dbms.type";
	
}
