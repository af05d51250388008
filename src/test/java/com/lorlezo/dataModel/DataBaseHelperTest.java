/*
 * Robolectric tests of the database helper against a fresh copy of the shipped database. setUp
 * deletes any earlier egd.sqlite and calls createDataBase, so every test starts from the same
 * data. The tests cover the copy itself, drawing a word of a given level, filling a ten-part
 * phrase in its stored order, and the two score rankings.
 */
package com.lorlezo.dataModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.lorlezo.customs.CustomTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {

    /** The app's data folder, which a phone supplies. */
    static final File DATABASES = new File("/data/data/dorrevex.screens/databases/");

    private Context context;
    private DataBaseHelper helper;

    @Before
    public void setUp() throws Exception {
        DATABASES.mkdirs();
        // With the file deleted first, createDataBase finds no earlier database, and rows inserted
        // by an earlier test do not change the counts.
        new File(DATABASES, "egd.sqlite").delete();
        context = RuntimeEnvironment.getApplication();
        helper = new DataBaseHelper(context);
        helper.createDataBase();
    }

    @Test
    public void createDataBaseCopiesTheShippedDatabase() {
        assertTrue(new File(DATABASES, "egd.sqlite").length() > 0);
    }

    @Test
    public void aWordOfTheAskedLevelComesBack() {
        HashMap<Integer, String> level3 = helper.getAllWordsForLavel(3);
        // Level 3 is passed in. getWordFromDatabase is expected to set the word's id to the one
        // matching the text it returns.
        Word word = new Word(null, 0, 3);
        String drawn = helper.getWordFromDatabase(word);
        assertTrue(level3.containsValue(drawn));
        assertEquals(drawn, level3.get(word.getWordId()));
    }

    @Test
    public void aPhraseFillsItsTenPartsAndItsOrder() {
        FraseShared.getInstance().initSharedData();
        ArrayList<CustomTextView> parts = new ArrayList<CustomTextView>();
        for (int i = 0; i < 10; i++) {
            parts.add(new CustomTextView(context));
        }
        Frase frase = new Frase(context, new Handler(Looper.getMainLooper()));
        frase.setFraseArray(parts);

        assertTrue(frase.getFraseId() > 0);
        assertEquals(10, frase.getOrderArray().length);
        assertNotNull(frase.getFraseFull());
        StringBuilder ordered = new StringBuilder();
        for (String entry : frase.getOrderArray()) {
            // Each order entry starts with a 1-based part number before any "|", so an entry
            // "3|..." points at parts.get(2).
            int item = Integer.parseInt(entry.split("\\|")[0]);
            ordered.append(parts.get(item - 1).getText()).append(' ');
            assertEquals(item, parts.get(item - 1).getFrasePartId());
        }
        // The parts are joined with spaces, so an elided "L'" in the full phrase gains a space
        // before the comparison.
        assertEquals(frase.getFraseFull().replace("L'", "L' "), ordered.toString().trim());
    }

    @Test
    public void rankingComesBackHighestFirstAndAtMostTen() {
        // Scores run from 100 to 1200. The top ten go from 1200 down to 300, leaving 100 and 200
        // out.
        for (int i = 1; i <= 12; i++) {
            helper.insertNewScoreGranDictat("P" + i, i * 100);
        }
        long id = helper.insertNewScoreFraseDefesta("FRASE", 50);
        ArrayList<RankingInfo> ranking = helper.getGranDictatRanking();
        assertEquals(10, ranking.size());
        assertEquals("P12", ranking.get(0).getUserName());
        assertEquals(1200, ranking.get(0).getUserScore());
        assertEquals(300, ranking.get(9).getUserScore());
        // The phrase ranking is a separate list. Its one row is the score of 50 inserted here,
        // under the id that insert returned.
        assertEquals(1, helper.getFraseDefestaRanking().size());
        assertEquals(id, helper.getFraseDefestaRanking().get(0).getUserId());
    }
}
