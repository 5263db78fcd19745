/*
 * Runs a ThreadedOperation whose task records isCurrentThread from inside, polls isActive until it
 * finishes, then asks again from the test thread. The arrays carry the flag and the operation into
 * the anonymous Runnable.
 */
package com.nokia.wap.sdk.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ThreadedOperationTest {

    /** isCurrentThread answers true on the worker and false elsewhere. */
    @Test
    public void isCurrentThreadOnlyOnTheWorker() throws Exception {
        final boolean[] seen = new boolean[2];
        final ThreadedOperation[] op = new ThreadedOperation[1];
        op[0] = new ThreadedOperation(new Runnable() {
            public void run() {
                seen[0] = op[0].isCurrentThread();
            }
        }, null, "worker");
        op[0].invokeLater();
        while (op[0].isActive())
            Thread.sleep(10);
        seen[1] = op[0].isCurrentThread();
        assertArrayEquals(new boolean[] { true, false }, seen);
    }
}
