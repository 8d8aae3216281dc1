/*
 * Models one tile of a 2048-style board and draws it with libGDX. A tile is either a signed,
 * possibly imaginary power of two, an operator, a pending operation that carries its own value, or
 * a square or root action. Each tile wraps a Base2Number built from an exponent, a sign and an
 * imaginary flag, and picks its colours once, at construction, from its type and value. A caller
 * checks canCollideWith before merging two tiles, then calls getResult to build the merged tile,
 * which is null for pairings that have no result. draw runs every frame and plays a grow-in
 * animation before any text appears.
 */
package com.talnevex.game2048;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;

/**
 * Type and value have no setters, so a merge always creates a new Square rather than changing an
 * existing one.
 */
public class Square {

    /**
     * Subtract, Multiply and Divide turn a number into another tile, Multiplier and Divider carry
     * a value that changes a number's exponent, and SquareNumber and SquareRoot square or root a
     * number.
     */
    public enum Type {
        Subtract,
        Multiply,
        Multiplier,
        Divider,
        Divide,
        Number,
        SquareRoot,
        SquareNumber
    }

    /**
     * Background colours for real Number tiles, stored as packed RGBA8888 ints as libGDX's
     * Color(int) reads them. Negative tiles use a channel-inverted copy from negativeOf, so these
     * shared instances are never changed.
     */
    private static Color COLOR2 = new Color(-303703809);
    private static Color COLOR4 = new Color(-320944897);
    private static Color COLOR8 = new Color(-223381249);
    private static Color COLOR16 = new Color(-191601921);
    private static Color COLOR32 = new Color(-210084353);
    private static Color COLOR64 = new Color(-195347969);
    private static Color COLOR128 = new Color(-338791681);
    private static Color COLOR1024 = new Color(-339124481);
    private static Color COLOR_4096 = new Color(-244945921);
    private static Color COLOR_8192 = new Color(-313698305);
    private static Color COLOR_16384 = new Color(-515884801);
    private static Color COLOR_32768 = new Color(1874121727);
    private static Color COLOR_65536 = new Color(1570757887);
    private static Color COLOR_131072 = new Color(8109823);

    /**
     * Dark text used only on positive tiles with exponent 1 or 2; every other tile gets white
     * text.
     */
    private static Color FONT_COLOR = new Color(0.46f, 0.42f, 0.39f, 1);

    private Type type;
    private Base2Number b2number;
    private Color backgroundColor;
    private Color fontColor;
    /**
     * New tiles start true and cannot collide with anything until a caller clears the flag, which
     * keeps a tile spawned this turn out of merges.
     */
    public boolean justGenerated = true;
    public boolean smooth;
    /**
     * Scale of the drawn tile relative to tile_size; it starts at half size and grows inside draw.
     */
    public float squareSize = 0.5f;

    public Square(int exponent, boolean positive, boolean imaginary, Type type) {
        this.type = type;
        b2number = new Base2Number(exponent, positive, imaginary);
        // The colours depend on both type and b2number, so this call must come after both are
        // assigned.
        setColorByValue();
    }

    public void draw(Batch batch, NinePatch tile, GlyphLayout glyphLayout, GlyphLayout miniLayout, BitmapFont font, BitmapFont miniFont, Sprite squareRoot, float x, float y, float tile_size) {
        tile.setColor(backgroundColor);
        tile.draw(batch, x, y, tile_size * squareSize, tile_size * squareSize);
        // While the tile is still growing, only the background is drawn, anchored at x,y rather
        // than centred. It grows by 0.05 per call, so from 0.5 it takes about ten frames before
        // text shows.
        if (squareSize < 1) {
            squareSize += 0.05f;
        } else if (b2number.isFraction()) {
            // A denominator of seven or more characters is too wide to stack, so the value is
            // drawn as 2 or -2 with the exponent as a mini-font superscript.
            if (b2number.getDenominator().length() >= 7) {
                font.setColor(fontColor);
                glyphLayout.setText(font, b2number.isPositive() ? "2" : "-2");
                miniLayout.setText(miniFont, String.valueOf(b2number.getExponent()));
                font.draw(batch, b2number.isPositive() ? "2" : "-2", (tile_size - (glyphLayout.width + miniLayout.width)) / 2 + x, y + (tile_size - glyphLayout.height) / 2 + miniLayout.height);
                miniFont.draw(batch, String.valueOf(b2number.getExponent()), x + (tile_size + glyphLayout.width - miniLayout.width) / 2, y + tile_size / 2 + miniLayout.height);
            } else {
                // Builds a bar of underscores as long as the denominator, for example "___" for a
                // three-character denominator.
                String fractionBar = new String(new char[b2number.getDenominator().length()]).replace('\0', '_');
                miniFont.setColor(fontColor);
                font.setColor(fontColor);
                glyphLayout.setText(miniFont, b2number.getNumerator());
                // The numerator sits above the centre and the denominator a fifth of a tile below
                // it; each is centred on the width measured just before it is drawn.
                miniFont.draw(batch, b2number.getNumerator(), x + tile_size / 2 - glyphLayout.width / 2, y + tile_size / 2 + glyphLayout.height * 1.25f);
                glyphLayout.setText(miniFont, b2number.getDenominator());
                miniFont.draw(batch, b2number.getDenominator(), x + tile_size / 2 - glyphLayout.width / 2, y + tile_size / 2 - tile_size / 5 + glyphLayout.height / 2);
                glyphLayout.setText(font, fractionBar);
                font.draw(batch, fractionBar, x + tile_size / 2 - glyphLayout.width / 2, y + tile_size / 2 + glyphLayout.height);
            }
        } else {
            // A square-root tile shows only its sprite, a third of the tile in size and centred,
            // and draws no text.
            if (type.equals(Type.SquareRoot)) {
                batch.draw(squareRoot, x + tile_size / 3, y + tile_size / 3, tile_size / 3, tile_size / 3);
                return;
            }
            // Uses the same base-and-superscript form as for long denominators when the value text
            // has seven or more characters.
            if (b2number.getNumerator().length() >= 7) {
                font.setColor(fontColor);
                glyphLayout.setText(font, b2number.isPositive() ? "2" : "-2");
                miniLayout.setText(miniFont, String.valueOf(b2number.getExponent()));
                font.draw(batch, b2number.isPositive() ? "2" : "-2", (tile_size - (glyphLayout.width + miniLayout.width)) / 2 + x, y + (tile_size - glyphLayout.height) / 2 + miniLayout.height);
                miniFont.draw(batch, String.valueOf(b2number.getExponent()), x + (tile_size + glyphLayout.width - miniLayout.width) / 2, y + tile_size / 2 + miniLayout.height);
            } else {
                // Values of five or six characters switch to the smaller font so they fit; shorter
                // values use the normal font.
                BitmapFont valueFont = b2number.getNumerator().length() >= 5 ? miniFont : font;
                glyphLayout.setText(valueFont, getValue());
                valueFont.setColor(fontColor);
                valueFont.draw(batch, getValue(), x + tile_size / 2 - glyphLayout.width / 2, y + tile_size / 2 + glyphLayout.height / 2);
            }
        }
    }

    /**
     * Builds the label from a type prefix plus, for numbers and for Multiplier and Divider tiles,
     * the numerator. Subtract, Multiply and Divide show only their symbol, and SquareNumber shows
     * "^2". A negative Multiplier or Divider has its numerator wrapped in brackets, as in "×(" +
     * numerator + ")".
     */
    public String getValue() {
        return (type.equals(Type.Number) ? "" : (type.equals(Type.Subtract) ? "-" : (type.equals(Type.Multiply) || type.equals(Type.Multiplier) ? "×" : (type.equals(Type.SquareNumber) ? "^2" : "÷")))) +
                (((type.equals(Type.Multiplier) || type.equals(Type.Divider)) && !b2number.isPositive()) ? "(" : "") +
                (type.equals(Type.Number) || (isOperation() && !type.equals(Type.SquareNumber)) ? b2number.getNumerator() : "") +
                (((type.equals(Type.Multiplier) || type.equals(Type.Divider)) && !b2number.isPositive()) ? ")" : "");
    }

    /**
     * Neither tile may be freshly generated. A Number accepts any operator, operation or
     * SquareNumber, and accepts another Number only if the exponent and imaginary flag match. It
     * accepts a SquareRoot only if it is real with an even exponent; Java's remainder gives -1 for
     * negative odd exponents, so the != 0 test also catches those. A non-number tile accepts only
     * a Number, and two Subtract tiles may meet. Sign is not checked here, so 4 and -4 pass, yet
     * getResult returns null for them, as it does for two Subtract tiles.
     */
    public boolean canCollideWith(Square square) {
        return !(justGenerated || square.justGenerated) && ((isNumber() && (!(square.getType().equals(Type.Number) || square.getType().equals(Type.SquareRoot)) ||
                (square.isNumber() && b2number.getExponent() == square.getB2Number().getExponent() && b2number.isImaginary() == square.b2number.isImaginary()) ||
                square.getType().equals(Type.SquareRoot) && !b2number.isImaginary() && b2number.getExponent() % 2 == 0)) ||
                (isOperator() && square.getType().equals(Type.Number)) ||
                (isOperation() && square.getType().equals(Type.Number)) ||
                (isSquareOperation() && square.getType().equals(Type.Number) && !(this.type.equals(Type.SquareRoot) && (square.b2number.isImaginary() || square.getB2Number().getExponent() % 2 != 0))) ||
                (type.equals(Type.Subtract) && square.getType().equals(Type.Subtract)));
    }

    /**
     * Handles each pairing in either argument order by first finding which argument is the number;
     * a pairing that no branch covers leaves the result null.
     */
    public static Square getResult(Square square1, Square square2) {
        Square result = null;
        if (square1.isNumber() && square2.isNumber()) {
            // Equal numbers with the same sign double. Two 8s (exponent 3) give exponent 4, which
            // is 16, keeping the first tile's sign and imaginary flag. Opposite signs yield no
            // tile.
            if (square1.getB2Number().isPositive() == square2.getB2Number().isPositive()) {
                result = new Square(square1.b2number.getExponent() + 1, square1.b2number.isPositive(), square1.b2number.isImaginary(), Type.Number);
            }
        } else if ((square1.getType().equals(Type.Number) && square2.isOperator()) || (square1.isOperator() && square2.getType().equals(Type.Number))) {
            Square number = square1.isOperator() ? square2 : square1;
            Square operator = square1.isOperator() ? square1 : square2;
            // Subtract flips the number's sign and keeps its exponent. Multiply and Divide turn
            // the number into an operation tile, using Math.abs so the stored exponent is
            // non-negative (-2 becomes 2). The type then carries the direction: a fraction taken
            // by Multiply, or a whole number taken by Divide, becomes a Divider; the other two
            // cases become a Multiplier.
            result = operator.getType().equals(Type.Subtract) ? new Square(number.b2number.getExponent(), !number.b2number.isPositive(), number.b2number.isImaginary(), Type.Number) :
                    new Square(Math.abs(number.b2number.getExponent()), number.b2number.isPositive(), number.b2number.isImaginary(), (number.b2number.isFraction() && operator.type.equals(Type.Multiply) || !number.b2number.isFraction() && operator.type.equals(Type.Divide)) ? Type.Divider : Type.Multiplier);
        } else if ((square1.getType().equals(Type.Number) && square2.isOperation()) || (square1.isOperation() && square2.getType().equals(Type.Number))) {
            Square number = square1.isOperation() ? square2 : square1;
            Square operation = square1.isOperation() ? square1 : square2;
            // Multiplier adds its exponent and Divider subtracts it, so 8 (exponent 3) met by a
            // Divider of exponent 1 gives exponent 2, which is 4. The result is positive when the
            // signs agree. This rule is inverted for i times i under Multiplier and for a real
            // divided by an imaginary under Divider, since each brings in a factor of -1. The
            // result is imaginary only when exactly one side is.
            result = new Square(number.b2number.getExponent() + (operation.type.equals(Type.Multiplier) ? operation.b2number.getExponent() : -operation.b2number.getExponent()),
                    operation.type.equals(Type.Multiplier) ?
                            (number.b2number.isImaginary() && operation.b2number.isImaginary() ? number.b2number.isPositive() != operation.b2number.isPositive() : number.b2number.isPositive() == operation.b2number.isPositive()) :
                            (!number.b2number.isImaginary() && operation.b2number.isImaginary() ? number.b2number.isPositive() != operation.b2number.isPositive() : number.b2number.isPositive() == operation.b2number.isPositive()),
                    number.b2number.isImaginary() == operation.b2number.isImaginary() ? false : true, Type.Number);
        }
        else if ((square1.getType().equals(Type.Number) && square2.isSquareOperation()) || (square1.isSquareOperation() && square2.getType().equals(Type.Number))) {
            Square number = square1.isSquareOperation() ? square2 : square1;
            Square squareOperation = square1.isSquareOperation() ? square1 : square2;
            // Squaring doubles the exponent and rooting halves it, truncated by the int cast. The
            // result is positive unless the number was imaginary, since i squared is -1. A root of
            // a negative real becomes imaginary: -16 (exponent 4) rooted gives exponent 2,
            // positive and imaginary, which is 4i.
            result = new Square((int) ((squareOperation.type.equals(Type.SquareNumber) ? 2 : 0.5f) * number.b2number.getExponent()),
                    !number.b2number.isImaginary(), squareOperation.type.equals(Type.SquareRoot) && !number.b2number.isPositive(), Type.Number);
        }
        return result;
    }

    /**
     * Colours are chosen in three tiers: real numbers by exponent, then any imaginary tile, then
     * the remaining types. The first tier takes every real Number, so the type switch never sees
     * Number.
     */
    private void setColorByValue() {
        if (type.equals(Type.Number) && !b2number.isImaginary()) {
            // Exponents 7 to 9 share a colour, as do 10 and 11. Zero, negative exponents and
            // anything above 17 fall through to black.
            switch (b2number.getExponent()) {
                case 1: {
                    backgroundColor = b2number.isPositive() ? COLOR2 : negativeOf(COLOR2);
                    fontColor = b2number.isPositive() ? FONT_COLOR : Color.WHITE;
                    break;
                }
                case 2: {
                    backgroundColor = b2number.isPositive() ? COLOR4 : negativeOf(COLOR4);
                    fontColor = b2number.isPositive() ? FONT_COLOR : Color.WHITE;
                    break;
                }
                case 3: {
                    backgroundColor = b2number.isPositive() ? COLOR8 : negativeOf(COLOR8);
                    fontColor = Color.WHITE;
                    break;
                }
                case 4: {
                    backgroundColor = b2number.isPositive() ? COLOR16 : negativeOf(COLOR16);
                    fontColor = Color.WHITE;
                    break;
                }
                case 5: {
                    backgroundColor = b2number.isPositive() ? COLOR32 : negativeOf(COLOR32);
                    fontColor = Color.WHITE;
                    break;
                }
                case 6: {
                    backgroundColor = b2number.isPositive() ? COLOR64 : negativeOf(COLOR64);
                    fontColor = Color.WHITE;
                    break;
                }
                case 7:
                case 8:
                case 9: {
                    backgroundColor = b2number.isPositive() ? COLOR128 : negativeOf(COLOR128);
                    fontColor = Color.WHITE;
                    break;
                }
                case 10:
                case 11: {
                    backgroundColor = b2number.isPositive() ? COLOR1024 : negativeOf(COLOR1024);
                    fontColor = Color.WHITE;
                    break;
                }
                case 12: {
                    backgroundColor = b2number.isPositive() ? COLOR_4096 : negativeOf(COLOR_4096);
                    fontColor = Color.WHITE;
                    break;
                }
                case 13: {
                    backgroundColor = b2number.isPositive() ? COLOR_8192 : negativeOf(COLOR_8192);
                    fontColor = Color.WHITE;
                    break;
                }
                case 14: {
                    backgroundColor = b2number.isPositive() ? COLOR_16384 : negativeOf(COLOR_16384);
                    fontColor = Color.WHITE;
                    break;
                }
                case 15: {
                    backgroundColor = b2number.isPositive() ? COLOR_32768 : negativeOf(COLOR_32768);
                    fontColor = Color.WHITE;
                    break;
                }
                case 16: {
                    backgroundColor = b2number.isPositive() ? COLOR_65536 : negativeOf(COLOR_65536);
                    fontColor = Color.WHITE;
                    break;
                }
                case 17: {
                    backgroundColor = b2number.isPositive() ? COLOR_131072 : negativeOf(COLOR_131072);
                    fontColor = Color.WHITE;
                    break;
                }
                default: {
                    backgroundColor = Color.BLACK;
                    fontColor = Color.WHITE;
                    break;
                }
            }
        } else if (b2number.isImaginary()) {
            // Every imaginary tile, whatever its type, gets this one colour.
            backgroundColor = new Color(0.92f, 0.24f, 0.89f, 1);
            fontColor = Color.WHITE;
        } else {
            switch (type) {
                // Multiply and Multiplier share a colour, as do Divide and Divider, so an operator
                // and the operation it produces look alike.
                case Multiply: {
                    backgroundColor = new Color(0.76f, 0.44f, 0.92f, 1);
                    fontColor = Color.WHITE;
                    break;
                }
                case Divide: {
                    backgroundColor = new Color(0.44f, 0.92f, 0.63f, 1);
                    fontColor = Color.WHITE;
                    break;
                }
                case Subtract: {
                    backgroundColor = new Color(0.44f, 0.66f, 0.92f, 1);
                    fontColor = Color.WHITE;
                    break;
                }
                case Multiplier: {
                    backgroundColor = new Color(0.76f, 0.44f, 0.92f, 1);
                    fontColor = Color.WHITE;
                    break;
                }
                case Divider: {
                    backgroundColor = new Color(0.44f, 0.92f, 0.63f, 1);
                    fontColor = Color.WHITE;
                    break;
                }
                case SquareRoot: {
                    backgroundColor = new Color(0.77f, 0.66f, 0.53f, 1);
                    fontColor = Color.WHITE;
                    break;
                }
                case SquareNumber: {
                    backgroundColor = new Color(0.22f, 0.33f, 0.47f, 1);
                    fontColor = Color.WHITE;
                }
            }
        }
    }

    public Base2Number getB2Number() {
        return b2number;
    }

    public Type getType() {
        return type;
    }

    /**
     * Operators are the three types that convert a Number in getResult; Multiplier and Divider are
     * grouped separately by isOperation.
     */
    public boolean isOperator() {
        return type.equals(Type.Subtract) || type.equals(Type.Multiply) || type.equals(Type.Divide);
    }

    public boolean isOperation() {
        return type.equals(Type.Multiplier) || type.equals(Type.Divider);
    }

    public boolean isSquareOperation() {
        return type.equals(Type.SquareNumber) || type.equals(Type.SquareRoot);
    }

    public boolean isNumber() {
        return getType().equals(Type.Number);
    }

    /**
     * Inverts each RGB channel and keeps alpha, so a channel of 0.9 becomes 0.1. The result is a
     * new Color, leaving the shared static unchanged.
     */
    private Color negativeOf(Color color) {
        return new Color(1 - color.r, 1 - color.g, 1 - color.b, color.a);
    }
}
