/*
 * Annotated, flagged, named declaration that reports its containing ClassDescriptor.
 */
package descriptors;

public interface MemberDescriptor extends AnnotatedDeclaration, DeclarationFlags, NamedElement {
    ClassDescriptor getContainingClass();
}
