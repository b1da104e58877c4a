/*
 * Three blocking HTTP helpers that return the response body as a string and never pass checked
 * exceptions to the caller. doHttpClientGet and doHttpClientPost use Commons HttpClient with a
 * fresh client per call. Both return "" on a non-200 status, on any exception, or when the body is
 * exactly "[]". doHttpPost writes a raw string body through java.net.URLConnection and returns ""
 * on IOException. Timeouts are given in seconds and converted to milliseconds.
 */
package com.dranovan.zhxy.system.util;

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

/**
 *HttpClient 的get post 工具类
 * 
 */
public class DcHttpClientUtils {
	public static final Log Logger = LogFactory.getLog(DcHttpClientUtils.class);

	/**
	 * Connect and socket timeouts are both timeout × 1000, so 5 gives 5000 ms each. A new
	 * HttpClient per call means nothing is pooled between calls.
	 */
	public static String  doHttpClientGet(String serverUrl, int timeout){
		//参数初始化
		String responseBody = "";

		// The outer try catches exceptions thrown before the inner try, such as when the method
		// object rejects the URL. Either way the initial "" is returned.
		try {
			HttpClient client = new HttpClient();
			
			//设置超时时间
			HttpConnectionManagerParams paramm = client.getHttpConnectionManager()
					.getParams();
			paramm.setConnectionTimeout(timeout * 1000);
			paramm.setSoTimeout(timeout * 1000);
			GetMethod method = new GetMethod(serverUrl);
		   try {
			   int statusCode = client.executeMethod(method);
			   if(statusCode == HttpStatus.SC_OK ){
				   BufferedReader reader = new BufferedReader(new InputStreamReader(
						   method.getResponseBodyAsStream()));
				   StringBuffer stringBuffer = new StringBuffer();
				   String tempStr = "";
				   // readLine drops line terminators, so a body "a\nb" comes back as "ab".
				   while ((tempStr = reader.readLine()) != null) {
					   stringBuffer.append(tempStr);
				   }
				   responseBody =stringBuffer.toString();
				   if (!StringUtils.isNullString(responseBody)) {
					   // An empty JSON array becomes "", so callers get the same value for no
					   // data, a non-200 status and an exception.
					   if ("[]".equals(responseBody)) {
							responseBody = "";
						}
						Logger.debug("responseBody="+responseBody);
				   }
			   }else{
				   Logger.error("statusCode="+statusCode);
			   }
		 } catch (Exception e) {
			 Logger.error("executeMethod失败="+e);
		 }finally {
			 // Releasing the method in finally frees the connection whether executeMethod returned
			 // or threw.
			 method.releaseConnection();  
		 }
		} catch (Exception e) {
			Logger.error("PostMethod失败="+e);
			e.printStackTrace();
		}
		return responseBody;
	}
	/**
	 * httpclient工具类
	 * @param serverUrl  请求地址
	 * @param timeout  请求超时时间
	 * @param nvps  请求参数
	 * @return
	 */
	 @SuppressWarnings("deprecation")
	public static String doHttpClientPost(String serverUrl, int timeout,
				NameValuePair[] nvps) {
			
			//参数初始化
			String responseBody = "";

			try {
				HttpClient client = new HttpClient();

				//设置超时时间
				HttpConnectionManagerParams connectionManagerParams = client.getHttpConnectionManager()
						.getParams();
				connectionManagerParams.setConnectionTimeout(timeout * 1000);
				connectionManagerParams.setSoTimeout(timeout * 1000);
				PostMethod method = new PostMethod(serverUrl);
				try {
					// Sets the request content charset so the form parameters are encoded as
					// UTF-8.
					method.getParams().setParameter("http.protocol.content-charset", "UTF-8");
					
					// nvps are sent as a form-encoded body. The reply is read whole with
					// getResponseBodyAsString, so unlike the GET helper its line breaks are kept.
					method.addParameters(nvps);
					int statusCode = client.executeMethod(method);
					if(statusCode != HttpStatus.SC_OK ){
						Logger.error("statusCode="+statusCode);
					}else{
						responseBody = method.getResponseBodyAsString();
						if (!StringUtils.isNullString(responseBody)) {
							if ("[]".equals(responseBody)) {
								responseBody = "";
							}
							Logger.debug("responseBody="+responseBody);
						}
					}

			 } catch (Exception e) {
				 Logger.error("executeMethod失败="+e);
			 }finally {
				 method.releaseConnection();  
			 }
			} catch (Exception e) {
				Logger.error("PostMethod失败="+e);
				e.printStackTrace();
			}
			
			return responseBody;
		}
	 	
	 	/**
	 	 * HTTP 连接提交数据
	 	 * @param serverUrl  服务器地址
	 	 * @param timeout 连接超时时间  单位 秒
	 	 * @param data  提交好的字符串
	 	 * @return
	 	 */
	 	public static String doHttpPost(String serverUrl, int timeout,String data){
	 		// 参数初始化
			BufferedReader reader = null;
			OutputStreamWriter wr =null ;
			try {
				URL url = new URL(serverUrl);
				URLConnection conn = url.openConnection();
				// 打开到此 URL 的连接并返回一个用于输出的 OutputStream
				conn.setDoOutput(true);
				// Only a connect timeout is set here, unlike the HttpClient helpers, which also
				// set a socket read timeout.
				conn.setConnectTimeout(timeout*1000);

				// Setting doOutput makes this request a POST. The writer has no explicit charset,
				// so data is encoded with the platform default.
				wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write(data);
				wr.flush();

				// 读取返回内容
				reader = new BufferedReader(new InputStreamReader(conn
						.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					// Each line gets "\n" appended, so a body "ok" is returned as "ok\n".
					sb.append(line + "\n");
				}
				Logger.debug(sb.toString());
				return sb.toString();
				
			} catch (IOException e) {
				Logger.error("Http client post error：",e);
			}finally {
				// Writer and reader are closed in separate try blocks so a failed close of one
				// does not skip the other; close errors are only logged.
				if (wr != null) {
					try {
						wr.close();
					} catch (IOException e) {
						Logger.error("Http client close error：",e);
					}
				}
				
				if(reader!=null){
					try {
						reader.close();
					} catch (IOException e) {
						Logger.error("Http client close error：",e);
					}
				} 
			}
			// Reached only after an IOException; a successful read returns from inside the try.
			return "";
	 	}
		
}
