/*
 * Lets any thread queue events that are then delivered, in order, on the thread that built the
 * manager. The constructor starts one background worker that blocks on the queue. For each event
 * it takes, the worker posts a Message to a Handler bound to the constructing thread.
 * handleMessage then offers the event to the observers, newest first, until one returns true. The
 * observer list is shared between threads and guarded by locking on itself.
 */
package elmevan.event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class HSZEventManager implements Handler.Callback {

	/**
	 * One worker thread keeps delivery in the same order as offerEvent calls.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	private final LinkedBlockingQueue<HSZEvent> queue = new LinkedBlockingQueue<HSZEvent>();

	private final LinkedList<HSZEventHandler> observers = new LinkedList<HSZEventHandler>();

	/**
	 * A Handler made with only a callback uses the current thread's Looper, so the manager must be
	 * constructed on a thread that has one.
	 */
	private final Handler handler = new Handler(this);

	public HSZEventManager() {
		run();
	}

	private void run() {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					while (true) {
						// take blocks until an event is queued; an interrupt ends the loop and the
						// worker stops delivering.
						HSZEvent event = queue.take();
						if (event == null) {
							break;
						}

						// The event rides in msg.obj and is read back in handleMessage on the
						// Handler's thread.
						handler.sendMessage(handler.obtainMessage(0, event));
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Holding the lock while iterating stops concurrent add or remove calls from changing the
		// list mid-loop.
		synchronized (observers) {
			HSZEvent event = (HSZEvent) msg.obj;
			for (HSZEventHandler observer : observers) {
				// Returning true consumes the event, so observers later in the list never see it.
				if (observer.handle(event)) {
					break;
				}
			}
		}
		return true;
	}

	public void addEventHandler(HSZEventHandler handler) {
		synchronized (observers) {
			// Adding at the front gives the newest handler first chance; adding the same handler
			// twice makes it run twice, and remove drops only one copy.
			observers.addFirst(handler);
		}
	}

	public boolean removeEventHandler(HSZEventHandler handler) {
		synchronized (observers) {
			return observers.remove(handler);
		}
	}

	public boolean containEventHandler(HSZEventHandler handler) {
		synchronized (observers) {
			return observers.contains(handler);
		}
	}

	public void offerEvent(HSZEvent event) {
		queue.offer(event);
	}

	public void removeEvent(HSZEvent event) {
		// Only affects events the worker has not yet taken from the queue.
		queue.remove(event);
	}

	public boolean containEvent(HSZEvent event) {
		return queue.contains(event);
	}

	public static interface HSZEventHandler {

		boolean handle(HSZEvent event);
	}

	public static class HSZEvent implements Parcelable {

		public static final int TYPE_FAILED = -0x01;
		public static final int TYPE_VIEW = 0x01;
		public static final int TYPE_TRIGGER = 0x02;
		public static final int TYPE_REQUEST = 0x03;
		public static final int TYPE_CANCEL = 0x04;
		public static final int TYPE_OPEN = 0x05;
		public static final int TYPE_CLOSE = 0x06;
		public static final int TYPE_ADD = 0x07;

		public static final int TYPE_REMOVE = 0x08;
		public static final int TYPE_UPDATE = 0x09;
		public static final int TYPE_COMPLETE = 0x0A;

		public final int type;
		public final Bundle extras;

		public HSZEvent(int type) {
			this.type = type;
			this.extras = null;
		}

		public HSZEvent(int type, Bundle extras) {
			this.type = type;
			this.extras = extras;
		}

		/**
		 * Reads fields in the same order writeToParcel writes them: type, then extras.
		 */
		protected HSZEvent(Parcel in) {
			type = in.readInt();
			extras = in.readBundle();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(type);
			dest.writeBundle(extras);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Creator<HSZEvent> CREATOR = new Creator<HSZEvent>() {

			@Override
			public HSZEvent[] newArray(int size) {
				return new HSZEvent[size];
			}

			@Override
			public HSZEvent createFromParcel(Parcel source) {
				return new HSZEvent(source);
			}
		};
	}
}
