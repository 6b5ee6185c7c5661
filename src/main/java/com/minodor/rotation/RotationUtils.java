package com.minodor.rotation;

/**
 * All methods share these static buffers, so calls must not overlap across threads.
 */
public class RotationUtils {
	// Scratch variables.
	private static Vector3 scratchA = new Vector3();
	private static Vector3 scratchB = new Vector3();
	private static Vector3 scratchC = new Vector3();
	private static Vector3 scratchD = new Vector3();
	private static Vector3 scratchE = new Vector3();
	private static Matrix3 matrixA = new Matrix3();
	private static Matrix3 matrixB = new Matrix3();
	private static Vector3 scratchH = new Vector3();
	private static Vector3 scratchI = new Vector3();

	// Small helper method that converts a rotation matrix to a rotation
	// vector.
	public static void toRotationVector(Matrix3 R, Vector3 rv) {
		// cosTheta is (trace - 1) / 2, and rv below is the axis scaled by sin(theta). Example: 90
		// degrees about z gives trace 1, so cosTheta is 0 and rv is (0, 0, 1), theta is PI/2 and
		// the result is (0, 0, PI/2).
		double cosTheta = (R.get(0, 0) + R.get(1, 1) + R.get(2, 2) - 1) * 0.5;
		rv.set((R.get(2, 1) - R.get(1, 2)) / 2.0, (R.get(0, 2) - R.get(2, 0)) / 2.0,
				(R.get(1, 0) - R.get(0, 1)) / 2.0);

		// rv now holds the rotation axis scaled by sin(theta).
		double sinTheta = rv.length();
		double theta = 0;
		// Below PI/4, asin is used because acos loses precision near cos = 1.
		if (cosTheta > Math.sqrt(2) / 2) // PI/4
		{
			if (sinTheta > 0) {
				theta = Math.asin(sinTheta);
			} else {
				// A zero sinTheta here means the identity; rv is already the zero vector.
				return;
			}
		} else if (cosTheta > -Math.sqrt(2) / 2) // 3*PI/4
		{
			theta = Math.acos(cosTheta);
		} else {
			// theta on [PI*3/4, PI*5/4]: recover the axis from the
			// symmetric part of the matrix, using its largest diagonal entry.
			double thetaComp = Math.PI - Math.asin(sinTheta);
			double x = R.get(0, 0) - cosTheta;
			double y = R.get(1, 1) - cosTheta;
			double z = R.get(2, 2) - cosTheta;
			Vector3 p = scratchH;
			// Each diagonal entry minus cosTheta is (1 - cos) times a squared axis component, so
			// the largest one gives the best-conditioned axis.
			if ((x * x > y * y) && (x * x > z * z)) {
				p.set(x, (R.get(1, 0) + R.get(0, 1)) * .5,
						(R.get(0, 2) + R.get(2, 0)) * .5);
			} else if (y * y > z * z) {
				p.set((R.get(1, 0) + R.get(0, 1)) * .5, y,
						(R.get(2, 1) + R.get(1, 2)) * .5);
			} else {
				p.set((R.get(0, 2) + R.get(2, 0)) * .5,
						(R.get(2, 1) + R.get(1, 2)) * .5, z);
			}
			// The symmetric part fixes the axis only up to sign; the sign of rv picks the right
			// one.
			if (Vector3.dot(p, rv) < 0) {
				p.scale(-1.0);
			}
			p.normalize();
			p.scale(thetaComp);
			rv.set(p);
			return;
		}
		// On this path theta lies in (PI/4, 3PI/4], so sinTheta is positive and the division is
		// defined.
		rv.scale(theta / sinTheta);
	}

	/**
	 * Rodrigues form R = I + c[a]x + d[a]x^2, where a need not be unit length and c, d carry the
	 * angle factors.
	 */
	private static void fillRotationMatrix(Vector3 a, double c, double d,
			Matrix3 R) {
		double xx = a.x * a.x;
		double yy = a.y * a.y;
		double zz = a.z * a.z;
		R.set(0, 0, 1 - d * (yy + zz));
		R.set(1, 1, 1 - d * (xx + zz));
		R.set(2, 2, 1 - d * (xx + yy));

		double tmp1 = a.z * c;
		double tmp2 = a.x * a.y * d;
		R.set(0, 1, tmp2 - tmp1);
		R.set(1, 0, tmp2 + tmp1);
		tmp1 = a.y * c;
		tmp2 = a.x * a.z * d;
		R.set(0, 2, tmp2 + tmp1);
		R.set(2, 0, tmp2 - tmp1);
		tmp1 = a.x * c;
		tmp2 = a.y * a.z * d;
		R.set(1, 2, tmp2 - tmp1);
		R.set(2, 1, tmp2 + tmp1);
	}

	public static void rotationVectorToMatrix(Vector3 rv, Matrix3 R) {
		double magnitudeSquared = Vector3.dot(rv, rv);
		double magnitude = Math.sqrt(magnitudeSquared);
		double c = 0;
		double d = 0.5;
		// Series terms avoid dividing by a tiny magnitude; below 1e-8 squared, d keeps its limit
		// of 0.5.
		if (magnitudeSquared < 1.0e-8) {
			// sin(x) = x - x^3 / 3!...
			// cos(x) = 1 - x^2 / 2! + x^4 / 4!...
			c = 1.0 - magnitudeSquared * 0.1666666716337204;
		} else if (magnitudeSquared < 1.0e-6) {
			c = 1.0 - magnitudeSquared * 0.1666666716337204 * (1.0 - magnitudeSquared * 0.1666666716337204);
			d = 0.5 - 0.0416666679084301 * magnitudeSquared;
		} else {
			// c = sin(t) / t and d = (1 - cos(t)) / t^2, for t = |rv|.
			double m_1 = 1.0 / magnitude;
			c = Math.sin(magnitude) * m_1;
			d = (1.0 - Math.cos(magnitude)) * (m_1 * m_1);
		}
		RotationUtils.fillRotationMatrix(rv, c, d, R);
	}

	/**
	 * Writes into R the rotation about a x b that turns the direction of a onto the direction of
	 * b.
	 */
	public static void rotationBetween(Vector3 a, Vector3 b, Matrix3 R) {
		Vector3.cross(a, b, scratchB);
		// A zero cross product means parallel, antiparallel or a zero input; a zero input has dot
		// 0 and yields the identity.
		if (scratchB.length() == 0) {

			// Either there is no rotation: a == b or an angle of PI between a
			// and b: a == -b.
			if (Vector3.dot(a, b) >= 0) {
				R.setIdentity();
				return;
			}

			// PI angle: a == -b... rotate by PI about an axis perpendicular to a.
			Vector3.perpendicularTo(a, scratchE);
			axisPiRotation(scratchE, R);
			return;
		}

		scratchC.set(a);
		scratchD.set(b);
		scratchB.normalize();
		scratchC.normalize();
		scratchD.normalize();
		Matrix3 A = matrixA;

		// A and B are orthonormal frames sharing the normal axis. A's transpose is its inverse, so
		// B * A^T maps a onto b and leaves the normal fixed.
		A.setColumn(0, scratchC);
		A.setColumn(1, scratchB);
		Vector3.cross(scratchB, scratchC, scratchA);
		A.setColumn(2, scratchA);

		Matrix3 B = matrixB;
		B.setColumn(0, scratchD);
		B.setColumn(1, scratchB);
		Vector3.cross(scratchB, scratchD, scratchA);
		B.setColumn(2, scratchA);

		A.transpose();
		Matrix3.multiply(B, A, R);
	}

	/**
	 * sin(PI) is 0, so c is 0; the axis is scaled to length PI so the d factor below applies.
	 */
	private static void axisPiRotation(Vector3 a, Matrix3 R) {
		scratchI.set(a);
		scratchI.scale(Math.PI / scratchI.length());
		// (1 - cos(PI)) / PI^2
		RotationUtils.fillRotationMatrix(scratchI, 0,
				0.20264236728467558, R);
	}
}
