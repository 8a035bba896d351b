/*
 * Sends HTTP GET and POST requests through Apache HttpClient and turns the replies into strings
 * for the app. Each request runs on a new client whose reply body is buffered before the client
 * shuts down. The string queries return the body on status 200, null on any other status, and the
 * shared err_msg text when an exception occurs. The POST query that takes a prepared request also
 * keeps config.ZDT_SERVER pointed at a working entry of config.zdt_server, using
 * TestQueryStringForPost probes on background threads and saving the choice under "ZDT_SERVER" in
 * the SETTING_PREF preferences.
 */
package com.misaria.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.weldero.zzb.zdtzzb.config;
import com.weldero.zzb.zdtzzb.zzb_Application;

import java.io.IOException;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

	public static final String BASE_URL = "http://www.app-server.example/zdt/"; 

	public static HttpGet getHttpGet(String url) {
		return new HttpGet(url);
	}

	public static HttpPost getHttpPost(String url) {
		return new HttpPost(url);
	}

	public static HttpResponse getHttpResponse(HttpGet request)
			throws ClientProtocolException, IOException {
		return execute(request);
	}

	public static HttpResponse getHttpResponse(HttpPost request)
			throws ClientProtocolException, IOException {
		return execute(request);
	}

	/** Runs the request on a client of its own, reads the reply into memory and shuts the client down. */
	private static HttpResponse execute(HttpUriRequest request)
			throws ClientProtocolException, IOException {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(request);
			// Shutting down in the finally block closes the connection, so the body must be copied
			// into memory first or later reads of the entity would fail.
			if (response.getEntity() != null) response.setEntity(new BufferedHttpEntity(response.getEntity()));
			return response;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	public static String queryStringForPost(String url) {
		HttpPost request = getHttpPost(url);
		String result = "";
		try {
			HttpResponse response = getHttpResponse(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity());
				// A '<' within the first five characters, as in "<html>" at index 0 or "ok:1<br>"
				// at index 4, is taken as a page from the network rather than a server reply, and
				// a hint is put in front of it.
				if(result!=null && result.indexOf("<")>=0 && result.indexOf("<")<5){
					result = "您的网络连接可能存在问题，请切换不同网络试试。出现这个提示，往往因为当前连接的wifi网络并不能直接访问互联网，请关闭wifi使用移动数据试试。\n"+result;
				}
			} else {
				// Callers must handle null here, while failures that throw give the err_msg text
				// instead.
				result = null;
			}
		} catch (ClientProtocolException e) {
			result = err_msg;

		} catch (IOException e) {

			result = err_msg;
		}
		return result;
	}
	
	public static String queryStringForPost(HttpPost request) {
		
		if(config.ZDT_SERVER==null)config.ZDT_SERVER="";
		
		// When no server is set, the saved list is read; it is applied only if all three saved
		// values are non-empty, otherwise ZDT_SERVER stays empty.
		if(config.ZDT_SERVER.length()<=0){
			SharedPreferences Server_ip = config.context.getSharedPreferences(
					"Server_ip", Context.MODE_MULTI_PROCESS);

			String Server_ip_1 = Server_ip.getString("Server_ip_1", "");
			String Server_ip_2 = Server_ip.getString("Server_ip_2", "");
			String Server_ip_pic = Server_ip.getString("Server_ip_pic", "");
			
			if(Server_ip_1.length()>0 && Server_ip_2.length()>0 && Server_ip_pic.length()>0){
				config.ZDT_SERVER = Server_ip_1;
				config.PIC_SERVER = Server_ip_pic;
				config.zdt_server[0]=Server_ip_1;
				config.zdt_server[1]=Server_ip_2;
			}
		}
		
		// switch back to the first server in the background once it answers
		if(!config.ZDT_SERVER.equals(config.zdt_server[0])){
			new Thread() {
				public void run() {
					
					if(TestQueryStringForPost(config.zdt_server[0])>0){
						config.ZDT_SERVER=config.zdt_server[0];
						
						if(config.context==null)config.context = zzb_Application.getInstance().getApplicationContext();
						SharedPreferences settings = config.context.getSharedPreferences(
								"SETTING_PREF", Context.MODE_MULTI_PROCESS);
						
						settings.edit().putString("ZDT_SERVER", config.ZDT_SERVER)
						.commit();
					}
				}
			}.start();
		}

		String result = null;
		try {
			HttpResponse response = getHttpResponse(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity());
				// An empty 200 body becomes a user-facing notice, then the same '<' test as above
				// is applied.
				if(result!=null && result.length()<1){
					result = "反馈信息为空，可能因网络不通导致，请检查信号是否良好。";
				}
				if(result==null)result="";
				
				if(result.indexOf("<")>=0 && result.indexOf("<")<5){
					result = "如下信息，可能因wifi引起，请暂关wifi，使用移动数据试试。\n"+result;
				}
				
				// Only a 200 reply returns here; any other status falls through with result still
				// null and starts the server search.
				return result;
			}
		} catch (ClientProtocolException e) {
			result = err_msg;

		} catch (IOException e) {

			result = err_msg;
		}
		
		// request failed: pick the first server that answers the test request
		new Thread(){
			public void run() {
				
				// Waits a second before probing, and an interrupted sleep is ignored.
				try{Thread.sleep(1000);}catch(Exception e){}
				
				
				for(int net_xh=0;net_xh<config.zdt_server.length;net_xh++){
					
					// Negative codes mean unusable, so any non-negative time, zero included, is
					// accepted; the break keeps the first working server in array order.
					if(TestQueryStringForPost(config.zdt_server[net_xh])<0){
						continue;
					}
					
					config.ZDT_SERVER=config.zdt_server[net_xh];
					if(config.context==null)config.context = zzb_Application.getInstance().getApplicationContext();
					SharedPreferences settings = config.context.getSharedPreferences(
							"SETTING_PREF", Context.MODE_MULTI_PROCESS);
					
					settings.edit().putString("ZDT_SERVER", config.ZDT_SERVER)
					.commit();
					break;
					
				}
			};
		}.start();
		
		return result;
	}
	
	/** Returns the response time in milliseconds, or -1, -2, -3 when the server is not usable. */
	public static long TestQueryStringForPost(String ip) {
		if(config.context==null)config.context = zzb_Application.getInstance().getApplicationContext();
		config.dingwei_msg("NO:－－HttpUtil TestQueryStringForPost");
		SharedPreferences settings = config.context.getSharedPreferences(
				"SETTING_PREF", Context.MODE_MULTI_PROCESS);
		String user_name = settings.getString("user_name", "");
	// The stored user name goes into the probe URL; with no name saved the query ends in "id=1-".
	String url="http://"+ip+"/zdt/aa.jsp?id=1-"+user_name;	
		

		long testxh=-1;
		// Timing starts before the request is built, so the result counts building, sending and
		// reading the whole reply.
		Date d1=new Date();
		HttpPost request = getHttpPost(url);
		String result = "";
		try {
			HttpResponse response = getHttpResponse(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity());
				if(result==null)result="";
			} else {
				config.dingwei_msg("NO:－－TestQueryStringForPost  return -2 请求不成功 StatusCode="+response.getStatusLine().getStatusCode()+" ,ip="+ip);
				// -2 means the server answered with a status other than 200.
				return -2;
			}
		} catch (Exception e) {

			result =  "网络不通";
			config.dingwei_msg("NO:－－TestQueryStringForPost  return -1 "+result+" , ip="+ip);
			// -1 covers any exception while connecting or reading, not only the two HTTP exception
			// types.
			return -1;
		}
		
		
		// Only a body starting with "ok:" counts, and the check is case sensitive, so "OK:1" gives
		// -3.
		if(result!=null && result.startsWith("ok:")){
			Date d2=new Date();
			testxh=d2.getTime()-d1.getTime();
		}else{
			config.dingwei_msg("NO:－－TestQueryStringForPost  return -3 返回值不对,ip="+ip+" ,result="+result);
			return -3;
		}
		
		return testxh;
	}
	

	/**
	 * Unlike the POST queries, a GET reply is returned without the '<' hint or the empty-body
	 * notice.
	 */
	public static String queryStringForGet(String url) {
		HttpGet request = getHttpGet(url);
		String result = "";
		try {
			HttpResponse response = getHttpResponse(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity());
			} else {
				result = null;
			}
		} catch (ClientProtocolException e) {
			result = err_msg;
		} catch (IOException e) {
			result = err_msg;
		}
		return result;
	}
	
	/**
	 * Shared by all three string queries as the result when the request throws.
	 */
	private static String err_msg = "网络不通，稍后重试，或：\n" +
	"试试微信、qq等软件网络是否正常；检查网络是否开启；\n" +
	"如果也不正常，说明是手机网络问题，开关一次飞行模式试试，或想一下是否欠费；\n" +
	"如果其他软件是正常的，则可能有如下愿因：\n" +
	"（1）您关闭了本软件的网络权限；\n" +
	"（2）您当前使用的wifi限制了本次联网。\n" +
	"\n" +
	"分别处理如下：\n" +
	"（1）打开本软件的联网权限：wifi、手机数据；\n" +
	"（2）关闭wifi，使用手机数据，如果仍有问题，再关闭手机数据，找个wifi试试看。";
}
