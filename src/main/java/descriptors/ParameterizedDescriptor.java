/*
 * Generic member that also exposes an ordered list of ParameterDescriptor values.
 */
package descriptors;

import java.util.List;

public interface ParameterizedDescriptor extends MemberDescriptor, GenericDeclaration {
    List<ParameterDescriptor> getParameters();
}
