/*
 * Element exposing an outer ClassDescriptor, nested ArgumentValue items, a ClassId, and inline and
 * inner flags.
 */
package descriptors;

import java.util.Collection;

import names.ClassId;

public interface ClassContainer extends Element {
    ClassDescriptor getOuterClass();

    Collection<ArgumentValue> getNested();

    ClassId getFqName();

    boolean isInline();

    boolean isInner();
}
