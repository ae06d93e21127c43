// Stand-in for the controller SDK's button event.
package com.zeemote.zc.event;

public class ButtonEvent
{
	private final int action;

	/** action: the game action, 1-4 up/down/left/right, 5-9 the buttons. */
	public ButtonEvent(int action) { this.action = action; }

	public int getButtonGameAction() { return action; }
}
