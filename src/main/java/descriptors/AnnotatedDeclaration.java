/*
 * Element exposing ClassContainer annotations, found by FqName or listed, plus a deprecation flag.
 */
package descriptors;

import java.util.Collection;

import names.FqName;

public interface AnnotatedDeclaration extends Element {
    ClassContainer findAnnotation(FqName fqName);

    Collection<ClassContainer> getAnnotations();

    boolean isDeprecated();
}
