/*
 * Turns DefaultDcMailMessage beans into MIME messages and hands them to one background thread that
 * sends them through JavaMailSender. createEmail clones a named template from templeteMessages or
 * returns a blank message. sendMail builds the MimeMessage, and doSend starts the sender service
 * if needed before putting the message on mailQueue. The scheduled task polls the queue and shuts
 * its scheduler down after an idle wait. It also re-queues a failed message while consecutive
 * failures stay under five.
 */
package com.dc.base.mail;

import com.dc.base.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;

/**
 * default email manager, you can override it to customize the email service.
 * 
 * <p>
 * To avoid blocking the MailManager computing process. The MailQueue manages
 * and sends the application's email message to the receivers.<br />
 * It will get a {@code MimeMessage} from the MailQueue and send to receivers
 * completely by JavaMailSender.
 * </p>
 * 
 */
public class MailManager implements IMailManager {

    private static final Log LOG = LogFactory.getLog(MailManager.class);
    private JavaMailSender mailSender;
    /**
     * Created by startSenderEmailService and replaced with a new one after the task shuts it down
     * on an idle wait.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Prototype messages keyed by name; createEmail returns clones, so callers get their own
     * instance rather than the stored one.
     */
    private Map<String, DefaultDcMailMessage> templeteMessages = new HashMap<String, DefaultDcMailMessage>();

    /**
     * Initial delay in seconds before the first run; it is read only when a new scheduler is
     * started.
     */
    public synchronized void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Seconds between the end of one run and the start of the next, because scheduleWithFixedDelay
     * is used.
     */
    public synchronized void setDelay(long delay) {
        this.delay = delay;
    }

    public void setServiceWaitTime(long serviceWaitTime) {
        this.serviceWaitTime = serviceWaitTime;
    }

    public void setTempleteMessages(
            Map<String, DefaultDcMailMessage> templeteMessages) {
        this.templeteMessages = templeteMessages;
    }

    /**
     * create email.
     * 
     * @param templeteMessageName
     *            the email template name or identification name.
     * @return new email.
     */
    @Override
    public DefaultDcMailMessage createEmail(String templeteMessageName) {
        // A null or unknown name falls back to a blank message; createEmail("welcome") with no
        // "welcome" key returns a new DefaultDcMailMessage with no sender, recipients or template
        // executor.
        if (templeteMessageName != null && !templeteMessages.isEmpty()
                && templeteMessages.containsKey(templeteMessageName)) {
            return templeteMessages.get(templeteMessageName).cloneMessage();
        } else {
            return new DefaultDcMailMessage();
        }
    }

    /**
     * for JavaMailSender Injecting.
     * 
     * @param mailSender
     *            the JavaMailSender.
     */
    public void setMailSender(JavaMailSender mailSender) {
        this.mailSender = mailSender;
    }

    /**
     * Hand-off between sendMail callers and the single sender thread; with the default capacity,
     * add does not block.
     */
    private BlockingQueue<MimeMessage> mailQueue = new LinkedBlockingQueue<MimeMessage>();

    private long startTime = 0;
    // seconds
    private long delay = 10;
    /**
     * With the defaults, ten minutes without a queued message stops the sender.
     */
    private long serviceWaitTime = 600;

    @Override
    public synchronized void startSenderEmailService() {
        // Only creates a scheduler on the first call or after the task has shut the previous one
        // down; otherwise the running one is reused.
        if (scheduler == null || scheduler.isShutdown()) {
            LOG.info("邮件发送服务启动....");
            // One thread, so messages go out one at a time in queue order, with re-queued failures
            // moving to the tail.
            scheduler = Executors.newScheduledThreadPool(1);
            Runnable task = new Runnable() {

                // These counters live in the task instance, so they restart from zero each time a
                // new scheduler is started.
                int callCount;

                long lastedFinishTime;

                int wrongCount;

                @Override
                public void run() {
                    callCount++;

                    MimeMessage emailMessage = null;
                    long starttime = System.currentTimeMillis();
                    LOG.debug("这是邮件发送服务被启动后, 第" + callCount + "次等待提供发送服务!");
                    try {
                        // Blocks up to serviceWaitTime seconds; with the defaults a run waits up
                        // to 600 seconds, and the next run starts 10 seconds after it returns.
                        emailMessage = mailQueue.poll(serviceWaitTime,
                                TimeUnit.SECONDS);
                        
                        if(emailMessage==null){
                        	LOG.info("邮件发送服务在等待:" + serviceWaitTime + "秒后, 未能接到发送任务, 服务即将关闭....");
                        	// Idle timeout: no further runs occur, and the next sendMail restarts
                        	// the service through doSend.
                        	scheduler.shutdownNow();
                        	LOG.info("邮件发送服务已关闭!");
                        }else{
                        	LOG.debug("第" + callCount + "次邮件服务, 在等待"
                                    + (System.currentTimeMillis() - starttime)
                                    + "毫秒后, 接收到邮件发送任务!");
                        }
                    } catch (InterruptedException e) {
                        // emailMessage stays null here, so the send step below is skipped.
                        LOG.error("Get email from the mailQueue was interrupted! Current send task will step out!",
                                e);
                    }

                    try {
                        if (emailMessage != null) {
                            mailSender.send(emailMessage);
                        }
                        // Reached on a successful send and also when no message was taken, so any
                        // run without a send error resets the failure streak.
                        wrongCount = 0;
                    } catch (Exception e) {
                        StringBuilder tos = new StringBuilder();

                        try {
                            // The streak counts consecutive failing runs across all messages, not
                            // per message: failures one to four put the message back, and the
                            // fifth drops it.
                            ++wrongCount;
                            if (wrongCount < 5) {
                                mailQueue.add(emailMessage);
                            }

                            // TO addresses are gathered only for the log line; a
                            // MessagingException here is swallowed, and the error is still logged
                            // in finally.
                            for (Address to : emailMessage
                                    .getRecipients(Message.RecipientType.TO)) {
                                tos.append(to).append(",");
                            }
                        } catch (MessagingException ex) {
                            // ignore, do nothing
                        } finally {
                            LOG.error(
                                    "Sorry, your email to:" + tos + " failed!",
                                    e);
                        }
                    }
                    lastedFinishTime = System.currentTimeMillis();
                    
                    LOG.debug("本次服务执行总用时(等待时间按+发送时间): "
                            + (lastedFinishTime - starttime) + "毫秒!");
                }
            };

            // startTime is the initial delay and delay the gap after each run finishes, both in
            // seconds.
            scheduler.scheduleWithFixedDelay(task, startTime, delay,
                    TimeUnit.SECONDS);
        }
    }

    /**
     * send the process of email.
     * 
     * @param mailMessage
     *            email.
     * @throws MessagingException
     *             exception.
     */
    @Override
    public void sendMail(DefaultDcMailMessage mailMessage)
            throws MessagingException {

        MimeMessage msg = mailSender.createMimeMessage();
        // Multipart mode with UTF-8 encoding, which addInline and addAttachment below rely on.
        MimeMessageHelper helper = new MimeMessageHelper(msg, true, "utf-8");
        // Without TO recipients, nothing is sent or queued and no exception is raised.
        if (mailMessage.getTo() == null || mailMessage.getTo().length == 0) {
            // do nothing ...
        	return;
        } else {
            helper.setFrom(mailMessage.getFrom());
            helper.setTo(mailMessage.getTo());

            if (!StringUtils.isNullString(mailMessage.getSubject())) {
                helper.setSubject(mailMessage.getSubject());
            }

            if (mailMessage.getCc() != null) {
                helper.setCc(mailMessage.getCc());
            }
            if (mailMessage.getBcc() != null) {
                helper.setBcc(mailMessage.getBcc());
            }
            // 3.Both html or text
            if (mailMessage.isHtml()) {
                // getText may render a template; if rendering fails, it returns an empty body
                // instead of throwing.
                helper.setText(mailMessage.getText(), true);
            } else {
                helper.setText(mailMessage.getText());
            }

            // Existing files get the content ids identifier1, identifier2 and so on, for cid:
            // references in the html body. Missing files do not use up a number, so files a,
            // missing b and c get identifier1 and identifier2.
            if (mailMessage.isInline()) {
                int i = 0;
                for (File file : mailMessage.getAttachFiles()) {
                    if (file.exists()) {
                        i++;
                        helper.addInline("identifier" + i, file);
                    }
                }
            } else {
                // 4.Add the attachment.
                for (File file : mailMessage.getAttachFiles()) {
                    if (file.exists()) {
                        // Missing files are skipped silently; the attachment name is the file name
                        // passed through StringUtils.getEncodingStr.
                        helper.addAttachment(StringUtils.getEncodingStr(file.getName()),
                                file);
                    }
                }
            }

            // The actual send happens later on the sender thread, so send failures are only logged
            // and never reach this caller.
            doSend(msg);
        }
    }

    private void doSend(final MimeMessage msg) {
        // Makes sure a scheduler exists to drain the queue, including after an idle shutdown.
        startSenderEmailService();
        mailQueue.add(msg);
    }
}
