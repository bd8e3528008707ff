/*
 * Type with a classifier, ordered type arguments, a nullability mark, and fully-qualified and
 * debug names.
 */
package descriptors;

import java.util.List;

public interface SimpleType extends Type {
    String getFqNameString();

    List<Type> getArguments();

    Classifier getConstructorDescriptor();

    String getDebugName();

    boolean isMarkedNullable();
}
