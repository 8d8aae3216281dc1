/*
 * Screen width and height in pixels, read when the class initializes.
 */
package com.talnevex.game2048;

import com.badlogic.gdx.Gdx;

public class Constants {
	public static final float WIDTH = Gdx.graphics.getWidth();
	public static final float HEIGHT = Gdx.graphics.getHeight();
}
