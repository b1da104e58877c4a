/*
 * Intercepts methods annotated with BackRun and, rather than running them on the caller's thread,
 * submits the call to a fixed pool of 20 threads and returns at once. In the worker, the manager
 * named by the annotation is looked up in transactionManagers. The call runs inside a
 * TransactionTemplate only when needTransaction is set and that lookup succeeds; otherwise it runs
 * plainly. Failures are logged in the worker and never reach the caller.
 */
package com.dc.base.aop;

import com.dc.base.annotation.BackRun;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 
 * 后台任务拦截器实现
 * 被BackRun注解的方法提交到线程池中执行
 *
 */
@Aspect
public class BackRunInterceptor{
	private static final Log logger = LogFactory.getLog(BackRunInterceptor.class);
	
	/**
	 * Keyed by the names given in BackRun.transactionManager. It must be set before the first
	 * background call, because the worker reads it without a null check.
	 */
	private Map<String,PlatformTransactionManager> transactionManagers;
	
	//最多20个线程服务
	private ExecutorService scheduler = Executors.newFixedThreadPool(20);
	
	public void setTransactionManagers(
			Map<String, PlatformTransactionManager> transactionManagers) {
		this.transactionManagers = transactionManagers;
	}

	@Pointcut("@annotation(backRun)")
	private void backRunAnnotation(BackRun backRun){}
	
	
    @Around("backRunAnnotation(backRun)")
    public Object doBackWork(final ProceedingJoinPoint pjp,BackRun backRun) throws Throwable {
       Object value;
		//获取方法签名
        final Signature signature = pjp.getSignature();
		// A join point that is not a method call runs synchronously, and its real result is
		// returned.
		if (!(signature instanceof MethodSignature)) {
            value = pjp.proceed();
        }else {
        	final String managerName = backRun.transactionManager();
        	final boolean needTransaction = backRun.needTransaction();
        	scheduler.submit(new Thread(){

				@Override
				public void run() {
					logger.info("后台任务"+Thread.currentThread().getName()+"执行开始!");
					// The lookup runs on the worker thread at execution time. A name that is not
					// in the map, including the default "default", silently drops the transaction.
					PlatformTransactionManager manager = transactionManagers.get(managerName);
					long start_time = System.currentTimeMillis();
		
					if(needTransaction && manager != null){
						TransactionTemplate tt = new TransactionTemplate(manager);
						tt.execute(new TransactionCallback<Object>() {

							@Override
							public Object doInTransaction(
									TransactionStatus arg0) {
								// Exceptions are logged, not rethrown; the transaction is marked
								// rollback-only so a failed method commits nothing.
								try {
									pjp.proceed();
								} catch (Throwable e) {
									logger.error("后台任务(含事务)执行过程中发生异常!", e);
									arg0.setRollbackOnly();
								}
								return null;
							}
						});
					}else{
						// This branch has no transaction to mark; exceptions are only logged.
						try {
							pjp.proceed();
						} catch (Throwable e) {
							logger.error("后台任务(不含事务)执行过程中发生异常!",e);
						}
					}
					
					logger.info("后台任务"+Thread.currentThread().getName()+"执行结束!"
							+"用时:"+(System.currentTimeMillis()-start_time)+" 毫秒.");
				}
        	});	
        	
        	// The caller always receives null, whatever the method returns, so annotated methods
        	// cannot hand back a usable result.
        	value = null;
		}
        return value;
    }

}
