/*
 * Defines twelve protobuf-style extension descriptors, each built once when the class loads. Each
 * one pairs a containing message type, taken from its default instance, with a field number, a
 * wire type and a value class. The i_2.p calls yield single-valued extensions and the i_2.o calls
 * yield List-valued ones, as their declared generic types show. registerAll adds every descriptor
 * to a registry; a message parsed with that registry can then expose these extension fields, which
 * is how the metadata reader uses it. The descriptors are static and final, so all registries
 * share the same instances.
 */
package metadata;

import java.util.List;

import messages.d_2;
import messages.g_2;
import messages.l_2;
import messages.n_2;
import messages.q_2;
import messages.s_2;
import messages.u_2;

import z8.i_2;
import z8.z_2;

public final class MetadataExtensionRegistrar {
    public static final i_2.f_2<l_2, Integer> versionRequirement;
    public static final i_2.f_2<s8.c_2, List<s8.b_2>> classAnnotation;
    public static final i_2.f_2<d_2, List<s8.b_2>> constructorAnnotation;
    public static final i_2.f_2<s8.i_2, List<s8.b_2>> functionAnnotation;
    public static final i_2.f_2<n_2, List<s8.b_2>> propertyAnnotation;
    public static final i_2.f_2<n_2, List<s8.b_2>> propertyGetterAnnotation;
    public static final i_2.f_2<n_2, List<s8.b_2>> propertySetterAnnotation;
    public static final i_2.f_2<n_2, s8.b_2.b_3.c_2> compileTimeValue;
    public static final i_2.f_2<g_2, List<s8.b_2>> enumEntryAnnotation;
    public static final i_2.f_2<u_2, List<s8.b_2>> typeAnnotation;
    public static final i_2.f_2<q_2, List<s8.b_2>> parameterAnnotation;
    public static final i_2.f_2<s_2, List<s8.b_2>> typeParameterAnnotation;
    static {
        // Field 151 on l_2 carries one INT32 value, read as Integer.
        i_2.f_2<l_2, Integer> f = i_2.p(
                s8.l_2.L(),
                0,
                null,
                null,
                151,
                z_2.b_2.INT32,
                Integer.class
        );
        versionRequirement = f;

        // Most annotation extensions use field 150 as a repeated MESSAGE of s8.b_2. The same
        // number is reused across different containing types, which is allowed because field
        // numbers only need to be unique within one message.
        i_2.f_2<s8.c_2, List<s8.b_2>> g =
                i_2.o(
                        s8.c_2.z0(),
                        s8.b_2.A(),
                        null,
                        150,
                        z_2.b_2.MESSAGE,
                        false,
                        s8.b_2.class
                );
        classAnnotation = g;

        i_2.f_2<d_2, List<s8.b_2>> h =
                i_2.o(
                        d_2.I(),
                        s8.b_2.A(),
                        null,
                        150,
                        z_2.b_2.MESSAGE,
                        false,
                        s8.b_2.class
                );
        constructorAnnotation = h;

        i_2.f_2<s8.i_2, List<s8.b_2>> i =
                i_2.o(
                        s8.i_2.b0(),
                        s8.b_2.A(),
                        null,
                        150,
                        z_2.b_2.MESSAGE,
                        false,
                        s8.b_2.class
                );
        functionAnnotation = i;

        // Four extensions sit on n_2, with field numbers 150 for annotations, 152 for getter
        // annotations, 153 for setter annotations and 151 for the compile-time value. They must
        // stay distinct there, or two extensions would claim the same field of one message.
        i_2.f_2<n_2, List<s8.b_2>> j =
                i_2.o(
                        n_2.Z(),
                        s8.b_2.A(),
                        null,
                        150,
                        z_2.b_2.MESSAGE,
                        false,
                        s8.b_2.class
                );
        propertyAnnotation = j;

        i_2.f_2<n_2, List<s8.b_2>> k =
                i_2.o(
                        s8.n_2.Z(),
                        s8.b_2.A(),
                        null,
                        152,
                        z_2.b_2.MESSAGE,
                        false,
                        s8.b_2.class
                );

        propertyGetterAnnotation = k;

        i_2.f_2<n_2, List<s8.b_2>> l =
                i_2.o(
                        n_2.Z(),
                        s8.b_2.A(),
                        null,
                        153,
                        z_2.b_2.MESSAGE,
                        false,
                        s8.b_2.class
                );

        propertySetterAnnotation = l;

        // This is the only single-valued MESSAGE extension; it carries one s8.b_2.b_3.c_2 value
        // rather than a list.
        i_2.f_2<n_2, s8.b_2.b_3.c_2> m =
                i_2.p(
                        n_2.Z(),
                        s8.b_2.b_3.c_2.M(),
                        s8.b_2.b_3.c_2.M(),
                        null,
                        151,
                        z_2.b_2.MESSAGE,
                        s8.b_2.b_3.c_2.class
                );

        compileTimeValue = m;

        i_2.f_2<g_2, List<s8.b_2>> n =
                i_2.o(
                        s8.g_2.E(),
                        s8.b_2.A(),
                        null,
                        150,
                        z_2.b_2.MESSAGE,
                        false,
                        s8.b_2.class
                );

        enumEntryAnnotation = n;

        i_2.f_2<u_2, List<s8.b_2>> o =
                i_2.o(
                        s8.u_2.J(),
                        s8.b_2.A(),
                        null,
                        150,
                        z_2.b_2.MESSAGE,
                        false,
                        s8.b_2.class
                );

        typeAnnotation = o;

        i_2.f_2<q_2, List<s8.b_2>> p =
                i_2.o(
                        s8.q_2.Y(),
                        s8.b_2.A(),
                        null,
                        150,
                        z_2.b_2.MESSAGE,
                        false,
                        s8.b_2.class
                );

        parameterAnnotation = p;

        i_2.f_2<s_2, List<s8.b_2>> q =
                i_2.o(
                        s8.s_2.L(),
                        s8.b_2.A(),
                        null,
                        150,
                        z_2.b_2.MESSAGE,
                        false,
                        s8.b_2.class
                );

        typeParameterAnnotation = q;
    }

    /**
     * All twelve descriptors must be registered before parsing. Extension fields that are not
     * registered cannot be read as these typed values.
     */
    public static void registerAll(z8.g_2 registry) {
        registry.a(versionRequirement);
        registry.a(classAnnotation);
        registry.a(constructorAnnotation);
        registry.a(functionAnnotation);
        registry.a(propertyAnnotation);
        registry.a(propertyGetterAnnotation);
        registry.a(propertySetterAnnotation);
        registry.a(compileTimeValue);
        registry.a(enumEntryAnnotation);
        registry.a(typeAnnotation);
        registry.a(parameterAnnotation);
        registry.a(typeParameterAnnotation);
    }

}
