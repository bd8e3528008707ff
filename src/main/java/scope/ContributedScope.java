/*
 * Defines a scope that lists its contributed declarations through a kind filter and a name filter,
 * and looks up a classifier by name. A nested helper fills in omitted filters, selected by a
 * bitmask, before delegating to the scope's own method.
 */
package scope;

import java.util.Collection;

import descriptors.ClassifierDescriptor;
import descriptors.DeclarationDescriptor;

import functions.UnaryFunction;

import lookup.LookupLocation;

import names.Name;

public interface ContributedScope {
    Collection<DeclarationDescriptor> getContributedDescriptors(KindFilter kindFilter,
                                                                UnaryFunction<? super Name, Boolean> nameFilter);

    ClassifierDescriptor getContributedClassifier(Name name,
                                                  LookupLocation location);

    static final class ContributedScopeDefaults {
        /**
         * Bit 1 of mask swaps kindFilter for KindFilter.DEFAULT and bit 2 swaps nameFilter for a
         * filter accepting all names. For example, mask 3 replaces both filters, mask 2 replaces
         * only the name filter, and mask 0 passes both through unchanged.
         */
        public static Collection getContributedDescriptors(ContributedScope scope,
                KindFilter kindFilter,
                UnaryFunction nameFilter,
                int mask,
                Object object) {

            // Any non-null object makes the call fail with UnsupportedOperationException before
            // either filter is examined.
            if(object != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getContributedDescriptors");

            } else {

                if((mask & 1) != 0) {
                    kindFilter = KindFilter.DEFAULT;
                }

                if((mask & 2) != 0) {
                    nameFilter = DeclarationScope.Filters.allNames();
                }

                return scope.getContributedDescriptors(kindFilter, nameFilter);
            }
        }
    }
}
