/*
 * Loads a Spring XML context whose school bean wraps SchoolImpl in a proxy. Through the School
 * interface it checks that find results are cached per Klass and evicted by update, that notify
 * runs on another thread, and that annotated fields are filled from properties.
 */
package com.dc.base.aop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dc.base.annotation.BackRun;
import com.dc.base.annotation.CacheControl;
import com.dc.base.annotation.Properties;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/** Method results cached and evicted, background runs, properties injected into fields. */
public class AopJobsTest {

	public interface School {
		String find(Klass k);

		String update(Klass k);

		String notify(String text);

		String name();
	}

	/**
	 * Serializable and printed as its id; separate Klass objects with equal ids are expected to
	 * share one cached result.
	 */
	public static class Klass implements java.io.Serializable {
		private final Long id;

		public Klass(Long id) {
			this.id = id;
		}

		public Long getId() {
			return id;
		}

		@Override
		public String toString() {
			return String.valueOf(id);
		}
	}

	public static class SchoolImpl implements School {
		/**
		 * Bumped on each real find call and appended to its result, so a repeated number marks a
		 * cached answer.
		 */
		int calls;
		final CountDownLatch ran = new CountDownLatch(1);
		String worker;
		@Properties(name = "school.name")
		private String name;
		@Properties(name = "school.size")
		private Integer size;
		@Properties(name = "school.city", defaultValue = "Nanjing")
		private String city;

		@CacheControl
		public String find(Klass k) {
			return "class" + k.getId() + "#" + (++calls);
		}

		@CacheControl(controlType = CacheControl.CACHE_REMOVE, controlKey = "com.dc.base.aop.AopJobsTest$SchoolImpl.find")
		public String update(Klass k) {
			return "updated";
		}

		@BackRun(needTransaction = false)
		public String notify(String text) {
			worker = Thread.currentThread().getName();
			ran.countDown();
			return "sent " + text;
		}

		public String name() {
			return name + "/" + size + "/" + city;
		}
	}

	@Test
	public void cacheBackRunAndProperties() throws Exception {
		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("com/dc/base/aop/aop-context.xml");
		try {
			School school = (School) ctx.getBean("school");
			// Trace: id 1 computes with count 1 and the repeat is cached; id 2 computes with 2;
			// after update of id 1, that id recomputes as 3, while id 2 still answers 2 from
			// cache.
			assertEquals("class1#1", school.find(new Klass(1L)));
			assertEquals("class1#1", school.find(new Klass(1L)));
			assertEquals("class2#2", school.find(new Klass(2L)));
			school.update(new Klass(1L));
			assertEquals("class1#3", school.find(new Klass(1L)));
			assertEquals("class2#2", school.find(new Klass(2L)));

			// The proxy returns null without waiting for the work; the target is taken from
			// Advised so the test can await its latch.
			assertNull(school.notify("hi"));
			SchoolImpl target = (SchoolImpl) ((org.springframework.aop.framework.Advised) school).getTargetSource().getTarget();
			assertTrue(target.ran.await(5, TimeUnit.SECONDS));
			assertTrue(!Thread.currentThread().getName().equals(target.worker));

			assertEquals("No. 1 School/1200/Nanjing", school.name());
		} finally {
			ctx.close();
		}
	}
}
