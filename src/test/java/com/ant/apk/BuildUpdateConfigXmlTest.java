/*
 * Checks that buildUpdateConfigXml.createConfigXml writes a VersionModel as XML with an info root
 * holding one element per field with its value, and that a failed write comes out as a
 * RuntimeException wrapping FileNotFoundException. Each file is written under a TemporaryFolder.
 */
package com.ant.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

public class BuildUpdateConfigXmlTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void createConfigXmlWritesEveryFieldUnderInfo() throws Exception {
		String path = new File(tmp.getRoot(), "version.xml").getPath();
		buildUpdateConfigXml.createConfigXml(new VersionModel("12", "1.2", "http://u/a.apk", "测试", "a.apk", "0"), path);
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(path).getDocumentElement();
		assertEquals("info", root.getTagName());
		// The "*" query counts every descendant of info, so 6 also proves there are no extra or
		// nested elements beyond the six fields.
		assertEquals(6, root.getElementsByTagName("*").getLength());
		String[][] expected = { { "vercode", "12" }, { "vername", "1.2" }, { "url", "http://u/a.apk" }, { "appname", "测试" },
				{ "apkname", "a.apk" }, { "force", "0" } };
		for (String[] e : expected) {
			assertEquals(e[1], root.getElementsByTagName(e[0]).item(0).getTextContent());
		}
	}

	@Test
	public void createConfigXmlThrowsWhenFileCannotBeWritten() {
		try {
			// The missing directory is never created, so the file cannot be opened; the empty
			// VersionModel leaves every field null.
			buildUpdateConfigXml.createConfigXml(new VersionModel(), new File(tmp.getRoot(), "missing/version.xml").getPath());
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof java.io.FileNotFoundException);
		}
	}
}
