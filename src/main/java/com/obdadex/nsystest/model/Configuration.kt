/*
 * Holds the test layout as a list of pages; each page has named groups, and each group has named
 * tests with optional JSON options. Every lookup goes by name, and the first match wins. An empty
 * configuration means no restriction: the has checks return true while the lookups return null.
 * Group and Test are Parcelable, with Group writing each of its tests through Test's own parcel
 * methods.
 */
package com.obdadex.nsystest.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName

class Configuration {

    private val mConfig = TestSettings()
    /**
     * Kept apart from the page list: clear and init leave these countdown values untouched.
     */
    var mCountDownConfig = CountDownSettings()

    fun clear() {
        mConfig.clear()
    }

    /**
     * Returns the live list itself, so changes made by a caller alter this configuration.
     */
    fun getPages(): List<Page> {
        return mConfig
    }

    /**
     * Never null. An unknown page becomes a FakePage whose hasGroup is always true and whose
     * getGroup builds a FakeGroup.
     */
    fun getPage(page: String): Page {
        return mConfig[page] ?: FakePage(page)
    }

    fun getGroup(page: String, group: String): Group? {
        // Uses the get operator, not getGroup, so for a page missing from a non-empty
        // configuration the FakePage yields null rather than a FakeGroup.
        return if (mConfig.isEmpty()) null else getPage(page)[group]
    }

    fun getTests(page: String, group: String): List<Test>? {
        // Unlike getGroup, this goes through TestSettings.get, so a missing page or group gives
        // null directly.
        return if (mConfig.isEmpty()) null else mConfig[page]?.get(group)?.tests
    }

    fun getTest(page: String, group: String, test: String): Test? {
        return if (mConfig.isEmpty()) null else mConfig[page]?.get(group)?.get(test)
    }

    fun hasPage(page: String): Boolean {
        // With nothing loaded every page counts as present; once pages exist, only listed names
        // match.
        return if (mConfig.isEmpty()) true else mConfig.has(page)
    }

    fun hasGroup(page: String, group: String): Boolean {
        // Same empty rule as hasPage. A missing page or group gives false.
        return if (mConfig.isEmpty()) true else mConfig.firstOrNull { it.name == page }?.has(group) == true
    }

    fun hasTest(page: String, group: String, test: String): Boolean {
        return if (mConfig.isEmpty()) 
            true 
        else 
            mConfig[page]?.get(group)?.has(test) ?: false
    }

    fun isEmpty(): Boolean {
        return mConfig.isEmpty()
    }

    /**
     * Replaces rather than merges. Duplicate names are kept, and lookups then find only the first.
     */
    fun init(pages: List<Page>): Boolean {
        return try {
            mConfig.clear()
            mConfig.addAll(pages)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun getPageOrder(): Array<String> {
        // With no pages loaded this falls back to Results.sAreas. Otherwise it gives page names in
        // list order, e.g. pages A then B give [A, B].
        return if (getPages().isEmpty()) {
            Results.sAreas
        } else {
            getPages().map { it.name }.toTypedArray()
        }
    }

    /**
     * hasGroup and getGroup are open so FakePage can answer for missing pages. has and get stay
     * final and search only the real group list.
     */
    open class Page(private val Name: String, private val Groups: List<Group>) {

        open fun hasGroup(group: String): Boolean {
            return has(group)
        }

        fun has(group: String): Boolean {
            return Groups.any { it.name == group }
        }

        open fun getGroup(group: String): Group? {
            return this[group]
        }

        operator fun get(group: String): Group? {
            return Groups.firstOrNull { it.name == group }
        }

        val groups: List<Group>
            get() = Groups

        val name: String
            get() = Name
    }

    open class Group(private val Name: String, private val Tests: List<Test>) : Parcelable {

        open fun hasTest(test: String): Boolean {
            return has(test)
        }

        fun has(test: String): Boolean {
            return Tests.any { it.name == test }
        }

        fun getTest(test: String): Test? {
            return this[test]
        }

        operator fun get(test: String): Test? {
            return Tests.firstOrNull { it.name == test }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Layout is name, test count, then each test as a Parcelable. Creator reads in the same
         * order, so both must change together.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(Name)
            out.writeInt(Tests.size)
            for (test in Tests) {
                out.writeParcelable(test, flags)
            }
        }

        val tests: List<Test>
            get() = Tests

        val name: String
            get() = Name

        class Creator : Parcelable.Creator<Group> {
            override fun createFromParcel(parcel: Parcel): Group {
                val name = parcel.readString()!!
                val size = parcel.readInt()
                val tests = ArrayList<Test?>(size)
                for (i in 0 until size) {
                    // Test is resolved with Group's class loader. The cast below treats every
                    // entry as non-null.
                    tests.add(parcel.readParcelable(Group::class.java.classLoader))
                }
                @Suppress("UNCHECKED_CAST")
                return Group(name, tests as List<Test>)
            }

            override fun newArray(size: Int): Array<Group?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Group> = Creator()
        }
    }

    /**
     * As a data class, equality and hashCode cover both Name and options. Gson maps options from
     * the TestSettings key.
     */
    data class Test(
        private val Name: String,
        @field:SerializedName("TestSettings")
        @JvmField
        val options: JsonObject?
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(Name)
            // Null options are written as a null string. createFromParcel turns null or empty text
            // back into null options and otherwise parses it as a JSON object.
            dest.writeString(options?.toString())
        }

        val name: String
            get() = Name

        companion object CREATOR : Parcelable.Creator<Test> {
            override fun createFromParcel(parcel: Parcel): Test {
                val name = parcel.readString()!!
                val jsonOptions = parcel.readString()
                return Test(
                    name, 
                    if (jsonOptions.isNullOrEmpty()) 
                        null 
                    else 
                        JsonParser.parseString(jsonOptions).asJsonObject
                )
            }

            override fun newArray(size: Int): Array<Test?> {
                return arrayOfNulls(size)
            }
        }
    }

    // Stands in for a group missing from the configuration; accepts every test.
    @SuppressLint("ParcelCreator")
    private class FakeGroup(name: String) :
        Group(name, emptyList()) {
        /**
         * Only hasTest is overridden. has and get still see the empty test list, so they give
         * false and null.
         */
        override fun hasTest(test: String): Boolean {
            return true
        }
    }

    // Stands in for a page missing from the configuration; accepts every group.
    private class FakePage(page: String) : Page(page, emptyList()) {
        /**
         * Builds a new FakeGroup on each call, so two calls never return the same object.
         */
        override fun getGroup(group: String): Group {
            return FakeGroup(group)
        }

        override fun hasGroup(group: String): Boolean {
            return true
        }
    }

    /**
     * Plain list of pages with name lookups: get returns the first page with that name, and has
     * reports whether any page matches.
     */
    class TestSettings : ArrayList<Page>() {
        operator fun get(page: String): Page? {
            return firstOrNull { it.name == page }
        }

        fun has(page: String): Boolean {
            return any { it.name == page }
        }
    }

    class CountDownSettings {
        /**
         * Mutable counters with no checks between them; nothing here keeps remainCountDownAttempts
         * within countDownAttempts.
         */
        var countDownActive = false
        var countDownAttempts: Int = 0
        var remainCountDownAttempts: Int = 0

        fun resetCountDown() {
            countDownAttempts = 0
            remainCountDownAttempts = 0
            countDownActive = false
        }
    }
}
