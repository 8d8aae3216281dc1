/*
 * Stores a signed, possibly imaginary power of two, ±2^exponent, and renders it as numerator and
 * denominator strings or as a long.
 */
package com.talnevex.game2048;

public class Base2Number {
	
	private int exponent;
	private boolean sign;
	private boolean isImaginary;
	
	public Base2Number(int exp, boolean positive, boolean isImaginary) {
		exponent = exp;
		sign = positive;
		this.isImaginary = isImaginary;
	}
	
	public String getNumerator() {
		// Example: exponent -2, negative, imaginary gives "-i" over "4"; exponent 3, positive,
		// real gives "8".
		return exponent==0?(isImaginary?"i":"1"):(exponent>0?(sign?"":"-")+String.valueOf((int)Math.pow(2, Math.abs(exponent)))+(isImaginary?"i":""):(sign?"":"-")+(isImaginary?"i":"1"));
	}
	
	public String getDenominator() {
		return exponent<0?String.valueOf((int)Math.pow(2, Math.abs(exponent))):"1";
	}
	
	public boolean isPositive() {
		return sign;
	}
	
	public boolean isImaginary() {
		return isImaginary;
	}
	
	public boolean isFraction() {
		return exponent<0;
	}
	
	public int getExponent() {
		return exponent;
	}
	
	public long toLong() {
		// Negative exponents give 0; exponent 5, negative, gives -32.
		return exponent==0?1:(exponent<0?0:(long)((sign?1:-1)*Math.pow(2, exponent)));
	}

}
