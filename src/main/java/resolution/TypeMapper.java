/*
 * Hook that may replace the type computed for a class id. IdentityTypeMapper is the singleton that
 * returns the computed type unchanged.
 */
package resolution;

import kotlin.jvm.internal.Intrinsics;

import types.aliases.o0_2;

import x8.b_2;

public interface TypeMapper {
    final class IdentityTypeMapper implements TypeMapper {
        public static final TypeMapper.IdentityTypeMapper instance = new TypeMapper.IdentityTypeMapper();

        private IdentityTypeMapper() {}

        @Override
        public o0_2 mapType(b_2 classId, o0_2 computedType) {
            Intrinsics.checkNotNullParameter(classId, "classId");
            Intrinsics.checkNotNullParameter(computedType, "computedType");
            // The class id is only null-checked, so each input type comes back as the same object.
            return computedType;
        }
    }

    o0_2 mapType(b_2 classId, o0_2 computedType);
}
