/*
 * Mutable three-component double vector with in-place operations, plus static helpers that write
 * their answer into a vector the caller passes in.
 */
package com.minodor.rotation;

public class Vector3 {
	public double x;
	public double y;
	public double z;

	public static double dot(Vector3 a, Vector3 b) {
		return a.x * b.x + a.y * b.y + a.z * b.z;
	}

	public static void add(Vector3 a, Vector3 b, Vector3 result) {
		result.set(a.x + b.x, a.y + b.y, a.z + b.z);
	}

	/**
	 * Returns 0, 1 or 2 for the largest absolute component, and ties go to the later axis, e.g.
	 * (3, -3, 1) gives 1.
	 */
	public static int dominantAxis(Vector3 a) {
		double ax = Math.abs(a.x);
		double ay = Math.abs(a.y);
		double az = Math.abs(a.z);
		int dominantAxis;
		if (ax > ay) {
			if (ax > az) {
				dominantAxis = 0;
			} else {
				dominantAxis = 2;
			}
		} else if (ay > az) {
			dominantAxis = 1;
		} else {
			dominantAxis = 2;
		}
		return dominantAxis;
	}

	/**
	 * Uses the axis just before the dominant one, wrapping x to z, so for a nonzero a the cross
	 * product is nonzero; e.g. a = (0, 0, 5) picks y and gives (-1, 0, 0). A zero a gives a zero
	 * result.
	 */
	public static void perpendicularTo(Vector3 a, Vector3 result) {
		// Find the dominant axis (x, y or z) and create a vector
		// the crossProduct can be performed on.
		int i0 = dominantAxis(a) - 1;
		if (i0 < 0) {
			i0 = 2;
		}
		result.setZero();
		result.setComponent(i0, 1);
		Vector3.cross(a, result, result);
		result.normalize();
	}

	public void setZero() {
		x = y = z = 0;
	}

	public void scale(double s) {
		x *= s;
		y *= s;
		z *= s;
	}

	public void set(double x1, double y1, double z1) {
		x = x1;
		y = y1;
		z = z1;
	}

	/**
	 * Any index other than 0 or 1 writes z.
	 */
	public void setComponent(int i, double value) {
		if (i == 0) {
			x = value;
		} else if (i == 1) {
			y = value;
		} else {
			z = value;
		}
	}

	public void set(Vector3 a) {
		x = a.x;
		y = a.y;
		z = a.z;
	}

	/**
	 * A zero vector is left unchanged rather than divided by zero.
	 */
	public void normalize() {
		double length = length();
		if (length != 0) {
			scale(1.0 / length);
		}
	}

	public double length() {
		return Math.sqrt(x * x + y * y + z * z);
	}

	public static void subtract(Vector3 a, Vector3 b, Vector3 result) {
		result.set(a.x - b.x, a.y - b.y, a.z - b.z);
	}

	/**
	 * result may be the same object as a or b, because all three components are computed before
	 * set writes any of them.
	 */
	public static void cross(Vector3 a, Vector3 b, Vector3 result) {
		result.set(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y
				- a.y * b.x);
	}

	@Override
	public String toString() {
		return "{ " + Double.toString(x) + ", " + Double.toString(y) + ", "
				+ Double.toString(z) + " }";
	}
}
