/*
 * Four-slot scheme made of two complementary pairs, at hues 0 and 180 plus 60 and 240 relative to
 * slot 0, using ColorScheme's hue logic.
 */
package ru.cyvetec.photoharmonizer;

//Double complementary(tetrad)
public class DoubleComplementary extends ColorScheme {
    DoubleComplementary() {
        super();
        init();
    }

    @Override
    public int numVertex() {
        return 4;
    }

    @Override
    public double[] createTransform() {
        // Each row is the slot 0 row minus the active slot's own offset, taken mod 360. With slot
        // 2 active: 0 - 180 = 180, 60 - 180 = 240, then 0, then 240 - 180 = 60. An index above 3
        // yields null.
        double[] distance = null;
        if(activeNum < 0)
            return distance;
        // up to tetrad scheme
        if(activeNum == 0) {
            distance = new double[]{0, 60, 180, 240};
        } else if(activeNum == 1) {
            distance = new double[]{300, 0, 120, 180};
        } else if(activeNum == 2) {
            distance = new double[]{180, 240, 0, 60};
        } else if(activeNum == 3) {
            distance = new double[]{120, 180, 300, 0};
        }
        return distance;
    }
};
