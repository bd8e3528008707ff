/*
 * Pairs a Module with the Factory producing R, compared by value.
 */
package koin

import factory.Factory
import module.Module

data class KoinDefinition<R>(
	val module: Module,
	val factory: Factory<R>,
)
