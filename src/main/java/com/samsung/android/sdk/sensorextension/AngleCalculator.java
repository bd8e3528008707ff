/*
 * Measures how far a device orientation quaternion is from a target angle: RotationMath turns the
 * quaternion into Euler angles, and the second component is compared with target[1]. The scratch
 * arrays are reused on every call, so concurrent calls on one instance would overwrite each
 * other's values.
 */
package com.samsung.android.sdk.sensorextension;

class AngleCalculator {
    static final String TAG = "UvSLocation";
    private RotationMath converter = null;
    private float diff = 0.0F;
    private float[] reference = null;
    private float[] quaternion = null;
    private float[] euler = null;

    public AngleCalculator() {
        converter = new RotationMath();
        reference = new float[3];
        quaternion = new float[4];
        euler = new float[3];
    }


    public float computeAngle(float[] currentQuaternion, float[] target) {
        for (int i = 0; i < currentQuaternion.length; ++i)
            quaternion[i] = currentQuaternion[i];
        // A three-element input is treated as x, y, z of a unit quaternion and w is rebuilt, e.g.
        // (0.6, 0, 0) gives w = 0.8.
        if (currentQuaternion.length == 3)
            quaternion[3] = (float) Math.sqrt(1 - quaternion[0] * quaternion[0]
                    - quaternion[1] * quaternion[1] - quaternion[2] * quaternion[2]);

        reference[0] = 0;
        reference[1] = target[1];
        reference[2] = target[0];

        converter.quaternionToEuler(euler, quaternion);

        // euler[1] is the roll term from quaternionToEuler and only target[1] takes part, e.g.
        // roll 30 against 45 returns 15.
        diff = Math.abs(euler[1] - reference[1]);

        return diff;
    }

}
