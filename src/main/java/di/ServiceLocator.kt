/*
 * Both Koin definitions are single, so each is created once per Koin container. DeviceInfo gets
 * the preferences through get().
 */
package di

import android.content.Context
import android.content.SharedPreferences
import device.DeviceInfo
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The app's Koin modules and its one SharedPreferences file.
 */
object ServiceLocator {

    @JvmStatic
    fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences("nsystest", Context.MODE_PRIVATE)

    @JvmStatic
    fun getModules(): List<Module> = listOf(module {
        single { getPreferences(androidContext()) }
        single { DeviceInfo(androidContext(), get()) }
    })
}
