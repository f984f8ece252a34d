/*
 * Maps message keys used by the driver to localized text loaded from a properties resource bundle.
 * Each public constant holds a string equal to its own name, and that string is the key passed to
 * getMessage. The bundle is resolved once, when the class initializes, and every lookup reads from
 * that single instance.
 */
package com.pelmenix.gss.driver;

import java.util.Locale;
import java.util.ResourceBundle;

public class SqlMessages {
    /**
     * The bundle is bound during class initialization, so the default locale and the context class
     * loader are those of whichever thread first touches this class, and later locale changes have
     * no effect. FORMAT_PROPERTIES limits lookup to .properties files and skips class-based
     * bundles. If no base bundle is found, getBundle throws MissingResourceException and class
     * initialization fails.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.pelmenix.gss.driver.sql_messages",
            Locale.getDefault(), Thread.currentThread().getContextClassLoader(),
            ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));

    /**
     * Each value equals its constant name, so an entry with exactly that name must exist in the
     * properties file, or getMessage fails for that key.
     */
    public static final String ABNORMAL_CONNECTION = "ABNORMAL_CONNECTION";
    public static final String CLOSED_STATEMENT = "CLOSED_STATEMENT";
    public static final String INVALID_RESPONSE_STREAM = "INVALID_RESPONSE_STREAM";
    public static final String INVALID_CURSOR_LOCATION = "INVALID_CURSOR_LOCATION";
    public static final String USER_ACCOUNT_NOT_EXIST = "USER_ACCOUNT_NOT_EXIST";
    public static final String UNKNOWN_HOST = "UNKNOWN_HOST";
    public static final String CONNECT_FAIL = "CONNECT_FAIL";
    public static final String OPEN_REQUEST_STREAM_FAIL = "OPEN_REQUEST_STREAM_FAIL";
    public static final String NO_OBJECT_FOUND = "NO_OBJECT_FOUND";
    public static final String NOT_SUPPORT = "NOT_SUPPORT";
    public static final String REGISTER_GSS_DRIVER_FAIL = "REGISTER_GSS_DRIVER_FAIL";
    public static final String INVALID_URL = "INVALID_URL";
    public static final String CONNECT_CLUSTERING_GSS_FAIL = "CONNECT_CLUSTERING_GSS_FAIL";
    public static final String INVALID_SQL_STATEMENT = "INVALID_SQL_STATEMENT";
    public static final String ILLEGAL_GEOMETRY_COLUMN_TYPE = "ILLEGAL_GEOMETRY_COLUMN_TYPE";
    public static final String NOT_QUERY_STATEMENT = "NOT_QUERY_STATEMENT";
    public static final String NOT_SET_PARAMETER_VALUE = "NOT_SET_PARAMETER_VALUE";
    public static final String UNSUPPORTED_DATA_TYPE_PARAMETER = "UNSUPPORTED_DATA_TYPE_PARAMETER";
    public static final String INVALID_RANGE_PARAMETER_INDEX = "INVALID_RANGE_PARAMETER_INDEX";
    public static final String NOT_COMPATIBLE_TYPE = "NOT_COMPATIBLE_TYPE";
    public static final String QUERY_STATEMENT = "QUERY_STATEMENT";
    public static final String NULL_SET_GEOMETRY = "NULL_SET_GEOMETRY";
    public static final String INVALID_PARAMETER_TYPE = "INVALID_PARAMETER_TYPE";
    public static final String FETCH_BULK_STREAM_FAIL = "FETCH_BULK_STREAM_FAIL";
    public static final String FETCH_RECORDS_FAIL = "FETCH_RECORDS_FAIL";
    public static final String INVALID_BULK_STREAM = "INVALID_BULK_STREAM";
    public static final String UNSUPPORTED_STORAGE_TYPE_GEOMETRY = "UNSUPPORTED_STORAGE_TYPE_GEOMETRY";
    public static final String SERVER_ERROR_CLOSING = "SERVER_ERROR_CLOSING";
    public static final String FIND_COLUMN_FAIL = "FIND_COLUMN_FAIL";
    public static final String TYPE_NOT_MATCH = "TYPE_NOT_MATCH";
    public static final String CLOSED_RESULTSET = "CLOSED_RESULTSET";
    public static final String WKT_ENCODING_FAIL = "WKT_ENCODING_FAIL";
    public static final String UNSUPPORTED_COLUMN_TYPE = "UNSUPPORTED_COLUMN_TYPE";
    public static final String NOT_CONTAIN_GEOMETRY_COLUMN = "NOT_CONTAIN_GEOMETRY_COLUMN";
    public static final String BULK_INSERT_PREPARED = "BULK_INSERT_PREPARED";
    public static final String BULK_INSERT_AUTO_COMMIT_FAIL = "BULK_INSERT_AUTO_COMMIT_FAIL";
    public static final String BULK_INSERT_NOT_PREPARED = "BULK_INSERT_NOT_PREPARED";
    public static final String BULK_INSERT_LAYER_NAME_NOT_MATCH = "BULK_INSERT_LAYER_NAME_NOT_MATCH";
    public static final String UNSUPPORTED_DATA_TYPE = "UNSUPPORTED_DATA_TYPE";
    public static final String INVALID_PROCEDURE_CALL = "INVALID_PROCEDURE_CALL";
    public static final String FETCH_SIZE_LESS_THAN_ZERO = "FETCH_SIZE_LESS_THAN_ZERO";
    public static final String INVALID_MAX_NUMBER_OF_ROWS = "INVALID_MAX_NUMBER_OF_ROWS";

    /**
     * Returns the localized text by direct bundle lookup with no fallback text.
     * ResourceBundle.getString throws MissingResourceException for an absent key and
     * NullPointerException for a null key.
     */
    public static String getMessage(String msgkey) {
        return BUNDLE.getString(msgkey);
    }
}
