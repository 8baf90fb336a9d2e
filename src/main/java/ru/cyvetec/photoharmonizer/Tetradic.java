/*
 * Four vertices 90 degrees apart; createTransform gives each one's offset modulo 360 from vertex
 * activeNum, e.g. {270, 0, 90, 180} for activeNum 1, and null outside 0 to 3.
 */
package ru.cyvetec.photoharmonizer;

public class Tetradic extends ColorScheme {
	Tetradic(){
		init();
	}
	public int numVertex(){
		return 4;
	}
	public double[] createTransform(){
		double[] tr = null;
		if (activeNum >= 0) {
			if (activeNum == 0) {
				tr = new double[]{0.0, 90.0, 180.0, 270.0};
			} else if (activeNum == 1) {
				tr = new double[]{270.0, 0.0, 90.0, 180.0};
			} else if (activeNum == 2) {
				tr = new double[]{180.0, 270.0, 0.0, 90.0};
			} else if (activeNum == 3) {
				tr = new double[]{90.0, 180.0, 270.0, 0.0};
			}
		}
		return tr;
	}
}
