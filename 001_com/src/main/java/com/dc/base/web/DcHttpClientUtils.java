/*
 * Three static helpers send an HTTP request and hand back the response body as a string. Failures
 * are logged rather than thrown, so callers get an empty string instead of an exception. The GET
 * and form-POST helpers build a fresh Commons HttpClient on each call and apply the timeout, given
 * in seconds, to both connecting and reading. They ask for UTF-8 and release the connection in
 * finally. The raw-POST helper uses java.net.URLConnection instead, writing a string body and
 * reading the reply line by line. The only shared state is the static logger.
 */
package com.dc.base.web;

import com.dc.base.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DcHttpClientUtils{

	   /**
	    * Debug logging writes out full URLs and response bodies.
	    */
	   public static final Log Logger = LogFactory.getLog(DcHttpClientUtils.class);

	   /**
		 * Http get方式访问请求接口
		 * @param serverUrl 服务端url
		 * @param timeout 超时限制(秒)
		 */
		public static String doHttpClientGet(String serverUrl, int timeout){
			// Starting from "" means a failure or a non-200 status falls through to an empty
			// result.
			String responseBody="";
			try {
				 	HttpClient client = new HttpClient();
		            HttpConnectionManagerParams managerParams = client.getHttpConnectionManager().getParams();
					// Seconds are turned into milliseconds, so a timeout of 5 gives 5000 ms for
					// both the connect and the read limit.
					managerParams.setConnectionTimeout(timeout*1000);
		            managerParams.setSoTimeout(timeout*1000);

	            GetMethod method = new GetMethod(serverUrl);

	            try {
	            	Logger.debug("HttpGet serverUrl="+serverUrl);
	                // 设置请求字符集
	            	method.getParams().setParameter("http.protocol.content-charset", "UTF-8");
	                // 执行getMehtod
	                int statusCode = client.executeMethod(method);
	                // Only 200 counts as success, so a 201 or 204 is logged and returns "" without
	                // reading the body.
	                if (statusCode != HttpStatus.SC_OK) {
	                	 Logger.error("statusCode=" + statusCode);
	                } else {
		                // 读取内容
		                responseBody = method.getResponseBodyAsString();
		                if(!StringUtils.isNullString(responseBody)){
			                // A body of exactly "[]" becomes "", so an empty JSON array looks the
			                // same to the caller as a failure.
			                if("[]".equals(responseBody)){
			                	responseBody = "";
			                }
			                 Logger.debug("responseBody="+responseBody);
		                }
	                }

	            } catch (Exception ie) {
	            	 // responseBody is assigned only by the body read, so an exception here still
	            	 // returns "".
	            	 Logger.error("executeMethod失败="+ie);
	            } finally {
	                // 释放连接
	                method.releaseConnection();
	            }
			} catch (Exception ie) {
            	// Catches errors raised while creating the client or the method, before the inner
            	// finally exists to release anything.
            	Logger.error("PostMethod失败="+ie);
            	ie.printStackTrace();
            } 
			return responseBody;
		}
	
		/**
		 * Http post方式访问请求接口
		 * @param serverUrl 服务端url
		 * @param timeout 超时限制(秒)
		 * @param nvps 请求参数
		 */
		public static String doHttpClientPost(String serverUrl, int timeout,NameValuePair[] nvps){
			String responseBody="";
			try {
				 	HttpClient client = new HttpClient();
		            HttpConnectionManagerParams managerParams = client.getHttpConnectionManager().getParams();
					managerParams.setConnectionTimeout(timeout*1000);
		            managerParams.setSoTimeout(timeout*1000);

	            PostMethod method = new PostMethod(serverUrl);

	            try {
	            	Logger.debug("HttpPost serverUrl="+serverUrl);
	                // 设置请求字符集
	            	method.getParams().setParameter("http.protocol.content-charset", "UTF-8");
	            	// The pairs are sent as form-encoded parameters in the request body.
	            	method.addParameters(nvps);
	                // 执行postMethod
	                int statusCode = client.executeMethod(method);
	                // Same status and "[]" handling as the GET helper.
	                if (statusCode != HttpStatus.SC_OK) {
	                	 Logger.error("statusCode=" + statusCode);
	                } else {
		                // 读取内容
		                responseBody = method.getResponseBodyAsString();
		                if(!StringUtils.isNullString(responseBody)){
			                if("[]".equals(responseBody)){
			                	responseBody = "";
			                }
			                 Logger.debug("responseBody="+responseBody);
		                }
	                }
	            } catch (Exception ie) {
	            	 Logger.error("executeMethod失败="+ie);
	            } finally {
	                // 释放连接
	                method.releaseConnection();
	            }
			} catch (Exception ie) {
            	Logger.error("PostMethod失败="+ie);
            	ie.printStackTrace();
            } 
			return responseBody;
		}
		
		
		/**
		 * Post方式访问请求接口，返回响应内容，出错时返回空串
		 * @param serverUrl 服务端url
		 * @param timeout 超时限制(秒)
		 * @param data 请求数据
		 */
		public static String doHttpPost(String serverUrl,int timeout,String data){
			
			 // Declared outside the try so that finally can close whichever streams were opened.
			 OutputStreamWriter out = null;
			 BufferedReader in = null;
			try
			{
				Logger.debug("HttpPost serverUrl="+serverUrl);
				URL url = new URL(serverUrl);
				// Only the connect timeout is set here, and enabling output makes an HTTP
				// connection send a POST.
				URLConnection conn = url.openConnection();
				 conn.setDoOutput(true);
				 conn.setConnectTimeout(timeout*1000);
				 
				 // No charset is given, so the writer and reader use the platform default.
				 out = new OutputStreamWriter(conn.getOutputStream());
				 out.write(data);
				 out.flush();
				 
				 in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				 StringBuilder sb = new StringBuilder();
				 String  line = null;
				 while((line = in.readLine()) != null )
				 {
					 // Each line gets "\n", so a reply of "a\r\nb" comes back as "a\nb\n".
					 sb.append(line+"\n");
				 }
				 Logger.debug(sb.toString());
				 // The finally block still closes both streams after this return.
				 return sb.toString();
				 
			} catch (IOException e)
			{
				// MalformedURLException is an IOException, so a bad URL also ends up returning "".
				Logger.error("HttpPost error："+e);
			}
			finally
			{
				if(out != null)
				{
					try
					{
						out.close();
					} catch (IOException e)
					{
						Logger.error("HttpPost close error："+e);
					}}
				// Each close has its own catch, so a failure closing the writer does not stop the
				// reader from being closed.
				if(in != null)
				{
					try
					{
						in.close();
					} catch (IOException e)
					{
						Logger.error("Http client close error："+e);
					}}
			}
			
			// Reached only after a caught IOException.
			return "";
		}
}
