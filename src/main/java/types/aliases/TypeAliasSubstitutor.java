/*
 * Records one step of type alias expansion: the alias, the projections it was applied to, a map
 * from the alias's type parameters to those projections, and the enclosing step as parent.
 * Factory.expand creates each step. substituteConstructor gives the projection that replaces a
 * parameter met inside the alias body. containsDescriptor walks the parent chain, so a caller can
 * tell whether an alias is already being expanded further up.
 */
package types.aliases;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import collections.CollectionsKt;
import collections.MapsKt;
import descriptors.ClassifierDescriptor;
import descriptors.TypeAliasDescriptor;
import descriptors.TypeParameterDescriptor;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TypeAliasSubstitutor {
   /**
    * Shared factory instance; the null marker only selects the public constructor.
    */
   public static final Factory FACTORY = new Factory(null);
   /**
    * Null for the outermost expansion; otherwise it is the substitutor from which the current
    * alias was reached.
    */
   private final TypeAliasSubstitutor parent;
   private final TypeAliasDescriptor descriptor;
   private final List<TypeProjection> arguments;
   /**
    * Keyed by the original parameter descriptors built in Factory.expand, so a lookup matches only
    * when it uses those same keys.
    */
   private final Map<TypeParameterDescriptor, TypeProjection> substitution;

   private TypeAliasSubstitutor(TypeAliasSubstitutor parent, TypeAliasDescriptor descriptor, List<? extends TypeProjection> arguments, Map<TypeParameterDescriptor, ? extends TypeProjection> substitution) {
      this.parent = parent;
      this.descriptor = descriptor;
      this.arguments = (List<TypeProjection>)arguments;
      this.substitution = (Map<TypeParameterDescriptor, TypeProjection>)substitution;
   }

   /**
    * Delegates to the private constructor; the marker is never read.
    */
   public TypeAliasSubstitutor(TypeAliasSubstitutor parent, TypeAliasDescriptor descriptor, List arguments, Map substitution, DefaultConstructorMarker marker) {
      this(parent, descriptor, arguments, substitution);
   }

   public final List<TypeProjection> getArguments() {
      return this.arguments;
   }

   public final TypeAliasDescriptor getDescriptor() {
      return this.descriptor;
   }

   // Only type parameters of the alias are substituted; other classifiers give null.
   public final TypeProjection substituteConstructor(TypeConstructor constructor) {
      Intrinsics.checkNotNullParameter(constructor, "constructor");
      ClassifierDescriptor classifier = constructor.getDeclarationDescriptor();
      TypeProjection projection = null;
      if (classifier instanceof TypeParameterDescriptor) {
         projection = (TypeProjection)this.substitution.get(classifier);
      }

      return projection;
   }

   // Looks for the descriptor in this expansion and then in its parents.
   public final boolean containsDescriptor(TypeAliasDescriptor descriptor) {
      Intrinsics.checkNotNullParameter(descriptor, "descriptor");
      boolean contains = true;
      // With a chain A to B to C, asking C about A checks C, then B, then A, and returns true;
      // recursion depth grows with the length of the chain.
      if (!Intrinsics.areEqual(this.descriptor, descriptor)) {
         TypeAliasSubstitutor parentSubstitutor = this.parent;
         if (parentSubstitutor == null || !parentSubstitutor.containsDescriptor(descriptor)) {
            contains = false;
         }
      }

      return contains;
   }

   public static final class Factory {
      private Factory() {
      }

      public Factory(DefaultConstructorMarker marker) {
         this();
      }

      public final TypeAliasSubstitutor expand(TypeAliasSubstitutor parent, TypeAliasDescriptor typeAliasDescriptor, List<? extends TypeProjection> arguments) {
         Intrinsics.checkNotNullParameter(typeAliasDescriptor, "typeAliasDescriptor");
         Intrinsics.checkNotNullParameter(arguments, "arguments");
         List<TypeParameterDescriptor> parameters = typeAliasDescriptor.getTypeConstructor().getParameters();
         Intrinsics.checkNotNullExpressionValue(parameters, "typeAliasDescriptor.typeConstructor.parameters");
         Iterable<TypeParameterDescriptor> parameterIterable = (Iterable)parameters;
         Collection originals = new ArrayList(CollectionsKt.collectionSizeOrDefault(parameterIterable, 10));
         Iterator<TypeParameterDescriptor> iterator = parameterIterable.iterator();

         while(iterator.hasNext()) {
            // The keys are the originals of the parameters, not the parameter descriptors as
            // returned by the type constructor.
            originals.add(iterator.next().getOriginal());
         }

         // Pairs parameters with arguments by position, so the first parameter maps to the first
         // argument; the full arguments list is still stored in the substitutor.
         Map map = MapsKt.toMap((Iterable)CollectionsKt.zip(originals, (Iterable)arguments));
         return new TypeAliasSubstitutor(parent, typeAliasDescriptor, arguments, map, null);
      }
   }
}
