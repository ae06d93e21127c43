// Stand-in for the controller SDK's joystick listener interface.
package com.zeemote.zc.event;

public interface IJoystickListener
{
	void joystickMoved(JoystickEvent e);
}
