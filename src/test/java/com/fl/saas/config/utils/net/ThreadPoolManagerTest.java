package com.fl.saas.config.utils.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ThreadPoolManagerTest {

    @Test
    public void runsSchedulesRemovesAndRunsWhatOverflows() throws Exception {
        ThreadPoolManager pool = ThreadPoolManager.getInstance();
        CountDownLatch ran = new CountDownLatch(1);
        pool.addTask(ran::countDown);
        assertTrue(ran.await(10, TimeUnit.SECONDS));

        long start = System.nanoTime();
        CountDownLatch scheduled = new CountDownLatch(1);
        pool.schedule(scheduled::countDown, 200, TimeUnit.MILLISECONDS);
        assertTrue(scheduled.await(10, TimeUnit.SECONDS));
        // A scheduled task runs no earlier than its 200 ms delay.
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(200));

        // fill every thread and the work queue, then some more: the overflow waits and runs later
        int cpu = Runtime.getRuntime().availableProcessors();
        // Sized to fill cpu*2+1 threads and 128 queue slots, then 20 more that overflow. All of
        // them must still run.
        int tasks = (cpu * 2 + 1) + 128 + 20;
        CountDownLatch gate = new CountDownLatch(1);
        AtomicInteger done = new AtomicInteger();
        CountDownLatch allDone = new CountDownLatch(tasks);
        AtomicBoolean removedRan = new AtomicBoolean();
        Runnable removed = () -> removedRan.set(true);
        for (int i = 0; i < tasks; i++) {
            // By now the first cpu tasks occupy the core threads, so this one waits in the queue
            // and can still be removed.
            if (i == cpu) {
                pool.addTask(removed);   // queued behind the busy core threads
            }
            pool.addTask(() -> {
                try {
                    // Every task blocks on the gate, so none is done before the check after
                    // removeTask.
                    gate.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                done.incrementAndGet();
                allDone.countDown();
            });
        }
        pool.removeTask(removed);
        assertEquals(0, done.get());
        gate.countDown();
        assertTrue(allDone.await(20, TimeUnit.SECONDS));
        assertEquals(tasks, done.get());
        // The pool still accepts and runs work after the overflow.
        CountDownLatch after = new CountDownLatch(1);
        pool.addTask(after::countDown);
        assertTrue(after.await(10, TimeUnit.SECONDS));
        assertFalse(removedRan.get());
    }

    @Test
    public void runsAsManyTasksAtOnceAsThereAreCores() throws Exception {
        Constructor<ThreadPoolManager> constructor = ThreadPoolManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        // The constructor is private, so it is called by reflection to get an instance with no
        // busy threads.
        ThreadPoolManager pool = constructor.newInstance();   // a new pool, no threads left from other tests
        // one task per core thread, each waiting for all: none may be left in the work queue (on one core, the only one)
        int cpu = Runtime.getRuntime().availableProcessors();
        CountDownLatch allStarted = new CountDownLatch(cpu);
        CountDownLatch allDone = new CountDownLatch(cpu);
        for (int i = 0; i < cpu; i++) {
            pool.addTask(() -> {
                allStarted.countDown();
                try {
                    // A task counts as done only if all cpu tasks started within 10 s, which
                    // proves they ran at the same time.
                    if (allStarted.await(10, TimeUnit.SECONDS)) {
                        allDone.countDown();
                    }
                } catch (InterruptedException ignored) {
                }
            });
        }
        assertTrue(allDone.await(20, TimeUnit.SECONDS));
    }
}
