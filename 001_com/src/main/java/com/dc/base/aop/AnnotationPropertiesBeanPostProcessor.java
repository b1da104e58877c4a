/*
 * Acts both as a property-placeholder configurer and as a bean post-processor. After the container
 * sets this bean up, afterPropertiesSet merges the configured properties into pros. Every bean
 * then passed through postProcessAfterInitialization has its @Properties fields filled from that
 * merged set. getProperties reads the same set directly. Both paths read pros without a null
 * check, so afterPropertiesSet must run before any post-processing or lookup.
 */
package com.dc.base.aop;

import com.dc.base.util.BeanUtils;
import com.dc.base.util.ClassUtils;

import java.lang.reflect.Field;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.util.ReflectionUtils;

public class AnnotationPropertiesBeanPostProcessor extends PropertyPlaceholderConfigurer implements BeanPostProcessor, InitializingBean
{
  private static transient Log logger = LogFactory.getLog(AnnotationPropertiesBeanPostProcessor.class);
  private Properties pros;

  /*
   * 设置可以注入配置文件(key-value)中数据的数据
   * 类型
   */
  private Class[] enableClassList = { String.class };

  public void setEnableClassList(Class[] enableClassList)
  {
    this.enableClassList = enableClassList;
  }

  public Object postProcessAfterInitialization(Object bean, String beanName)
    throws BeansException
  {

    handlePropertiesAnnotatedBean(bean, bean.getClass(), beanName);
    return bean;
  }

  /**
   * Recurses up to the topmost superclass first, so inherited fields are set before the fields
   * declared on asClass. Fields whose type fails filterType are skipped without notice.
   */
  private void handlePropertiesAnnotatedBean(Object bean, Class asClass, String beanName) throws SecurityException {
    if (asClass.getSuperclass() != null) {
      handlePropertiesAnnotatedBean(bean, asClass.getSuperclass(), beanName);
    }

    Field[] fields = asClass.getDeclaredFields();
    for (Field field : fields) {
      if ((field.isAnnotationPresent(com.dc.base.annotation.Properties.class)) && 
        (filterType(field.getType())))
      {
        try {
          ReflectionUtils.makeAccessible(field);
          com.dc.base.annotation.Properties p = field.getAnnotation(com.dc.base.annotation.Properties.class);

          // A missing key yields the annotation's defaultValue. BeanUtils.convertValue then
          // converts the text to the field's type before it is assigned.
          Object value = BeanUtils.convertValue(field.getType(), pros.getProperty(p.name(), p.defaultValue()));

          // The required check only rejects a null converted value; any non-null result is
          // accepted.
          if ((p.required()) && 
            (value == null)) {
            throw new BeanInitializationException("The field:" + field.getName() + " of Bean:" + beanName + " if required!! ");
          }

          field.set(bean, value);
        } catch (BeanInitializationException e) {
          throw e;
        } catch (Exception e) {
          logger.error("Set properties for the field：" + field.getName() + " error!!", e);
        }
      }
    }
  }

  private boolean filterType(Class<?> clz)
  {
    return ClassUtils.isSimpleType(clz);
  }

  public Object postProcessBeforeInitialization(Object bean, String beanName)
    throws BeansException
  {
    return bean;
  }

  public void afterPropertiesSet()
    throws Exception
  {
    // mergeProperties combines the configurer's locations with its local properties; the
    // post-processing and getProperties both depend on this having run.
    this.pros = mergeProperties();
  }

  public String getProperties(String key){
	  return this.pros.getProperty(key);
  }
}
