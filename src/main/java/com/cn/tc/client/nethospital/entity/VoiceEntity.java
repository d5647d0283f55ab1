/*
 * Serializable holder for a voice clip's URL, file name and length; the fields start as empty
 * strings and 0, so getters return non-null values until null is set.
 */
package com.cn.tc.client.nethospital.entity;

import java.io.Serializable;

public class VoiceEntity implements Serializable
{
	private String url = "";
	private String fileName = "";
	private long voiceTime = 0;
	public String getFileName()
	{
		return fileName;
	}
	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}
	public long getVoiceTime()
	{
		return voiceTime;
	}
	public void setVoiceTime(long voiceTime)
	{
		this.voiceTime = voiceTime;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	

}
