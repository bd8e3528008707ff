/*
 * Element exposing external, infix and operator flags and a ModalityKind.
 */
package descriptors;

import modifiers.ModalityKind;

public interface DeclarationFlags extends Element {
    boolean isExternal();

    boolean isInfix();

    ModalityKind getModality();

    boolean isOperator();
}
