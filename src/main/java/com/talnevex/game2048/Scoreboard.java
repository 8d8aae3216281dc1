/*
 * Draws two stacked panels, SCORE below and BEST above, for a score held as a complex number split
 * into real and imaginary long parts. addScore writes the current score, and the per-size best
 * when its modulus is exceeded, to the Preferences store and flushes. saveLastScores and
 * undoScores keep a one-step snapshot for undo, and loadScore fills the values and the snapshot
 * from storage. setSize creates the fonts and layouts, so it must run before draw or dispose.
 */
package com.talnevex.game2048;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class Scoreboard extends Actor {

    public static final int BEST = 1, SCORE = 2;

    private NinePatch background;

    private GlyphLayout layout;

    private BitmapFont font;
    private BitmapFont smallFont;

    private GlyphLayout smallLayout;

    private FreeTypeFontGenerator generator;

    private float margin;

    /**
     * Index 0 holds the real part and index 1 the imaginary part, here and in the three arrays
     * below.
     */
    private long currentScore[] = new long[]{0, 0};
    private long maxScore[] = new long[]{0, 0};

    /**
     * Values saved at the start of the last move, used by undoScores.
     */
    private long currentLastScore[] = new long[]{0, 0};
    private long lastMaxScore[] = new long[]{0, 0};

    private Preferences scoreData;

    private int boardSize;

    private String[] texts = new String[]{"SCORE", "BEST"};

    /**
     * Rewritten in draw each frame; index 0 is the current score and index 1 is the best.
     */
    private boolean[] isScoreTooBig = new boolean[2];

    public Scoreboard(Skin skin, FreeTypeFontGenerator generator, Preferences scoreData, int boardSize){
        this.background = skin.getPatch("background");
        this.generator = generator;
        this.scoreData = scoreData;

        smallLayout = new GlyphLayout();

        this.boardSize = boardSize;

    }

    @Override
    public void setSize(float width, float height){
        super.setSize(width, height);

        // With width 480 and height 320, the margin is 32, the label font is 48 and the score font
        // is 53.
        margin = width / 15.0f;

        smallFont = Methods.getFont(generator, margin * 1.5f);
        smallFont.setColor(0.98f, 0.98f, 0.93f, 1.00f);

        font = Methods.getFont(generator, height / 6.0f);

        smallLayout = new GlyphLayout();
        layout = new GlyphLayout();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        for(int section = 0; section < 2; section++) {

            // Each panel is (height - margin) / 2 tall and the upper one starts (height + margin)
            // / 2 up; with height 320 and margin 32, the panels span 0 to 144 and 176 to 320.
            background.draw(batch, getX(), getY() + section * (getHeight() + margin) / 2.0f, getWidth(), (getHeight() - margin) / 2.0f);

            smallLayout.setText(smallFont, texts[section]);

            smallFont.draw(batch, texts[section], getX() + (getWidth() - smallLayout.width) / 2.0f, getY() + (getHeight() - margin * 2.0f) / 2.0f + ((getHeight() + margin) / 2.0f) * section);

            String text = getComplex(section == 1 ? maxScore[0] : currentScore[0], section == 1 ? maxScore[1] : currentScore[1]);

            layout.setText(font, text);

            // Text wider than the panel is cut to its first 12 characters plus an ellipsis, and
            // the flag lets a tap show the full value.
            isScoreTooBig[section] = layout.width > getWidth();
            if(isScoreTooBig[section]){
                text = text.substring(0, 12) + "...";
                layout.setText(font, text);
            }

            font.draw(batch, text, getX() + (this.getWidth() - layout.width) / 2.0f, getY() + margin + layout.height + (getHeight() + margin) / 2.0f * section);
        }
    }

    /**
     * Called once at the start of each move, as the board keeps its own snapshot.
     */
    public void saveLastScores(){
        for(int i = 0; i < 2; i++) {
            currentLastScore[i] = currentScore[i];
            lastMaxScore[i] = maxScore[i];
        }
    }

    /**
     * imaginary picks which part receives the points; the current score is saved even when the
     * best is unchanged.
     */
    public void addScore(long score, boolean imaginary){
        int pos = imaginary ? 1 : 0;

        currentScore[pos] += score;
        scoreData.putLong("currentScore" + pos, currentScore[pos]);

        // The best score is compared by the modulus of the complex score
        if(Math.hypot(currentScore[0], currentScore[1]) > Math.hypot(maxScore[0], maxScore[1]))
            for(int i = 0; i < 2; i++) {
                // Both parts are copied together, so a current 3 + 4i (modulus 5) replaces a best
                // of 4. The key embeds the board size, as in maxScore0-4x4, so each size keeps its
                // own best.
                maxScore[i] = currentScore[i];
                scoreData.putLong("maxScore" + i + "-" + boardSize + "x" + boardSize, maxScore[i]);
            }

        scoreData.flush();

    }

    /**
     * Removes only the stored current score, so bests survive; a new Scoreboard then reads 0 from
     * the missing keys.
     */
    public void restart(){

        for(int i = 0; i < 2; i++){
            scoreData.remove("currentScore" + i);
        }
        scoreData.flush();
    }

    public void loadScore(){
        for(int i = 0; i < 2; i++){
            currentScore[i] = scoreData.getLong("currentScore" + i);
            maxScore[i] = scoreData.getLong("maxScore" + i + "-" + boardSize + "x" + boardSize);

            // The snapshot matches the loaded values, so an undo right after loading changes
            // nothing.
            currentLastScore[i] = currentScore[i];
            lastMaxScore[i] = maxScore[i];
        }
    }

    /**
     * Releases only the generated fonts, because the background patch belongs to the skin.
     */
    public void dispose(){
        font.dispose();
        smallFont.dispose();
    }

    /**
     * Restores the snapshot in memory only and does not rewrite scoreData.
     */
    public void undoScores(){
        for(int i = 0; i < 2; i++){
            currentScore[i] = currentLastScore[i];
            maxScore[i] = lastMaxScore[i];
        }
    }

    /**
     * x and y are in the scoreboard's own coordinates, y measured from the top, so the upper half
     * returns BEST.
     */
    public int getSectionTouched(float x, float y){
        // The bounds are strict, so a touch exactly on an edge or on the midline returns 0.
        if(x > 0 && x < getWidth() && y > 0 && y < getHeight() / 2.0f)
            return BEST;
        else if(x > 0 && x < getWidth() && y > getHeight() / 2.0f && y < getHeight())
            return SCORE;

        return 0;
    }


    /**
     * Formats a + bi: (0, 0) gives "0", (0, 5) gives "5i", (7, 0) gives "7", (7, 1) gives "7 + i"
     * and (7, 3) gives "7 + 3i".
     */
    private String getComplex(long realPart, long imaginaryPart){
        return imaginaryPart == 0 && realPart == 0 ? "0" : realPart == 0 ? imaginaryPart + "i" : imaginaryPart == 0 ? String.valueOf(realPart) : realPart + " + " + (imaginaryPart == 1 ? "" : imaginaryPart) + "i";
    }

    public boolean isBestTooBig(){
        return isScoreTooBig[1];
    }

    public boolean isScoreTooBig(){
        return isScoreTooBig[0];
    }

    public String getBestScore(){
        return getComplex(maxScore[0], maxScore[1]);
    }

    public String getCurrentScore(){
        return getComplex(currentScore[0], currentScore[1]);
    }

}
