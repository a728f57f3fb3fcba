/*
 * Lists the animation choices a caller can pick from: none, horizontal or vertical.
 */
package uk.co.calreno.hackmeter.v2.base;

public enum AnimationType {
	NONE, // no animation
	Horizontal,
	Vertical
}
