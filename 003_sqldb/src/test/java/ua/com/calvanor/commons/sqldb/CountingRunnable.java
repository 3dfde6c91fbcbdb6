/*
 * Runnable that bumps a shared static counter; tests compare it before and after a run.
 */
package ua.com.calvanor.commons.sqldb;

import java.util.concurrent.atomic.AtomicInteger;

public class CountingRunnable implements Runnable {
	static final AtomicInteger RUNS = new AtomicInteger();

	@Override
	public void run() {
		RUNS.incrementAndGet();
	}
}
