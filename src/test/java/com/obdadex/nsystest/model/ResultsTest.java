/*
 * Checks Results, the store of verdicts keyed by test name and associated with an area and group.
 * associate must come before set so that getResultsJSON can nest each decided result under its
 * area and group. reset clears verdicts but keeps those associations. set also stores results, so
 * loadOrCreate reads them back once the main looper has run.
 */
package com.obdadex.nsystest.model;

import static org.junit.Assert.*;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

    @Test
    public void uploadJsonHoldsTheDecidedResultsByAreaAndGroup() {
        Results results = new Results();
        results.associate("Buttons", "Buttons", "VolumeUp", "Volume up");
        results.associate("Buttons", "Buttons", "Power", "Power");
        results.associate("Audio", "Speakers", "Speaker", "Speaker");
        // A plain verdict serialises as its number, Passed as 1. A Result with extras becomes an
        // object holding TestResult (here 0 for Failed) plus its extras, with payload entries
        // under Payload.
        results.set("VolumeUp", eResult.Passed);
        Result grade = new Result(eResult.Failed);
        grade.putExtra("Grade", "B", 0, null);
        grade.putPayload(Results.Validation, Results.ValidationManual, 0, null);
        results.set("Power", grade);

        JsonObject json = results.getResultsJSON();
        // the Audio area holds only an Unknown result, so it is left out
        assertEquals("{\"Buttons\":{\"Buttons\":[{\"Item\":\"VolumeUp\",\"Value\":1},"
                + "{\"Item\":\"Power\",\"Value\":{\"TestResult\":0,\"Grade\":\"B\"},\"Payload\":{\"Validation\":\"Manual\"}}]}}",
                json.toString());
        assertTrue(results.hasFailed("Buttons"));
        // hasFailed has three outcomes: true when any result failed, FALSE when the area's results
        // all passed, and null when the area holds no decided result.
        assertNull(results.hasFailed("Audio"));
        assertEquals("Volume up", results.getDisplayName("VolumeUp"));
    }

    @Test
    public void resetForgetsResultsButKeepsTheAreas() {
        Results results = new Results();
        results.associate("Audio", "Speakers", "Speaker", "Speaker");
        results.set("Speaker", eResult.Passed);
        // The last page, 3, is set so that reset can be seen returning it to 0.
        results.setLastPage(3);
        assertEquals(Boolean.FALSE, results.hasFailed("Audio"));

        results.reset();
        assertEquals(eResult.Unknown, results.get("Speaker", eResult.Unknown));
        assertEquals(0, results.getLastPage());
        assertEquals(1, results.getAreaTests("Audio").size());
        assertEquals("{}", results.getResultsJSON().toString());
    }

    @Test
    public void storedResultsLoadAgainAndKeepStoring() {
        Results results = new Results();
        results.associate("Audio", "Speakers", "Speaker", "Speaker");
        results.set("Speaker", eResult.Passed);
        // Idling lets the stored state that set schedules be written before loadOrCreate reads it.
        ShadowLooper.idleMainLooper();

        Results loaded = Results.loadOrCreate();
        assertEquals(eResult.Passed, loaded.get("Speaker", eResult.Unknown));
        loaded.set("Speaker", eResult.Failed);
        ShadowLooper.idleMainLooper();
        assertEquals(eResult.Failed, Results.loadOrCreate().get("Speaker", eResult.Unknown));
    }
}
