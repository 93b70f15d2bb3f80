package com.ant.apk;

/**
 * Version information written to version.xml. buildUpdateConfigXml writes one element per declared
 * field, so every field is a String with a getter and a setter.
 */
public class VersionModel {
	private String vercode;// 版本号
	private String vername;// 版本名称
	private String url;// 下载地址
	private String appname;// 应用名称
	private String apkname;// apk名称
	private String force;// 是否强制更新

	public VersionModel() {

	}

	public VersionModel(String vercode, String vername, String url, String appname, String apkname, String force) {
		this.vercode = vercode;
		this.vername = vername;
		this.url = url;
		this.appname = appname;
		this.apkname = apkname;
		this.force = force;
	}

	public String getVercode() {
		return vercode;
	}

	public void setVercode(String vercode) {
		this.vercode = vercode;
	}

	public String getVername() {
		return vername;
	}

	public void setVername(String vername) {
		this.vername = vername;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getApkname() {
		return apkname;
	}

	public void setApkname(String apkname) {
		this.apkname = apkname;
	}

	public String getForce() {
		return force;
	}

	public void setForce(String force) {
		this.force = force;
	}
}
