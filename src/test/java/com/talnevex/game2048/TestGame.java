package com.talnevex.game2048;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;

/**
 * Runs the real MainClass on the headless backend, as the launcher does, with a mocked GL20
 * standing in for the graphics device. Also answers the game's dialogs as a player would.
 */
class TestGame implements AndroidHandler {

    static final int WIDTH = 450, HEIGHT = 800;

    MainClass game;
    private InputProcessor input;

    /** Answer to the next confirm dialog, and the item picked from the next list. */
    boolean answerYes;
    int pick = -1;
    /** Title and text of each text dialog shown. */
    final List<String> texts = new ArrayList<>();

    TestGame(File prefsDir) {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.renderInterval = -1;
        // Headless preferences live under the user's home, so the folder is given relative to it.
        config.preferencesDirectory = Paths.get(System.getProperty("user.home")).relativize(prefsDir.toPath()) + "/";
        new HeadlessApplication(new ApplicationAdapter() {}, config);
        // The same tiles spawn on every run.
        MathUtils.random.setSeed(1);

        Gdx.graphics = mock(Graphics.class);
        when(Gdx.graphics.getWidth()).thenReturn(WIDTH);
        when(Gdx.graphics.getHeight()).thenReturn(HEIGHT);
        when(Gdx.graphics.getBackBufferWidth()).thenReturn(WIDTH);
        when(Gdx.graphics.getBackBufferHeight()).thenReturn(HEIGHT);

        GL20 gl = mock(GL20.class);
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        doAnswer(inv -> ((IntBuffer) inv.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any(IntBuffer.class));
        doAnswer(inv -> ((IntBuffer) inv.getArgument(2)).put(0, 1)).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any(IntBuffer.class));
        Gdx.gl = Gdx.gl20 = gl;

        Gdx.input = mock(Input.class);
        doAnswer(inv -> {
            if (inv.getArgument(0) != null)
                input = inv.getArgument(0);
            return null;
        }).when(Gdx.input).setInputProcessor(any());
    }

    Preferences prefs(String name) {
        return Gdx.app.getPreferences("com.talnevex.game2048." + name);
    }

    /** Writes a saved tile; type is the saved code (0 Number, 1 Subtract). */
    void put(int i, int j, int exp, boolean positive, boolean imaginary, int type) {
        Preferences board = prefs("boardData");
        board.putInteger("i" + i + "j" + j + "exp", exp);
        board.putBoolean("i" + i + "j" + j + "sign", positive);
        board.putBoolean("i" + i + "j" + j + "isImg", imaginary);
        board.putInteger("i" + i + "j" + j + "type", type);
        board.flush();
    }

    void start() {
        game = new MainClass(this);
        game.create();
        frames(1);
    }

    /** Runs what was posted to the render thread, then renders, as the application loop does. */
    void frames(int n) {
        for (int k = 0; k < n; k++) {
            ((HeadlessApplication) Gdx.app).executeRunnables();
            game.render();
        }
    }

    /** Drags from the middle of the board by (dx, dy) screen pixels and lets the swipe finish. */
    void drag(int dx, int dy) {
        Vector2 from = screenCenter(find(Board.class));
        input.touchDown((int) from.x, (int) from.y, 0, 0);
        input.touchDragged((int) from.x + dx, (int) from.y + dy, 0);
        input.touchUp((int) from.x + dx, (int) from.y + dy, 0, 0);
        frames(60);
    }

    void tap(int x, int y) {
        input.touchDown(x, y, 0, 0);
        input.touchUp(x, y, 0, 0);
        frames(1);
    }

    /** Clicks an actor at (x, y) of its own coordinates, y counting from its bottom. */
    void click(Actor actor, float x, float y) {
        Vector2 point = actor.localToStageCoordinates(new Vector2(x, y));
        stage().stageToScreenCoordinates(point);
        tap((int) point.x, (int) point.y);
        // A pick from a list is answered on one frame and its confirm dialog on the next.
        frames(1);
    }

    /** The buttons in the order they stand: undo, restart, board size. */
    void clickButton(int index) {
        List<Actor> buttons = new ArrayList<>();
        collect(stage().getRoot(), ImageButton.class, buttons);
        Actor button = buttons.get(index);
        click(button, button.getWidth() / 2, button.getHeight() / 2);
    }

    Stage stage() {
        return read(game.getScreen(), "stage");
    }

    <T extends Actor> T find(Class<T> type) {
        List<Actor> found = new ArrayList<>();
        collect(stage().getRoot(), type, found);
        return type.cast(found.get(0));
    }

    /** The live tiles as "i,j=value" in column order, i counting from the left and j from the bottom. */
    String board() {
        Board board = find(Board.class);
        Square[][] squares = read(board, "squares");
        int size = read(board, "SIZE");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < size; i++)
            for (int j = 0; j < size; j++)
                if (squares[i][j] != null)
                    text.append(i).append(',').append(j).append('=').append(squares[i][j].getValue()).append(' ');
        return text.toString().trim();
    }

    int tiles() {
        return board().isEmpty() ? 0 : board().split(" ").length;
    }

    @SuppressWarnings("unchecked")
    static <T> T read(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private Vector2 screenCenter(Actor actor) {
        return stage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
    }

    private static void collect(Group group, Class<?> type, List<Actor> found) {
        for (Actor child : group.getChildren()) {
            if (type.isInstance(child))
                found.add(child);
            if (child instanceof Group)
                collect((Group) child, type, found);
        }
    }

    @Override
    public void showList(String[] items, final ItemListener listener) {
        if (pick >= 0)
            Gdx.app.postRunnable(() -> listener.OnItemSelected(pick));
    }

    @Override
    public void showConfirmDialog(final DialogResponse response) {
        final boolean yes = answerYes;
        Gdx.app.postRunnable(() -> response.onResponse(yes));
    }

    @Override
    public void showTextDialog(String title, String text) {
        texts.add(title + ": " + text);
    }
}
