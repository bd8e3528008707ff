/*
 * Predicate that decides whether a function descriptor is kept for a class descriptor.
 * AcceptAllFilter keeps every function. ExcludeAnnotatedFilter drops a function when the
 * annotation lookup on it returns true. Both are singletons with private constructors, and both
 * reject null arguments through Intrinsics checks before deciding.
 */
package resolution;

import resolution.d_2;

import kotlin.jvm.internal.Intrinsics;

import y7.e_2;
import y7.z0_2;

public interface MemberFilter {
    final class AcceptAllFilter implements MemberFilter {
        public static final MemberFilter.AcceptAllFilter instance = new MemberFilter.AcceptAllFilter();

        private AcceptAllFilter() {}

        @Override
        public boolean accept(e_2 classDescriptor, z0_2 functionDescriptor) {
            Intrinsics.checkNotNullParameter(classDescriptor, "classDescriptor");
            Intrinsics.checkNotNullParameter(functionDescriptor, "functionDescriptor");
            // The class descriptor is checked for null but otherwise ignored.
            return true;
        }
    }

    final class ExcludeAnnotatedFilter implements MemberFilter {
        public static final MemberFilter.ExcludeAnnotatedFilter instance = new MemberFilter.ExcludeAnnotatedFilter();

        private ExcludeAnnotatedFilter() {}

        @Override
        public boolean accept(e_2 classDescriptor, z0_2 functionDescriptor) {
            Intrinsics.checkNotNullParameter(classDescriptor, "classDescriptor");
            Intrinsics.checkNotNullParameter(functionDescriptor, "functionDescriptor");
            // The function is rejected when g on its annotations, called with d_2.a(), returns
            // true. The class descriptor plays no part in the result.
            return !functionDescriptor.getAnnotations().g(d_2.a());
        }
    }

    boolean accept(e_2 classDescriptor, z0_2 functionDescriptor);
}
