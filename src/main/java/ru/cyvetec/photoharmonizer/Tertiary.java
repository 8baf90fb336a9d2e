/*
 * Six vertices spaced every 60 degrees. createTransform returns each vertex's offset, modulo 360,
 * from vertex activeNum, so that entry is 0 and the following vertices rise in 60 degree steps
 * around the ring. Any activeNum outside 0 to 5 gives null.
 */
package ru.cyvetec.photoharmonizer;

public class Tertiary extends ColorScheme {
	Tertiary(){
		init();
	}
	public int numVertex(){
		return 6;
	}
	public double[] createTransform(){
		double[] tr = null;
		if (activeNum >= 0) {
			if (activeNum == 0) {
				tr = new double[]{0.0, 60.0, 120.0, 180.0, 240.0, 300.0};
			} else if (activeNum == 1) {
				tr = new double[]{300.0, 0.0, 60.0, 120.0, 180.0, 240.0};
			} else if (activeNum == 2) {
				tr = new double[]{240.0, 300.0, 0.0, 60.0, 120.0, 180.0};
			} else if (activeNum == 3) {
				tr = new double[]{180.0, 240.0, 300.0, 0.0, 60.0, 120.0};
			} else if (activeNum == 4) {
				tr = new double[]{120.0, 180.0, 240.0, 300.0, 0.0, 60.0};
			} else if (activeNum == 5) {
				tr = new double[]{60.0, 120.0, 180.0, 240.0, 300.0, 0.0};
			}
		}
		return tr;
	}
}
