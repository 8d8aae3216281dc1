/*
 * Runs the 2048 play screen: show builds a scene2d stage with the title, the scoreboard, the board
 * and three buttons, loads saved progress from two Preferences stores, and installs an input
 * multiplexer. A drag that passes a distance threshold becomes one board swipe per touch.
 * Restarting or changing the board size clears the saved state and replaces this screen with a new
 * GameScreen, whose show rebuilds everything. hide releases the stage, the font generator, the
 * generated fonts, the board and the scoreboard, so the screen must not be drawn after it.
 */
package com.talnevex.game2048;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class GameScreen extends BaseScreen implements InputProcessor {

    private Skin skin2048;

    private Scoreboard scoreboard;
    private Board board;

    /**
     * One generator makes the title, scoreboard and board fonts, and it is disposed in hide.
     */
    private FreeTypeFontGenerator generator;

    private int pointerX;
    private int pointerY;

    /**
     * Set by the first swipe of a touch and cleared on touchUp, so a long drag moves the board
     * only once.
     */
    private boolean alreadySwiped;
    /**
     * Becomes true after the first swipe and gates the undo button until a move exists to revert.
     */
    private boolean canUndo;

    private Preferences boardData;
    private Preferences scoreData;


    private Stage stage;
    private Label lbTitle;

    public GameScreen(MainClass game) {
        super(game);
    }

    @Override
    public void show() {
        skin2048 = new Skin(getManager().get("skin/skin_2048.pack", TextureAtlas.class));

        generator = new FreeTypeFontGenerator(Gdx.files.internal("clear_sans.ttf"));

        boardData = Gdx.app.getPreferences("com.talnevex.game2048.boardData");
        scoreData = Gdx.app.getPreferences("com.talnevex.game2048.scoreData");

        // Board size saved in boardData, or 4 when nothing is stored; the reset button reuses it
        // so a restart keeps the current size.
        final int size = boardData.getInteger("size",4);

        ImageButton btReset = new ImageButton(getButtonStyle("restart"));
        btReset.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showConfirmDialog(new DialogResponse() {
                    @Override
                    public void onResponse(boolean isAccepted) {
                        if(isAccepted)
                            restart(size);
                    }
                });
            }
        });
        ImageButton btUndo = new ImageButton(getButtonStyle("undo"));
        btUndo.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(canUndo)
                    undo();
            }
        });
        ImageButton btChangeSize = new ImageButton(getButtonStyle("board"));
        btChangeSize.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The edge length is the list index plus 4, so picking "6x6" at index 2 restarts
                // with size 6, and only after the player confirms.
                showList(new String[]{"4x4", "5x5", "6x6", "7x7", "8x8"}, new ItemListener() {
                    @Override
                    public void OnItemSelected(final int which) {
                        showConfirmDialog(new DialogResponse() {
                            @Override
                            public void onResponse(boolean isAccepted) {
                                if (isAccepted)
                                    restart(which + 4);
                            }
                        });
                    }
                });
            }
        });


        lbTitle = new Label("2048i", getTitleStyle());

        Table contentTable = new Table();
        Table rightTable = new Table();


        contentTable.setFillParent(true);

        stage = new Stage();

        // The scoreboard is created first because Board takes it as an argument; both sizes are
        // set before progress is loaded and before layout.
        scoreboard = new Scoreboard(skin2048, generator, scoreData, size);
        board = new Board(skin2048, generator, scoreboard, boardData);

        scoreboard.setSize(Constants.WIDTH / 2.0f, Constants.WIDTH / 3.0f);
        board.setSize(Constants.WIDTH * 0.9f, Constants.WIDTH * 0.9f);

        loadProgress();

        // scene2d gives y from the bottom while getSectionTouched measures from the top, hence
        // getHeight() - y; a dialog shows the full score only when its drawn text was cut short.
        scoreboard.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(scoreboard.getSectionTouched(x, scoreboard.getHeight()-y) == Scoreboard.BEST && scoreboard.isBestTooBig())
                    showTextDialog("BEST", scoreboard.getBestScore());
                else if(scoreboard.getSectionTouched(x, scoreboard.getHeight()-y) == Scoreboard.SCORE && scoreboard.isScoreTooBig())
                    showTextDialog("SCORE", scoreboard.getCurrentScore());
            }
        });

        rightTable.add(scoreboard).right().top().padBottom(Constants.WIDTH / 25.0f).colspan(3).row();
        rightTable.add(btUndo).size(Constants.WIDTH / 15.0f);
        rightTable.add(btReset).size(Constants.WIDTH / 15.0f);
        rightTable.add(btChangeSize).size(Constants.WIDTH / 15.0f);


        contentTable.add(lbTitle).pad((Constants.WIDTH / 25.0f)).expandX();
        contentTable.add(rightTable).expandX().pad((Constants.WIDTH / 25.0f)).row();
        contentTable.add(board).expand().bottom().padBottom(Constants.WIDTH / 3.0f).colspan(2);

        stage.addActor(contentTable);

        // The stage gets each event first, so button and scoreboard taps are handled there; this
        // screen receives only events the stage does not report as handled.
        InputMultiplexer multiplexer = new InputMultiplexer(stage, this);
        Gdx.input.setInputProcessor(multiplexer);
    }

    @Override
    public void render(float delta) {
        // The clear color set after the clear takes effect from the next frame's glClear.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        Gdx.gl20.glClearColor(0.98f, 0.98f, 0.93f, 1);

        stage.act(delta);
        stage.draw();
    }

    @Override
    public void hide() {
        stage.dispose();
        generator.dispose();
        // The generated fonts own their textures, so they go with this screen.
        lbTitle.getStyle().font.dispose();
        scoreboard.dispose();
        board.dispose();

        Gdx.input.setInputProcessor(null);
        Gdx.input.setCatchBackKey(false);
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        pointerX = x;
        pointerY = y;
        board.keepGoing();
        return true;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        // Re-arms swiping for the next touch.
        alreadySwiped = false;
        return true;
    }


    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        // Screen y grows downward, so the difference is reversed to make an upward drag positive.
        int dirX = x - pointerX;
        int dirY = pointerY - y;

        // Drag length along either axis, in screen pixels, before a swipe counts.
        int distance = 100;

        boolean swiped = false;

        // Only one swipe per touch, once the drag passes the distance threshold
        if(!alreadySwiped && (Math.abs(dirX) >= distance || Math.abs(dirY) >= distance)){
            // The larger axis wins and a tie goes vertical; for example, a drag from (200, 500) to
            // (260, 380) gives dirX 60 and dirY 120, so the board swipes Up.
            if(Math.abs(dirX) > Math.abs(dirY))
                board.swipe(dirX > 0 ?  Board.Direction.Right:  Board.Direction.Left);
            else
                board.swipe(dirY > 0 ? Board.Direction.Up : Board.Direction.Down);

            alreadySwiped = true;
            canUndo = true;
            swiped = true;
        }

        return swiped;
    }

    /**
     * Uses the skin drawable name for the normal state and name_down for the pressed state, so
     * both must exist in the atlas.
     */
    private ImageButton.ImageButtonStyle getButtonStyle(String name){
        ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
        style.down = skin2048.getDrawable(name + "_down");
        style.up = skin2048.getDrawable(name);

        return style;

    }

    /**
     * The title font is generated at an eighth of the screen width and is disposed in hide through
     * this style.
     */
    private Label.LabelStyle getTitleStyle(){
        Label.LabelStyle titleLabelStyle = new Label.LabelStyle();
        titleLabelStyle.font = Methods.getFont(generator, Constants.WIDTH / 8.0f);
        titleLabelStyle.fontColor = new Color(0.46f, 0.42f, 0.39f, 1.0f);

        return titleLabelStyle;
    }

    /**
     * The board and scoreboard clear their stored progress first, and then a new GameScreen
     * replaces this one so show rebuilds from the Preferences.
     */
    private void restart(int size){
        board.restart(size);
        scoreboard.restart();
        setScreen(new GameScreen(game));

    }

    private void loadProgress(){
        board.loadBoard();
        scoreboard.loadScore();
    }

    /**
     * The board and the scores revert together, so the displayed score matches the restored grid.
     */
    private void undo(){
        board.undo();
        scoreboard.undoScores();
    }

}
