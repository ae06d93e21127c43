// Stand-in for the controller SDK's connection event.
package com.zeemote.zc.event;

import com.zeemote.zc.Controller;

public class ControllerEvent
{
	private final Controller controller;

	public ControllerEvent(Controller controller) { this.controller = controller; }

	public Controller getController() { return controller; }
}
