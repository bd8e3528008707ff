/*
 * Generic member with ordered value parameters, return Type, suspend flag and ArgumentValue kind.
 */
package descriptors;

import java.util.List;

public interface FunctionDescriptor extends MemberDescriptor, GenericDeclaration {
    boolean isSuspend();

    Type getReturnTypeOf();

    List<ParameterDescriptor> getValueParameters();

    ArgumentValue getKind();
}
