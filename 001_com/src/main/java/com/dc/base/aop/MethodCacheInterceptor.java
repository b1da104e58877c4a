/*
 * Caches method results in one Ehcache Cache, driven by the CacheControl annotation. For the add
 * type, the key is made of the class name, the method name and each argument's string form, joined
 * by dots. A hit returns the stored value without running the method; a miss runs it and stores
 * the result. Any other type runs the method and then removes every key that starts with a prefix
 * built from controlKey or from the class name.
 */
package com.dc.base.aop;

import com.dc.base.annotation.CacheControl;
import com.dc.base.util.BeanUtils;
import com.dc.base.util.StringUtils;
import com.dc.base.util.ThreadLocalContext;

import java.io.Serializable;
import java.util.List;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.annotation.Required;

/**
 * 
 * 方法缓存拦截器
 *
 */
@Aspect
public class MethodCacheInterceptor {
	private static final Log logger = LogFactory.getLog(MethodCacheInterceptor.class);
	
	private Cache cache;

	@Required
	public void setCache(Cache cache) {
		this.cache = cache;
	}
	
	@Pointcut("@annotation(cacheControl)")
	private void cacheAnnotation(CacheControl cacheControl){}
	 
    @Around("cacheAnnotation(cacheControl)")
    public Object doCacheCheck(final ProceedingJoinPoint pjp,CacheControl cacheControl) throws Throwable{
		//获取方法签名
        final Signature signature = pjp.getSignature();
		if (!(signature instanceof MethodSignature)) {
            return pjp.proceed();
        }
        
        if(cacheControl == null){
        	return pjp.proceed();
        }else{
        	String type =cacheControl.controlType();
			if(CacheControl.CACHE_ADD.equals(type)){
				return addCache(pjp,pjp.getTarget().getClass().getName(),
						((MethodSignature) signature).getMethod().getName(),pjp.getArgs(),
						cacheControl.refuseAccessControl());
			}else{
				//统一执行方法前缀匹配规则
				if(StringUtils.isNullString(cacheControl.controlKey())){
					// With no controlKey, an empty argument array is passed, so the prefix is just
					// the class name. For example, "com.x.FooService" removes
					// "com.x.FooService.find.5".
					return removeCache(pjp,pjp.getTarget().getClass().getName(),new Object[0]);
				}else{
					return removeCache(pjp,cacheControl.controlKey(),pjp.getArgs());
				}

			}
        }
    }  
    
    @SuppressWarnings("unchecked")
	private Object removeCache(ProceedingJoinPoint pjp, String key,
			Object[] args) throws Throwable {
    	// The method runs before eviction, so entries are dropped only after it returns normally;
    	// if it throws, nothing is removed.
    	Object proceed = pjp.proceed();
		List<String> keys = cache.getKeys();
		
		//仅以第一个参数的id作为前缀的一部分
		if(args.length > 0){
			// Only the first argument contributes. For example, controlKey "k" with a first
			// argument whose id is 7 gives the prefix "k.7".
			key = key + "."+BeanUtils.getValue(args[0],"id");
		}
		
		// Every key in the cache is scanned with startsWith, so the cost grows with the cache
		// size, not with the number of matches.
		for(int i= 0;i<keys.size();i++){
			String k = String.valueOf(keys.get(i));
			if(k.startsWith(key)){
				cache.remove(k);
				logger.debug("remove cache "+k);
			}
		}
		return proceed;
	}
    
    public Object addCache(final ProceedingJoinPoint pjp,String targetName,
    		String methodName,Object[] args,boolean refuseAccessControl) throws Throwable{

    	String key = getCacheKey(targetName, methodName, args);  
    	logger.debug("Find object from cache is: " + cache.getName() + "; Key is:"+ key);
    	
    	Element element = cache.get(key);
    	if (element == null) {
    		try {
    			logger.debug("Hold up method , Get method result and create cache........!");
    			// The flag is placed in ThreadLocalContext only while the method runs on a cache
    			// miss. A cache hit never sets it.
    			if(refuseAccessControl){
    				ThreadLocalContext.setAttribute(AopConsts.REFUSE_DATA_ACCESS, new Object());
    			}
    			Object result = pjp.proceed();
    			// The result is stored as an Element; this cast requires the returned value to be
    			// Serializable.
    			element = new Element(key, (Serializable)result);
    			cache.put(element);
    		} catch (Throwable e) {
    			logger.error("Can't create cache, because of exception: " + e);
    			throw e;
    		}finally{
    			// The flag is cleared in finally, so it cannot leak onto the pooled thread even if
    			// the method throws.
    			if(refuseAccessControl){
    				ThreadLocalContext.removeAttribute(AopConsts.REFUSE_DATA_ACCESS);
    			}
    		}
    	}
    	return element.getValue();
    }


	/**
	 * Arguments are appended through String.valueOf. For example, FooService.find(5, "a") gives
	 * "com.x.FooService.find.5.a", and a call with no arguments gives just
	 * "com.x.FooService.find".
	 */
	private String getCacheKey(String targetName, String methodName,Object[] arguments) {
		StringBuffer sb = new StringBuffer();
		sb.append(targetName).append(".").append(methodName);
		if ((arguments != null) && (arguments.length != 0)) {
			for (int i = 0; i < arguments.length; i++) {
				sb.append(".").append(arguments[i]);
			}
		}
		return sb.toString();
	}
}
