/*
 * Annotated element listing overridden Overridable items and an FqName for them, and finding
 * ClassDescriptors whose Name passes a filter.
 */
package descriptors;

import java.util.Collection;

import kotlin.jvm.functions.Function1;

import names.FqName;
import names.Name;

public interface Overridable extends AnnotatedDeclaration, Element {
    Collection<Overridable> getOverridden();

    FqName getOverriddenClassId();

    Collection<ClassDescriptor> findClasses(Function1<? super Name, Boolean> nameFilter);
}
