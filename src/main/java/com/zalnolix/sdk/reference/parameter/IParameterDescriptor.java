package com.zalnolix.sdk.reference.parameter;

import com.zalnolix.sdk.reference.IIdentifiedObject;

/**
 * Describes one parameter of an operation method; its name is what WKT PARAMETER elements carry.
 */
public interface IParameterDescriptor extends IIdentifiedObject {
}
