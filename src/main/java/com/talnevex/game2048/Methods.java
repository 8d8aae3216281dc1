/*
 * Builds BitmapFonts from a FreeType generator; each call makes a new font that the caller must
 * dispose.
 */
package com.talnevex.game2048;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

public class Methods {

    public static BitmapFont getFont(FreeTypeFontGenerator generator, float size){
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // Fractional sizes are truncated, so 60.9 becomes 60.
        parameter.size = (int)size;

        return generator.generateFont(parameter);
    }

}
