/*
 * Runs background tasks on one shared fixed-size thread pool, created eagerly when the class
 * loads. PrintUtil queues each print job here.
 */
package com.zalvivel.lfys.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理
 */

public class ThreadPoolManager {


    private ExecutorService service;
    private static final ThreadPoolManager manager = new ThreadPoolManager();

    private ThreadPoolManager(){
        // 获取CPU的线程数
        int count = Runtime.getRuntime().availableProcessors();
        // With 4 processors this gives 80 threads. Further tasks wait in the pool's unbounded
        // queue.
        service = Executors.newFixedThreadPool(count *20);
    }

    public static ThreadPoolManager getInstance(){
        return manager;
    }

    /**
     * 执行线程任务
     */
    public void executeTask(Runnable runnable){
        service.execute(runnable);
    }

}
