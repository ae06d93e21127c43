// Stand-in for the controller SDK's adapter that turns stick directions into button events.
package com.zeemote.zc.util;

import com.zeemote.zc.event.ButtonEvent;
import com.zeemote.zc.event.IButtonListener;
import com.zeemote.zc.event.IJoystickListener;
import com.zeemote.zc.event.JoystickEvent;

import java.util.ArrayList;

public class JoystickToButtonAdapter
implements IJoystickListener
{
	private final ArrayList<IButtonListener> listeners = new ArrayList<>();
	/** Pressed state of actions 1-4: up, down, left, right. */
	private final boolean[] pressed = new boolean[5];

	public void addButtonListener(IButtonListener l) { listeners.add(l); }

	public void removeButtonListener(IButtonListener l) { listeners.remove(l); }

	/** A direction is pressed past half way and released when the stick comes back. */
	@Override
	public void joystickMoved(JoystickEvent e)
	{
		int x = e.getScaledX(-100, 100);
		int y = e.getScaledY(-100, 100);
		set(1, y < -50);
		set(2, y > 50);
		set(3, x < -50);
		set(4, x > 50);
	}

	private void set(int action, boolean down)
	{
		if (pressed[action] == down) return;
		pressed[action] = down;
		ButtonEvent e = new ButtonEvent(action);
		for (IButtonListener l : new ArrayList<>(listeners))
		{
			if (down) l.buttonPressed(e); else l.buttonReleased(e);
		}
	}
}
