/*
 * Holds an alpha value and a scale value, both set once by its constructor.
 */
package com.bravano.vvportal.epubx.util;

class ValueObject {
	float scaleValue;
	float alphaValue;
	public ValueObject(float alphaValue, float scaleValue) {
		super();
		this.alphaValue = alphaValue;
		this.scaleValue = scaleValue;
	}
	
}
