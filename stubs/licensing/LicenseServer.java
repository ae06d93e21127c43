// Stand-in for the remote licence server: every answer is "not licensed".
package licensing;

import android.os.Handler;
import android.os.Looper;

public final class LicenseServer
{
	public interface Listener
	{
		void onAnswer(boolean licensed);
	}

	/** The answer is posted on the main looper, as a reply from the network would arrive later. */
	public static void check(final Listener listener)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onAnswer(false);
			}
		});
	}
}
