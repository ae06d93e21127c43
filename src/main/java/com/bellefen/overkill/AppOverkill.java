/*
 * Static state shared by the whole application: five flags used by the screens, a queue of
 * controller KeyEvents and one Instrumentation to replay them. dispatchKey appends to the queue
 * and starts KeyQueuePump on the first call, and the pump drains the queue from its own thread.
 */
package com.bellefen.overkill;

import android.app.Application;
import android.app.Instrumentation;
import android.view.KeyEvent;

import java.util.LinkedList;

/**
 * The application: flags shared by the screens and the queue that hands controller keys to the
 * Instrumentation, one every 20 ms through KeyQueuePump.
 */
public class AppOverkill
extends Application
{
	public static boolean	keyInjectionBlocked;
	public static boolean	activityStarting;
	public static boolean	inputLocked;
	public static boolean	switchingActivity;
	public static boolean	launching;

	/** Filled on the UI thread and emptied by the pump's thread, so the calls they make are locked. */
	public static LinkedList		keyQueue = new LinkedList()
	{
		// Only add, isEmpty and removeFirst are locked; any other LinkedList method called on
		// keyQueue is not.
		@Override
		public synchronized boolean add(Object o)
		{
			return super.add(o);
		}

		@Override
		public synchronized boolean isEmpty()
		{
			return super.isEmpty();
		}

		@Override
		public synchronized Object removeFirst()
		{
			return super.removeFirst();
		}
	};
	public static Instrumentation	instrumentation = new Instrumentation();

	private static boolean	pumpStarted;

	/**
	 * Queues the key. The pump thread starts on the first key only, since its sleep loop never
	 * ends.
	 */
	@SuppressWarnings("unchecked")
	public static void dispatchKey(KeyEvent event)
	{
		keyQueue.add(event);
		// pumpStarted is checked and set without a lock, which holds only while dispatchKey is
		// called from one thread.
		if (!pumpStarted)
		{
			pumpStarted = true;
			new Thread(new KeyQueuePump()).start();
		}
	}
}
