/*
 * Immutable set of attributes for a type: how it is used, its flexibility, a raw flag, an
 * annotation-parameter flag, a set of visited type parameters and an optional default type. The
 * usage, the set and the default type also go to the y_2 superclass and are read back through b(),
 * c() and a(). Changed copies are made by copy$default, where each set bit of the mask keeps the
 * current field value. equals and hashCode ignore the visited set, but toString prints it.
 */
package app.syrovik;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import i7.g_2;
import i7.k_2;

import java.util.Set;

import types.aliases.o0_2;
import types.aliases.r1_2;
import types.aliases.y_2;

import w6.p0_2;

import y7.f1_2;

public final class JavaTypeAttributes extends y_2 {
    /**
     * The usage is stored both here and in the superclass. b() returns this copy.
     */
    @NonNull
    private final r1_2 usage;
    @NonNull
    private final Flexibility flexibility;
    private final boolean isRaw;
    private final boolean isForAnnotationParameter;
    /**
     * Holds the set passed in through an unchecked cast of the wildcard type. The cast keeps the
     * same set object.
     */
    @Nullable
    private final Set<f1_2> visitedTypeParameters;
    @Nullable
    private final o0_2 defaultType;

    public JavaTypeAttributes(@NonNull r1_2 howThisTypeIsUsed,
                              @NonNull Flexibility flexibility,
                              boolean isRaw,
                              boolean isForAnnotationParameter,
                              @Nullable Set<? extends f1_2> visitedTypeParameters,
                              @Nullable o0_2 defaultType) {
        super(howThisTypeIsUsed, visitedTypeParameters, defaultType);
        this.usage = howThisTypeIsUsed;
        this.flexibility = flexibility;
        this.isRaw = isRaw;
        this.isForAnnotationParameter = isForAnnotationParameter;
        this.visitedTypeParameters = (Set<f1_2>) visitedTypeParameters;
        this.defaultType = defaultType;
    }

    /**
     * Builds a new instance from exactly the given arguments and reads nothing from this one.
     */
    @NonNull
    public final JavaTypeAttributes copy(@NonNull r1_2 howThisTypeIsUsed,
                                   @NonNull Flexibility flexibility,
                                   boolean isRaw,
                                   boolean isForAnnotationParameter,
                                   @Nullable Set<? extends f1_2> visitedTypeParameters,
                                   @Nullable o0_2 defaultType){
        return new JavaTypeAttributes(
                howThisTypeIsUsed,
                flexibility,
                isRaw,
                isForAnnotationParameter,
                visitedTypeParameters,
                defaultType
        );
    }

    /**
     * The mask replaces arguments with defaults: 2 sets flexibility to INFLEXIBLE, 4 sets isRaw to
     * false, 8 sets the annotation flag to false, 16 sets the set to null and 32 sets the default
     * type to null. Bit 1 and the marker are not used. Example: 34 = 2 + 32 gives INFLEXIBLE and
     * no default type.
     */
    public JavaTypeAttributes(@NonNull r1_2 howThisTypeIsUsed,
                              Flexibility flexibility,
                              boolean isRaw,
                              boolean isForAnnotationParameter,
                              @Nullable Set<? extends f1_2> visitedTypeParameters,
                              @Nullable o0_2 defaultType,
                              int i ,
                              g_2 defaultConstructorMarker) {
        this(
                howThisTypeIsUsed,
                ((i & 2) != 0) ? Flexibility.INFLEXIBLE : flexibility,
                ((i & 4) != 0) ? false : isRaw,
                ((i & 8) != 0) ? false : isForAnnotationParameter,
                ((i & 16) != 0) ? null : visitedTypeParameters,
                ((i & 32) != 0) ? null : defaultType
        );
    }

    @Nullable
    @Override
    public o0_2 a(){
        return defaultType;
    }

    @NonNull
    @Override
    public r1_2 b(){
        return usage;
    }

    @Nullable
    @Override
    public Set<f1_2> c(){
        return visitedTypeParameters;
    }

    /**
     * Each set bit takes the current value instead of the argument: 1 for usage, 2 for
     * flexibility, 4 for isRaw, 8 for the annotation flag, 16 for the visited set and 32 for the
     * default type. obj is ignored.
     */
    @NonNull
    public static JavaTypeAttributes copy$default(JavaTypeAttributes javaTypeAttributes, r1_2 howThisTypeIsUsed,
                                                              Flexibility flexibility,
                                                              boolean isRaw,
                                                              boolean isForAnnotationParameter,
                                                              Set<? extends f1_2> visitedTypeParameters,
                                                              o0_2 defaultType,
                                                              int i,
                                                              Object obj) {
        return javaTypeAttributes.copy(
                (i & 1) != 0 ? javaTypeAttributes.b() : howThisTypeIsUsed,
                (i & 2) != 0 ? javaTypeAttributes.flexibility : flexibility,
                (i & 4) != 0 ? javaTypeAttributes.isRaw : isRaw,
                (i & 8) != 0 ? javaTypeAttributes.isForAnnotationParameter : isForAnnotationParameter,
                (i & 16) != 0 ? javaTypeAttributes.c() : visitedTypeParameters,
                (i & 32) != 0 ? javaTypeAttributes.a() : defaultType);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof JavaTypeAttributes)) {
            return false;
        }
        JavaTypeAttributes javaTypeAttributes = (JavaTypeAttributes) obj;
        // Compares the default types through k_2.a, the usage by identity, the flexibility, and
        // both flags. Two instances that differ only in their visited sets are equal.
        return k_2.a(javaTypeAttributes.a(), a())
                && javaTypeAttributes.b() == b()
                && javaTypeAttributes.flexibility == flexibility
                && javaTypeAttributes.isRaw == isRaw
                && javaTypeAttributes.isForAnnotationParameter == isForAnnotationParameter;
    }

    @NonNull
    public final Flexibility getFlexibility(){
        return flexibility;
    }

    public final boolean isForAnnotationParameter(){
        return isForAnnotationParameter;
    }

    @Override
    public int hashCode() {
        o0_2 attributes = a();
        int hashCode = attributes != null ? attributes.hashCode() : 0;
        // Each step adds 31 times the running value to itself, which multiplies it by 32, and then
        // adds the next field. Example: if hashCode3 is 1, raw is 1 and forAnnotation is 0, then
        // hashCode4 is 1 + 31 + 1 = 33 and the result is 33 + 1023 + 0 = 1056.
        int hashCode2 = hashCode + (hashCode * 31) + b().hashCode();
        int hashCode3 = hashCode2 + (hashCode2 * 31) + flexibility.hashCode();
        int raw = isRaw ? 1 : 0;
        int hashCode4 = hashCode3 + (hashCode3 * 31) + raw;
        int forAnnotation = isForAnnotationParameter ? 1 : 0;
        return hashCode4 + (hashCode4 * 31) + forAnnotation;
    }

    public final boolean isRaw(){
        return isRaw;
    }

    @NonNull
    public final JavaTypeAttributes withRaw(boolean isRaw){
        // 59 = 1 + 2 + 8 + 16 + 32 leaves only bit 4 clear, so only isRaw comes from the argument.
        // The other false and null arguments are placeholders that get replaced.
        return copy$default(this, null, null, isRaw,
                false, null, null,
                59, null);
    }

    public JavaTypeAttributes withDefaultType(o0_2 defaultType){
        // 31 = 1 + 2 + 4 + 8 + 16 leaves only bit 32 clear, so the default type comes from the
        // argument. A null argument clears it.
        return copy$default(this, null, null, false,
                false, null, defaultType,
                31, null);
    }

    @NonNull
    public final JavaTypeAttributes withFlexibility(@NonNull Flexibility flexibility) {
        // 61 = 1 + 4 + 8 + 16 + 32 leaves only bit 2 clear, so only the flexibility changes.
        return copy$default(this, null, flexibility, false,
                false, null, null,
                61, null);
    }

    @NonNull
    @Override
    public JavaTypeAttributes d(@NonNull f1_2 typeParameter){
        // 47 = 1 + 2 + 4 + 8 + 32 leaves only bit 16 clear, so only the visited set is replaced.
        // It is built by p0_2.l from the current set and the parameter, or by p0_2.c from the
        // parameter alone when there is no current set.
        return copy$default( this, null,
                null , false,
                false,
                c() != null ? p0_2.l(c(), typeParameter)
                        : p0_2.c(typeParameter),
                null,
                47 , null);
    }

    @NonNull
    @Override
    public String toString() {
        // Unlike equals and hashCode, the text includes the visited type parameters.
        StringBuilder sb = new StringBuilder();

        sb.append("JavaTypeAttributes(howThisTypeIsUsed=");
        sb.append(b());
        sb.append(", flexibility=");
        sb.append(flexibility);
        sb.append(", isRaw=");
        sb.append(isRaw);
        sb.append(", isForAnnotationParameter=");
        sb.append(isForAnnotationParameter);
        sb.append(", visitedTypeParameters=");
        sb.append(c());
        sb.append(", defaultType=");
        sb.append(a());
        sb.append(')');

        return sb.toString();
    }
}
