/*
 * Turns analyst records into customised Android builds by rewriting an Ant project's
 * build.properties and then running its start target. packages builds one given AnalystsBean,
 * while run builds every bean that getConfig reads from config.xml. Both first call fillVerModel
 * to read the version code and name from AndroidManifest.xml under projectPath. For each analyst
 * they then call createVersionXml, writeProperties, init and runTarget in that order. The steps
 * pass data through static fields (verModel, QR_Code, apkName), and each analyst's values
 * overwrite the previous ones; init must come before runTarget because it creates the Ant project
 * that runTarget uses.
 */
package com.ant.apk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GenerateApk {
	/**
	 * Filled by run through getConfig and not cleared in this class, so each run call appends to
	 * it.
	 */
	public static List<AnalystsBean> mConfigList = new ArrayList<AnalystsBean>();

	private Project project;

	public static String projectPath = "E:\\Maven\\work\\wisegeek_custom_base\\";
	public static String updateUrl = "http://updates.example/upload/xml/";
	public static String[] versionInfo;//获取版本号
	public static VersionModel verModel = new VersionModel();
	/**
	 * Evaluated once when the class is initialised, so every APK name built in one JVM carries the
	 * same timestamp.
	 */
	public static String nowTime = getNowTime();
	public static String apkName = "wisegeek_custom";// 最终apk名称
	/**
	 * Holds wisegeek_<AnalystsID>.apk for the current analyst; it is empty until createVersionXml
	 * first runs.
	 */
	public static String QR_Code = "";//二维码是下载APK名称
	public static String shareWords = "我是外汇全牌分析师，快来下载我的Apps吧!";//分享描述文字默认值
	public static boolean DEBUG = true;
	/**
	 * True when the os.name system property, lower-cased, contains "windows"; it chooses the paths
	 * in the static block and in test.
	 */
	public static boolean isWindows = System.getProperties().getProperty("os.name").toLowerCase().contains("windows");

	private static GenerateApk instance = null;
	
	static {
		if (isWindows) {
			projectPath = "E:\\Maven\\work\\wisegeek_custom_base\\";
		} else {
			projectPath = "/home/wisegeek_custom_base";
		}
	}

	/**
	 * Lazily creates the one shared instance; synchronized so that two threads calling at once do
	 * not each create one.
	 */
	public synchronized static GenerateApk getInstance() {
		if (instance == null) {
			instance = new GenerateApk();
		}
		return instance;
	}
	
	public static void main(String[] args) {
		GenerateApk.getInstance().test();
	}
	
	/**
	 * Builds a single sample analyst through packages, picking the resource and output paths by
	 * isWindows.
	 */
	public void test() {
		// 初始化读取资源
		AnalystsBean obj = new AnalystsBean();
		obj.setAnalystsID("8124");
		obj.setAnalystsName("测试分析师");
		obj.setTitlename("测试分析师");
		obj.setTelno("10000000000");
		if (isWindows) {
			obj.setResPath("D:/apk/res/sample_analyst");
			obj.setOutDir("C:\\Users\\admin\\Desktop\\app");
		} else {
			obj.setResPath("/home/apk/res/sample_analyst");
			obj.setOutDir("/home/apk/");
		}
		packages(obj);
	}

	/**
	 * Order matters. fillVerModel supplies the version name used in apkName, and createVersionXml
	 * sets QR_Code, which writeProperties stores as apk.name. Any exception is printed, and the
	 * closing message still prints.
	 */
	public void packages(AnalystsBean args) {
		// 获取版本号信息
		String androidManifestXmlPath = new StringBuilder(String.valueOf(projectPath)).append(File.separator).append("AndroidManifest.xml").toString();
		//在这里加进来，是为了把版本信息写入xml中
		fillVerModel(androidManifestXmlPath);
		// fillVerModel sits outside this try, but a missing or broken manifest does not make it
		// throw, because getVersionInfo then returns two empty strings.
		try {
			createVersionXml(args);// 生成配置文件
			writeProperties(args);// 生成资源
			init(null, projectPath);
			runTarget("start");
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.err.println(new StringBuilder("Congratulation to you, ").append(mConfigList.size()).append("分析师Apps打包完成哦~~~").toString());
	}

	/**
	 * A single try surrounds the whole loop, so the first failing analyst stops all the later
	 * ones, and the closing message still prints the list size.
	 */
	public void run() {
		getConfig(mConfigList);
		String androidManifestXmlPath = new StringBuilder(String.valueOf(projectPath)).append(File.separator).append("AndroidManifest.xml").toString();
		fillVerModel(androidManifestXmlPath);
		// A separate instance runs the Ant steps; it needs only its own project field, since the
		// rest of the state is static.
		GenerateApk antBuilder = new GenerateApk();
		try {
			for (AnalystsBean o : mConfigList) {
				createVersionXml(o);
				writeProperties(o);
				// init runs again for every analyst, so each build uses a fresh Project parsed
				// from build.xml after build.properties has been rewritten.
				antBuilder.init(null, projectPath);
				antBuilder.runTarget("start");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.err.println(new StringBuilder("Congratulation to you, ").append(mConfigList.size()).append("分析师Apps打包完成哦~~~").toString());
	}

	/**
	 * 设置二维码对应的apk名称和版本信息，非DEBUG时生成版本信息xml
	 * */
	private static void createVersionXml(AnalystsBean config) {
		String packageName = SpellUtils.getFull(config.getAnalystsName());
		QR_Code = new StringBuilder("wisegeek_").append(config.getAnalystsID()).append(".apk").toString();
		// With package name p, version name 1.2 and timestamp t, this gives wisegeek_p_1.2_t.apk;
		// an empty version name gives wisegeek_p__t.apk.
		apkName = new StringBuilder("wisegeek_").append(packageName).append("_").append(verModel.getVername()).append("_").append(nowTime).append(".apk").toString();
		verModel.setApkname(apkName);
		// The download URL is updateUrl followed directly by p, a slash and QR_Code, so for ID
		// 8124 it ends in p/wisegeek_8124.apk.
		verModel.setUrl(new StringBuilder(String.valueOf(updateUrl)).append(packageName).append("/").append(QR_Code).toString());
		verModel.setAppname(config.getAnalystsName());
		verModel.setForce(config.getForceUpdate());
		// version.xml is written only when DEBUG is false; otherwise this method only updates the
		// static names and verModel.
		if (!DEBUG) {
			// 生成版本号文件
			String path = new StringBuilder(String.valueOf(config.getOutDir())).append(File.separator).append(packageName).toString();
			File f = new File(path);
			// mkdirs creates <outDir>/<packageName> and any missing parents before the file goes
			// into it.
			if (!f.exists()) {
				f.mkdirs();
			}
			path = new StringBuilder(path).append(File.separator).append("version.xml").toString();
			// createConfigXml rethrows any failure as a RuntimeException, which reaches the catch
			// in packages or run.
			buildUpdateConfigXml.createConfigXml(verModel, path);
		}
	}

	/**
	 * 写入build.properties，供ant构建使用
	 * */
	private static void writeProperties(AnalystsBean object) {
		Properties prop = new Properties();
		InputStream in = null;
		OutputStream out = null;
		String buildFilePath = new StringBuilder(String.valueOf(projectPath)).append(File.separator).append("build.properties").toString();
		try {
			// 文件不存在则创建
			File f = new File(buildFilePath);
			if (!f.exists()) {
				// An empty file is created so that the FileInputStream below can open it; loading
				// it then yields no properties.
				f.createNewFile();
			}
			in = new FileInputStream(buildFilePath);
			// 载入已有属性
			prop.load(in);
			String packageName = SpellUtils.getFull(object.getAnalystsName());
			String appUpdateUrl = new StringBuilder(String.valueOf(updateUrl)).append("/").append(packageName).append("/version.xml").toString();
			// Opened only after load, because FileOutputStream truncates the file and a later load
			// would read nothing.
			out = new FileOutputStream(buildFilePath);
			// 属性赋值
			prop.setProperty("apk.name", QR_Code);
			// Properties rejects null values, so each bean getter stored here must return
			// non-null, or a NullPointerException ends the call.
			prop.setProperty("app.name", object.getAnalystsName());
			prop.setProperty("titile.name", object.getTitlename());
			prop.setProperty("analystsid", object.getAnalystsID());
			prop.setProperty("telno", object.getTelno());
			prop.setProperty("package", packageName);
			String path = new StringBuilder(String.valueOf(object.getOutDir())).append(File.separator).toString();
			prop.setProperty("output.dir", path);
			prop.setProperty("debug", DEBUG ? "1" : "0");
			prop.setProperty("res.path", object.getResPath());

			String app_name = new StringBuilder("app_name=").append(object.getAnalystsName()).toString();
			String analystsid = new StringBuilder("analystsid=").append(object.getAnalystsID()).toString();
			String title_name = new StringBuilder("title_name=").append(object.getTitlename()).toString();
			String telno = new StringBuilder("telno=").append(object.getTelno()).toString();
			String update_url = new StringBuilder("update_url=").append(appUpdateUrl).toString();
			String share = object.getSharewords();
			// Share text that is null or only whitespace falls back to the static shareWords
			// default.
			if(share==null||share.trim().equals("")){
				share = shareWords;
			}
			String shareWord = new StringBuilder("share_word=").append(share).toString();
			// Packs six key=value pairs separated by semicolons, e.g.
			// app_name=A;analystsid=8124;title_name=T;telno=10000000000;update_url=U;share_word=S.
			String strings = new StringBuilder(app_name).append(";").append(analystsid).append(";").append(title_name)
					.append(";").append(telno).append(";").append(update_url).append(";").append(shareWord).toString();
			prop.setProperty("strings.list", strings);
			prop.store(out, "Save");
		} catch (IOException e) {
			// 交给调用方，不再用旧的属性执行ant构建；流在下面关闭
			throw new UncheckedIOException(e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 读取config.xml中的分析师配置
	 * @param list
	 */
	public void getConfig(List<AnalystsBean> list) {
		// Parses config.xml relative to the working directory and adds one bean for each direct
		// child of the root element that is named Analysts; nested or differently named elements
		// are skipped.
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// With both entity features off, external entity references in the file are not
			// fetched.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse("config.xml");
			Element elmtInfo = doc.getDocumentElement();
			NodeList nodes = elmtInfo.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node result = nodes.item(i);
				if (result.getNodeType() == Node.ELEMENT_NODE && result.getNodeName().equals("Analysts")) {
					NodeList ns = result.getChildNodes();
					AnalystsBean analystsBean = new AnalystsBean();
					// Only the six recognised child tags are copied, so forceUpdate and outDir
					// keep the bean defaults; a repeated tag overwrites the earlier value.
					for (int j = 0; j < ns.getLength(); j++) {
						Node record = ns.item(j);
						if (record.getNodeType() == Node.ELEMENT_NODE) {
							if (record.getNodeName().equals("AnalystsID")) {
								analystsBean.setAnalystsID(record.getTextContent());
							} else if (record.getNodeName().equals("AnalystsName")) {
								analystsBean.setAnalystsName(record.getTextContent());
							} else if (record.getNodeName().equals("telno")) {
								analystsBean.setTelno(record.getTextContent());
							} else if (record.getNodeName().equals("ResPath")) {
								analystsBean.setResPath(record.getTextContent());
							}else if(record.getNodeName().equals("titlename")){
								analystsBean.setTitlename(record.getTextContent());
							}else if(record.getNodeName().equals("sharewords")){
								analystsBean.setSharewords(record.getTextContent());
							}
						}
					}
					// The bean is added even when tags are missing, and those fields then stay
					// null.
					list.add(analystsBean);
				}
			}
			System.out.println(new StringBuilder("成功读取了").append(list.size()).append("分析师").toString());
		} catch (Exception ex) {
			// A parse failure is only printed, so the list may stay empty or keep the beans added
			// before the error, and run goes on with them.
			System.out.println(new StringBuilder("config.error=").append(ex.getMessage()).toString());
		}
	}

	/**
	 * getVersionInfo always returns a two-element array, so indexes 0 and 1 stay in range; an
	 * unreadable manifest leaves both version fields empty.
	 */
	private void fillVerModel(String filepath) {
		versionInfo = getVersionInfo(filepath);
		verModel.setVercode(versionInfo[0]);
		verModel.setVername(versionInfo[1]);
		System.out.println(new StringBuilder("versionCode=").append(versionInfo[0]).append("  versionName=").append(versionInfo[1]).toString());
	}

	/**
	 * Returns {versionCode, versionName} from the first manifest element whose two attributes are
	 * both non-empty; getAttribute returns an empty string for an absent attribute, so such
	 * elements are only logged and skipped.
	 */
	public String[] getVersionInfo(String path) {
		String[] version = { "", "" };
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(path);
			NodeList list = doc.getElementsByTagName("manifest");
			for (int i = 0; i < list.getLength(); i++) {
				Element manifestElement = (Element) list.item(i);
				// The qualified names are matched literally, including the android: prefix,
				// because the factory is not namespace-aware by default.
				String versionCode = manifestElement.getAttribute("android:versionCode");
				String versionName = manifestElement.getAttribute("android:versionName");
				if (versionCode != null && !versionCode.equals("") && versionName != null && !versionName.equals("")) {
					version[0] = versionCode;
					version[1] = versionName;
					return version;
				} else {
					System.out.println(new StringBuilder("versionCode=").append(versionCode).append(" versionName=").append(versionName).toString());
				}
			}
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
		// Reached when no manifest element qualifies or parsing failed, leaving both entries
		// empty.
		return version;
	}

	/**
	 * Uses the DEBUG value at the moment of the call: yyyyMMdd gives 8 digits, while
	 * yyyyMMdd_HHmmss adds an underscore and 6 digits of 24-hour time.
	 */
	public static String getNowTime() {
		Date dt = new Date();
		// HH表示24小时制
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		if (DEBUG) {
			sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		}
		return sdf.format(dt);
	}

	
	@SuppressWarnings("unused")
	private boolean notEmpty(String str) {
		if (str == null || str.equals("")) {
			return false;
		} else {
			return true;
		}
	}

	public static String getProjectPath() {
		return projectPath;
	}

	public static void setProjectPath(String projectPath) {
		GenerateApk.projectPath = projectPath;
	}

	public static String getUpdateUrl() {
		return updateUrl;
	}

	public static void setUpdateUrl(String updateUrl) {
		GenerateApk.updateUrl = updateUrl;
	}
	
	/**
	 * 初始化ant项目，将构建需要的参数进行封装
	 * 
	 * @param _buildFile
	 *            构建脚本文件路径，绝对路径和相对路径皆可，此参数可为空，如为空，则使用基准路径下的build.xml
	 * @param _baseDir
	 *            基准路径，即构建文件相对那个目录进行构建，此参数可为空，如为空，则使用当前目录
	 * @throws Exception
	 */
	public void init(String _buildFile, String _baseDir) throws Exception {

		// Each call builds a new Project that replaces the earlier one, so a build does not see
		// targets or properties left from a previous init.
		project = new Project();
		project.init();

		// 构件日志初始化，获得构件日志
		DefaultLogger consoleLogger = new DefaultLogger();
		consoleLogger.setErrorPrintStream(System.err);
		consoleLogger.setOutputPrintStream(System.out);
		// Messages at MSG_INFO level and more urgent go to standard output and standard error.
		consoleLogger.setMessageOutputLevel(Project.MSG_INFO);
		project.addBuildListener(consoleLogger);

		// 设置构建根目录，相对路径设置
		if (_baseDir == null) {
			_baseDir = ".";
		}
		// 设置构建根目录
		project.setBasedir(_baseDir);

		// 配置构建文件路径
		if (_buildFile == null) {
			// packages and run pass null, so the build file is build.xml under projectPath.
			_buildFile = _baseDir + File.separator + "build.xml";
		}
		// 构建项目解析
		ProjectHelper.configureProject(project, new File(_buildFile));
	}

	/**
	 * 执行指定的构建
	 * 
	 * @param _target
	 *            构建文件内容中指定构建名称，如果为空，则使用构建文件中的默认构建名称
	 * @throws Exception
	 */
	public void runTarget(String _target) throws Exception {
		// 检查构建项目初始化否
		if (this.project == null) {
			throw new Exception("No target can be launched because the project has not been"
					+ " initialized. Please call the 'init' method first !");
		}
		// 构建执行名称处理
		if (_target == null) {
			_target = this.project.getDefaultTarget();
		}
		// 执行指定构建
		this.project.executeTarget(_target);
	}
}
