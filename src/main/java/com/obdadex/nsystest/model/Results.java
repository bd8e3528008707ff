/*
 * Keeps every test's Result by name, a registry of which tests belong to which area and group,
 * display names, the furthest page reached and the testing time, and saves the whole object to a
 * file in the app cache. Tests are registered with associate, which also seeds an Unknown result;
 * set records outcomes; getResultsJSON walks areas and groups in registration order to build the
 * report. Every change calls store, which posts one write runnable to the main looper in place of
 * any pending one. Public methods lock the instance, and the write takes the same lock while
 * serializing.
 */
package com.obdadex.nsystest.model;

import android.os.Handler;
import android.os.Looper;

import com.obdadex.nsystest.App;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.device2.SerializedFiles;

public class Results implements Serializable {
    public static final String GroupGeneral = "General";
    public static final String GroupSensors = "Sensors";
    public static final String GroupTouchScreen = "TouchScreen";
    public static final String GroupLCD = "LCDPixels";
    public static final String GroupBatteryLoad = "BatteryLoad";
    public static final String GroupCameras = "Cameras";
    public static final String GroupFingerprints = "Fingerprints";
    public static final String GroupBody = "Grade";
    public static final String GroupQuestions = "Questions";
    public static final String GroupLocation = "Location";
    public static final String GroupMicrophones = "Microphones";
    public static final String GroupSpeakers = "Speakers";
    public static final String GroupMultiTouch = "MultiTouch";
    public static final String GroupVibro = "Vibro";
    public static final String GroupButtons = "Buttons";
    public static final String GroupLCDBrightness = "Brightness";
    public static final String GroupWireless = "Wireless";

    public static final String Sensors = "Sensors";
    public static final String Buttons = "Buttons";
    public static final String MultiTouch = "MultiTouch";
    public static final String TouchScreen = "TouchScreen";
    public static final String LCD = "LCD";
    public static final String LCDBrightness = "LCDBrightness";
    public static final String Audio = "Audio";
    public static final String Cameras = "Cameras";
    public static final String Battery = "Battery";
    public static final String Grading = "Grading";
    public static final String Questions = "QuestionsCollection";

    public static final String[] sAreas = new String[]{
            Sensors,
            Buttons,
            MultiTouch,
            TouchScreen,
            LCD,
            LCDBrightness,
            Audio,
            Cameras,
            Battery,
            Grading,
            Questions
    };

    private static final String sResultsFile = "results.bin";
    /**
     * Writes run on the main thread, one at a time.
     */
    private static final Handler sStoreHandler = new Handler(Looper.getMainLooper());

    /**
     * Test key to its Result, in insertion order.
     */
    private final Map<String, Result> mResults = new LinkedHashMap<>();
    /**
     * Area to group to ordered test keys; a key may be listed under several groups or areas.
     */
    private final Map<String, Map<String, List<String>>> mAreas = new LinkedHashMap<>();
    private final Map<String, String> mDisplayNames = new HashMap<>();
    private transient Runnable mStoreRunnable;

    private int mReachedPage;
    /**
     * While at or below zero this counts downward as a running total; storeTestTime flips it
     * positive, after which increaseTestingTime no longer changes it.
     */
    private long mTestingTime = 0;

    public static final String Validation = "Validation";
    public static final String ValidationAuto = "Auto";
    public static final String ValidationManual = "Manual";


    private static File getFile() {
        return new File(App.Companion.getInstance().getCacheDir(), sResultsFile);
    }

    /**
     * Returns null for an unregistered key or a Missing or Unknown result, so unfinished tests are
     * left out of the report. Without extras, Value is the bare number; with extras it is an
     * object, e.g. Passed plus extra "Level"="80" gives
     * {"Item":key,"Value":{"TestResult":1,"Level":"80"}}. Payloads go into a separate Payload
     * object.
     */
    private JsonObject getResultJson(String key) {
        Result result = get(key);
        if (result == null || eResult.Missing == result.value || eResult.Unknown == result.value) {
            return null;
        }

        JsonObject json = new JsonObject();
        json.addProperty("Item", key);
        if (result.extras == null) {
            json.addProperty("Value", result.value.val);
        } else {
            final JsonObject result_value = new JsonObject();
            result_value.addProperty("TestResult", result.value.val);

            for (Map.Entry<String, Result.Extra> extra : result.extras.entrySet()) {
                result_value.addProperty(extra.getKey(), extra.getValue().value);
            }

            json.add("Value", result_value);
        }

        if (result.payloads != null) {
            final JsonObject payload = new JsonObject();
            for (Map.Entry<String, Result.Extra> extra : result.payloads.entrySet()) {
                payload.addProperty(extra.getKey(), extra.getValue().value);
            }

            json.add("Payload", payload);
        }
        return json;
    }

    /**
     * When reading the file yields null, a fresh empty instance is returned.
     */
    public static Results loadOrCreate() {
        Results result = (Results) SerializedFiles.readObject(getFile());
        if (result != null) return result;

        return new Results();
    }

    private void store() {
        // transient, so it is made again after loading from the file
        if (mStoreRunnable == null) mStoreRunnable = () -> {
            synchronized (Results.this) {
                SerializedFiles.writeObject(Results.this, getFile());
            }
        };
        // Removing before posting coalesces several changes made in one main-thread pass into a
        // single write of the latest state.
        sStoreHandler.removeCallbacks(mStoreRunnable);
        sStoreHandler.post(mStoreRunnable);
    }

    /**
     * Calling this again for the same key adds no duplicate and keeps any recorded result, but it
     * replaces the display name.
     */
    public synchronized void associate(String area, String group, String key, String displayName) {
        Map<String, List<String>> group_map = mAreas.get(area);
        if (group_map == null) {
            group_map = new LinkedHashMap<>();
            mAreas.put(area, group_map);
        }

        List<String> tests = group_map.get(group);
        if (tests == null) {
            tests = new ArrayList<>();
            group_map.put(group, tests);
        }
        if (!tests.contains(key)) tests.add(key);

        if (!mResults.containsKey(key)) mResults.put(key, new Result(eResult.Unknown));
        mDisplayNames.put(key, displayName);
        store();
    }

    /**
     * reset runs after the registry is emptied, so no Unknown entries are reseeded and mResults
     * ends up empty.
     */
    public synchronized void clear() {
        mAreas.clear();
        mDisplayNames.clear();
        reset();
    }

    public synchronized Result get(String key) {
        return mResults.get(key);
    }

    public synchronized eResult get(String key, eResult defValue) {
        Result result = mResults.get(key);
        return result == null ? defValue : result.value;
    }

    /**
     * Flattens the area's groups in registration order into a new list; a key in two groups
     * appears twice.
     */
    public synchronized List<String> getAreaTests(String area) {
        ArrayList<String> set = new ArrayList<>();
        Map<String, List<String>> group_map = mAreas.get(area);
        if (group_map == null) return set;

        for (List<String> tests : group_map.values()) {
            set.addAll(tests);
        }
        return set;
    }

    public synchronized String getDisplayName(String key) {
        final String out = mDisplayNames.get(key);
        // Unregistered keys fall back to the key itself.
        return out != null ? out : key;
    }

    public synchronized int getLastPage() {
        return mReachedPage;
    }

    public synchronized Result getOrDefault(String key, eResult defValue) {
        Result result = mResults.get(key);
        // The default Result is newly made and not stored.
        return result == null ? new Result(defValue) : result;
    }

    public synchronized JsonObject getResultsJSON() {
        final JsonObject json = new JsonObject();

        for (Map.Entry<String, Map<String, List<String>>> area : mAreas.entrySet()) {
            // Empty areas and groups are skipped, and so are groups where every item is Unknown or
            // Missing, so a fresh registry yields an empty object.
            if (area.getValue().isEmpty()) continue;

            final JsonObject area_json = new JsonObject();
            for (Map.Entry<String, List<String>> group : area.getValue().entrySet()) {
                if (group.getValue().isEmpty()) continue;

                final JsonArray group_array = new JsonArray();
                for (String item_name : group.getValue()) {
                    JsonObject item = getResultJson(item_name);
                    if (item != null) group_array.add(item);
                }

                if (group_array.size() != 0) {
                    area_json.add(group.getKey(), group_array);
                }
            }

            if (area_json.size() != 0) {
                json.add(area.getKey(), area_json);
            }
        }

        return json;
    }

    public synchronized long getTestingTime() {
        return mTestingTime;
    }

    /**
     * Returns true if any test failed, false if none failed and at least one passed, and null if
     * the area has no tests or none is decided. For example, {Passed, Unknown} gives false and
     * {Unknown} gives null.
     */
    public synchronized Boolean hasFailed(String area) {
        List<String> tests = getAreaTests(area);
        if (tests.isEmpty()) return null;

        boolean passed = false;
        for (String test : tests) {
            eResult result = get(test, eResult.Unknown);
            if (eResult.Failed == result) return true;

            if (eResult.Passed == result) passed = true;
        }
        return passed ? false : null;
    }

    public synchronized void increaseTestingTime(long inc) {
        // From 0, adding 5 and then 3 gives -8; after storeTestTime it reads 8 and further
        // increases are ignored.
        if (mTestingTime <= 0) mTestingTime -= inc;
        store();
    }

    public synchronized void reset() {
        mResults.clear();
        // every registered test is Unknown again, under its name
        for (String area : mAreas.keySet()) {
            // The registry survives, so every registered test comes back as Unknown.
            for (String key : getAreaTests(area)) mResults.put(key, new Result(eResult.Unknown));
        }
        mReachedPage = 0;
        mTestingTime = 0;
        store();
    }

    public synchronized void set(String key, Result result) {
        mResults.put(key, result);
        store();
    }

    /**
     * Unsynchronized itself, but the overload it calls takes the lock.
     */
    public void set(String key, eResult result) {
        set(key, new Result(result));
    }

    public synchronized void setLastPage(int page) {
        // The page only moves forward: setting 3 and then 2 leaves 3.
        if (mReachedPage >= page) return;
        mReachedPage = page;
        store();
    }

    public synchronized void storeTestTime() {
        // Negating makes the running total positive, which also stops later increases.
        if (mTestingTime < 0) {
            mTestingTime = -mTestingTime;
        }
        store();
    }
}
