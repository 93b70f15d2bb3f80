/*
 * Carries one analyst's settings from config.xml, or from code that sets them by hand, into the
 * APK build; GenerateApk reads them to fill build.properties and the shared version model.
 */
package com.ant.apk;

public class AnalystsBean {
	private String AnalystsID;// 分析师ID
	private String AnalystsName;// 分析师名字
	private String ResPath;// 资源路径
	private String titlename;// 标题
	private String telno;// 电话号码
	private String sharewords;//分享描述文字
	/**
	 * Stays "0" unless set; getConfig never sets it, and createVersionXml copies it into the
	 * version model's force value.
	 */
	private String forceUpdate = "0";// 是否强制更新
	/**
	 * Default output base; createVersionXml and writeProperties add a file separator and further
	 * names after it.
	 */
	private String outDir = "C:\\Users\\admin\\Desktop\\app";// 输出目录
	
	public String getAnalystsID() {
		return AnalystsID;
	}

	public void setAnalystsID(String analystsID) {
		AnalystsID = analystsID;
	}

	public String getAnalystsName() {
		return AnalystsName;
	}

	public void setAnalystsName(String analystsName) {
		AnalystsName = analystsName;
	}

	public String getResPath() {
		return ResPath;
	}

	public void setResPath(String resPath) {
		ResPath = resPath;
	}

	public String getTelno() {
		return telno;
	}

	public void setTelno(String telno) {
		this.telno = telno;
	}
	
	public AnalystsBean(){
		
	}

	/**
	 * Replaces the output directory default while every other field except forceUpdate stays null.
	 */
	public AnalystsBean(String outDir) {
		super();
		this.outDir = outDir;
	}
	
	public String getForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(String forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public String getOutDir() {
		return outDir;
	}

	public void setOutDir(String outDir) {
		this.outDir = outDir;
	}

	public String getTitlename() {
		return titlename;
	}

	public void setTitlename(String titlename) {
		this.titlename = titlename;
	}

	public String getSharewords() {
		return sharewords;
	}

	public void setSharewords(String sharewords) {
		this.sharewords = sharewords;
	}

	@Override
	public String toString(){
		// Includes every field, with unset ones printed as "null".
		return "AnalystsBean [AnalystsID="+this.AnalystsID+", AnalystsName="+this.AnalystsName+", ResPath="+this.ResPath+
				", titlename="+this.titlename+", telno="+this.telno+", sharewords="+this.sharewords+", forceUpdate="+this.forceUpdate+
				", outDir="+this.outDir+"]";
	}
	
}
