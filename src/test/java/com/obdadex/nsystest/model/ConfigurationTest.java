/*
 * Checks how Configuration turns the server's TestsSettings into pages, groups and tests, and how
 * it answers when empty. A Gson-parsed LoginResponse or a hand-built Page list goes to init, which
 * replaces all earlier pages. Queries then follow the configured order, while an empty
 * configuration accepts every page, group and test in Results.sAreas order.
 * PermissionMapping.collect reads a configuration to list the permissions its tests need.
 */
package com.obdadex.nsystest.model;

import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.obdadex.nsystest.net.model.LoginResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
    /**
     * Two pages in server order. Only VolumeUp carries TestSettings, which become the test's
     * options; Speaker has none.
     */
    static final String LOGIN = "{\"Mode\":\"NORMALMODE\",\"TestsSettings\":["
            + "{\"Name\":\"Buttons\",\"Groups\":[{\"Name\":\"Buttons\",\"Tests\":[{\"Name\":\"VolumeUp\",\"TestSettings\":{\"Timeout\":5}}]}]},"
            + "{\"Name\":\"Audio\",\"Groups\":[{\"Name\":\"Speakers\",\"Tests\":[{\"Name\":\"Speaker\"}]}]}]}";

    @Test
    public void serverSettingsDecideWhatIsTested() {
        Configuration config = new Configuration();
        // init returns true for this input; the second call's return value in
        // initReplacesTheEarlierPages is not checked.
        assertTrue(config.init(new Gson().fromJson(LOGIN, LoginResponse.class).TestsSettings));

        assertArrayEquals(new String[]{"Buttons", "Audio"}, config.getPageOrder());
        assertTrue(config.hasPage("Audio"));
        assertFalse(config.hasPage("LCD"));
        assertTrue(config.hasGroup("Buttons", "Buttons"));
        assertFalse(config.hasGroup("Buttons", "Fingerprints"));
        assertTrue(config.hasTest("Buttons", "Buttons", "VolumeUp"));
        assertFalse(config.hasTest("Buttons", "Buttons", "Power"));
        assertFalse(config.hasTest("LCD", "LCDPixels", "Black"));
        // Options keep the raw JSON, so Timeout is read back with getAsInt as 5.
        assertEquals(5, config.getTest("Buttons", "Buttons", "VolumeUp").options.get("Timeout").getAsInt());
        assertNull(config.getTest("Audio", "Speakers", "Speaker").options);
        // Unlike the has-queries, getGroup returns null for a page that is not configured.
        assertNull(config.getGroup("LCD", "LCDPixels"));
        // a page missing from the config still answers for its groups
        assertTrue(config.getPage("LCD").hasGroup("LCDPixels"));
    }

    @Test
    public void theBluetoothTestAsksForTheConnectPermission() {
        Configuration config = new Configuration();
        config.init(Arrays.asList(new Configuration.Page("Sensors", Arrays.asList(new Configuration.Group("Wireless",
                Arrays.asList(new Configuration.Test("Bluetooth", null)))))));
        assertTrue(PermissionMapping.collect(config).contains(android.Manifest.permission.BLUETOOTH_CONNECT));
    }

    @Test
    public void anEmptyConfigTestsEverythingInTheDefaultOrder() {
        Configuration config = new Configuration();
        assertTrue(config.isEmpty());
        assertArrayEquals(Results.sAreas, config.getPageOrder());
        assertTrue(config.hasPage("LCD"));
        assertTrue(config.hasGroup("LCD", "LCDPixels"));
        assertTrue(config.hasTest("LCD", "LCDPixels", "Black"));
        // An empty configuration accepts every test but holds no Test objects, so the getters
        // return null.
        assertNull(config.getTest("LCD", "LCDPixels", "Black"));
        assertNull(config.getTests("LCD", "LCDPixels"));
    }

    @Test
    public void initReplacesTheEarlierPages() {
        Configuration config = new Configuration();
        config.init(new Gson().fromJson(LOGIN, LoginResponse.class).TestsSettings);
        // An empty group list is enough for LCD to count as a configured page.
        config.init(Arrays.asList(new Configuration.Page("LCD", Arrays.asList())));
        assertArrayEquals(new String[]{"LCD"}, config.getPageOrder());
        assertFalse(config.hasPage("Buttons"));
    }
}
