/*
 * Polls the ActivityManager once a second on its own thread for this process's importance, and
 * tells listeners whenever it changes. When the importance becomes background, the thread blocks
 * on waitForMe until resumeAfterBackground is called. Use it in order: getInstance, init with a
 * Context (which sets the ActivityManager and adds a listener), then start. stop ends the loop,
 * wakes a blocked thread and clears the listeners. The volatile isRunning and isPaused flags are
 * shared between the caller and the monitor thread.
 */
package com.lorlezo.util;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ApplicationMonitor {

	private static ApplicationMonitor instance = null;
	/**
	 * Read once when the class loads and compared with each process entry to find this app.
	 */
	private static final int PID = android.os.Process.myPid();
	
	private List<ApplicationMonitorListener> listeners;
	private ActivityManager activityManager;
	private volatile boolean isRunning;
	private volatile boolean isPaused;
	private Object waitForMe;
	/**
	 * Last reported importance. It starts at -1, so the first reading always counts as a change
	 * and is reported.
	 */
	private int state;
	private Runnable applicationInBackgroundRunnable = new Runnable() {
		@Override
		public void run() {
			if (activityManager != null) {
				Log.i("ApplicationMonitor", "Runnable is starting.");
				while (isRunning) {
					// the thread needs to sleep to be able to stop and to avoid
					// to consume too much resources.
					// Also, if we are paused from waiting for resumeAfterBackground, 
					// we do a lock.
					try {
						if (!isPaused) {
							Thread.sleep(1000);
						} else {
							// This section of code should only called once,
							// and when called after a background state
							// thread is locked at waitForMe.wait();
							synchronized (waitForMe) {
								Log.i("ApplicationMonitor", "Monitor paused because background state detected. Waiting for resume after background call.");
								// isPaused is checked again under the lock. If
								// resumeAfterBackground ran between the outer check and here, the
								// thread does not wait for a notify that already happened.
								if (isPaused) waitForMe.wait();
								Log.i("ApplicationMonitor", "Monitor received resume after background call.");
							}

						}
					} catch (InterruptedException e) {}
					// We find the process info of this app.
					List<ActivityManager.RunningAppProcessInfo> processesInfo = activityManager.getRunningAppProcesses();
					ActivityManager.RunningAppProcessInfo myAppRpocessInfo = null;

					for (ActivityManager.RunningAppProcessInfo processInfo : processesInfo) {
						if (processInfo.pid == PID) {
							myAppRpocessInfo = processInfo;
							break;
						}
					}
					if (myAppRpocessInfo != null) {
						if (state != myAppRpocessInfo.importance) {
							// state has changed. 
							state = myAppRpocessInfo.importance;
							// Listeners still get the background state first; the pause takes
							// effect at the top of the next iteration.
							if (state == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
								// if state is background, the thread will be paused
								isPaused = true;
							}
							notifyListeners(state);
						}
					} else  {
						// if no process info with our PID is found, we assume a final state.
						state = 500;
						notifyListeners(state);
					}
				}
				Log.i("ApplicationMonitor", "Runnable is stopped.");
			} else {
				Log.i("ApplicationMonitor", "Cannot start runnable, activityManager is null.");
			}
		}
	};

	public ApplicationMonitor() {
		listeners = new ArrayList<ApplicationMonitor.ApplicationMonitorListener>(1);
		waitForMe = new Object();
		state = -1;
	}
	
	/**
	 * Method called to initialize the singleton instance
	 * @param context A Context used to get the ActivityManager
	 * @param listener A listener to be notified of state changes
	 */
	public void init(Context context, ApplicationMonitorListener listener) {
		// Adds the listener without the duplicate check or lock used by addListener, so the same
		// listener can end up notified twice. A null context leaves activityManager unset, and
		// start then refuses to run.
		listeners.add(listener);
		
		if(context != null) {
			this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		}
	}

	public static ApplicationMonitor getInstance() {
		// Created lazily on the first call; every later call returns the same object.
		if (instance == null) {
			instance = new ApplicationMonitor();
		}
		return instance;
	}
	
	public void addListener(ApplicationMonitorListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)){
				listeners.add(listener);
			}
		}			
	}
	
	public void removeListener(ApplicationMonitorListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}
	
	/**
	 * This will start monitoring the status of the App
	 */
	public void start() {
		// Needs init with a non-null context first; calling again while running only logs.
		if (activityManager == null) {
			Log.i("ApplicationMonitor", "Connot start monitor. Activity Manager is null, did you call to init with a context?");
		} else 	if (isRunning) {
			Log.i("ApplicationMonitor", "Already running.");
		} else {
			isRunning = true;
			new Thread(applicationInBackgroundRunnable, "ApplicationMonitor").start();
		}
	}
	
	public void stop() {
		// The flag is cleared before waking a paused thread, so the thread sees it when the loop
		// condition is next checked and exits.
		isRunning = false;
		if (isPaused) {
			resumeAfterBackground();
		}
		removeAllListeners();
	}
	
	/**
	 * Resumes the thread after a state is in Background. If stop is called during the background
	 * status, this needs to be called, otherwise, this will lock.
	 */
	public void resumeAfterBackground() {
		synchronized (waitForMe) {
			isPaused = false;
			// Notifying under the same lock that guards the wait keeps a wake-up from slipping in
			// between the isPaused check and the wait.
			waitForMe.notify();
		}
	}
	
	/**
	 * Runs on the monitor thread while holding the listeners lock. A listener must not add or
	 * remove listeners from inside applicationState, because the list is being iterated.
	 */
	protected void notifyListeners(final int state) {
		if (listeners != null) {
			synchronized (listeners) {
				for (ApplicationMonitorListener listener : listeners) {
					if (listener != null) {
						listener.applicationState(state);
					}
				}
			}
		}
	}
	
	public void removeAllListeners() {
		if (listeners != null) {
			synchronized (listeners) {
				listeners.clear();
			}
		}	
	}
	
	/**
	 * Defines a required interface a class needs to implement in order to get notified of changes from
	 * the ApplicationMonitor.
	 */
	public interface ApplicationMonitorListener {
		void applicationState(int state);
	}
}
