// Stand-in for the controller SDK's joystick event.
package com.zeemote.zc.event;

public class JoystickEvent
{
	private final int x;
	private final int y;

	/** x and y from -100 (left, up) to 100 (right, down). */
	public JoystickEvent(int x, int y) { this.x = x; this.y = y; }

	public int getScaledX(int min, int max) { return min + (x + 100) * (max - min) / 200; }

	public int getScaledY(int min, int max) { return min + (y + 100) * (max - min) / 200; }
}
