/*
 * Writes a VersionModel out as a version.xml file. createConfigXml asks generateXml for a DOM tree
 * with an info root holding one child per declared VersionModel field, filled through that field's
 * getter. outputXml then serialises the tree as indented UTF-8 to the given path. test only builds
 * sample models.
 */
package com.ant.apk;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class buildUpdateConfigXml {

	/**
	 * Builds ten sample models, each string argument ending in the loop index i from 0 to 9, e.g.
	 * "13" and "00.3" when i is 3.
	 */
	public static List<VersionModel> test() {
		List<VersionModel> list = new ArrayList<VersionModel>();
		for (int i = 0; i < 10; i++) {
			VersionModel vm = new VersionModel(new StringBuilder("1").append(i).toString(), new StringBuilder("00.")
					.append(i).toString(), "http://updates.example/upload/xml/wisegeek_20131111_v1.2_00.00.25.apk",
					new StringBuilder("智慧财经").append(i).toString(), new StringBuilder(
							"wisegeek_20131111_v1.2_00.00.25.apk").append(i).toString(), new StringBuilder("1").append(
							i).toString());
			list.add(vm);
		}
		return list;
	}

	/***
	 * 生成version.xml
	 * 
	 * @param verModel
	 *            版本对象信息
	 */
	public static void createConfigXml(VersionModel verModel, String outputPath) {
		// Any failure is thrown on to the caller, with its cause, so that it knows the file was not
		// written.
		try {
			Document doc = generateXml(verModel, "com.xml.model.VersionModel");
			outputXml(doc, outputPath);
		} catch (Exception e) {
			throw new RuntimeException(new StringBuilder("出现异常:").append(outputPath).toString(), e);
		}
	}

	/***
	 * 输出xml文档
	 * 
	 * @param doc
	 *            文档对象
	 * @param fileName
	 *            输出文件名
	 * @throws Exception
	 */
	private static void outputXml(Document doc, String fileName) throws Exception {
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		DOMSource domSource = new DOMSource(doc);
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// try-with-resources closes the stream even if transform fails, and the message below
		// prints only after the file is written.
		try (FileOutputStream out = new FileOutputStream(fileName)) {
			StreamResult result = new StreamResult(out);
			transformer.transform(domSource, result);
		}
		System.out.println(new StringBuilder("生成:").append(fileName).toString());
	}

	/***
	 * 生成xml文档
	 * 
	 * @param verModel
	 *            用于生成xml节点信息
	 * @param modelPath
	 *            模型类名
	 * @return Document对象
	 */
	public static Document generateXml(VersionModel verModel, String modelPath) {

		Document doc = null;
		Element root = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			root = doc.createElement("info");
			// 将根元素添加到文档上
			doc.appendChild(root);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		Element element = null;
		try {
			Class<VersionModel> clazz = VersionModel.class;
			Field[] fields = clazz.getDeclaredFields();
			for (Field f : fields) {
				// PropertyDescriptor needs a getter and a setter matching the field name, e.g.
				// getVername and setVername for vername, and throws IntrospectionException
				// otherwise.
				PropertyDescriptor pd = new PropertyDescriptor(f.getName(), clazz);
				Method rM = pd.getReadMethod();
				element = doc.createElement(f.getName());
				// The getter's result is cast to String, so each declared field needs a String
				// getter; a null result leaves the element with no text.
				element.setTextContent((String) rM.invoke(verModel));
				root.appendChild(element);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (IntrospectionException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return doc;
	}
}
