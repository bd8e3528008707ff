/*
 * Extension that adds the given classes to the result of f(), passes that to g, then calls h with
 * a key per class and returns the receiver.
 */
package app.modules

import koin.e_2
import kotlin.reflect.KClass

fun e_2<*>.registerClasses(classes: Array<KClass<*>>): e_2<*> = this.apply {
    a().c().run {
        g(this.f() + classes)
        classes.forEach {
            val key = gb.b_2.a(
                it,
                this@registerClasses.a().c().d(),
                this@registerClasses.a().c().e()
            )
            this@registerClasses.b().h(key, this@registerClasses.a())
        }
    }
}
