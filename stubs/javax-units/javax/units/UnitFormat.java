/*
 * Stand-in for JSR-108 javax.units, which no registry serves: writes a unit as ASCII text, its
 * base unit and, unless it is the base unit itself, the factor ("rad*0.0174532925199433").
 */
package javax.units;

import java.text.FieldPosition;

public class UnitFormat {

    private static final UnitFormat ASCII = new UnitFormat();

    public static UnitFormat getAsciiInstance() {
        return ASCII;
    }

    public StringBuffer format(Unit unit, StringBuffer toAppendTo, FieldPosition pos) {
        return toAppendTo.append(unit);
    }
}
