package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.lorlezo.dataModel.DataBaseHelper;
import com.lorlezo.dataModel.DictatShared;
import com.lorlezo.dorrevex.InfoActivity;
import com.lorlezo.dorrevex.RankingActivity;
import com.lorlezo.util.MusicPlayer;

import dorrevex.screens.R;

import java.io.File;
import java.util.Collections;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The way from the start to the menus, the rankings and the instructions. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Host host = new Host();

    @After
    public void close() {
        host.close();
    }

    @Before
    public void start() throws Exception {
        host.launch();
        assertEquals("MainMenuActivity", host.waitFor("MainMenuActivity", 20).getClass().getSimpleName());
    }

    @Test
    public void startReachesTheMainMenuWithTheDatabaseInPlace() {
        // File.length() is 0 for a missing file as well as an empty one, so this checks that the
        // database was both written and filled.
        assertTrue(new File("/data/data/dorrevex.screens/databases/egd.sqlite").length() > 0);
    }

    @Test
    public void rankingMenuShowsAStoredScoreInItsGameTable() throws Exception {
        DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
        // Scores go straight into the database. JOAN's is for the other game, so the Gran Dictat
        // table should list only PERE and ANNA.
        db.insertNewScoreGranDictat("ANNA", 900);
        db.insertNewScoreGranDictat("PERE", 1200);
        db.insertNewScoreFraseDefesta("JOAN", 300);
        host.command("wait 0.5");
        host.command("tap ButtonRanking22");
        host.command("tap ButtonGranDictat");
        TableRow first = (TableRow) host.waitFor("RankingActivity", 5).findViewById(R.id.ranking_table_row_0);
        TableRow second = (TableRow) host.front().findViewById(R.id.ranking_table_row_1);
        // Rows run from the highest score down, PERE's 1200 above ANNA's 900; in each row, child 1
        // holds the name and child 2 the score.
        assertEquals("PERE", ((TextView) first.getChildAt(1)).getText().toString());
        assertEquals("1200", ((TextView) first.getChildAt(2)).getText().toString());
        assertEquals("ANNA", ((TextView) second.getChildAt(1)).getText().toString());
        TableRow third = (TableRow) host.front().findViewById(R.id.ranking_table_row_2);
        // With only two Gran Dictat scores, the third row is expected to stay blank.
        assertEquals("", ((TextView) third.getChildAt(1)).getText().toString());

        // Opened after a game, as its game-over screen does, and the name dialog closed with back:
        // the table shows with nothing added.
        DictatShared.getInstance().setHasSetRecord(false);
        host.front().startActivity(new Intent(host.front(), RankingActivity.class).putExtra("ranking_gran_dictat", true)
                .putExtra("ranking_score", 500));
        host.command("wait 0.2");
        host.command("back");
        // The row is read again from whatever activity is in front once the name dialog has gone.
        first = (TableRow) host.front().findViewById(R.id.ranking_table_row_0);
        assertEquals("PERE", ((TextView) first.getChildAt(1)).getText().toString());
    }

    @Test
    public void musicButtonStopsAndRestartsTheMenuMusic() throws Exception {
        // MusicPlayer is one shared instance, so right after start its state is the menu music's;
        // each tap of ButtonMusic flips it.
        assertTrue(MusicPlayer.getInstance().isPlaying());
        host.command("tap ButtonMusic");
        assertFalse(MusicPlayer.getInstance().isPlaying());
        host.command("tap ButtonMusic");
        assertTrue(MusicPlayer.getInstance().isPlaying());
    }

    @Test
    public void theHomeKeyPausesTheMenuMusicAndTheLauncherBringsItBack() throws Exception {
        // host.playing() lists by name what is sounding. The 1.5 s waits give the pause and the
        // restart time to take effect.
        assertEquals(Collections.singletonList("music"), host.playing());
        host.command("home");
        host.command("wait 1.5");
        assertEquals(Collections.emptyList(), host.playing());
        host.command("launch");
        host.command("wait 1.5");
        assertEquals(Collections.singletonList("music"), host.playing());
    }

    @Test
    public void instructionsShowTheImageOfTheirGame() throws Exception {
        // game_info 2 should pick the instruccions_prova_frase drawable; the shadow records which
        // resource the drawable was created from.
        host.front().startActivity(new Intent(host.front(), InfoActivity.class).putExtra("game_info", 2));
        ImageView image = (ImageView) host.waitFor("InfoActivity", 5).findViewById(R.id.gameInfoImg);
        assertEquals(R.drawable.instruccions_prova_frase, shadowOf(image.getDrawable()).getCreatedFromResId());
        // The back button on the instructions should return to the menu that opened them.
        host.command("tap button_back_info_1");
        assertEquals("MainMenuActivity", host.front().getClass().getSimpleName());
    }
}
