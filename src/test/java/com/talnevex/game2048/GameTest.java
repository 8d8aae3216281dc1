/*
 * Plays the game end to end through TestGame, which drives the real MainClass with scripted
 * touches and preset dialog answers. Each test seeds tiles or scores into saved preferences,
 * starts the game so it loads them, then acts and checks the board text, the scoreboard and what
 * was saved back.
 */
package com.talnevex.game2048;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The player's jobs, played through the real game.
 */
public class GameTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TestGame t;

    /**
     * Each test gets its own empty preferences folder, so nothing saved by one test reaches the
     * next.
     */
    @Before
    public void setUp() throws Exception {
        t = new TestGame(folder.newFolder());
    }

    @Test
    public void freshStartGivesFourByFourBoardWithTwoNumberTiles() {
        t.start();
        assertEquals(4, (int) TestGame.read(t.find(Board.class), "SIZE"));
        assertEquals(2, t.tiles());
        assertTrue(t.board(), t.board().matches("(\\d,\\d=[24] ?){2}"));
    }

    @Test
    public void dragMergesEqualNumbersAtTheWallAndScores() {
        // Two 2s in the right column; j counts from the bottom, so the negative dy below, upward
        // on screen, pushes them to row 3.
        t.put(3, 0, 1, true, false, 0);
        t.put(3, 2, 1, true, false, 0);
        t.start();
        // Too short a drag: the board must stay as loaded, with no tile spawned.
        t.drag(0, -99);
        assertEquals("3,0=2 3,2=2", t.board());
        t.drag(0, -150);
        assertTrue(t.board(), t.board().contains("3,3=4"));
        assertEquals(2, t.tiles());
        assertEquals("4", t.find(Scoreboard.class).getCurrentScore());
    }

    @Test
    public void restartAsksThenStartsANewGameKeepingBest() {
        t.put(0, 0, 1, true, false, 0);
        t.put(1, 0, 2, true, false, 0);
        t.put(2, 0, 3, true, false, 0);
        t.prefs("scoreData").putLong("currentScore0", 8);
        t.prefs("scoreData").putLong("maxScore0-4x4", 16);
        t.start();
        String before = t.board();
        // answerYes is still false, so the confirm dialog answers no and nothing may change.
        t.clickButton(1);
        assertEquals(before, t.board());
        assertEquals("8", t.find(Scoreboard.class).getCurrentScore());

        t.answerYes = true;
        t.clickButton(1);
        assertEquals(2, t.tiles());
        assertEquals(4, (int) TestGame.read(t.find(Board.class), "SIZE"));
        assertEquals("0", t.find(Scoreboard.class).getCurrentScore());
        assertEquals("16", t.find(Scoreboard.class).getBestScore());
    }

    @Test
    public void boardSizeButtonStartsAPickedSize() {
        t.start();
        // Both answers are read when each dialog is requested, so they are set before the click;
        // item 2 is expected to give a 6x6 board.
        t.pick = 2;
        t.answerYes = true;
        t.clickButton(2);
        assertEquals(6, (int) TestGame.read(t.find(Board.class), "SIZE"));
        assertEquals(6, t.prefs("boardData").getInteger("size"));
        assertEquals(2, t.tiles());
    }

    @Test
    public void fullBoardWithNoMergeIsOver() {
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 4; j++)
                t.put(i, j, (i + j) % 2 + 1, true, false, 0);
        t.start();
        assertTrue(TestGame.<Boolean>read(t.find(Board.class), "gameOver"));
        String before = t.board();
        t.drag(150, 0);
        t.drag(0, 150);
        assertEquals(before, t.board());
    }

    @Test
    public void winStopsPlayUntilTappedAfterTheOverlayFadesIn() {
        t.put(0, 0, 10, true, true, 0);
        t.put(1, 0, 10, true, true, 0);
        t.start();
        t.drag(-150, 0);
        assertTrue(t.board(), t.board().contains("0,0=2048i"));
        String won = t.board();
        // The win overlay has not faded in yet, so this tap is ignored and play stays stopped.
        t.tap(10, 10);
        t.drag(150, 0);
        assertEquals(won, t.board());

        t.frames(250);
        t.tap(10, 10);
        assertTrue(t.prefs("boardData").getBoolean("alreadyWon"));
        t.drag(150, 0);
        assertNotEquals(won, t.board());

        // Reloaded with alreadyWon saved, the game must let moves through instead of stopping on
        // the win again.
        t.start();
        String resumed = t.board();
        t.drag(-150, 0);
        assertNotEquals(resumed, t.board());
    }

    @Test
    public void scoresReadAsComplexNumbers() {
        // Suffix 0 holds the real part and 1 the imaginary part, and best scores are kept per
        // board size: 7 and 1 read "7 + i", a lone imaginary best of 5 reads "5i".
        t.prefs("scoreData").putLong("currentScore0", 7);
        t.prefs("scoreData").putLong("currentScore1", 1);
        t.prefs("scoreData").putLong("maxScore1-4x4", 5);
        t.start();
        assertEquals("7 + i", t.find(Scoreboard.class).getCurrentScore());
        assertEquals("5i", t.find(Scoreboard.class).getBestScore());
    }

    @Test
    public void resumedGameHoldsExactlyTheTilesLeft() {
        t.put(0, 0, 1, true, false, 0);
        t.put(3, 1, 1, true, false, 0);
        t.start();
        t.drag(0, -150);
        String left = t.board();
        // The reloaded board must equal the one left after the move, with no tile back in a slot
        // the move vacated.
        t.start();
        assertEquals(left, t.board());
    }

    @Test
    public void bestKeepsTheHighestScoreWhenScoreFalls() {
        t.put(0, 0, 1, true, false, 0);
        t.put(1, 0, 1, true, false, 0);
        t.put(0, 1, 0, true, false, 1);
        t.put(2, 1, 1, true, false, 0);
        t.start();
        t.drag(-150, 0);
        // Type 1 at (0,1) is a minus sign that turns row 1's 2 into -2, so the expected score is 4
        // - 2 = 2 while the best holds the 4 and is saved.
        assertEquals("2", t.find(Scoreboard.class).getCurrentScore());
        assertEquals("4", t.find(Scoreboard.class).getBestScore());
        assertEquals(4, t.prefs("scoreData").getLong("maxScore0-4x4"));
    }

    @Test
    public void undoAfterSeveralMergesBringsBackTheBoardAndScoresBeforeTheMove() {
        for (int i = 0; i < 4; i++)
            t.put(i, 0, 1, true, false, 0);
        t.start();
        String before = t.board();
        t.drag(-150, 0);
        assertEquals("8", t.find(Scoreboard.class).getCurrentScore());
        t.clickButton(0);
        assertEquals(before, t.board());
        assertEquals("0", t.find(Scoreboard.class).getCurrentScore());
        // The best rolls back too, as the 8 was only reached in the undone move.
        assertEquals("0", t.find(Scoreboard.class).getBestScore());
    }

    @Test
    public void tappingTheTopOfEachPanelShowsItsFullValue() {
        t.prefs("scoreData").putLong("currentScore0", 123456789012345678L);
        t.prefs("scoreData").putLong("currentScore1", 987654321);
        t.prefs("scoreData").putLong("maxScore0-4x4", 223456789012345678L);
        t.prefs("scoreData").putLong("maxScore1-4x4", 5);
        t.start();
        Scoreboard scoreboard = t.find(Scoreboard.class);
        // Just below the score panel's top; the next click is just below the scoreboard's top, in
        // the best panel.
        float scoreTop = (scoreboard.getHeight() - scoreboard.getWidth() / 15.0f) / 2.0f - 2;
        t.click(scoreboard, scoreboard.getWidth() / 2, scoreTop);
        t.click(scoreboard, scoreboard.getWidth() / 2, scoreboard.getHeight() - 2);
        assertEquals("[SCORE: 123456789012345678 + 987654321i, BEST: 223456789012345678 + 5i]", t.texts.toString());
    }
}
