/*
 * Reduces a type to the type that represents it, following inline classes to their underlying type
 * and type parameters to their representative upper bound, while keeping the nullability of the
 * original. The public entry creates one visited set that the whole recursion shares. A
 * constructor seen twice along the chain stops the expansion with null.
 */
package types.aliases;

import java.util.HashSet;

import kotlin.jvm.internal.Intrinsics;
import typemodel.KotlinTypeMarker;
import typemodel.SimpleTypeMarker;
import typemodel.TypeConstructorMarker;
import typemodel.TypeParameterMarker;

public final class InlineClassUnwrapper {
   public static final KotlinTypeMarker unwrapInlineClass(final TypeSystemContext context, final KotlinTypeMarker type) {
      Intrinsics.checkNotNullParameter(context, "<this>");
      Intrinsics.checkNotNullParameter(type, "inlineClassType");
      // A new set per top-level call keeps separate unwrappings from seeing each other's
      // constructors.
      final HashSet<TypeConstructorMarker> visited = new HashSet<>();
      return unwrapRecursive(context, type, visited);
   }

   // Expands inline classes and type parameters; returns null when a type constructor repeats.
   private static final KotlinTypeMarker unwrapRecursive(TypeSystemContext context, final KotlinTypeMarker type, HashSet<TypeConstructorMarker> visited) {
      final TypeConstructorMarker constructor = context.typeConstructor(type);
      // For example, an inline class A whose underlying type is A again reaches this on the second
      // visit, and the whole chain yields null.
      if (!visited.add(constructor)) {
         return null;
      }

      final TypeParameterMarker typeParameter = context.getTypeParameterClassifier(constructor);
      KotlinTypeMarker expanded;
      if (typeParameter != null) {
         final KotlinTypeMarker upperBound = context.getRepresentativeUpperBound(typeParameter);
         expanded = unwrapRecursive(context, upperBound, visited);
         if (expanded == null) {
            return null;
         }

         boolean upperBoundIsPrimitiveOrInline = context.isInlineClass(context.typeConstructor(upperBound))
               || upperBound instanceof SimpleTypeMarker && context.isPrimitiveType((SimpleTypeMarker)upperBound);
         // A nullable parameter whose bound is primitive or inline, and whose expansion is
         // primitive, returns the nullable bound instead of a nullable primitive.
         if (expanded instanceof SimpleTypeMarker && context.isPrimitiveType((SimpleTypeMarker)expanded)
               && context.isNullableType(type) && upperBoundIsPrimitiveOrInline) {
            return context.makeNullable(upperBound);
         }

         // An explicitly nullable parameter use makes a non-nullable expansion nullable.
         if (!context.isNullableType(expanded) && context.isMarkedNullable(type)) {
            return context.makeNullable(expanded);
         }
      } else {
         // Types that are neither inline classes nor type parameters end the recursion unchanged.
         if (!context.isInlineClass(constructor)) {
            return type;
         }

         KotlinTypeMarker underlying = context.getUnsubstitutedUnderlyingType(type);
         if (underlying == null) {
            return null;
         }

         expanded = unwrapRecursive(context, underlying, visited);
         if (expanded == null) {
            return null;
         }

         // For a nullable inline class, an already nullable or primitive expansion keeps the
         // original inline type; any other expansion is made nullable.
         if (context.isNullableType(type)) {
            if (context.isNullableType(expanded)
                  || expanded instanceof SimpleTypeMarker && context.isPrimitiveType((SimpleTypeMarker)expanded)) {
               return type;
            }

            return context.makeNullable(expanded);
         }
      }

      return expanded;
   }
}
