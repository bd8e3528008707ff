/*
 * Converts between Euler angles in degrees, quaternions and 3x3 matrices, and gives an angle
 * between two quaternions. Quaternions are always laid out with x, y, z at indices 0 to 2 and w at
 * index 3. The conversion methods write into caller-supplied arrays, and the class keeps no state
 * beyond its constant tag.
 */
package com.samsung.android.sdk.sensorextension;

class RotationMath {
    static final String TAG = "UvSLocation";

    /**
     * Reads roll, pitch and yaw in degrees from indices 0, 1 and 2 and fills q; e.g. all zeros
     * gives (0, 0, 0, 1).
     */
    public void eulerToQuaternion(float[] q, float[] eulerAngles) {

        double halfYaw = Math.toRadians(eulerAngles[2]) / 2.0;
        double halfPitch = Math.toRadians(eulerAngles[1]) / 2.0;
        double halfRoll = Math.toRadians(eulerAngles[0]) / 2.0;
        double cosRollPitchHalves = Math.cos(halfRoll) * Math.cos(halfPitch);
        double sinRollPitchHalves = Math.sin(halfRoll) * Math.sin(halfPitch);

        q[3] = (float) (cosRollPitchHalves * Math.cos(halfYaw) + sinRollPitchHalves * Math.sin(halfYaw));
        q[0] = (float) (Math.sin(halfRoll) * Math.cos(halfPitch) * Math.cos(halfYaw) - Math.cos(halfRoll) * Math.sin(halfPitch) * Math.sin(halfYaw));
        q[1] = (float) (Math.cos(halfRoll) * Math.sin(halfPitch) * Math.cos(halfYaw) + Math.sin(halfRoll) * Math.cos(halfPitch) * Math.sin(halfYaw));
        q[2] = (float) (cosRollPitchHalves * Math.sin(halfYaw) - sinRollPitchHalves * Math.cos(halfYaw));
    }

    /**
     * Index 0 uses atan rather than atan2, so it stays within plus or minus 90 degrees, and a zero
     * mat[2][2] gives ±90 or NaN; a mat[2][0] outside -1..1 makes index 1 NaN.
     */
    public void matrixToEuler(float[] euler, float[][] mat) {
        euler[0] = (float) Math.atan(mat[2][1] / mat[2][2]);
        euler[1] = (float) Math.asin((-mat[2][0]));
        euler[2] = (float) Math.atan2(mat[1][0], mat[0][0]);

        for (int i = 0; i < euler.length; ++i)
            euler[i] = (float) Math.toDegrees(euler[i]);
    }

    /**
     * Builds the row-major rotation matrix without normalizing q, so a non-unit quaternion also
     * scales it; (0, 0, 0, 1) gives the identity.
     */
    public void quaternionToMatrix(float[][] dstMat, float[] q) {
        double w = q[3];
        double xi = q[0];
        double yj = q[1];
        double zk = q[2];

        dstMat[0][0] = (float) (w * w + xi * xi - yj * yj - zk * zk);

        dstMat[0][1] = (float) (2 * (xi * yj - w * zk));

        dstMat[0][2] = (float) (2 * (xi * zk + w * yj));

        dstMat[1][0] = (float) (2 * (xi * yj + w * zk));

        dstMat[1][1] = (float) (w * w - xi * xi + yj * yj - zk * zk);

        dstMat[1][2] = (float) (2 * (yj * zk - w * xi));

        dstMat[2][0] = (float) (2 * (xi * zk - w * yj));

        dstMat[2][1] = (float) (2 * (yj * zk + w * xi));

        dstMat[2][2] = (float) (w * w - xi * xi - yj * yj + zk * zk);
    }

    /**
     * Treats both quaternions as 4-vectors, taking their normalized dot product and then acos in
     * degrees, so identical inputs give 0 and q against -q gives 180. A zero-length input, or
     * rounding that pushes the ratio past 1, makes the result NaN.
     */
    public float angleBetween(float[] initialQuaterion, float[] currentQuaterion) {
        float result = (float) ((initialQuaterion[0] * currentQuaterion[0] + initialQuaterion[1] *
                currentQuaterion[1] + initialQuaterion[2] * currentQuaterion[2] + initialQuaterion[3] *
                currentQuaterion[3]) / Math.sqrt((initialQuaterion[0] * initialQuaterion[0] +
                initialQuaterion[1] * initialQuaterion[1] + initialQuaterion[2] * initialQuaterion[2] +
                initialQuaterion[3] * initialQuaterion[3])));

        result = (float) (result / Math.sqrt((currentQuaterion[0] * currentQuaterion[0] +
                currentQuaterion[1] * currentQuaterion[1] + currentQuaterion[2] * currentQuaterion[2] +
                currentQuaterion[3] * currentQuaterion[3])));

        result = (float) Math.toDegrees(Math.acos(result));
        return result;
    }

    /**
     * Builds the same row-major matrix as quaternionToMatrix, with diagonals that hold for a unit
     * quaternion. It then writes pitch into index 0, roll into 1 and yaw into 2, all in degrees.
     */
    public void quaternionToEuler(float[] dstEuler, float[] q) {
        double cosPitch, sinRoll, cosRoll;
        double[] rotationMatrix = new double[9];
        double sqw = 2.0 * q[3] * q[3];
        double sqx = 2.0 * q[0] * q[0];
        double sqy = 2.0 * q[1] * q[1];
        double sqz = 2.0 * q[2] * q[2];
        rotationMatrix[0] = sqw + sqx - 1.0;
        rotationMatrix[1] = 2.0 * ((double) q[0] * q[1] - (double) q[2] * q[3]);
        rotationMatrix[2] = 2.0 * ((double) q[0] * q[2] + (double) q[1] * q[3]);
        rotationMatrix[3] = 2.0 * ((double) q[0] * q[1] + (double) q[2] * q[3]);
        rotationMatrix[4] = sqw + sqy - 1.0;
        rotationMatrix[5] = 2.0 * ((double) q[1] * q[2] - (double) q[3] * q[0]);
        rotationMatrix[6] = 2.0 * ((double) q[0] * q[2] - (double) q[1] * q[3]);
        rotationMatrix[7] = 2.0 * ((double) q[1] * q[2] + (double) q[3] * q[0]);
        rotationMatrix[8] = sqw + sqz - 1.0;

        float roll, pitch, yaw;

        // Roll's magnitude comes from acos of the length of entries 2 and 5, and its sign from
        // whether entry 8 is negative; cosPitch only serves as the zero threshold. For the
        // identity quaternion this gives roll -90, pitch 0 and yaw 0.
        cosRoll = -rotationMatrix[2];
        sinRoll = Math.sqrt(rotationMatrix[5] * rotationMatrix[5] + cosRoll * cosRoll);
        cosPitch = 0;
        if ((-rotationMatrix[8]) > cosPitch) {
            roll = (float) (Math.acos(sinRoll) * (180.0 / Math.PI));
        } else {
            roll = -(float) (Math.acos(sinRoll) * (180.0 / Math.PI));
        }
        pitch = (float) (Math.asin(rotationMatrix[6]) * (180.0 / Math.PI));
        yaw = (float) (Math.atan2(-rotationMatrix[3], rotationMatrix[0]) * (180.0 / Math.PI));

        dstEuler[2] = yaw;
        dstEuler[1] = roll;
        dstEuler[0] = pitch;
    }


}
