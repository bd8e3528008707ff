/*
 * Reads Android system properties by calling the hidden android.os.SystemProperties.get(String,
 * String) through reflection. The class is looked up once, when this class loads. If it is absent
 * the field is null, and get returns the default, as it does for any reflection failure.
 */
package app.device2;

import android.annotation.SuppressLint;

import java.lang.reflect.Method;

public class SystemPropertyReader {
    private static final Class<?> systemPropertiesClass = loadSystemPropertiesClass();

    public static String get(String propName, String defaultValue) {
        try {
            Method method = systemPropertiesClass.getMethod("get", String.class, String.class);
            return (String) method.invoke(null, propName, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @SuppressLint("PrivateApi")
    private static Class<?> loadSystemPropertiesClass() {
        try {
            return Class.forName("android.os.SystemProperties");
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
