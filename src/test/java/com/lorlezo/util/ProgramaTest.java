/*
 * Robolectric tests that getPrograma parses a two-word programme and that the result survives a
 * Parcel round trip unchanged. Malformed JSON must surface as IOException.
 */
package com.lorlezo.util;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgramaTest {

    private static final String JSON = "{\"id\":7,\"startDate\":1700000000000,\"words\":["
            + "{\"id\":71,\"index\":1,\"value\":\"COL·LEGI\",\"timeSpanIn\":20000,\"timeSpanOut\":30000},"
            + "{\"id\":72,\"index\":2,\"value\":\"CASA\",\"timeSpanIn\":40000,\"timeSpanOut\":50000}]}";

    @Test
    public void programmeParsedAndCarriedThroughAParcel() throws IOException {
        Programa parsed = Util.getPrograma(RuntimeEnvironment.getApplication(), JSON);

        Parcel parcel = Parcel.obtain();
        parsed.writeToParcel(parcel, 0);
        // Rewinds to the start, since writing left the position at the end; without this, the read
        // would find no data.
        parcel.setDataPosition(0);
        Programa programa = Programa.CREATOR.createFromParcel(parcel);

        assertEquals(7, programa.getId());
        // This value lies beyond the int range, so it checks that startDate stays a long from end
        // to end.
        assertEquals(1700000000000L, programa.getStartDate());
        assertEquals(2, programa.getWords().size());
        Paraula second = programa.getWords().get(1);
        assertEquals(72, second.getId());
        assertEquals(2, second.getIndex());
        assertEquals("CASA", second.getValue());
        assertEquals(40000, second.getTimeSpanIn());
        assertEquals(50000, second.getTimeSpanOut());
        // The non-ASCII character checks that word text passes through both the JSON parser and
        // the Parcel intact.
        assertEquals("COL·LEGI", programa.getWords().get(0).getValue());
    }

    @Test(expected = IOException.class)
    public void brokenProgrammeGivesIOException() throws IOException {
        // The JSON is cut off after "words":, so parsing fails and getPrograma rethrows the
        // failure as IOException.
        Util.getPrograma(RuntimeEnvironment.getApplication(), "{\"id\":7,\"words\":");
    }
}
