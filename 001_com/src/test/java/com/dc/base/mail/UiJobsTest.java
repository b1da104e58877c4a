/*
 * Starts a Wiser SMTP server on a free port and loads the UI context. It checks code book lookups
 * served by Codes, rendering of a Notice through ObjectToStringExcutor, and a templated mail that
 * must reach Wiser with its subject and body.
 */
package com.dc.base.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dc.base.util.codebook.CodeBookHelper;
import com.dc.base.util.codebook.CodeBookVO;
import com.dc.base.util.codebook.ICodeBookProvider;
import com.dc.base.web.tags.SelectItem;
import com.dc.base.web.templete.ObjectToStringExcutor;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.subethamail.wiser.Wiser;

/** Code book lookups, Freemarker rendering and templated mail to a real SMTP server. */
public class UiJobsTest {

	public static class Codes implements ICodeBookProvider {
		public List<CodeBookVO> getListOfCodeBookVO() {
			// Three sex entries; the one built with -1 is expected to be left out of the select
			// items, leaving 2.
			return Arrays.asList(new CodeBookVO("1", "sex", "male", 1, null), new CodeBookVO("2", "sex", "female", 1, null),
					new CodeBookVO("3", "sex", "unknown", -1, null));
		}
	}

	public static class Notice {
		private String name = "Ann";
		private int count = 3;
	}

	@Test
	public void codeBookTemplateAndMail() throws Exception {
		// Port 0 lets the OS pick a free port; the probe is closed so Wiser can bind it.
		ServerSocket probe = new ServerSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		Wiser wiser = new Wiser(port);
		wiser.start();
		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("com/dc/base/mail/ui-context.xml");
		try {
			List<SelectItem> items = CodeBookHelper.getSelectItemsByType("sex");
			assertEquals(2, items.size());
			assertEquals("female", CodeBookHelper.getTextByValueAndType("2", "sex"));

			assertEquals("Hello Ann, you have 3 new notices.\n", ctx.getBean(ObjectToStringExcutor.class).excuteTemplate(new Notice()));

			// Set after the context starts, since the port is only known at runtime.
			ctx.getBean(JavaMailSenderImpl.class).setPort(port);
			IMailManager mail = ctx.getBean(IMailManager.class);
			// An attachment put on one message must not appear on the next one created from the
			// same notice name.
			mail.createEmail("notice").setAttachFile(new java.io.File("other.pdf"));
			DefaultDcMailMessage message = mail.createEmail("notice");
			assertTrue(message.getAttachFiles().isEmpty());
			message.setTo("ann@example.org");
			message.setTempleteObject(new Notice());
			mail.sendMail(message);
			// Polls up to 10 seconds in 100 ms steps for the message to arrive.
			long end = System.currentTimeMillis() + 10000;
			while (wiser.getMessages().isEmpty() && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
			javax.mail.internet.MimeMessage got = wiser.getMessages().get(0).getMimeMessage();
			assertEquals("Notices", got.getSubject());
			java.io.ByteArrayOutputStream raw = new java.io.ByteArrayOutputStream();
			got.writeTo(raw);
			assertTrue(raw.toString("UTF-8").contains("Hello Ann, you have 3 new notices."));
		} finally {
			ctx.close();
			wiser.stop();
		}
	}
}
