package com.cn.tc.client.nethospital.volley;

import java.io.File;
import java.util.Map;

/**
 * Contract for a request that gathers named file parts and named string fields. Each group can be
 * read back as a map keyed by parameter name.
 */
public interface MultiPartRequestInterface {
	/**
	 * Adds a fileupload param
	 * 
	 * @param param
	 *            - name for the parameter
	 * @param file
	 *            - the file to intend to upload
	 */
	public void addFileUpload(String param, File file);

	/**
	 * Adds a string param
	 * 
	 * @param param
	 *            - name for the parameter
	 * @param value
	 *            - value for the param
	 */
	public void addStringUpload(String param, String value);

	/**
	 * 
	 * @return a map containing all file upload params.
	 */
	public Map<String, File> getFileUploads();

	/**
	 * 
	 * @return a map containing all string params.
	 */
	public Map<String, String> getStringUploads();
}
