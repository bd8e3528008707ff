/*
 * A Type that also exposes an expanded Type and a nullability flag.
 */
package descriptors;

public interface AbbreviatedType extends Type {
    Type getExpandedType();

    boolean isNullable();
}
