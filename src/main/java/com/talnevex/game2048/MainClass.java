/*
 * Entry game class: create loads the skin atlas and three textures into one AssetManager and waits
 * for them, then opens GameScreen, which reads them through getManager. The AndroidHandler is only
 * stored and handed out, and dispose clears the manager.
 */
package com.talnevex.game2048;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class MainClass extends Game {

	private AssetManager manager;

	private AndroidHandler aHandler;

	public MainClass(AndroidHandler aHandler){
		this.aHandler = aHandler;
	}

	@Override
	public void create() {
		manager = new AssetManager();

		manager.load("skin/skin_2048.pack", TextureAtlas.class);

		manager.load("reset.png", Texture.class);
		manager.load("undo.png", Texture.class);
		manager.load("hola.png", Texture.class);

		manager.finishLoading();

		setScreen(new GameScreen(this));
	}

	@Override
	public void dispose() {
		manager.clear();
	}

	public AssetManager getManager(){
		return manager;
	}

	public AndroidHandler getAndroidHandler(){
		return aHandler;
	}

}
