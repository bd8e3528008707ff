/*
 * Extension that declares the given Android context in the container. It logs an INFO line when
 * that level is enabled, builds a module whose singleton-kind definition always returns that same
 * context, and returns the receiver so calls can be chained.
 */
@file:JvmName("a_2")

package app.injection.android

import android.app.Application
import android.content.Context
import kotlin.reflect.KClass

/**
 * Declare Android Context as Koin bean.
 * Also gives Application bean if context is Application class type.
 * @Bean : [Application] or [Context]
 *
 * @param androidContext
 */
fun eb.b_2.a(androidContext: Context): eb.b_2 {
    if (b().d().b(kb.b_2.INFO)) {
        val logger = b().d()
        if (logger.b(kb.b_2.INFO)) logger.a(kb.b_2.INFO, "[init] declare Android Context")
    }

    // Branch on the runtime type: an Application gets a definition typed as Application, also
    // passed with the Context and Application classes to qb.a_2.a. Any other context is declared
    // only as Context.
    val moduleInit: lb.a_2.() -> Unit = if (androidContext is Application) ({
        val factory = jb.e_2(
            gb.a_2<Application>(ob.c_2.e.a(), Application::class, null, { _, _ -> androidContext }, gb.d_2.Singleton, emptyList())
        )
        f(factory)
        if (e()) g(factory)
        qb.a_2.a(gb.e_2(this, factory), arrayOf<KClass<*>>(Context::class, Application::class))
    })
    else ({
        val factory = jb.e_2(
            gb.a_2<Context>(ob.c_2.e.a(), Context::class, null, { _, _ -> androidContext }, gb.d_2.Singleton, emptyList())
        )
        f(factory)
        if (e()) g(factory)
        gb.e_2(this, factory)
    })

    eb.a_2.g(b(), listOf(qb.b_2.b(false, moduleInit, 1, null)), false, 2, null)

    return this
}
