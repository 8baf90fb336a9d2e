/*
 * Three-slot scheme that places hues 30 degrees apart, using the shared hue logic in ColorScheme.
 */
package ru.cyvetec.photoharmonizer;

//Analogous harmony (triad)
public class Analogous extends ColorScheme {
    Analogous() {
        super();
        init();
    }

    @Override
    public int numVertex() {
        // like Triade scheme
        return 3;
    }

    @Override
    public double[] createTransform() {

        double[] distance = null;
        // Each row is the slot 0 row shifted so the active slot gets 0, taken mod 360. With slot 1
        // active, slot 0 sits 30 degrees back (330) and slot 2 sits 30 ahead. An active index
        // above 2 yields null.
        if(activeNum < 0)
            return distance;

        if(activeNum == 0) {
            distance = new double[]{0, 30, 60};
        } else if(activeNum == 1) {
            distance = new double[]{330, 0, 30};
        } else if(activeNum == 2) {
            distance = new double[]{300, 330, 0};
        }
        return distance;
    }
};
