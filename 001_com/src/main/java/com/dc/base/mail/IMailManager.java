package com.dc.base.mail;

import com.dc.base.exception.SystemException;

import javax.mail.MessagingException;

/**
 * To avoid blocking the manager computing process. This IMailManager manages
 * and sends the application's email message to the receivers.<br />
 * It will get a {@code MimeMessage} from the MailQueue and send to receivers
 * completely by JavaMailSender.
 *
 */
public interface IMailManager {
    /**
     * create email with special identification name.
     * @param templeteMessageName special identification name.(maybe null.)
     * @return {@link DefaultDcMailMessage}
     * @throws SystemException system exception.
     */
    DefaultDcMailMessage createEmail(String templeteMessageName)
            throws SystemException;

    /**
     * The called of client to send email.
     */
    void sendMail(DefaultDcMailMessage mailMessage) throws MessagingException;

    /**
     * Start the email send service manually.
     */
    void startSenderEmailService();
}
