/*
 * Writer that passes write and close calls to a wrapped writer but drops flush calls, so flushes
 * from the renderer never reach the underlying output.
 */
package com.dc.base.web.templete;

import java.io.IOException;
import java.io.Writer;

/**
 * 包名:com.dc.base.web.templete
 * 文件名:FreemarkerTemplateWriter.java
 */
class FreemarkerTemplateWriter extends Writer {
    final FreemarkerTemplateEngine engine;
    final Writer wrapped;

    FreemarkerTemplateWriter(FreemarkerTemplateEngine engine, Writer writer)
    {
        this.engine = engine;
        this.wrapped = writer;
    }

    public void write(char[] cbuf, int off, int len)
            throws IOException
    {
        this.wrapped.write(cbuf, off, len);
    }

    /**
     * Empty, so flush calls never reach the wrapped writer; only close is passed on.
     */
    public void flush() throws IOException
    {
    }

    public void close() throws IOException
    {
        this.wrapped.close();
    }

}
