/*
 * Integration tests that load a Spring context from a classpath XML file and drive BaseDao, the
 * DAO support and BaseService against Person and Grade entities inside TransactionTemplate
 * transactions. Each test starts from five seeded Person rows and clears the thread-local auth and
 * entityFilter attributes afterwards. They check creator stamping and logical delete, filtered
 * paging with EntityFilter, native SQL paging and bean mapping, an area filter taken from the
 * logged-in user, and routing of sessions to a per-area data source.
 */
package com.dc.base.core.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dc.base.core.business.BaseService;
import com.dc.base.core.control.PagedInfo;
import com.dc.base.security.DcUser;
import com.dc.base.util.IPagedList;
import com.dc.base.util.ThreadLocalContext;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/** BaseDao, JsictHibernateDaoSupport and BaseService on Hibernate 3 + H2 in a Spring context. */
public class DaoJobsTest {

	/**
	 * Test DAO that opens protected BaseDao query methods to the tests.
	 */
	public static class PersonDao extends BaseDao<Person> {
		List<Object[]> nativeRows(PagedInfo info) {
			return executeNativeSqlQuery("select name, areacode from Person order by name", info);
		}

		List<Object[]> perArea(EntityFilter ef) {
			// The query ends in an order-by and has no group-by, so EntityFilter.renderQL puts the
			// filter's group-by in front of the order-by.
			return executeQuery(ef, "select areacode, count(*) from Person order by areacode");
		}

		List<Person> mapped() {
			// Maps the selected columns onto Person beans; the test reads name and areacode back
			// from the second bean.
			return getListForClass("select ID, NAME, AREACODE from Person order by NAME", Person.class);
		}
	}

	/**
	 * Service given PersonDao through the setter, so BaseService's generic methods run against
	 * Person.
	 */
	public static class PersonService extends BaseService {
		PersonDao dao;

		@javax.annotation.Resource
		public void setPersonDao(PersonDao dao) {
			this.dao = dao;
		}

		@Override
		protected IBaseDao getDao() {
			return dao;
		}
	}

	private static ClassPathXmlApplicationContext ctx;
	private static TransactionTemplate tx;
	private PersonDao dao;

	@BeforeClass
	public static void context() {
		ctx = new ClassPathXmlApplicationContext("com/dc/base/core/dao/dao-context.xml");
		// One template over the default transaction manager; every run() call is its own
		// transaction, so a write commits before the next read.
		tx = new TransactionTemplate(ctx.getBean("transactionManager", PlatformTransactionManager.class));
	}

	@AfterClass
	public static void close() {
		ctx.close();
	}

	@Before
	public void data() {
		dao = ctx.getBean(PersonDao.class);
		// Five seeds: four area codes start with 32 and three with 3201, counts the filter and
		// area tests depend on.
		run(s -> {
			// An HQL bulk delete clears rows left by earlier tests, including logically deleted
			// ones.
			dao.executeUpdate("delete Person");
			for (String[] p : new String[][] { { "ann", "320101" }, { "bob", "320102" }, { "cid", "320201" }, { "dan", "330101" }, { "eve", "320103" } }) {
				Person person = new Person();
				person.setName(p[0]);
				person.setAreacode(p[1]);
				dao.insert(person);
			}
			return null;
		});
	}

	@After
	public void clearThread() {
		// Tests set these attributes on the test thread; removing them keeps one test's user or
		// filter out of the next.
		ThreadLocalContext.removeAttribute("auth");
		ThreadLocalContext.removeAttribute("entityFilter");
	}

	private static <T> T run(TransactionCallback<T> work) {
		return tx.execute(work);
	}

	private static DcUser user(String areaCode) {
		// The id is the creator id expected after insert, and the area code drives the area
		// filter.
		DcUser user = new DcUser("u", "p", Collections.singletonList(new SimpleGrantedAuthority("ROLE_User")));
		user.setId(77L);
		user.setAreaCode(areaCode);
		user.setType("1");
		return user;
	}

	@Test
	public void crudStampsAndDeletesLogically() {
		// With this user on the thread, insert stamps creatorId 77.
		ThreadLocalContext.setAttribute("auth", user("320101"));
		Long id = run(s -> {
			Person p = new Person();
			p.setName("fay");
			return dao.insert(p).getId();
		});
		Person fay = run(s -> dao.get(id));
		// After insert isDelete holds 9901; after deleteById it holds 9900 and the default filter
		// hides the row.
		assertEquals("9901", fay.getIsDelete());
		assertEquals(Long.valueOf(77), fay.getCreatorId());
		run(s -> {
			dao.deleteById(id);
			return null;
		});
		assertEquals("9900", run(s -> dao.get(id)).getIsDelete());
		EntityFilter byName = new EntityFilter();
		byName.addFilter("name", "fay");
		// getFilterList leaves the logically deleted row out, so no match remains.
		assertEquals(0, (int) run(s -> dao.getFilterList(byName).size()));
		run(s -> {
			dao.deleteByIdPhysical(id);
			return null;
		});
		// deleteByIdPhysical removes the row, so get returns null.
		assertNull(run(s -> dao.get(id)));
	}

	@Test
	public void pagedFilteredQueryCountsAndOrders() {
		EntityFilter ef = new EntityFilter();
		// LIKE appends a percent sign to the value, so areacode like 32% matches four seeds;
		// NOT_IN then drops eve, leaving ann, bob and cid.
		ef.addFilter("areacode", Op.LIKE, "32");
		ef.addFilter("name", Op.NOT_IN, new String[] { "eve" });
		ef.addOrder("name", "desc");
		// Three matches ordered by name desc are cid, bob, ann; at two per page there are two
		// pages, and the second holds only ann from offset 2.
		IPagedList<Person> page = run(s -> dao.getPagedList(ef, 2, 2));
		assertEquals(3, page.getTotalCount());
		assertEquals(2, page.getTotalPages());
		assertEquals(1, page.size());
		assertEquals("ann", page.get(0).getName());
		assertEquals(2, page.getFirstResult());
		EntityFilter between = new EntityFilter();
		between.addFilter("name", Op.BETWEEN, new String[] { "b", "d" });
		// BETWEEN binds b and d as pN_0 and pN_1: bob and cid fall inside, ann sorts below b, and
		// dan and eve sort above d.
		assertEquals(2, (int) run(s -> dao.getTotalCount(between)));
		// a group-by on a query that ends in an order-by goes before it
		EntityFilter grouped = new EntityFilter();
		grouped.addFilter("name", Op.NOT_IN, new String[] { "eve" });
		grouped.setGroupByClause("areacode");
		List<Object[]> areas = run(s -> dao.perArea(grouped));
		// Without eve there is one group per area code: 320101, 320102, 320201 and 330101, with
		// 320101 first by the order-by.
		assertEquals(4, areas.size());
		assertEquals("320101", areas.get(0)[0]);
	}

	@Test
	public void nativeSqlIsPagedAndMappedToBeans() {
		PagedInfo info = new PagedInfo();
		// Page 9 is asked for, but five rows at two per page make three pages, so the page number
		// comes back as 3 and that page holds eve.
		info.setCurrentPageNo(9);
		info.setSizePerPage(2);
		IPagedList<Object[]> rows = (IPagedList<Object[]>) run(s -> dao.nativeRows(info));
		assertEquals(3, rows.getPageNo());
		assertEquals("eve", rows.get(0)[0]);
		List<Person> mapped = run(s -> dao.mapped());
		// Ordered by NAME, the second bean is bob, with his area code mapped too.
		assertEquals("bob", mapped.get(1).getName());
		assertEquals("320102", mapped.get(1).getAreacode());
	}

	@Test
	public void areaFilterLimitsRowsToTheUsersArea() {
		// A user in area 3201 sees the three rows whose area code starts with it; the
		// no-data-control list ignores the area and returns all five.
		ThreadLocalContext.setAttribute("auth", user("3201"));
		assertEquals(3, (int) run(s -> dao.getFilterList(new EntityFilter()).size()));
		assertEquals(5, (int) run(s -> dao.getNoDataControlFilterList(new EntityFilter()).size()));
	}

	@Test
	public void serviceSavesDomainsAndPagesThreadFilter() throws Exception {
		PersonService service = ctx.getBean(PersonService.class);
		Person domain = new Person();
		domain.setName("gus");
		run(s -> {
			try {
				return service.doSave(domain);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		Person loaded = run(s -> {
			try {
				return service.doGetById(domain.getId().toString(), new Person());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertEquals("gus", loaded.getName());
		EntityParser parser = new EntityParser();
		java.util.Map<String, Object> params = new java.util.HashMap<String, Object>();
		// The parser turns these request-style parameters into an EntityFilter, which is put on
		// the thread for doGetPagedList to pick up.
		params.put("filter_name_in_liststring", "gus,ann");
		params.put("orderby", "name");
		parser.parse(params);
		ThreadLocalContext.setAttribute("entityFilter", parser.getEntityFilter());
		PagedInfo info = new PagedInfo();
		IPagedList<Person> page = run(s -> {
			try {
				return service.doGetPagedList(info, Person.class);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertEquals(2, page.getTotalCount());
		// Two rows match, gus and ann; ordered by name, gus comes second.
		assertEquals("gus", page.get(1).getName());
	}

	@Test
	public void serviceWritesBackAnIntegerId() {
		// The empty braces make an anonymous subclass, which keeps the Grade type argument
		// readable at run time through its generic superclass.
		BaseDao<Grade> grades = new BaseDao<Grade>() {};
		grades.setDaoSupport(ctx.getBean("daoSupport", IDcDataBaseDaoSupport.class));
		BaseService service = new BaseService() {
			protected IBaseDao getDao() {
				return grades;
			}
		};
		Grade grade = new Grade();
		grade.setName("one");
		run(s -> {
			try {
				return service.doSave(grade);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The lookup uses the id doSave wrote back into grade, so it only finds the row if that
		// write-back happened.
		assertEquals("one", run(s -> grades.get(grade.getId())).getName());
	}

	@Test
	public void sessionsAreRoutedByTheUsersArea() {
		// A user in area 3202 makes the routed support use that area's session, which is why the
		// insert runs under transactionManager3202.
		ThreadLocalContext.setAttribute("auth", user("3202"));
		PersonDao routed = new PersonDao();
		routed.setDaoSupport(ctx.getBean("routedDaoSupport", IDcDataBaseDaoSupport.class));
		TransactionTemplate tx3202 = new TransactionTemplate(ctx.getBean("transactionManager3202", PlatformTransactionManager.class));
		Long id = tx3202.execute(s -> {
			Person p = new Person();
			p.setName("hal");
			routed.insert(p);
			return p.getId();
		});
		assertEquals("hal", tx3202.execute(s -> routed.get(id)).getName());
		// The filtered list in the 3202 data source expects only the row just inserted.
		assertEquals(1, (int) tx3202.execute(s -> routed.getFilterList(new EntityFilter()).size()));
		ThreadLocalContext.removeAttribute("auth");
		// With no user on the thread the routed support reads the default data source, which holds
		// the five seeds.
		assertEquals(5, (int) run(s -> routed.getFilterList(new EntityFilter()).size()));
	}
}
