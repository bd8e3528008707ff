/*
 * Member exposing const and lateinit flags and a return Type.
 */
package descriptors;

public interface PropertyDescriptor extends MemberDescriptor {
    boolean isConst();

    boolean isLateInit();

    Type getReturnType();
}
