/*
 * Holds one fixed pool of four threads, created when the class loads and shared by every caller.
 */
package kd.ai.cvp.utils;

import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

public class ThreadUtils {

    private static final ThreadPool POOL = ThreadPools.newFixedThreadPool("cvp-tda", 4);

    /** 共享线程池 */
    public static ThreadPool get() {
        return POOL;
    }
}
