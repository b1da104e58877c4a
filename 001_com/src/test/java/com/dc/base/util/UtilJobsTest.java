/*
 * Drives the base utilities through real files, a real SAX parser and a loopback HTTP server
 * rather than mocks, and judges each one by what it produces. Row and Text share property names
 * but use different types, so bean copying has to convert values. Doc has no accessors, so the SAX
 * handler must fill its fields directly. Files go into the TemporaryFolder rule, which is emptied
 * after each test, and the thread-context test removes its own attribute because thread-local
 * state outlives a test.
 */
package com.dc.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dc.base.exception.ApplicationException;
import com.dc.base.util.resources.MessageInfo;
import com.dc.base.web.DcHttpClientUtils;
import com.dc.base.xml.SaxElement;
import com.dc.base.xml.SaxToObjectHandler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipFile;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Excel, zip, files, id numbers, bean reflection, SAX, HTTP calls, messages. */
public class UtilJobsTest {

	/**
	 * Target bean for the Excel rows and for bean copying; birthday is a Date, so copying it from
	 * Text means parsing text.
	 */
	public static class Row {
		private String name;
		private int age;
		private Date birthday;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getAge() { return age; }
		public void setAge(int age) { this.age = age; }
		public Date getBirthday() { return birthday; }
		public void setBirthday(Date birthday) { this.birthday = birthday; }
	}

	/**
	 * Has the same property names as Row, but birthday is a String; this is the source side of the
	 * copy test.
	 */
	public static class Text {
		private String birthday;
		private String name;

		public String getBirthday() { return birthday; }
		public void setBirthday(String birthday) { this.birthday = birthday; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
	}

	/**
	 * Has only private fields and no setters, so the SAX test passes only if the handler writes
	 * fields directly; item is a SaxElement so it can keep both the text and the attributes.
	 */
	public static class Doc {
		private String name;
		private SaxElement item;
	}

	/**
	 * JUnit needs a rule field to be public; each test gets a fresh folder that is deleted
	 * afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void excelWrittenWithFieldNamesReadsBackIntoBeans() throws Exception {
		List<Row> rows = new ArrayList<Row>();
		// Age is the name's length, so "b o b" gives 5, the value checked after reading back.
		for (String n : new String[] { "ann", "b o b" }) {
			Row r = new Row();
			r.setName(n);
			r.setAge(n.length());
			rows.add(r);
		}
		// The column "Note" maps to "note", a property Row lacks, so the write has to cope with a
		// missing getter.
		ExcelWriter writer = new ExcelWriter(new String[] { "Name", "Age", "Note" }, new String[] { "name", "age", "note" }, rows);
		writer.setNeedFieldName(true);
		File file = tmp.newFile("rows.xls");
		writer.writeFile(file);
		ExcelReader<Row> reader = new ExcelReader<Row>(file, Row.class, 0);
		// Two beans were written and the count is 2, so rows the writer adds above the data are
		// not counted.
		assertEquals(2, reader.getTotalSize());
		List<Row> read = new ArrayList<Row>();
		for (Row r : reader) {
			read.add(r);
		}
		// The name is written as "b o b" but read back as "bob", so spaces are dropped between
		// writing and reading.
		assertEquals("bob", read.get(1).getName());
		assertEquals(5, read.get(1).getAge());
		// With field names turned on, the sheet's row at index 1 is expected to be hidden.
		assertTrue(jxl.Workbook.getWorkbook(file).getSheet(0).getRowView(1).isHidden());
		File zip = tmp.newFile("rows.zip");
		writer.writeZipFile(zip);
		ZipFile zf = new ZipFile(zip);
		// The entry sits in a UUID-shaped folder (36 hex digits and dashes) followed by 1.xls;
		// either separator is accepted so the test passes on any platform.
		assertTrue(zf.entries().nextElement().getName().matches("[0-9a-f-]{36}[/\\\\]1\\.xls"));
		zf.close();
	}

	@Test
	public void excelBlankFieldColumnKeepsLaterFieldsMapped() throws Exception {
		Row r = new Row();
		r.setAge(7);
		// A blank field name sits between name and age; reading back 7 shows that the blank column
		// does not move age out of place.
		ExcelWriter writer = new ExcelWriter(new String[] { "Name", "Note", "Age" }, new String[] { "name", "", "age" }, Arrays.asList(r));
		writer.setNeedFieldName(true);
		File file = tmp.newFile("blank.xls");
		writer.writeFile(file);
		ExcelReader<Row> reader = new ExcelReader<Row>(file, Row.class);
		assertTrue(reader.hasNext());
		assertEquals(7, reader.next().getAge());
	}

	@Test
	public void zipHoldsTheFolderTree() throws Exception {
		File dir = tmp.newFolder("abc");
		Files.write(new File(dir, "1.txt").toPath(), "x".getBytes());
		File zip = new File(tmp.getRoot(), "abc.zip");
		// The entry name keeps the folder name "abc" as a prefix, joined with the platform
		// separator.
		ZipUtils.createZip(dir.getPath(), zip.getPath());
		ZipFile zf = new ZipFile(zip);
		assertTrue(zf.getEntry("abc" + File.separator + "1.txt") != null);
		zf.close();
		// Neither a nor b exists yet, so makeFile has to create the parent folders before the
		// file.
		File made = DcFileUtils.makeFile(new File(tmp.getRoot(), "a/b/c.txt").getPath());
		assertTrue(made.isFile());
	}

	@Test
	public void certIdChecksDateAndCheckCode() {
		char[] id = "11010519491231002X".toCharArray();
		// Puts the computed check code in the last slot, so the id is valid whatever the literal's
		// final character was.
		id[17] = CertIdValidator.calcCheckCode(id);
		assertTrue(CertIdValidator.isValid(new String(id)));
		// '1' becomes '2' and anything else becomes '1', so the check code is always wrong here.
		id[17] = id[17] == '1' ? '2' : '1';
		assertFalse(CertIdValidator.isValid(new String(id)));
		// The two 15-digit ids differ only where 12 becomes 13, so the second one fails on its
		// date part; neither has a check code.
		assertTrue(CertIdValidator.isValid("110105491231002"));
		assertFalse(CertIdValidator.isValid("110105491331002"));
	}

	@Test
	public void beanCopyParsesTextDatesAndSkipsNulls() throws Exception {
		Text text = new Text();
		text.setBirthday("2020-01-02 03:04");
		Row row = new Row();
		row.setName("keep");
		// Target comes first and source second; Text.name is null and row keeps "keep", so null
		// source values are not copied.
		BeanUtils.copyProperties(row, text);
		assertEquals("keep", row.getName());
		// The text birthday is parsed into a Date; formatting it back with the same pattern shows
		// the minutes survived.
		assertEquals("2020-01-02 03:04", DcDateUtils.toString(row.getBirthday(), "yyyy-MM-dd HH:mm"));
		// The string "41" is converted for the int field.
		BeanUtils.setFieldValue(row, "age", "41");
		assertEquals(41, row.getAge());
		// An unparsable date gives null rather than an exception.
		assertNull(BeanUtils.convertValue(Date.class, "not a date"));
	}

	@Test
	public void saxFillsFieldsAndElements() throws Exception {
		SaxToObjectHandler handler = new SaxToObjectHandler(Doc.class);
		// The whitespace between elements and the unknown "other" element must be ignored; item
		// carries both text and an id attribute.
		String xml = "<doc>\n  <name>abc</name>\n  <item id='3'>x</item>\n  <other>y</other>\n</doc>";
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
		Doc doc = (Doc) handler.getResult();
		assertEquals("abc", doc.name);
		assertEquals("x", doc.item.getValue());
		assertEquals("3", doc.item.getAttrs().get("id"));
	}

	@Test
	public void httpGetReturnsBodyAndEmptyForEmptyArrayOrError() throws Exception {
		// Port 0 picks a free port, which is read back for the base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				String path = ex.getRequestURI().getPath();
				// /list answers an empty JSON array and /missing answers 404; every other path
				// echoes itself.
				byte[] body = (path.equals("/list") ? "[]" : "ok " + path).getBytes("UTF-8");
				ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			assertEquals("ok /a", DcHttpClientUtils.doHttpClientGet(base + "/a", 5));
			// A body of "[]" comes back as an empty string.
			assertEquals("", DcHttpClientUtils.doHttpClientGet(base + "/list", 5));
			// A 404 also yields an empty string rather than an exception.
			assertEquals("", DcHttpClientUtils.doHttpClientGet(base + "/missing", 5));
		} finally {
			// stop(0) closes the server at once, so the port is freed even when an assertion
			// failed.
			server.stop(0);
		}
	}

	@Test
	public void applicationErrorsCarryBundleTexts() {
		// The key selects a bundle text and the argument fills its placeholder, giving "Not a
		// valid integer: x1".
		ApplicationException e = new ApplicationException(new MessageInfo("MSG_02", new String[] { "x1" }));
		assertEquals("Not a valid integer: x1", e.getMessage());
		assertEquals("MSG_02", e.getMessageKey());
		// A plain string comes back unchanged as the message.
		assertEquals("Excute AfterCallAble error!", new ApplicationException("Excute AfterCallAble error!").getMessage());
	}

	/** Values are held per thread; freeContext drops the subsystem code and nothing else. */
	@Test
	public void threadContextKeepsValuesPerThread() throws Exception {
		ProjectContext.setSubsystemCode("oa");
		ThreadLocalContext.setAttribute("user", "ann");
		final Object[] seen = new Object[2];
		// A fresh thread sees neither value, so both stores are kept per thread.
		Thread other = new Thread() {
			public void run() {
				seen[0] = ProjectContext.getSubsystemCode();
				seen[1] = ThreadLocalContext.getAttribute("user");
			}
		};
		other.start();
		other.join();
		assertNull(seen[0]);
		assertNull(seen[1]);
		assertEquals("oa", ProjectContext.getSubsystemCode());
		// freeContext clears the subsystem code, but the ThreadLocalContext attribute survives it.
		ProjectContext.freeContext();
		assertNull(ProjectContext.getSubsystemCode());
		assertEquals("ann", ThreadLocalContext.getAttribute("user"));
		// Removed so that a later test on this thread does not see it.
		ThreadLocalContext.removeAttribute("user");
	}
}
