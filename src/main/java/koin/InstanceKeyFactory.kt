/*
 * Joins class full name, type qualifier value or empty, and scope qualifier with colons.
 */
package koin

import kotlin.reflect.KClass
import qualifier.Qualifier
import reflection.ClassNames

fun instanceKey(
	clazz: KClass<*>,
	typeQualifier: Qualifier?,
	scopeQualifier: Qualifier,
) = "${ClassNames.fullName(clazz)}:${typeQualifier?.value ?: ""}:${scopeQualifier}"
