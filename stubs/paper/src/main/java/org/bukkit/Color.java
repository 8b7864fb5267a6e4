// Stand-in for Paper's org.bukkit.Color: an ARGB value.
package org.bukkit;

public final class Color {

    public static final Color BLACK = fromRGB(0x000000);

    private final int alpha;
    private final int red;
    private final int green;
    private final int blue;

    private Color(int alpha, int red, int green, int blue) {
        check(alpha, "Alpha");
        check(red, "Red");
        check(green, "Green");
        check(blue, "Blue");
        this.alpha = alpha;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    private static void check(int value, String name) {
        if (value < 0 || value > 255) {
            throw new IllegalArgumentException(name + " is not between 0-255: " + value);
        }
    }

    public static Color fromARGB(int alpha, int red, int green, int blue) {
        return new Color(alpha, red, green, blue);
    }

    public static Color fromRGB(int red, int green, int blue) {
        return new Color(255, red, green, blue);
    }

    /**
     * Bits above the low 24 are masked away here, whereas Bukkit rejects such a value with
     * IllegalArgumentException.
     */
    public static Color fromRGB(int rgb) {
        return fromRGB((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
    }

    public int asRGB() {
        return (red << 16) | (green << 8) | blue;
    }

    public int asARGB() {
        return (alpha << 24) | asRGB();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Color other && other.asARGB() == asARGB();
    }

    @Override
    public int hashCode() {
        return asARGB() ^ Color.class.hashCode();
    }

    @Override
    public String toString() {
        return "Color:[argb0x" + Integer.toHexString(asARGB()).toUpperCase() + "]";
    }
}
