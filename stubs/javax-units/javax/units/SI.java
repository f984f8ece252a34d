/*
 * Stand-in for JSR-108 javax.units, which no registry serves: the SI units this library uses.
 */
package javax.units;

public final class SI {

    public static final Unit METER = new Unit("m", 1);

    public static final Unit RADIAN = new Unit("rad", 1);

    private SI() {
    }
}
