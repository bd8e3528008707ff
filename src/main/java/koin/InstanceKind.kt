/*
 * Lists three instance kinds: Singleton, Factory and Scoped.
 */
package koin

enum class InstanceKind {
	Singleton,
	Factory,
	Scoped,
}
