/*
 * Two-slot scheme whose slots sit 180 degrees apart on the hue wheel that
 * ColorScheme.setColorBalance uses. The active slot keeps the input hue and the other slot gets
 * the opposite hue.
 */
package ru.cyvetec.photoharmonizer;

// Complementary (dyad)
class Complementary extends ColorScheme {
    Complementary() {
        super();
        init();
    }

    @Override
    public int numVertex() {
        return 2;
    }

    @Override
    public double[] createTransform() {

        double[] distance = null;
        if(activeNum < 0)
            return distance;

        if(activeNum == 0) {
            distance = new double[]{0, 180};
        } else if(activeNum == 1) {
            distance = new double[]{180, 0};
        }
        return distance;
    }
};
