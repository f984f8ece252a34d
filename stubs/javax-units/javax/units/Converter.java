/*
 * Stand-in for JSR-108 javax.units, which no registry serves: converts values between two
 * compatible units.
 */
package javax.units;

public class Converter {

    private final double scale;

    Converter(double scale) {
        this.scale = scale;
    }

    public double convert(double value) {
        return value * scale;
    }
}
