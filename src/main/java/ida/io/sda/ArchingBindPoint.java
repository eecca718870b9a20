/*
 * Stores the x coordinate of a bind point and returns it through getX.
 */
package ida.io.sda;

/**
 * Point read from an SDA file at which two parts of an arching are joined. Only its x position is
 * used for joining.
 */
public class ArchingBindPoint {
    private final Float x;

    public ArchingBindPoint(Float x, Float y) {
        this.x = x;
    }

    public Float getX() {
        return x;
    }
}
