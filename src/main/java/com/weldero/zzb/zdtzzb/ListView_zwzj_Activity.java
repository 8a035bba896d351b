/*
 * Shows the user's self-summary entries fetched from the server and lets the user add a new one or
 * edit a tapped one through dialogs. fetchList requests the list on a worker thread, stores the
 * body in responseText and sends the handler code 1 (body starts with "ok:"), 2 (any other body)
 * or 3 (exception). The handler runs on the main thread and then either calls loadItems or shows a
 * dialog, and it hides the progress bar. Tapping a row copies its xh, title and msg into the
 * fields, which set_tsxx shows and buildEditEntity sends. showAddDialog fills title and msg for
 * buildAddEntity, and each save ends by calling fetchList again.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import com.misaria.util.HttpUtil;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class ListView_zwzj_Activity extends Activity {
	private ListView listView;
	private SimpleAdapter adapter;
	/**
	 * Server key of the row last tapped; it is set only in the item click listener and sent as XH
	 * by buildEditEntity.
	 */
	private String xh;
	/**
	 * Title and text shared between the dialogs and the entity builders: the item click or a
	 * dialog's OK button writes them, then a builder reads them.
	 */
	private String title;
	private String msg;
	private ProgressBar progressBar;

	private Handler handler;
	/**
	 * responseText is written by the worker thread in fetchList and netErrorText by onCreate; both
	 * are read on the main thread once the handler receives the matching code.
	 */
	String netErrorText = "";
	String responseText = "";
	
	/**
	 * Row maps backing the adapter; this stays null until the first successful load, and loadItems
	 * replaces it with a new list each time.
	 */
	private ArrayList<HashMap<String, Object>> items = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		config.err_program = "ListView_zwzj_Activity.java";		

		// 接收主窗体传来的参数
		Intent intent = getIntent();
		// The fields start empty, so the edit dialog shows blank inputs until a row is tapped; the
		// title read next is a local used only for the window title.
		title = "";
		msg = "";
		String title = intent.getStringExtra("form");
		this.setTitle(title);
		
		
		
		netErrorText = this.getString(R.string.net_err).toString();
		
		// 进度条
		progressBar = (ProgressBar)findViewById(R.id.pb);
		progressBar.setVisibility(View.GONE);
		// Created on the main thread, so handleMessage runs there and may touch views. Codes from
		// fetchList's worker: 1 loads rows, 2 shows the server's reply, 3 shows the network error
		// text, and every code hides the progress bar.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				if (msg.what == 1)
					loadItems();
				else {
					try {
						if (msg.what==2) {
							showMessageDialog(responseText); 
						}
						else if (msg.what==3) {
							showMessageDialog(netErrorText);
						}
					} catch (Exception e) {
					
					}
				}
				// 取消进度条
				progressBar.setVisibility(View.GONE);			
				
			}

		};
		
		

		// 返回按钮
		ImageButton buttonSB = (ImageButton)findViewById(R.id.system_back_button);
		buttonSB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View src) {
					finish();			
			}
		});

		
		// 新建按钮
		ImageButton buttonWODD = (ImageButton)findViewById(R.id.system_wo_button);
		buttonWODD.setBackgroundResource(R.drawable.sys_xj_butt_x);
		buttonWODD.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View src) {
				showAddDialog();
			}
		});
		
		// 帮助
		ImageButton buttonHelp = (ImageButton)findViewById(R.id.system_help_button);
		buttonHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View src) {
				View formView = LayoutInflater.from(ListView_zwzj_Activity.this).inflate(R.layout.help_dialog_msg, null);
				TextView sys_help_msg1 = (TextView) formView.findViewById(R.id.sys_help_msg1);
				sys_help_msg1.setText(
					"       自我总结是成功人士的优良品质，形成习惯对一生都影响重大！经常反省、总结、记录得失，不但能有效提升当前业绩，更为有利于您的长远发展。\n"
				  + "       ●点击“新建”可增加自我总结；\n"
				  + "       ●点击条目可修改和调整该条总结；\n"
				  + "       ●点击“筛选”按钮，查找和浏览总结历史；\n" 
				  + "       ●可以公开您的自我总结，让别人给你一些建议和意见，有利于您的快速成长。当然，经常看看别人的总结，吸取经验，讨论提升，更是您职场竞争的助力器。"
			);
				TextView sys_help_msg2 = (TextView) formView.findViewById(R.id.sys_help_msg2);	
				sys_help_msg2.setText(	
					"       操作提示：\n"
				  + "       ●建议您坚持日、周或月总结。"	
				);
								
			      new AlertDialog.Builder(ListView_zwzj_Activity.this)
			      .setTitle("帮助信息")			   
			      .setView(formView)
			      .setPositiveButton("确定",new DialogInterface.OnClickListener()
			      {
			        @Override
			        public void onClick(DialogInterface dialog, int which)
			        {
			        }
			     })	        
			     .create().show();
			}
		});		
		

		fetchList();

	}

	/**
	 * Edit dialog for the tapped row, prefilled from the title and msg fields. On OK the fields
	 * take the edited text; empty text gets a toast and nothing is sent, otherwise the edit form
	 * is posted and the list is fetched again whatever the outcome.
	 */
	public void set_tsxx(View v) {
		final View dialogView = LayoutInflater.from(ListView_zwzj_Activity.this).inflate(R.layout.zzb_huashu_msg_dialog, null);
		EditText edit_title = (EditText) dialogView.findViewById(R.id.huashu_title);
		edit_title.setText(title);
		EditText edit_msg = (EditText) dialogView.findViewById(R.id.huashu_msg);
		edit_msg.setText(msg);
		new AlertDialog.Builder(ListView_zwzj_Activity.this)
		.setTitle("请输入")
		.setView(dialogView)

		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {			
					@Override
					public void onClick(DialogInterface dialog, int which) {
		
						EditText edit_title = (EditText) dialogView.findViewById(R.id.huashu_title);
						title = edit_title .getText().toString();
						EditText edit_msg = (EditText) dialogView.findViewById(R.id.huashu_msg);
						msg = edit_msg
								.getText().toString();
						

						if (msg.length() > 0) {
							String url = "http://"
									+ config.ZDT_SERVER
									+ "/zdt/zzb_daibanshiyi.jsp";
							UrlEncodedFormEntity entity = buildEditEntity();
							String resp;
							try {
								resp = config.httpPOST(url, EntityUtils.toString(entity));
								// A reply starting with "ok:" is shown as a toast; any other
								// reply, including null, goes to a dialog, and an exception shows
								// its text together with the URL.
								if (resp!=null && resp.startsWith("ok:")) {
									Toast.makeText(getApplicationContext(), resp, Toast.LENGTH_LONG).show();
									
								}								
								else {
									try {
										showMessageDialog(resp);
									} catch (Exception ee2) {
									}
								}
							} catch (Exception ee) {
								try {
									showMessageDialog("***" + ee + "****" + url + "***");
								} catch (Exception ee2) {
								}
							}		
							fetchList();
						}
						else 
							Toast.makeText(getApplicationContext(), "内容不能空！", Toast.LENGTH_LONG).show();
					}
				})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).create().show();

	}
	
	/**
	 * Form body for an edit: XH picks the row, CZ=ZWZJ_EDIT selects the action, and Msession is
	 * read from the SETTING_PREF preferences, defaulting to an empty string. Values are encoded as
	 * UTF-8; on UnsupportedEncodingException it returns null.
	 */
	private UrlEncodedFormEntity buildEditEntity() {
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("XH", xh));
		valuePairs.add(new BasicNameValuePair("TITLE", title));
		valuePairs.add(new BasicNameValuePair("MSG", msg));
		valuePairs.add(new BasicNameValuePair("CZ", "ZWZJ_EDIT"));
		SharedPreferences preferences = config.context.getSharedPreferences("SETTING_PREF",Activity.MODE_PRIVATE | Activity.MODE_MULTI_PROCESS);
		String msession = preferences.getString("Msession", "");
		valuePairs.add(new BasicNameValuePair("Msession",msession));									
		try {
			return new UrlEncodedFormEntity(valuePairs,HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}	
	
	/**
	 * Same form as buildEditEntity, but with CZ=ZWZJ_ADD and no XH field.
	 */
	private UrlEncodedFormEntity buildAddEntity() {
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		
		valuePairs.add(new BasicNameValuePair("TITLE", title));
		valuePairs.add(new BasicNameValuePair("MSG", msg));
		valuePairs.add(new BasicNameValuePair("CZ", "ZWZJ_ADD"));
		SharedPreferences preferences = config.context.getSharedPreferences("SETTING_PREF",Activity.MODE_PRIVATE | Activity.MODE_MULTI_PROCESS);
		String msession = preferences.getString("Msession", "");
		valuePairs.add(new BasicNameValuePair("Msession",msession));									
		try {
			return new UrlEncodedFormEntity(valuePairs,HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}	

	//清空集合
    private void clearItems()
    {
    	// Removes rows from the end one at a time and notifies the adapter after each removal
    	// until the list is empty; on an empty list the loop does not run.
    	int i = items.size();
    	while (i>0)  {
    		items.remove(i-1);
    		adapter.notifyDataSetChanged();
    		i = items.size();
    	}
    }
	

	
	
	/**
	 * Rebuilds the list from responseText, which holds one record per line, with each field
	 * written as &NAME=value.
	 */
	protected void loadItems() {
	   	 // 先清空集合
	   	 if (items!=null) {
		   	 clearItems();
	   	 }		
		try {
			if (responseText.startsWith("ok:")) {
				StringTokenizer st = new StringTokenizer(responseText, "\n");
				listView = (ListView)findViewById(R.id.ListView01);
				
				items= new ArrayList<HashMap<String,Object>>();
				
				int i=0;
				while (st.hasMoreTokens()) {
					String a = st.nextToken();
					// Lines under 20 characters are not treated as records, so a line holding only
					// "ok:" (3 characters) adds no row.
					if (a.length() < 20)
						continue;
					
					String xh = extractParam(a, "XH");
					String title = extractParam(a, "TITLE");
					String msg = extractParam(a, "MSG");
					String rq = extractParam(a, "RQ");
					HashMap<String, Object> map = new HashMap<String, Object>();
					// ItemTitle shows the title with "-"+rq appended; ItemSuffix keeps that suffix
					// so the click listener can strip it back off.
					map.put("ItemImage", R.drawable.red_dian_15);
					map.put("ItemTitle", title+"-"+rq);
					map.put("ItemSuffix", "-"+rq);
					map.put("ItemText", msg);  
					map.put("ItemXh", xh);
					items.add(map);
					i++;
				}
				
				// i counts the added rows. With zero a toast says there is no information, and the
				// empty list is still bound so the old rows disappear.
				if (i<=0) {
					Toast.makeText(getApplicationContext(), "目前没有信息", Toast.LENGTH_LONG).show();
				}
				
				adapter = new SimpleAdapter(ListView_zwzj_Activity.this, items,
						R.layout.list_item, 
						new String[] { "ItemImage", "ItemTitle", "ItemText", "ItemXh" },
						new int[] { R.id.ItemImage, R.id.ItemTitle, R.id.ItemText, R.id.ItemXH });
				listView.setAdapter(adapter);

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						HashMap<String, Object> map = (HashMap<String, Object>) parent
								.getItemAtPosition(position);
						xh = (String) map.get("ItemXh");				
						title = (String) map.get("ItemTitle");
						// Removes the suffix by its length to recover the bare title. Example:
						// ItemTitle "Plan-X9" with ItemSuffix "-X9" (3 chars) gives "Plan".
						title = title.substring(0, title.length() - ((String) map.get("ItemSuffix")).length());	
						msg = (String) map.get("ItemText");											
					    
	                    // 调用dialog
						set_tsxx(view);						

					}

				});				

			}
			else {
				// A reply without the "ok:" prefix is shown as it is; any exception while parsing
				// is shown as err::: followed by its text.
				try {
					showMessageDialog(responseText) ;
				} catch (Exception ee2) {
				}
		    		
			}				
			
		} catch (Exception ee) {
			try {
				showMessageDialog("err:::"+ee);
			} catch (Exception ee2) {
				
			}
		}	
	      	
	}	
	
	

	
	// 添加自我总结对话框
	public void showAddDialog() {
		// Empty add dialog. OK requires a non-empty title (the text may be empty), posts
		// buildAddEntity, reports the reply as the edit dialog does, and fetches the list again.
		final View dialogView = LayoutInflater.from(ListView_zwzj_Activity.this).inflate(
				R.layout.zzb_huashu_msg_dialog, null);

		new AlertDialog.Builder(ListView_zwzj_Activity.this).setTitle("添加自我总结").setView(dialogView)
		.setPositiveButton("确定",new DialogInterface.OnClickListener() {					
			@Override
			public void onClick(DialogInterface dialog, int which) {								
				EditText edit_title = (EditText) dialogView.findViewById(R.id.huashu_title);
				title = edit_title.getText().toString();				
				EditText edit_msg = (EditText) dialogView.findViewById(R.id.huashu_msg);
				msg = edit_msg.getText().toString();	
			
				if (title.length() > 0) {
					String url = "http://"
							+ config.ZDT_SERVER
							+ "/zdt/zzb_daibanshiyi.jsp";
					UrlEncodedFormEntity entity = buildAddEntity();
					String resp;
					try {
						resp = config.httpPOST(url, EntityUtils.toString(entity));
						if (resp!=null && resp.startsWith("ok:")) {
							Toast.makeText(getApplicationContext(), "话术：成功存储", Toast.LENGTH_LONG).show();
							
						}								
						else {
							try {
								showMessageDialog(resp);
							} catch (Exception ee2) {
							}
						}
					} catch (Exception ee) {
						try {
							showMessageDialog("***" + ee + "****" + url + "***");
						} catch (Exception ee2) {
						}
					}	

					fetchList();					
				}
				else 
					Toast.makeText(getApplicationContext(), "标题不能为空！", Toast.LENGTH_LONG).show();

			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		})
		.create().show();
		
	}	

	
	/**
	 * Shows the progress bar and fetches the list on a new thread; the result reaches the main
	 * thread only through the handler message.
	 */
	protected void fetchList() {
		
	  	 progressBar.setVisibility(View.VISIBLE);//启动进度条

		  new Thread()
          {
            @Override
            public void run()
            {             
            	SharedPreferences preferences = config.context.getSharedPreferences("SETTING_PREF",Activity.MODE_PRIVATE | Activity.MODE_MULTI_PROCESS);
            	String msession = preferences.getString("Msession", "");            	
    			// The session token and the action CZ=ZWZJ_LIST go in the query string, appended
    			// without URL encoding.
    			String url = "http://"+config.ZDT_SERVER + "/zdt/zzb_daibanshiyi.jsp?Msession="+msession +"&CZ=ZWZJ_LIST";    				
                Message msg = new Message();
                
                try
                {
    				HttpPost request = HttpUtil.getHttpPost(url);                
    				responseText = HttpUtil.queryStringForPost(request);      
                                                            
                    // A null reply becomes empty so startsWith cannot throw; an empty reply then
                    // takes code 2 and shows an empty dialog.
                    if (responseText==null)
                    	responseText = "";
                    
        			if (responseText.startsWith("ok:")) {
        				msg.what = 1;
        			}
        			else {
        				msg.what = 2;
        			}                      
                     
                }catch (Exception e)
                {
                    msg.what = 3;
                }       
                
                // Sent on every path, so the handler always hides the progress bar.
                handler.sendMessage(msg);                

            }
          }
          .start();         
	}	
	
	/**
	 * Returns the value after "&NAME=" up to the next "&" or the end of the text, or null when the
	 * name is absent. Example: in "ok:&XH=7&TITLE=Plan&RQ=X9" with TITLE, p finds "&TITLE=", the
	 * substring starts paramName.length()+2 = 7 characters later at "Plan&RQ=X9", and cutting at
	 * "&" leaves "Plan". The match is case sensitive and takes the first occurrence.
	 */
	public String extractParam(String text, String paramName) {
		String value = "";
		int p = text.indexOf("&" + paramName + "=");
		if (p < 0) return null;
				
		value = text.substring(p+paramName.length()+2);
		int p2 = value.indexOf("&");
		if (p2 >= 0) {
			value = value.substring(0,p2);
		}
		return value;
	}	

	/**
	 * Modal message box with one OK button; setCancelable(false) means it closes only through that
	 * button.
	 */
	private void showMessageDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					
					}
				});
		AlertDialog alert = builder.create();
		alert.show();		
	}	
	
}
