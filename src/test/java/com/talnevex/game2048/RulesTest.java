/*
 * Checks what Square.getResult makes when two tiles meet, and how Base2Number writes a signed,
 * possibly imaginary or fractional power of two. Results are compared as "type value" text.
 */
package com.talnevex.game2048;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.talnevex.game2048.Square.Type;

/**
 * The rules of meeting tiles and of the numbers they carry.
 */
public class RulesTest {

    private static Square tile(int exp, boolean positive, boolean imaginary, Type type) {
        Square square = new Square(exp, positive, imaginary, type);
        // A new Square counts as made this turn and refuses to meet anything, so the flag is
        // cleared for tiles meant to meet.
        square.justGenerated = false;
        return square;
    }

    private static Square number(int exp) {
        return tile(exp, true, false, Type.Number);
    }

    private static String meet(Square a, Square b) {
        assertTrue(a.canCollideWith(b));
        Square result = Square.getResult(a, b);
        // A null result, as for 2 meeting -2 below, leaves no tile and comes back as null.
        return result == null ? null : result.getType() + " " + result.getValue();
    }

    @Test
    public void numbersMergeOnlyWithTheSameValueAndKind() {
        assertEquals("Number 4", meet(number(1), number(1)));
        assertFalse(number(1).canCollideWith(number(2)));
        // Same value 2 but imaginary, so the kinds differ.
        assertFalse(number(1).canCollideWith(tile(1, true, true, Type.Number)));
        assertNull(meet(number(1), tile(1, false, false, Type.Number)));
    }

    @Test
    public void tilesMadeThisTurnDoNotMeet() {
        Square made = new Square(1, true, false, Type.Number);
        assertFalse(made.canCollideWith(number(1)));
        assertFalse(number(1).canCollideWith(made));
    }

    @Test
    public void operatorsTurnNumbersIntoOperations() {
        // A minus sign meeting 2 gives the number -2, and multiply or divide tiles turn a number's
        // value into a ×4 or ÷4 operation.
        assertEquals("Number -2", meet(tile(0, true, false, Type.Subtract), number(1)));
        assertEquals("Multiplier ×4", meet(number(2), tile(0, true, false, Type.Multiply)));
        assertEquals("Divider ÷4", meet(tile(0, true, false, Type.Divide), number(2)));
        // Exponent -2 is 1/4, so multiplying by it divides by 4 and dividing by it multiplies by
        // 4.
        assertEquals("Divider ÷4", meet(number(-2), tile(0, true, false, Type.Multiply)));
        assertEquals("Multiplier ×4", meet(number(-2), tile(0, true, false, Type.Divide)));
    }

    @Test
    public void operationsMultiplyAndDivideWithImaginarySigns() {
        assertEquals("Number 32", meet(number(3), tile(2, true, false, Type.Multiplier)));
        // 2i times 2i is 4i², i.e. -4; 4 divided by 2i is -2i, and 4i divided by 2i is 2.
        assertEquals("Number -4", meet(tile(1, true, true, Type.Number), tile(1, true, true, Type.Multiplier)));
        assertEquals("Number -2i", meet(number(2), tile(1, true, true, Type.Divider)));
        assertEquals("Number 2", meet(tile(2, true, true, Type.Number), tile(1, true, true, Type.Divider)));
    }

    @Test
    public void squaresAndSquareRoots() {
        Square root = tile(0, true, false, Type.SquareRoot);
        assertEquals("Number 16", meet(number(2), tile(0, true, false, Type.SquareNumber)));
        assertEquals("Number -4", meet(tile(1, true, true, Type.Number), tile(0, true, false, Type.SquareNumber)));
        assertEquals("Number 2", meet(number(2), root));
        // The root of -4 is 2i.
        assertEquals("Number 2i", meet(root, tile(2, false, false, Type.Number)));
        // 8 has odd exponent 3 and no power-of-two root, and 4i is refused too, so neither may
        // meet a root.
        assertFalse(number(3).canCollideWith(root));
        assertFalse(root.canCollideWith(tile(2, true, true, Type.Number)));
    }

    @Test
    public void base2NumbersReadAsWholeFractionAndImaginary() {
        Base2Number whole = new Base2Number(3, false, false);
        assertEquals("-8", whole.getNumerator());
        assertEquals("1", whole.getDenominator());
        assertEquals(-8, whole.toLong());

        Base2Number fraction = new Base2Number(-2, true, false);
        assertEquals("1", fraction.getNumerator());
        assertEquals("4", fraction.getDenominator());
        // toLong drops the fraction, so 1/4 becomes 0.
        assertEquals(0, fraction.toLong());

        assertEquals("8i", new Base2Number(3, true, true).getNumerator());
        // Imaginary -1/4 keeps only its numerator, written "-i" with the 1 left out.
        assertEquals("-i", new Base2Number(-2, false, true).getNumerator());

        assertEquals("1", new Base2Number(0, false, false).getNumerator());
        assertEquals(1, new Base2Number(0, false, false).toLong());
    }
}
