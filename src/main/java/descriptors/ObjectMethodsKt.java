/*
 * Recognizes toString, hashCode and equals(Object) functions, but only among members of classes
 * whose isSealed is true. isObjectOverride checks that flag and the FunctionDescriptor type,
 * isObjectMethod switches on the name's b() value, and hasObjectSignature inspects the equals
 * parameter.
 */
package descriptors;

import kotlin.jvm.internal.Intrinsics;

import names.FqName;

public final class ObjectMethodsKt {
    // equals counts only when its single parameter is java.lang.Object
    private static final boolean hasObjectSignature(FunctionDescriptor functionDescriptor) {
        // singleOrNull gives null for zero or several parameters, so those cases and a parameter
        // whose type is not a SimpleType return false.
        ParameterDescriptor parameterDescriptor = (ParameterDescriptor) kotlin.collections.CollectionsKt.singleOrNull(functionDescriptor.getValueParameters());
        Type parameterType = parameterDescriptor != null ? parameterDescriptor.getType() : null;
        SimpleType simpleType = parameterType instanceof SimpleType ? (SimpleType) parameterType : null;
        if (simpleType == null) {
            return false;
        }
        Classifier classifier = simpleType.getConstructorDescriptor();
        if (!(classifier instanceof ClassDescriptor)) {
            return false;
        }
        FqName classId = ((ClassDescriptor) classifier).getClassId();
        return classId != null && Intrinsics.areEqual(classId.b(), "java.lang.Object");
    }

    private static final boolean isObjectMethod(FunctionDescriptor functionDescriptor) {
        String name = functionDescriptor.getName().b();
        switch (name) {
            case "toString":
            case "hashCode":
                // toString and hashCode qualify only with an empty parameter list.
                return functionDescriptor.getValueParameters().isEmpty();
            case "equals":
                return hasObjectSignature(functionDescriptor);
            default:
                return false;
        }
    }

    public static final boolean isObjectOverride(MemberDescriptor memberDescriptor) {
        Intrinsics.checkNotNullParameter(memberDescriptor, "<this>");
        // isSealed is tested first, so the function checks are skipped for members of other
        // classes.
        return memberDescriptor.getContainingClass().isSealed() && (memberDescriptor instanceof FunctionDescriptor) && isObjectMethod((FunctionDescriptor) memberDescriptor);
    }
}
