/*
 * Builds two in-memory H2 databases whose single row holds their role, and puts them behind a
 * ReadWriteRoutingDataSource under READ and WRITE keys. RepoImpl is proxied with
 * ReadWriteDataSourceAspect, and each query's answer shows which database served it.
 */
package com.dc.base.aop;

import static org.junit.Assert.assertEquals;

import com.dc.base.core.dao.ReadWriteRoutingDataSource;
import com.dc.base.util.ThreadLocalContext;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Test;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.transaction.annotation.Transactional;

/** Service calls routed to the replica or the master by their @Transactional. */
public class ReadWriteSplitTest {

	public interface Repo {
		@Transactional(readOnly = true)
		String read();

		@Transactional
		String write();

		String plain();
	}

	static class RepoImpl implements Repo {
		final JdbcTemplate jdbc;

		RepoImpl(DataSource ds) {
			jdbc = new JdbcTemplate(ds);
		}

		public String read() {
			return jdbc.queryForObject("select role from db", String.class);
		}

		public String write() {
			// Calls read() on the target itself, not through the proxy, so the query runs on the
			// routing chosen for write.
			return read();
		}

		public String plain() {
			return read();
		}
	}

	private static DataSource db(String role) {
		// DB_CLOSE_DELAY=-1 keeps each named in-memory database alive after its connections close;
		// delete then insert leaves exactly one row even when db runs twice for a role.
		DriverManagerDataSource ds = new DriverManagerDataSource("jdbc:h2:mem:rw_" + role + ";DB_CLOSE_DELAY=-1", "sa", "");
		JdbcTemplate jdbc = new JdbcTemplate(ds);
		jdbc.execute("create table if not exists db(role varchar(10))");
		jdbc.execute("delete from db");
		jdbc.update("insert into db values (?)", role);
		return ds;
	}

	@After
	public void clear() {
		ThreadLocalContext.removeAttribute("CURRENT_DATASOURCE");
	}

	@Test
	public void readOnlyAndPlainCallsGoToReplica() {
		ReadWriteRoutingDataSource routing = new ReadWriteRoutingDataSource();
		Map<Object, Object> targets = new HashMap<Object, Object>();
		targets.put("READ", db("replica"));
		targets.put("WRITE", db("master"));
		routing.setTargetDataSources(targets);
		// Called by hand since no container runs here; it resolves the target map before the first
		// lookup.
		routing.afterPropertiesSet();
		ProxyFactory factory = new ProxyFactory(new RepoImpl(routing));
		factory.addAdvice(new ReadWriteDataSourceAspect());
		Repo repo = (Repo) factory.getProxy();
		assertEquals("master", repo.write());
		assertEquals("replica", repo.plain());
		// Removes the CURRENT_DATASOURCE thread attribute so read() starts without it.
		clear();
		assertEquals("replica", repo.read());
	}
}
