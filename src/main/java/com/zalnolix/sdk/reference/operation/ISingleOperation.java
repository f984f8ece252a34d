/*
 * Marker type that adds no members to ICoordinateOperation; IOperation builds on it.
 */
package com.zalnolix.sdk.reference.operation;

public interface ISingleOperation extends ICoordinateOperation {

}
