/*
 * Stand-in for JSR-108 javax.units, which no registry serves: only the members this library
 * calls. A unit is a number of one base unit (the metre or the radian).
 */
package javax.units;

public class Unit {

    private final String base;
    private final double factor;

    Unit(String base, double factor) {
        this.base = base;
        this.factor = factor;
    }

    /** The unit that is {@code factor} times this one, e.g. METER.multiply(0.3048) for a foot. */
    public Unit multiply(double factor) {
        return new Unit(base, this.factor * factor);
    }

    /** Units of the same quantity (lengths, angles) can be converted into each other. */
    public boolean isCompatible(Unit that) {
        return that != null && base.equals(that.base);
    }

    public Converter getConverterTo(Unit that) {
        if (!isCompatible(that)) {
            throw new IllegalArgumentException(this + " can't be converted to " + that);
        }
        return new Converter(factor / that.factor);
    }

    /** Equal when compatible and of the same size, to twelve significant digits. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Unit) || !isCompatible((Unit) o)) {
            return false;
        }
        return Math.abs(factor - ((Unit) o).factor) <= 1e-12 * Math.abs(factor);
    }

    @Override
    public int hashCode() {
        return base.hashCode();
    }

    @Override
    public String toString() {
        return factor == 1 ? base : base + "*" + factor;
    }
}
