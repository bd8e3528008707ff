package resolution;

import i7.k_2;

import types.aliases.o0_2;

import x8.b_2;

public interface TypeMapper {
    final class IdentityTypeMapper implements TypeMapper {
        public static final TypeMapper.IdentityTypeMapper instance = new TypeMapper.IdentityTypeMapper();

        private IdentityTypeMapper() {}

        @Override
        public o0_2 mapType(b_2 classId, o0_2 computedType) {
            k_2.f(classId, "classId");
            k_2.f(computedType, "computedType");
            return computedType;
        }
    }

    o0_2 mapType(b_2 classId, o0_2 computedType);
}
