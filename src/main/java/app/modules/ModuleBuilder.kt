/*
 * Builds an a_2 from createdAtStart and runs the declaration block on it.
 */
package app.modules

import lb.a_2

fun buildModule(createdAtStart: Boolean = false, moduleDeclaration: a_2.() -> Unit): a_2 =
    a_2(createdAtStart).apply(moduleDeclaration)
