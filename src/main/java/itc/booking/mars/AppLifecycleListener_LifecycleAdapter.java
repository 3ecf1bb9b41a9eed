/*
 * Routes lifecycle events to an AppLifecycleListener without reflection: start goes to
 * onMoveToForeground, stop goes to onMoveToBackground, and every other event is ignored.
 */
package itc.booking.mars;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppLifecycleListener_LifecycleAdapter implements GeneratedAdapter {
	
	final AppLifecycleListener mReceiver;
	
	AppLifecycleListener_LifecycleAdapter(AppLifecycleListener receiver) {
		mReceiver=receiver;
	}
	
	@Override
	public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
		boolean hasLogger=logger != null;
		
		// The listener has no handler for the catch-all pass, so that pass does nothing.
		if(onAny) {
			return;
		}
		
		if(event == Lifecycle.Event.ON_START) {
			// Without a logger the method always runs; with one, it runs only if the logger
			// approves, so the same receiver method is not invoked twice for one event.
			if(!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
				mReceiver.onMoveToForeground();
			}
			
			return;
		}
		
		if(event == Lifecycle.Event.ON_STOP) {
			if(!hasLogger || logger.approveCall("onMoveToBackground", 1)) {
				mReceiver.onMoveToBackground();
			}
			
			return;
		}
	}
}
