/*
 * Interface that supplies extra members for a class descriptor: functions by name, properties,
 * nested classes and constructors. EmptyScopeProvider is the shared singleton that adds nothing.
 * After checking its arguments, it returns an empty list from all four methods.
 */
package resolution;

import kotlin.jvm.internal.Intrinsics;

import java.util.Collection;

import types.aliases.g0_2;

import kotlin.collections.CollectionsKt;

import x8.f_2;

import y7.d_2;
import y7.e_2;
import y7.z0_2;

public interface ExtraScopeProvider {
    final class EmptyScopeProvider implements ExtraScopeProvider {
        /**
         * Its only instance, since the constructor is private.
         */
        public static final ExtraScopeProvider.EmptyScopeProvider instance = new ExtraScopeProvider.EmptyScopeProvider();

        private EmptyScopeProvider() {}

        @Override
        public Collection<z0_2> getFunctions(f_2 name, e_2 classDescriptor) {
            // Kotlin's Intrinsics check throws when an argument is null, naming the parameter in
            // the message. So even the empty provider rejects nulls.
            Intrinsics.checkNotNullParameter(name, "name");
            Intrinsics.checkNotNullParameter(classDescriptor, "classDescriptor");
            // Kotlin's emptyList is read-only, so callers must copy it before adding members. The
            // raw Collection cast lets it stand in for the typed return.
            return (Collection)CollectionsKt.emptyList();
        }

        @Override
        public Collection<g0_2> getProperties(e_2 classDescriptor) {
            Intrinsics.checkNotNullParameter(classDescriptor, "classDescriptor");
            return (Collection)CollectionsKt.emptyList();
        }

        @Override
        public Collection<d_2> getNestedClasses(e_2 classDescriptor) {
            Intrinsics.checkNotNullParameter(classDescriptor, "classDescriptor");
            return (Collection)CollectionsKt.emptyList();
        }

        @Override
        public Collection<f_2> getConstructors(e_2 classDescriptor) {
            Intrinsics.checkNotNullParameter(classDescriptor, "classDescriptor");
            return (Collection)CollectionsKt.emptyList();
        }
    }

    Collection<z0_2> getFunctions(f_2 name, e_2 classDescriptor);
    Collection<g0_2> getProperties(e_2 classDescriptor);
    Collection<d_2> getNestedClasses(e_2 classDescriptor);
    Collection<f_2> getConstructors(e_2 classDescriptor);
}
