// Stand-in for Minecraft's Util: only what Baumeister and the launcher call.
package net.minecraft.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public final class Util {
	// Exact task counts (the pool's own are approximate: a task just taken from the queue is briefly not counted),
	// so the launcher can wait until handed work is done.
	private static final AtomicLong SUBMITTED = new AtomicLong(), DONE = new AtomicLong();
	/**
	 * Fixed at two threads here; Minecraft sizes its pool from the processor count.
	 */
	private static final ExecutorService BACKGROUND = new ThreadPoolExecutor(2, 2, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
		Thread t = new Thread(r, "Worker");
		t.setDaemon(true);
		return t;
	}) {
		@Override public void execute(Runnable task) { SUBMITTED.incrementAndGet(); super.execute(task); }
		@Override protected void afterExecute(Runnable task, Throwable t) { DONE.incrementAndGet(); }
		@Override public long getTaskCount() { return SUBMITTED.get(); }
		@Override public long getCompletedTaskCount() { return DONE.get(); }
	};

	public static ExecutorService backgroundExecutor() { return BACKGROUND; }
}
