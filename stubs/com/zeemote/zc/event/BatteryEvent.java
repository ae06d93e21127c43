// Stand-in for the controller SDK's battery event.
package com.zeemote.zc.event;

public class BatteryEvent {}
