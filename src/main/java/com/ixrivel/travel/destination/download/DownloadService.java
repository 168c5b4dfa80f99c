/*
 * Keeps a set of Offline tasks received through start intents and starts, re-runs or disconnects
 * them according to the state code each intent carries. A timer on a separate thread ticks every
 * second while tasks exist. On each tick it broadcasts the tasks in states 1 and 2, and it drops
 * tasks in states 3, 4, 5 and 7. When the set empties, the timer is cancelled and the service
 * stops itself. Both threads lock on the tasks set.
 */
package com.ixrivel.travel.destination.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixrivel.travel.App;

import elmevan.system.ELog;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadService extends Service {

	public DownloadService() {
		super();
	}

	/**
	 * Read and changed both by onStartCommand and by the timer thread, always under its own
	 * monitor.
	 */
	private final HashSet<Offline> tasks = new HashSet<Offline>();
	/**
	 * Scratch set used inside one timer tick, so tasks are not removed from the set while it is
	 * being iterated.
	 */
	private final HashSet<Offline> removes = new HashSet<Offline>();

	/**
	 * Linear scan that returns the first task with an equal union id, or null; callers hold the
	 * lock on tasks.
	 */
	private Offline find(final String unionId) {
		Offline offline = null;
		for (final Iterator<Offline> iterator = tasks.iterator(); iterator.hasNext();) {
			final Offline task = iterator.next();
			if (task.getUnionId().equals(unionId)) {
				offline = task;
				break;
			}
		}
		return offline;
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		final Offline destination = intent.getParcelableExtra("data");
		if (destination != null) {
			final String id = destination.getUnionId();
			ELog.d("ID:" + id + "/" + destination.chineseName + " State:" + destination.state + " Total:" + destination.total);
			synchronized (tasks) {
				Offline task = find(id);
				// States 1 and 2 start a task only when none with this id exists, so repeated
				// starts are ignored. States 3 and 4 change nothing. States 5 and 7 copy the state
				// onto the running task and disconnect it. Any other state starts a new task or
				// executes the existing one again.
				switch (destination.state) {
					case 1:
					case 2:
						if (task == null) {
							task = destination;
							tasks.add(task);
							App.THREAD.execute(task);
						}
						break;
					case 3:
					case 4:
						break;
					case 5:
					case 7:
						if (task != null) {
							task.state = destination.state;
							task.disconnect();
						}
						break;
					default:
						if (task == null) {
							task = destination;
							tasks.add(task);
							App.THREAD.execute(task);
						} else {
							App.THREAD.execute(task);
						}
						break;
				}
				// Called on every command; it does nothing while a timer already exists.
				startTimer();
			}
		}
		// Asks Android to redeliver the last intent if the process is killed.
		return START_REDELIVER_INTENT;
	}

	private Timer timer;

	private void startTimer() {
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					synchronized (tasks) {
						for (final Offline destination : tasks) {
							// Tasks in states other than those listed, such as 0 or 6, stay in the
							// set with no broadcast.
							switch (destination.state) {
								case 1:
								case 2:
									final Intent intent = App.createNotifyIntent("com.ixrivel.travel.destination.Download");
									intent.putExtra("state", destination.state);
									intent.putExtra("data", destination);
									App.broadcast.sendBroadcast(intent);
									break;
								case 3:
								case 4:
								case 5:
									removes.add(destination);
									break;
								case 7:
									removes.add(destination);
									break;
							}
						}
						tasks.removeAll(removes);
						removes.clear();
						// Runs on the timer thread; cancelling from inside the task stops further
						// ticks.
						if (tasks.isEmpty()) {
							stopTimer();
							stopSelf();
						}
					}
				}
			}, 0, 1000);
		}
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ELog.d("");
	}

	@Override
	public void onDestroy() {
		ELog.d("");
		// Cancels the timer in case the service is destroyed while tasks remain.
		stopTimer();
		super.onDestroy();
	}
}
