package com.minodor.rotation;

/**
 * A 3x3 matrix of doubles, stored row by row, starting as the identity.
 */
public class Matrix3 {
	private final double[] m = new double[9];

	public Matrix3() {
		setIdentity();
	}

	public double get(int row, int col) {
		return m[row * 3 + col];
	}

	public void set(int row, int col, double value) {
		m[row * 3 + col] = value;
	}

	public void setIdentity() {
		for (int i = 0; i < 9; i++) {
			m[i] = (i % 4 == 0) ? 1 : 0;
		}
	}

	public void setColumn(int col, Vector3 v) {
		m[col] = v.x;
		m[col + 3] = v.y;
		m[col + 6] = v.z;
	}

	public void transpose() {
		for (int r = 0; r < 3; r++) {
			for (int c = r + 1; c < 3; c++) {
				double tmp = get(r, c);
				set(r, c, get(c, r));
				set(c, r, tmp);
			}
		}
	}

	// result = a * b; result may not be a or b.
	public static void multiply(Matrix3 a, Matrix3 b, Matrix3 result) {
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				result.set(r, c, a.get(r, 0) * b.get(0, c) + a.get(r, 1) * b.get(1, c) + a.get(r, 2) * b.get(2, c));
			}
		}
	}
}
