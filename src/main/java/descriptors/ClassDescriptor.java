/*
 * Query-only contract for a class-like Classifier: modifier flags, generic type parameters, nested
 * names, functions, supertypes, member types and an outer descriptor.
 */
package descriptors;

import java.util.Collection;

import names.FqName;
import names.Name;

public interface ClassDescriptor extends Classifier, DeclarationFlags, GenericDeclaration {
    boolean isValue();

    Collection<PropertyDescriptor> getConstructors();

    boolean isData();

    /**
     * ObjectMethodsKt.isObjectOverride returns false for members of a class whose isSealed is
     * false.
     */
    boolean isSealed();

    ClassVisibility getVisibility();

    Collection<Name> getNestedNames();

    Collection<FunctionDescriptor> getFunctions();

    Collection<SimpleType> getReferencedTypes();

    FqName getClassId();

    Collection<ParameterizedDescriptor> getSupertypes();

    Collection<SimpleType> getDeclaredMembers();

    ClassDescriptor getOuterDescriptor();

    Collection<ReceiverDescriptor> getTypeParameters();

    boolean isInterface();

    boolean isCompanion();

    boolean isAbstract();
}
