/*
 * Builds a Java property descriptor from a getter, an optional setter and the property it
 * overrides, and keeps all three in fields. Modality, visibility and source come from the getter,
 * and the name comes from the overridden property. The annotations are empty and the kind is
 * always DECLARATION.
 */
package descriptors.impl;

import annotations.Annotations;

import descriptors.CallableMemberDescriptor;
import descriptors.ClassDescriptor;
import descriptors.FunctionDescriptor;
import descriptors.PropertyDescriptor;

import kotlin.jvm.internal.Intrinsics;

public final class PropertyWithAccessors extends JavaPropertyDescriptor {
    private final FunctionDescriptor getter;
    private final FunctionDescriptor setter;
    private final PropertyDescriptor overriddenProperty;

    public PropertyWithAccessors(ClassDescriptor ownerDescriptor,
                                 FunctionDescriptor getterMethod,
                                 FunctionDescriptor setterMethod,
                                 PropertyDescriptor overriddenProperty) {

        // The mutability flag is true only when a setter is given, so a null setterMethod yields a
        // read-only property.
        super(
            ownerDescriptor,
            Annotations.Companion.getEmpty(),
            getterMethod.getModality(),
            getterMethod.getVisibility(),
            setterMethod != null,
            overriddenProperty.getName(),
            getterMethod.getSource(),
            null,
            CallableMemberDescriptor.Kind.DECLARATION,
            false,
            null
        );
        // setterMethod is not checked because null is an accepted value meaning the property has
        // no setter.
        Intrinsics.checkNotNullParameter(ownerDescriptor, "ownerDescriptor");
        Intrinsics.checkNotNullParameter(getterMethod, "getterMethod");
        Intrinsics.checkNotNullParameter(overriddenProperty, "overriddenProperty");

        this.getter = getterMethod;
        this.setter = setterMethod;
        this.overriddenProperty = overriddenProperty;
    }
}
