/*
 * Checks RotationUtils by applying the matrices it fills to sample vectors. vector builds a
 * Vector3, apply multiplies a Matrix3 by a vector row by row, and assertVector compares components
 * within 1e-6. The tests cover a quarter turn, round trips from rotation vector to matrix and back
 * across several angle ranges, and rotationBetween for perpendicular, opposite and parallel
 * inputs.
 */
package com.minodor.rotation;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** J12: rotation vector to matrix and back, and the rotation between two vectors. */
public class RotationUtilsTest {

    private static Vector3 vector(double x, double y, double z) {
        Vector3 v = new Vector3();
        v.set(x, y, z);
        return v;
    }

    private static Vector3 apply(Matrix3 r, Vector3 v) {
        return vector(r.get(0, 0) * v.x + r.get(0, 1) * v.y + r.get(0, 2) * v.z,
                r.get(1, 0) * v.x + r.get(1, 1) * v.y + r.get(1, 2) * v.z,
                r.get(2, 0) * v.x + r.get(2, 1) * v.y + r.get(2, 2) * v.z);
    }

    private static void assertVector(double x, double y, double z, Vector3 v) {
        assertEquals(x, v.x, 1e-6);
        assertEquals(y, v.y, 1e-6);
        assertEquals(z, v.z, 1e-6);
    }

    @Test
    public void quarterTurnAboutZTurnsXIntoY() {
        Matrix3 r = new Matrix3();
        // A rotation vector of length PI/2 along z turns x onto y and leaves z fixed, following
        // the right-hand rule.
        RotationUtils.rotationVectorToMatrix(vector(0, 0, Math.PI / 2), r);
        assertVector(0, 1, 0, apply(r, vector(1, 0, 0)));
        assertVector(0, 0, 1, apply(r, vector(0, 0, 1)));
    }

    @Test
    public void everyAngleRangeRoundTrips() {
        // Tiny (series), below PI/4 (asin), middle (acos) and near PI (symmetric part).
        for (double angle : new double[]{1e-5, 0.5, 2.0, 3.0}) {
            // The axis (2, -1, 2) has length 3; after normalizing, scaling sets the rotation
            // angle, so the round trip must return the same vector.
            Vector3 rv = vector(2, -1, 2);
            rv.normalize();
            rv.scale(angle);
            Matrix3 r = new Matrix3();
            RotationUtils.rotationVectorToMatrix(rv, r);
            Vector3 back = new Vector3();
            RotationUtils.toRotationVector(r, back);
            assertVector(rv.x, rv.y, rv.z, back);
        }
    }

    @Test
    public void rotationBetweenTurnsOneDirectionOntoTheOther() {
        Matrix3 r = new Matrix3();
        RotationUtils.rotationBetween(vector(2, 0, 0), vector(0, 0, 3), r);
        // The lengths 2 and 3 differ, so only direction matters: x is turned onto z, and y,
        // perpendicular to both, stays put.
        assertVector(0, 0, 1, apply(r, vector(1, 0, 0)));
        assertVector(0, 1, 0, apply(r, vector(0, 1, 0)));

        RotationUtils.rotationBetween(vector(1, 2, 3), vector(-1, -2, -3), r);
        // Opposite directions call for a half turn, and the vector must still land exactly on its
        // negation.
        assertVector(-1, -2, -3, apply(r, vector(1, 2, 3)));

        RotationUtils.rotationBetween(vector(1, 1, 0), vector(2, 2, 0), r);
        // Parallel inputs give the identity, leaving (1, 2, 3) unchanged.
        assertVector(1, 2, 3, apply(r, vector(1, 2, 3)));
    }
}
