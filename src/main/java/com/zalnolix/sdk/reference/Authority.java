/*
 * Fixed set of authorities that can qualify a code in ReferenceIdentifier.
 */
package com.zalnolix.sdk.reference;

public enum Authority {
    EPSG, OGC, CCI, ESRI, GEOTIFF, LP, VN, CRS
}
