/*
 * Abstract base for datums that takes an optional anchor point and realization epoch from the same
 * property map its superclass consumes. It stores the epoch as epoch milliseconds, with
 * Long.MIN_VALUE meaning unset, and casts each value, so a wrong type throws ClassCastException.
 */
package com.zalnolix.sdk.reference.datum;

import com.zalnolix.sdk.reference.IIdentifiedObject;
import com.zalnolix.sdk.reference.ReferenceSystem;

import java.util.Date;
import java.util.Map;

public abstract class Datum extends ReferenceSystem implements IIdentifiedObject
{
  public String ANCHOR_POINT_KEY = "anchorPoint";
  public String REALIZATION_EPOCH_KEY = "realizationEpoch";

  private String fAnchorPoint;
  private long fRealizationEpoch;

  public Datum(Map<String, ?> properties)
  {
    super(properties);

    if (properties != null)
    {
      fAnchorPoint = (String) properties.get(ANCHOR_POINT_KEY);
      Date realizationEpoch = (Date) properties.get(REALIZATION_EPOCH_KEY);
      fRealizationEpoch = ((realizationEpoch != null) ? realizationEpoch
          .getTime() : Long.MIN_VALUE);
    }
  }

  public String getAnchorPoint()
  {
    return fAnchorPoint;
  }

  public Date getRealizationEpoch()
  {
    // Builds a fresh Date on each call, so callers cannot change the stored epoch.
    return (fRealizationEpoch != Long.MIN_VALUE) ? new Date(fRealizationEpoch)
        : null;
  }
}
