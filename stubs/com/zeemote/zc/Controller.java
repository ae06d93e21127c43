// Stand-in for the controller SDK's Controller: there is no device, so it never connects.
package com.zeemote.zc;

import com.zeemote.zc.event.ButtonEvent;
import com.zeemote.zc.event.IButtonListener;
import com.zeemote.zc.event.IJoystickListener;
import com.zeemote.zc.event.IStatusListener;
import com.zeemote.zc.event.JoystickEvent;

import java.util.ArrayList;

public class Controller
{
	private final ArrayList<IStatusListener> statusListeners = new ArrayList<>();
	private final ArrayList<IButtonListener> buttonListeners = new ArrayList<>();
	private final ArrayList<IJoystickListener> joystickListeners = new ArrayList<>();

	public Controller(int id) {}

	public boolean isConnected() { return false; }

	public Object getConfiguration() { return null; }

	public void addStatusListener(IStatusListener l) { statusListeners.add(l); }
	public void removeStatusListener(IStatusListener l) { statusListeners.remove(l); }
	public void addButtonListener(IButtonListener l) { buttonListeners.add(l); }
	public void removeButtonListener(IButtonListener l) { buttonListeners.remove(l); }
	public void addJoystickListener(IJoystickListener l) { joystickListeners.add(l); }
	public void removeJoystickListener(IJoystickListener l) { joystickListeners.remove(l); }

	/** Hands a button press (or release) to the button listeners, as a device would. */
	public void fireButton(ButtonEvent e, boolean pressed)
	{
		for (IButtonListener l : new ArrayList<>(buttonListeners))
		{
			if (pressed) l.buttonPressed(e); else l.buttonReleased(e);
		}
	}

	/** Hands a stick movement to the joystick listeners, as a device would. */
	public void fireJoystick(JoystickEvent e)
	{
		for (IJoystickListener l : new ArrayList<>(joystickListeners)) l.joystickMoved(e);
	}
}
