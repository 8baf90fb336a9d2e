/*
 * Three vertices at base hues 0, 150 and 210; createTransform gives offsets modulo 360 from vertex
 * activeNum, e.g. {210, 0, 60} for vertex 1, or null when activeNum is out of range.
 */
package ru.cyvetec.photoharmonizer;

public class SplitComplementary extends ColorScheme {
	SplitComplementary(){
		init();
	}
	public int numVertex(){
		return 3;
	}
	public double[] createTransform(){
		double[] tr = null;
		if (activeNum >= 0) {
			if (activeNum == 0) {
				tr = new double[]{0.0, 150.0, 210.0};
			} else if (activeNum == 1) {
				tr = new double[]{210.0, 0.0, 60.0};
			} else if (activeNum == 2) {
				tr = new double[]{150.0, 300, 0.0};
			}
		}
		return tr;
	}
}
