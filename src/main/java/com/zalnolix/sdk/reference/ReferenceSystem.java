/*
 * Abstract identified object that passes its property map unchanged to IdentifiedObject.
 */
package com.zalnolix.sdk.reference;

import java.util.Map;

public abstract class ReferenceSystem extends IdentifiedObject {

    public ReferenceSystem(Map<String, ?> properties) {
        super(properties);
    }
}
