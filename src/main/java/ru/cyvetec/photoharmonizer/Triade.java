/*
 * Three vertices 120 degrees apart; createTransform returns offsets modulo 360 from vertex
 * activeNum, or null when activeNum is outside 0 to 2.
 */
package ru.cyvetec.photoharmonizer;

class Triade extends ColorScheme {
	Triade(){
		init();
	}
	public int numVertex(){
		return 3;
	}
	public double[] createTransform(){
		double[] tr = null;
		if (activeNum >= 0) {
			if (activeNum == 0) {
				tr = new double[]{0.0, 120.0, 240.0};
			} else if (activeNum == 1) {
				tr = new double[]{240.0, 0.0, 120.0};
			} else if (activeNum == 2) {
				tr = new double[]{120.0, 240.0, 0.0};
			}
		}
		return tr;
	}
}
