/*
 * Entity cache service that can also hold a polling thread and a
 * LoopCheckEntityRemoveEventCallback. startCheck creates and starts the thread when none runs (after stopCheck, a new one), with a 1000 millisecond
 * sleep and the current callback, and on every call hands it the callback again so a value set
 * later is picked up.
 */
package org.pelsator.cache;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.pelsator.jorm.jdbc.Identifier;

public class LoopCheckEntityRemoveEventCacheService<KEY extends Serializable, MODEL extends Identifier<KEY>> extends
		EntityOnlyCacheService<KEY, MODEL> {
	LoopCheckEntityRemoveEventCallback loopCheckEntityRemoveEventCallback;

	LoopCheckEntityRemoveEventThread eventThread;

	public LoopCheckEntityRemoveEventCacheService(Class<MODEL> entityClass) {
		super(entityClass);
	}

	@Override
	public void init() {
		super.init();

	}

	public void startCheck() {
		if (eventThread == null) {
			eventThread = new LoopCheckEntityRemoveEventThread(loopCheckEntityRemoveEventCallback, 1000);
			eventThread.start();
		}
		eventThread.setLoopCheckEntityRemoveEventCallback(loopCheckEntityRemoveEventCallback);
	}
	
	public void stopCheck(){
		if (eventThread != null) {
			eventThread.stopRunning();
			eventThread.interrupt();
			eventThread = null;
		}
	}

	class LoopCheckEntityRemoveEventThread extends Thread {
		int sleepTime = 1000 * 60;

		protected AtomicBoolean isRunning = new AtomicBoolean(true);

		LoopCheckEntityRemoveEventCallback loopCheckEntityRemoveEventCallback;

		public void stopRunning() {
			isRunning.set(false);
		}

		public LoopCheckEntityRemoveEventThread(LoopCheckEntityRemoveEventCallback loopCheckEntityRemoveEventCallback, int sleepTime) {
			super();
			this.loopCheckEntityRemoveEventCallback = loopCheckEntityRemoveEventCallback;
			this.sleepTime = sleepTime;
		}

		@Override
		public void run() {
			// Any exception escaping dowork ends the thread silently through the outer catch.
			try {
				while (true) {
					// The flag is checked after each dowork and before sleeping, so a stop takes
					// effect at most after one more pass.
					dowork();

					// stop once stopRunning() has been called
					if (!isRunning.get()) {
						return;
					}

					// An interrupt during the sleep is swallowed, so the loop goes on to the next
					// pass.
					try {
						Thread.sleep(sleepTime);
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {

			}
		}

		void dowork() {

		}

		public LoopCheckEntityRemoveEventCallback getLoopCheckEntityRemoveEventCallback() {
			return loopCheckEntityRemoveEventCallback;
		}

		public void setLoopCheckEntityRemoveEventCallback(LoopCheckEntityRemoveEventCallback loopCheckEntityRemoveEventCallback) {
			this.loopCheckEntityRemoveEventCallback = loopCheckEntityRemoveEventCallback;
		}
	}

	public LoopCheckEntityRemoveEventCallback getLoopCheckEntityRemoveEventCallback() {
		return loopCheckEntityRemoveEventCallback;
	}

	public void setLoopCheckEntityRemoveEventCallback(LoopCheckEntityRemoveEventCallback loopCheckEntityRemoveEventCallback) {
		this.loopCheckEntityRemoveEventCallback = loopCheckEntityRemoveEventCallback;
	}

}
