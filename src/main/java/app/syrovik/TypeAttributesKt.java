/*
 * Factory functions for JavaTypeAttributes with INFLEXIBLE flexibility and no default type. The
 * visited set is either absent or started from the one type parameter given. The second overload
 * fills defaults from a bit mask and then calls the first.
 */
package app.syrovik;

import androidx.annotation.NonNull;

import java.util.Set;

import types.aliases.r1_2;

import w6.p0_2;

import y7.f1_2;

public final class TypeAttributesKt {

    @NonNull
    public static final JavaTypeAttributes createTypeAttributes(@NonNull r1_2 howThisTypeIsUsed,
                                                    boolean isForAnnotationParameter,
                                                    boolean isRaw,
                                                    f1_2 typeParameter) {
        // A null parameter gives a null set rather than an empty one.
        Set typeParameters = typeParameter != null ? p0_2.c(typeParameter) : null;
        // Mask 34 = 2 + 32, so the null flexibility becomes INFLEXIBLE and the default type stays
        // null.
        return new JavaTypeAttributes(howThisTypeIsUsed, null, isRaw,
                isForAnnotationParameter, typeParameters, null, 34, null);
    }

    public static JavaTypeAttributes createTypeAttributes(r1_2 howThisTypeIsUsed,
                                                          boolean isForAnnotationParameter,
                                                          boolean isRaw,
                                                          f1_2 typeParameter, int i,
                                                          Object obj) {
        // Bit 1 sets the annotation flag to false, bit 2 sets isRaw to false and bit 4 sets the
        // type parameter to null. obj is ignored. Example: i = 6 keeps only the caller's
        // annotation flag.
        boolean isForAnnotationParameter2 = (i & 1) != 0 ? false : isForAnnotationParameter;
        boolean isRaw2 = (i & 2) != 0 ? false : isRaw;
        if ((i & 4) != 0) {
            typeParameter = null;
        }
        return createTypeAttributes(howThisTypeIsUsed, isForAnnotationParameter2, isRaw2, typeParameter);
    }
}
