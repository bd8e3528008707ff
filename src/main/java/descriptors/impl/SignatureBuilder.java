/*
 * Declares a callable member descriptor that can return a SignatureBuilder for new type
 * parameters, parameter types, property type and a single user-data key and value pair.
 */
package descriptors.impl;

import java.util.List;

import descriptors.CallableDescriptor;
import descriptors.CallableMemberDescriptor;

import tuples.ValuePair;

import types.aliases.SupertypeType;

public interface SignatureBuilder extends CallableMemberDescriptor {
    SignatureBuilder withSignature(SupertypeType typeParameters,
                                   List<SupertypeType> parameters,
                                   SupertypeType propertyType,
                                   ValuePair<CallableDescriptor.UserDataKey<?>, ?> userData);
}
