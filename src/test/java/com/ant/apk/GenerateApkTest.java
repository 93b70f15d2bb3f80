/*
 * Runs GenerateApk against copies of the base project's AndroidManifest.xml and build.xml in a
 * temporary folder. It tests packages for one AnalystsBean, run over every Analysts entry of a
 * config.xml in the working directory, getVersionInfo on good and bad manifests, and runTarget
 * before and after init. GenerateApk keeps static projectPath, DEBUG and mConfigList that all
 * tests share. Each test therefore saves them and points projectPath at the copy first, and puts
 * them back afterwards, so one test's state does not leak into the next. The builds run through
 * Ant and need the basedir system property.
 */
package com.ant.apk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class GenerateApkTest {
	/**
	 * Resolved from the basedir system property, so the tests do not depend on the working
	 * directory to find their fixtures.
	 */
	private static final File STUBS = new File(System.getProperty("basedir"), "stubs/home");
	private static final String RES = new File(STUBS, "apk/res/sample_analyst").getPath();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File base;
	private String savedPath;
	private boolean savedDebug;

	/** A copy of the stand-in base project, so that nothing is written under stubs/ or /home. */
	@Before
	public void copyBaseProject() throws Exception {
		// Saved before setProjectPath changes them, so restore can put back the exact prior
		// values.
		savedPath = GenerateApk.projectPath;
		savedDebug = GenerateApk.DEBUG;
		base = tmp.newFolder("base");
		for (String name : new String[] { "AndroidManifest.xml", "build.xml" }) {
			Files.copy(new File(STUBS, new StringBuilder("wisegeek_custom_base/").append(name).toString()).toPath(), new File(base, name).toPath());
		}
		// From here on, GenerateApk writes build.properties and outputs into the temporary copy.
		GenerateApk.setProjectPath(base.getPath());
	}

	@After
	public void restore() {
		GenerateApk.setProjectPath(savedPath);
		GenerateApk.DEBUG = savedDebug;
		// Whatever run collected into the static list is dropped, so a later run does not package
		// it again.
		GenerateApk.mConfigList.clear();
		// The run test writes config.xml into the working directory, so it is deleted here.
		new File("config.xml").delete();
	}

	private static String write(File f, String text) throws Exception {
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	@Test
	public void packagesBuildsApkAndVersionXml() throws Exception {
		GenerateApk.DEBUG = false;
		File out = tmp.newFolder("out");
		AnalystsBean bean = new AnalystsBean(out.getPath());
		bean.setAnalystsID("42");
		bean.setAnalystsName("外汇分析师");
		bean.setTitlename("外汇");
		bean.setTelno("10000000001");
		bean.setResPath(RES);
		bean.setSharewords(" ");
		GenerateApk.getInstance().packages(bean);

		Properties prop = new Properties();
		InputStream in = new FileInputStream(new File(base, "build.properties"));
		prop.load(in);
		in.close();
		// apk.name is "wisegeek_" plus the analyst ID 42.
		assertEquals("wisegeek_42.apk", prop.getProperty("apk.name"));
		// The package is the name's pinyin: 外汇分析师 gives waihuifenxishi, which also names the
		// output subfolder.
		assertEquals("waihuifenxishi", prop.getProperty("package"));
		// The share word comes from GenerateApk.shareWords, not from the bean's " ".
		assertTrue(prop.getProperty("strings.list").endsWith(new StringBuilder(";share_word=").append(GenerateApk.shareWords).toString()));
		assertTrue(new File(out, "waihuifenxishi/wisegeek_42.apk").isFile());

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(out, "waihuifenxishi/version.xml"));
		// The name starts with wisegeek_, the package, then the manifest's version name 1.2.
		assertTrue(doc.getElementsByTagName("apkname").item(0).getTextContent().startsWith("wisegeek_waihuifenxishi_1.2_"));
		assertEquals("0", doc.getElementsByTagName("force").item(0).getTextContent());
	}

	@Test
	public void packagesSkipsAntWhenBuildPropertiesCannotBeWritten() throws Exception {
		// A directory where build.properties belongs makes writing it fail. The replaced build.xml
		// touches "ran", so any Ant run would leave that file behind.
		new File(base, "build.properties").mkdir();
		write(new File(base, "build.xml"), "<project default=\"start\"><target name=\"start\"><touch file=\"ran\"/></target></project>");
		AnalystsBean bean = new AnalystsBean();
		bean.setAnalystsID("42");
		bean.setAnalystsName("外汇");
		GenerateApk.getInstance().packages(bean);
		assertFalse(new File(base, "ran").exists());
	}

	@Test
	public void runPackagesEveryAnalystOfConfigXml() throws Exception {
		// Two analysts. The first carries an unknown element that must be ignored, and the second
		// omits sharewords.
		write(new File("config.xml"), new StringBuilder("<config><Analysts><AnalystsID>1</AnalystsID><AnalystsName>测试分析师</AnalystsName>")
				.append("<titlename>t</titlename><telno>1</telno><ResPath>").append(RES).append("</ResPath><sharewords>s</sharewords>")
				.append("<unknown>x</unknown></Analysts><Analysts><AnalystsID>2</AnalystsID><AnalystsName>外汇</AnalystsName>")
				.append("<titlename>t</titlename><telno>2</telno><ResPath>").append(RES).append("</ResPath></Analysts></config>").toString());
		GenerateApk.getInstance().run();
		// config.xml sets no outDir: Ant resolves the Windows default inside the base project.
		File out = new File(base, new AnalystsBean().getOutDir().replace('\\', '/'));
		// 测试分析师 becomes ceshifenxishi and 外汇 becomes waihui.
		assertTrue(new File(out, "ceshifenxishi/wisegeek_1.apk").isFile());
		assertTrue(new File(out, "waihui/wisegeek_2.apk").isFile());
	}

	@Test
	public void getVersionInfoReadsManifestOrGivesEmpty() throws Exception {
		GenerateApk g = GenerateApk.getInstance();
		// The copied manifest yields the version code 12 and name 1.2.
		assertArrayEquals(new String[] { "12", "1.2" }, g.getVersionInfo(new File(base, "AndroidManifest.xml").getPath()));
		String none = write(tmp.newFile("none.xml"), "<manifest package=\"a.b\"/>");
		// A manifest without version attributes, and one that cannot be parsed, both give two
		// empty strings instead of throwing.
		assertArrayEquals(new String[] { "", "" }, g.getVersionInfo(none));
		String broken = write(tmp.newFile("broken.xml"), "<manifest");
		assertArrayEquals(new String[] { "", "" }, g.getVersionInfo(broken));
	}

	@Test
	public void runTargetNeedsInitThenRunsDefaultTarget() throws Exception {
		// A fresh instance, not the singleton, so init has not been called on it yet.
		GenerateApk g = new GenerateApk();
		try {
			g.runTarget("start");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("has not been initialized"));
		}
		String buildFile = write(new File(base, "other.xml"), "<project default=\"t\"><target name=\"t\"><touch file=\"done\"/></target></project>");
		g.init(buildFile, base.getPath());
		// A null target runs the project default "t", which touches done relative to the base
		// directory given to init.
		g.runTarget(null);
		assertTrue(new File(base, "done").isFile());
	}
}
