/*
 * True only for an AbbreviatedType whose expanded type is non-null and whose isNullable is false.
 */
package descriptors;

public final class TypeChecks {
    public static final boolean isAbbreviated(Type receiver) {
        AbbreviatedType abbreviated = receiver instanceof AbbreviatedType ? (AbbreviatedType) receiver : null;
        return abbreviated != null && abbreviated.getExpandedType() != null && !abbreviated.isNullable();
    }
}
