/*
 * Stand-in for JSR-108 javax.units, which no registry serves: the non-SI units this library uses.
 */
package javax.units;

public final class NonSI {

    public static final Unit DEGREE_ANGLE = SI.RADIAN.multiply(Math.PI / 180);

    private NonSI() {
    }
}
