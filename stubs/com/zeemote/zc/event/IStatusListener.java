// Stand-in for the controller SDK's status listener interface.
package com.zeemote.zc.event;

public interface IStatusListener
{
	void batteryUpdate(BatteryEvent e);
	void connected(ControllerEvent e);
	void disconnected(DisconnectEvent e);
}
