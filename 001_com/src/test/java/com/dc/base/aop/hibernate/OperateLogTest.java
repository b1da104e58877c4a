/*
 * Saves a Score and then changes its points, each in its own transaction, with user 9 on the
 * thread under auth. It then reads back the operate-log details joined to their logs.
 */
package com.dc.base.aop.hibernate;

import static org.junit.Assert.assertEquals;

import com.dc.base.security.DcUser;
import com.dc.base.util.ThreadLocalContext;

import java.util.Collections;
import java.util.List;

import org.hibernate.SessionFactory;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/** Inserts and updates of logged fields leave operate-log rows with field details. */
public class OperateLogTest {

	@Test
	public void changesOfLoggedFieldsAreRecorded() {
		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("com/dc/base/aop/hibernate/oplog-context.xml");
		DcUser user = new DcUser("t", "p", Collections.<org.springframework.security.core.GrantedAuthority>emptyList());
		user.setId(9L);
		// The operator id in each log row is expected to come from this thread attribute, giving
		// "9".
		ThreadLocalContext.setAttribute("auth", user);
		try {
			SessionFactory sf = ctx.getBean(SessionFactory.class);
			TransactionTemplate tx = new TransactionTemplate(ctx.getBean(PlatformTransactionManager.class));
			Long id = tx.execute(s -> {
				Score score = new Score();
				score.setStudent("ann");
				score.setPoints(80);
				sf.getCurrentSession().save(score);
				return score.getId();
			});
			tx.execute(s -> {
				((Score) sf.getCurrentSession().get(Score.class, id)).setPoints(95);
				return null;
			});
			List<Object[]> rows = tx.execute(s -> sf.getCurrentSession()
					.createQuery("select l.operateType, l.operatorId, d.oldValue, d.newValue from OpLogDetail d join d.operateLog l order by l.id").list());
			// There are two rows because only points is annotated; the insert shows a null old
			// value concatenated as "null", and the update shows 80 to 95.
			assertEquals(2, rows.size());
			assertEquals("WHEN_INSERT/9/null/80", rows.get(0)[0] + "/" + rows.get(0)[1] + "/" + rows.get(0)[2] + "/" + rows.get(0)[3]);
			assertEquals("WHEN_UPDATE/9/80/95", rows.get(1)[0] + "/" + rows.get(1)[1] + "/" + rows.get(1)[2] + "/" + rows.get(1)[3]);
		} finally {
			ThreadLocalContext.removeAttribute("auth");
			ctx.close();
		}
	}
}
