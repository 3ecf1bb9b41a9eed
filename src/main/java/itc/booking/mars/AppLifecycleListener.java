/*
 * Reacts to the app's lifecycle: when the app stops it sets two static flags on
 * BookingApplication, minimized and show-auto-outage, while start does nothing.
 */
package itc.booking.mars;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class AppLifecycleListener implements LifecycleObserver {
	
	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	public void onMoveToForeground() {
	}
	
	// App moved to the background
	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	public void onMoveToBackground (){
		BookingApplication.isMinimized = true;
		BookingApplication.showAutoOutage = true;
	}
	
}
