/*
 * Stores how a type is used, the related type parameters and an attributes type; only the usage is
 * checked for null.
 */
package types.aliases;

import java.util.Set;

import descriptors.TypeParameterDescriptor;
import kotlin.jvm.internal.Intrinsics;

public class TypeUsageContext {
   private final TypeUsage usage;
   private final Set<TypeParameterDescriptor> typeParameters;
   private final KotlinType attributes;

   public TypeUsageContext(TypeUsage howThisTypeIsUsed, Set<? extends TypeParameterDescriptor> typeParameters, KotlinType attributes) {
      Intrinsics.checkNotNullParameter(howThisTypeIsUsed, "howThisTypeIsUsed");
      this.usage = howThisTypeIsUsed;
      // The set is cast without copying, so later changes to the caller's set are visible here.
      this.typeParameters = (Set<TypeParameterDescriptor>)typeParameters;
      this.attributes = attributes;
   }

   // The base implementations below always throw.
   public KotlinType getAttributes() {
      throw null;
   }

   public TypeUsage getUsage() {
      throw null;
   }

   public Set<TypeParameterDescriptor> getTypeParameters() {
      throw null;
   }

   public TypeUsageContext withTypeParameter(TypeParameterDescriptor typeParameter) {
      throw null;
   }

   @Override
   public int hashCode() {
      throw null;
   }
}
