/*
 * A Type exposing a delegate Type through getDelegate.
 */
package descriptors;

public interface WrappedType extends Type {
    Type getDelegate();
}
