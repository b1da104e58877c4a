/*
 * SAX handler that fills one new instance of a given class from XML: an element whose name matches
 * a field declared on that class sets that field from the element's text. For fields of a
 * SaxElement type, a new SaxElement holding the attributes is created at the start tag and
 * receives the text as its value at the end tag. An optional set of target element names limits
 * which elements are handled; with no set, every element is considered. After parsing, getResult
 * returns the filled instance.
 */
package com.dc.base.xml;

import com.dc.base.exception.SystemException;
import com.dc.base.util.BeanUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 包名:com.dc.base.xml
 * 文件名:SaxToObjectHandler.java
 */
public class SaxToObjectHandler extends DefaultHandler {
    private final static Log LOGGER = LogFactory.getLog(SaxToObjectHandler.class);

    /**
     * Maps each field declared directly on the target class to its type, not including inherited
     * fields. startElement uses it to decide whether an element needs a SaxElement.
     */
    protected Map<String, Class> fieldMap = new HashMap<String, Class>();

    /**
     * Holds the names of handled elements that are open. endElement pops the top name to choose
     * the field to set.
     */
    protected Stack<String> elementNameStack = new Stack<String>();

    protected Object result = null;


    /**
     * SAX may deliver one text node in several characters calls, so the text is accumulated here
     * and reset at each startElement and endElement.
     */
    protected String currentValue = "";

    protected Set<String> targetElementNames = null;


    /**
     * The class needs an accessible no-argument constructor. If it cannot be created, the error is
     * logged and rethrown as a SystemException. A null target set means every element is handled.
     */
    public <T> SaxToObjectHandler(Class<T> cls, Set<String> targetElementNames) throws SystemException {
        this.targetElementNames = targetElementNames;
        try {
            creatResult(cls);
        } catch (Exception e) {
            LOGGER.error(cls + " creat failed!!", e);
            throw new SystemException(cls + " creat failed!!");
        }
        Field[] fields = cls.getDeclaredFields();
        for (Field f : fields) {
            fieldMap.put(f.getName(), f.getType());
        }
    }

    public void addTargetElementName(String targetElementName) {
        if (this.targetElementNames == null) {
            this.targetElementNames = new HashSet<String>();
        }
        this.targetElementNames.add(targetElementName);
    }

    public void cleanTargetElementNames() {
        if (this.targetElementNames != null) {
            this.targetElementNames.clear();
        }
    }

    public Object getResult() {
        return result;
    }


    public <T> SaxToObjectHandler(Class<T> cls) throws SystemException {
        this(cls, null);
    }


    protected <T> void creatResult(Class<T> cls) throws InstantiationException, IllegalAccessException {
        this.result = cls.newInstance();
    }


    public void startElement(String uri, String localName, String elementName,
                             Attributes attributes) throws SAXException {
        LOGGER.debug("start---uri: " + uri + " | localName: " + localName + " | elementName: " + elementName);
        // Clearing here drops any text that came before a nested child. For <a>x<b>y</b>z</a>, b
        // gets "y" and a gets only "z", the text after its last child.
        currentValue = "";
        // Elements outside a non-null target set are skipped without a push, so the stack only
        // holds the names of handled elements.
        if ((this.targetElementNames != null) && (!this.targetElementNames.contains(elementName))) {
            return;
        }
        this.elementNameStack.push(elementName);
        Class cls = fieldMap.get(elementName);
        if ((cls != null) && (SaxElement.class.isAssignableFrom(cls))) {
            try {
                SaxElement se = (SaxElement) cls.newInstance();
                se.setUri(uri);
                se.setLocalName(localName);
                se.setElementName(elementName);
                Map attrsMap = new HashMap();
                for (int i = 0; i < attributes.getLength(); i++) {
                    attrsMap.put(attributes.getQName(i), attributes.getValue(i));
                    LOGGER.debug("attributes: " + attributes.getQName(i) + ": " + attributes.getValue(i) + "   ");
                }
                se.setAttrs(attrsMap);
                // The new SaxElement replaces any earlier value of the field. A missing field or a
                // failed instantiation is only logged at debug level.
                BeanUtils.setFieldValue(this.result, elementName, se);
            } catch (NoSuchFieldException e) {
                LOGGER.debug(new StringBuilder("Your class").append(this.result.getClass()).append(" don't have the field ").append(elementName).toString());
            } catch (Exception e) {
                LOGGER.debug("Create instance of com.jsict.fivestar.esb.handler.SaxElement error!!");
            }
        }
    }

    public void characters(char[] ch, int start, int length)
            throws SAXException {
        String value = new String(ch, start, length);
        currentValue += value;
    }

    public void endElement(String uri, String localName, String elementName)
            throws SAXException {
        LOGGER.debug("end---uri: " + uri + " | localName: " + localName + " | elementName: " + elementName);
        // Skipped elements also clear the text, so their content does not flow into the enclosing
        // element's value.
        if ((this.targetElementNames != null) && (!this.targetElementNames.contains(elementName))) {
            currentValue = "";
            return;
        }

        LOGGER.debug("value: " + currentValue);
        if (this.elementNameStack != null) {
            String currentElementName;
            if (this.elementNameStack.isEmpty())
                currentElementName = null;
            else {
                currentElementName = this.elementNameStack.pop();
            }
            // A text of "null" in any letter case leaves the field unchanged. Empty text is still
            // passed on as an empty string.
            if (!"null".equalsIgnoreCase(currentValue)) {
                try {
                    Class c = SaxElement.class;
                    // Only fields declared directly on the result's class are found; inherited
                    // fields end in the NoSuchFieldException branch.
                    Field fc = this.result.getClass().getDeclaredField(currentElementName);
                    // For a SaxElement field, the text goes into the element object created at
                    // startElement, if there is one. Other fields are given the raw string through
                    // BeanUtils.setFieldValue.
                    if (c.isAssignableFrom(fc.getType())) {
                        Object f = BeanUtils.getValue(this.result, currentElementName);
                        if (f != null)
                            ((SaxElement) f).setValue(currentValue);
                    } else {
                        BeanUtils.setFieldValue(this.result, currentElementName, currentValue);
                    }
                } catch (NoSuchFieldException e) {
                    LOGGER.debug(new StringBuilder("Your class").append(this.result.getClass()).append("don't have the field ").append(currentElementName).toString());
                }
            }
            currentValue = "";
        }
    }

}
