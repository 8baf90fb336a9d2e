/*
 * Maps each Scheme value to a new instance of the matching ColorScheme subclass.
 */
package ru.cyvetec.photoharmonizer;

public class ColorSchemeFabric {
    public static enum Scheme {
        TRIADE,
        TETRADIC,
        TERTIARY,
        COMPLEMENTARY,
        SPLIT_COMPLEMENTARY,
        DOUBLE_COMPLEMENTARY,
        ANALOGOUS,
        HARMONY,
        CUSTOM
    }

    /**
     * Each call returns a fresh object, so schemes share no state. CUSTOM has no case and yields
     * null, which callers must handle. A null argument throws NullPointerException from the
     * switch.
     */
    public static ColorScheme createScheme(Scheme scheme) {
        ColorScheme colorScheme;
        switch (scheme) {
            case TRIADE:
                colorScheme = new Triade();
                break;
            case COMPLEMENTARY:
                colorScheme = new Complementary();
                break;
            case TETRADIC:
                colorScheme = new Tetradic();
                break;
            case ANALOGOUS:
                colorScheme = new Analogous();
                break;
            case TERTIARY:
                colorScheme = new Tertiary();
                break;
            case SPLIT_COMPLEMENTARY:
                colorScheme = new SplitComplementary();
                break;
            case DOUBLE_COMPLEMENTARY:
                colorScheme = new DoubleComplementary();
                break;
            case HARMONY:
                colorScheme = new Harmony();
                break;
            default:
                colorScheme = null;
                break;
        }
        return colorScheme;
    }
};
