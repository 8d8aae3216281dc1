/*
 * Lets a screen reach the shared game object: assets, screen switches and the platform dialogs all
 * pass through the MainClass given at construction, and each dialog call fetches the handler anew.
 * Resize, pause, resume and dispose do nothing here, so subclasses override only the ones they
 * need.
 */
package com.talnevex.game2048;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;

/**
 * Base of the game's screens. Hands calls on to the MainClass it holds and to its AndroidHandler.
 */
public abstract class BaseScreen implements Screen {

    protected MainClass game;

    public BaseScreen(MainClass game) {
        this.game = game;
    }

    public AssetManager getManager() {
        return game.getManager();
    }

    public void setScreen(Screen screen) {
        game.setScreen(screen);
    }

    public void showConfirmDialog(DialogResponse response) {
        game.getAndroidHandler().showConfirmDialog(response);
    }

    public void showList(String[] items, ItemListener listener) {
        game.getAndroidHandler().showList(items, listener);
    }

    public void showTextDialog(String title, String text) {
        game.getAndroidHandler().showTextDialog(title, text);
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
    }
}
