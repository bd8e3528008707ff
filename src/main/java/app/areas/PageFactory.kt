/*
 * Builds the ordered page list: area test pages first, chosen from the app configuration when it
 * lists pages and from the default names in Results otherwise, then one results page at the end.
 * createPageList drives createAreaPages, which turns each name into an entry through
 * createAreaPage. Names with no matching fragment are logged and dropped, so the list can hold
 * fewer areas than names given.
 */
package app.areas

import android.content.res.Resources
import com.obdadex.nsystest.App
import com.obdadex.nsystest.R
import com.obdadex.nsystest.model.Configuration
import com.obdadex.nsystest.model.Results
import app.diagnostics.fragments.AudioTestFragment
import app.diagnostics.fragments.BatteryFragment
import app.diagnostics.fragments.GradeFragment
import app.diagnostics.fragments.BrightnessTestFragment
import app.diagnostics.fragments.ButtonTestFragment
import app.diagnostics.fragments.CameraFragment
import app.diagnostics.fragments.LcdTestFragment
import app.diagnostics.fragments.MultiTouchFragment
import app.diagnostics.fragments.QuestionsFragment
import app.diagnostics.fragments.ResultsFragment
import app.diagnostics.fragments.SensorTestFragment
import app.diagnostics.fragments.TouchScreenFragment
import logging.AppLog
import ui.Pages.PageEntry

object PageFactory {

    @JvmStatic
    fun createPageList(resources: Resources): List<PageEntry> {
        // Area pages are added first so the results page is always the last entry, even when no
        // area page could be built.
        val list = mutableListOf<PageEntry>()
        list.addAll(createAreaPages(resources))
        // Unlike area pages, the results entry uses the fixed id "Results" and passes null as its
        // last argument instead of a type name.
        list.add(PageEntry(ResultsFragment::newInstance, resources.getString(R.string.page_results), "Results", null))
        return list
    }

    @JvmStatic
    fun createAreaPage(title: String, id: String, resources: Resources): PageEntry? {
        // Matching is exact and case-sensitive; the type name is repeated as the last argument,
        // while id is whatever the caller passed, e.g. ("Audio", "Audio") gives an
        // AudioTestFragment page titled from R.string.area_audio.
        when (title) {
            "Buttons" -> return PageEntry(ButtonTestFragment::newInstance,                resources.getString(R.string.area_buttons),          id, "Buttons")
            "Cameras" -> return PageEntry(CameraFragment::newInstance,                    resources.getString(R.string.area_cameras),          id, "Cameras")
            "MultiTouch" -> return PageEntry(MultiTouchFragment::newInstance,             resources.getString(R.string.area_multitouch),       id, "MultiTouch")
            "Grading" -> return PageEntry(GradeFragment::newInstance,                     resources.getString(R.string.area_body),             id, "Grading")
            "LCD" -> return PageEntry(LcdTestFragment::newInstance,                       resources.getString(R.string.area_lcd),              id, "LCD")
            "TouchScreen" -> return PageEntry(TouchScreenFragment.Companion::newInstance, resources.getString(R.string.area_digitizer),        id, "TouchScreen")
            "Battery" -> return PageEntry(BatteryFragment::newInstance,                   resources.getString(R.string.area_battery),          id, "Battery")
            "Sensors" -> return PageEntry(SensorTestFragment::newInstance,                resources.getString(R.string.area_sensors),          id, "Sensors")
            "Audio" -> return PageEntry(AudioTestFragment::newInstance,                   resources.getString(R.string.area_audio),            id, "Audio")
            "LCDBrightness" -> return PageEntry(BrightnessTestFragment::newInstance,      resources.getString(R.string.area_lcd_brightness),   id, "LCDBrightness")
            "QuestionsCollection" -> return PageEntry(QuestionsFragment::newInstance,     resources.getString(R.string.area_questions),        id, "QuestionsCollection")
        }
        // The null return lets callers drop the unknown name through mapNotNull.
        AppLog.error("", "Unknown page type $title")
        return null
    }

    private fun createAreaPages(resources: Resources): List<PageEntry> {
        // A missing App instance or configuration falls through to the default branch, just like
        // an empty page list.
        val configuration: Configuration? = App.getInstance()?.getConfiguration()
        val pages = configuration?.getPages()
        return if (pages.isNullOrEmpty()) {
            // Default algorithm
            Results.sAreas.mapNotNull {
                createAreaPage(it, it, resources)
            }
        } else {
            // For example, a configured page "Battery" with one group yields a Battery entry with
            // id "Battery", while one with zero groups, or a name like "Foo", yields nothing.
            pages.filter { it.groups.isNotEmpty() }.mapNotNull {
                val name = it.name
                createAreaPage(name, name, resources)
            }
        }
    }
}
