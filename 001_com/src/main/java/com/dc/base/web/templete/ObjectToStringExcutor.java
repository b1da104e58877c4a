/*
 * Renders an object through the injected template engine. Each field of the object's class and its
 * superclasses is read by name into a map. That map becomes the model of a TemplateContext that
 * writes into a string buffer. When no template name is given, the template is the object's simple
 * class name plus the configured extension. The result can have blanks removed.
 */
package com.dc.base.web.templete;

import com.dc.base.util.BeanUtils;
import com.dc.base.util.StringUtils;

import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 包名:com.dc.base.web.templete
 * 文件名:ObjectToStringExcutor.java
 */
public class ObjectToStringExcutor extends AbstractTemplateExcutor{
    private static final Log LOG = LogFactory.getLog(ObjectToStringExcutor.class);

    public String excuteTemplate(Object object) throws Exception {
        return excuteTemplate(null, object);
    }


    /**
     * At least one argument must be non-null. With a null object the model is empty and the named
     * template renders with no data. Given an Order object, extension "ftl" and no name, the
     * template used is "Order.ftl".
     */
    public String excuteTemplate(String templateName, Object object) throws Exception {
        if ((templateName == null) && (object == null)) {
            LOG.error("All arguments of this method invocation are null,please least set one of them!!");
            throw new IllegalArgumentException("All arguments of this method invocation are null,please least set one of them!!");
        }
        String objectName;
        if (object == null)
        {
            objectName = null;
        }
        else
        {
            objectName = object.getClass().getSimpleName();
        }
        if (templateName == null) {
            templateName = objectName;
        }
        Map<String, Object> modelMap = new HashMap();
        if (object != null) {
            List<Field> allFields =getField(object.getClass());
            for (Field field : allFields) {
                String fieldName = field.getName();
                Object o = null;
                try {
                    // When BeanUtils reports NoSuchFieldException, the stack trace is printed and
                    // the field name is still put into the model with a null value.
                    o= BeanUtils.getValue(object, fieldName);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
                modelMap.put(fieldName, o);
            }
        }
        Writer out = new StringWriter();
        TemplateContext templateContext = new TemplateContext(out, modelMap, getFinalTemplateName(templateName));
        this.templateEngine.renderTemplate(templateContext);
        String resultString = out.toString();
        if (this.isReplaceBlank) {
            resultString = StringUtils.replaceBlank(resultString);
        }
        // The result string has already been captured, so flushing and closing the StringWriter
        // here cannot change it.
        out.flush();
        out.close();
        return resultString;
    }


    /**
     * 获取类的所有属性（包括父类的）
     *
     * @param cls
     * @return
     */
    public List<Field> getField(Class cls) {
        // Recurses up the superclass chain and stops at Object. The list holds the class's own
        // declared fields first and then each ancestor's, including private and static fields.
        List<Field> resultList = new ArrayList<Field>();
        if (!cls.equals(Object.class)) {
            Field[] fields = cls.getDeclaredFields();
            resultList.addAll(Arrays.asList(fields));
            resultList.addAll(getField(cls.getSuperclass()));
        }
        return resultList;
    }
}
