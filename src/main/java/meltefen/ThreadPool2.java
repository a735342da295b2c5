/*
 * Holds one app-wide executor created when the class loads and exposes execute to hand tasks to
 * it.
 */
package meltefen;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ThreadPool2 {

	public static ExecutorService executor;
	
	/**
	 * 获得cpu的核数
	 */
	public final static int cpuCount = Runtime.getRuntime().availableProcessors();

	/**
	 * 定义核心线程池数
	 */
	public final static int corePoolSize = cpuCount;

	/**
	 * 定义最大线程池数
	 */
	public final static int maxPoolSize = corePoolSize * 2;

	/**
	 * 初始化线程池
	 */
	static {
		new HashMap<>();
		// Sized from the CPU count: with 8 cores the pool gets 8 core and 16 maximum threads,
		// tasks wait in an unbounded LinkedBlockingQueue, and keep-alive is 0 ms.
		executor = new SafeThreadPoolExecutor(corePoolSize, maxPoolSize, 0, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>());
	}
	
	/**
	 * 提交任务到线程池执行
	 */
	public static void execute(Runnable runnable) {
		executor.execute(runnable);
	}

}
