// Stand-in for the controller SDK's button listener interface.
package com.zeemote.zc.event;

public interface IButtonListener
{
	void buttonPressed(ButtonEvent e);
	void buttonReleased(ButtonEvent e);
}
