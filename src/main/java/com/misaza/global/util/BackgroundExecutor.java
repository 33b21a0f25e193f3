/*
 * Lazily created singleton that runs submitted Runnables on a shared thread pool; getInstance uses
 * double-checked locking on a volatile field so only one pool is built.
 */
package com.misaza.global.util;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 后台队列线程，处理一些业务
 */
public class BackgroundExecutor {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Core threads are CPU_COUNT - 1 kept between 2 and 4: 8 CPUs give 4 core and 17 maximum
     * threads, 1 CPU gives 2 and 3.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    private ThreadPoolExecutor executor = null;

    private static volatile BackgroundExecutor instance;

    private BackgroundExecutor() {
        if(executor == null) {
            // Threads past the core size start only once the 128-slot queue is full, and idle
            // extra threads end after 30 seconds.
            executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 30, TimeUnit.SECONDS,
                    new LinkedBlockingDeque<Runnable>(128));
        }
    }

    public static BackgroundExecutor getInstance() {
        if(instance == null) {
            synchronized (BackgroundExecutor.class) {
                if(instance == null) {
                    instance = new BackgroundExecutor();
                }
            }
        }

        return instance;
    }

    public void execute(Runnable runnable){
        try {
            executor.execute(runnable);
        }catch (Exception e){

        }
    }

}
