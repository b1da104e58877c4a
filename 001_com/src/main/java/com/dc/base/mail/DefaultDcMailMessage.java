package com.dc.base.mail;

import com.dc.base.util.StringUtils;
import com.dc.base.web.templete.AbstractTemplateExcutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.mail.SimpleMailMessage;

/**
 * The message bean of&nbsp; email.<br />
 * The property <strong>inline</strong> can be set as below:<br />
 * When inline is set true, the image files identified by {@link #attachFiles}
 * will be appended into email content until {@code <img src="cid:identifier1"></img>}.
 * You can set this property with true only when the email content is html
 * format because all the image files will be embedded.
 *
 */
public class DefaultDcMailMessage extends SimpleMailMessage {
    private static final Log LOG = LogFactory
            .getLog(DefaultDcMailMessage.class);

    private AbstractTemplateExcutor objectToStringExcutor;

    private String templeteName;
    private Object templeteObject;

    /**
     * When inline is true, the image files identified by {@link #attachFiles}
     * will be appended into email content until
     * {@code <img src="cid:identifier1"></img>}).
     */
    private boolean inline = false;

    private boolean html = false;

    /**
     * Starts as an empty list. After setAttachFiles, this field is the caller's own list object.
     */
    private List<File> attachFiles = new ArrayList<File>();

    /**
     * Protected constructor.
     */
    protected DefaultDcMailMessage() {
        super();
    }

    /**
     * Construct an instance with the provide mailMessage.
     * 
     * @param dcMailMessage
     */
    public DefaultDcMailMessage(DefaultDcMailMessage dcMailMessage) {
        // Copies only the SimpleMailMessage fields. Template, executor, html, inline and
        // attachments keep their defaults until set.
        super(dcMailMessage);
    }

    public void setTempleteName(String templeteName) {
        this.templeteName = templeteName;
    }

    public void setTempleteObject(Object templeteObject) {
        this.templeteObject = templeteObject;
    }

    public List<File> getAttachFiles() {
        return this.attachFiles;
    }

    public void setAttachFiles(List<File> attachFiles) {
        this.attachFiles = attachFiles;
    }

    public boolean isInline() {
        return inline;
    }

    public void setInline(boolean inline) {
        this.inline = inline;
    }

    /**
     * For setter injecting.
     * 
     * @param objectToStringExcutor
     */
    public void setObjectToStringExcutor(AbstractTemplateExcutor objectToStringExcutor) {
        this.objectToStringExcutor = objectToStringExcutor;
    }

    public boolean isHtml() {
        return html;
    }

    public void setHtml(boolean html) {
        this.html = html;
    }

    /**
     * Appends to the current list rather than replacing it.
     */
    public void setAttachFile(File attachFile) {
        this.attachFiles.add(attachFile);
    }

    @Override
    public String getText() {
        String text = null;
        // Template rendering needs both an object and an executor. Otherwise the plain text set on
        // the message is used.
        if (this.templeteObject != null && objectToStringExcutor != null) {
            try {
                // A null or empty name renders with the executor's default template.
                text = StringUtils.isNullString(templeteName)
                        ? objectToStringExcutor.excuteTemplate(templeteObject)
                        : objectToStringExcutor.excuteTemplate(templeteName,
                                templeteObject);
            } catch (Exception ex) {
                LOG.error("Generate email content by Templete Engine failed! ",
                        ex);
                // A failed render yields an empty body instead of an exception, so the mail is
                // still sent.
                text = "";
            }
        } else {
            text = super.getText();
        }
        return text;
    }

    /**
     * Clone current instance to an new instance.
     * 
     * @return the cloned message.
     */
    public DefaultDcMailMessage cloneMessage() {
        // templeteObject is not carried over. The clone gets its own copy of the
        // attachFiles list, so setAttachFile on one does not add to the other.
        DefaultDcMailMessage mailMessage = new DefaultDcMailMessage(this);

        mailMessage.setObjectToStringExcutor(objectToStringExcutor);
        mailMessage.setTempleteName(templeteName);
        mailMessage.setAttachFiles(new ArrayList<File>(attachFiles));
        mailMessage.setHtml(html);
        mailMessage.setInline(inline);

        return mailMessage;
    }
}
