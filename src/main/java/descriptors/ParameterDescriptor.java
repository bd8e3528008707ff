/*
 * Annotated parameter exposing its Type, Name and whether it has a default.
 */
package descriptors;

import names.Name;

public interface ParameterDescriptor extends AnnotatedDeclaration {
    Type getType();

    boolean hasDefault();

    Name getName();
}
