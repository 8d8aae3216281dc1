/*
 * Starts the game in a desktop window and acts as its dialog handler, showing each list or
 * question with Swing on the Swing event thread. Each answer is handed back through
 * Gdx.app.postRunnable, so listeners run on the render thread as they would inside the game loop.
 */
package com.talnevex.game2048.desktop;

import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.talnevex.game2048.AndroidHandler;
import com.talnevex.game2048.DialogResponse;
import com.talnevex.game2048.ItemListener;
import com.talnevex.game2048.MainClass;

/**
 * Desktop start of the game. Shows the lists and dialogs the core asks for with Swing, and hands
 * each answer back to the render thread.
 */
public class DesktopLauncher implements AndroidHandler {

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("2048i");
        config.setWindowedMode(450, 800);
        // The Lwjgl3Application constructor runs the game loop and returns only once the window
        // has closed, so the exit below comes after the game ends.
        new Lwjgl3Application(new MainClass(new DesktopLauncher()), config);
        // The Swing thread would keep the program alive after the window is closed.
        System.exit(0);
    }

    @Override
    public void showList(final String[] items, final ItemListener listener) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Items must not be empty, since items[0] is the preselected choice; the dialog
                // returns the chosen item, or null when cancelled.
                Object picked = JOptionPane.showInputDialog(null, "Board size", "2048i",
                        JOptionPane.QUESTION_MESSAGE, null, items, items[0]);
                // A cancelled dialog gives null, which indexOf turns into -1, so the listener is
                // not called at all.
                final int which = Arrays.asList(items).indexOf(picked);
                if (which >= 0)
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            listener.OnItemSelected(which);
                        }
                    });
            }
        });
    }

    @Override
    public void showConfirmDialog(final DialogResponse response) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Closing the dialog without choosing counts as no, and the answer is passed on in
                // either case.
                final boolean yes = JOptionPane.showConfirmDialog(null,
                        "Start a new game? The current game will be lost.", "2048i",
                        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        response.onResponse(yes);
                    }
                });
            }
        });
    }

    @Override
    public void showTextDialog(final String title, final String text) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Only shows the text: nothing is reported back to the game.
                JOptionPane.showMessageDialog(null, text, title, JOptionPane.PLAIN_MESSAGE);
            }
        });
    }
}
