/*
 * Loads map info and map data for a key, first from local cache files and then from a server. The
 * work runs on two Looper threads, and results reach the listener through a third handler.
 * asyncGetMapData packs the request into a list and posts it to the local thread. That thread
 * reads the cached info JSON, reports a cached group list or parsed MapData, and in every branch
 * forwards the request, with its cached infos, to the network thread. The network thread downloads
 * the info JSON, compares it with the cache to decide whether to refresh, saves files, downloads
 * data while reporting progress, and finishes with an onRecvEnd code. onRecv* callbacks come
 * through mainThreadHandler, while the async* callbacks run on the worker threads.
 */
package com.zalmevex.mapview.util.datautil;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalmevex.mapview.cobject.MapData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地图数据管理工具。<br>
 */
public class MapDataUtil {

	/**
	 * These codes reach the listener as the errorCode argument of onRecvEnd.
	 */
	public static final int ERROR_NOERROR = 0;
	public static final int ERROR_INFO_ERROR = 1;
	public static final int ERROR_DATA_ERROR = 2;
	public static final int ERROR_NET_ERROR = 3;
	/**
	 * 获得的信息类。
	 */
	public static class DataInfo {
		/*
		 * 从服务器取得的缩略图信息。
		 */
		/**
		 * 类型:data or group
		 */
		String type;
		/**
		 * 数据长度
		 */
		public int length;
		/**
		 * 数据版本
		 */
		public long version;
		/**
		 * 名称
		 */
		public String name;
		/**
		 * 简码
		 */
		public String dataKeys;
		/**
		 * 组下面的子项目，以,符号分割
		 */
		public String subKeys;
		
		/**
		 * Never set; it keeps its default of false.
		 */
		public boolean fileInLocal = false;

		/**
		 * Used by getInfoFromJSONString, which fills the fields afterwards.
		 */
		public DataInfo() {
		}

		/**
		 * 从概略图赋值。
		 */
		public DataInfo(MapDataUtil20.DataInfo info) {
			// Copies every field except fileInLocal.
			type = info.type;
			length = info.length;
			version = info.version;
			name = info.name;
			dataKeys = info.dataKeys;
			subKeys = info.subKeys;
		}

		public boolean isGroup() {
			// The comparison ignores case. A null type throws here, as it does in isData.
			return type.equalsIgnoreCase("group");
		}

		public boolean isData() {
			return type.equalsIgnoreCase("data");
		}
		
		/**
		 * Compares type, name and dataKeys, and subKeys where present, all ignoring case. length
		 * and version are not compared, so a data entry whose version changed still matches. The
		 * network thread uses this check to find changes in a group list.
		 */
		public boolean isListEquals(Object obj){
			if(obj==null||obj.getClass()!=getClass())return false;
			DataInfo info = (DataInfo) obj;
			if(!type.equalsIgnoreCase(info.type))return false;
			if(!name.equalsIgnoreCase(info.name))return false;
			if(!dataKeys.equalsIgnoreCase(info.dataKeys))return false;
			// subKeys is compared only when at least one side has a value, so two null subKeys
			// count as equal.
			if(subKeys!=null||info.subKeys!=null){
				if(!subKeys.equalsIgnoreCase(info.subKeys))return false;
			}
			return true;
		}
	}

	public static interface OnRecvDataLitener {
		/**
		 * 主线程回调获得列表。
		 * 
		 * @param root
		 *            集合当前节点
		 * @param infoList
		 *            获取的列表
		 * @see DataInfo#type
		 */
		void onRecvList(DataInfo root, ArrayList<DataInfo> infoList);

		/**
		 * 接收数据线程回调获得地图数据及其Map集合。
		 * 
		 * @param dataInfo
		 *            数据信息
		 * @param obj
		 *            获取的数据
		 * @return 数据集合地图对象，单个数据对象
		 * @see MapData
		 */
		Object asyncRecvData(DataInfo dataInfo, MapData obj);
		/**
		 * Receives, on the main handler, whatever asyncRecvData returned for the same data.
		 */
		void onRecvData(DataInfo dataInfo,Object obj);
		
		/**
		 * Called directly on the local or network worker thread.
		 */
		void asyncStringMessage(String message);
		/**
		 * rate is bytes received so far divided by DataInfo.length, for example 1024 of 4096 bytes
		 * gives 0.25.
		 */
		void asyncProgress(float rate);
		
		/**
		 * 从服务器读取完成。
		 * 
		 * @param dataKeys
		 *            同步的键
		 * @param errorCode
		 *            错误号
		 */
		void onRecvEnd(String dataKeys, int errorCode);
	}

	/**
	 * These what codes select the cast in mainThreadHandler. mainThreadHandler is built without an
	 * explicit Looper, so it binds to the Looper of the thread that first initializes this class,
	 * and that thread needs one.
	 */
	private static final int MSG_MAIN_READ_END = 1;
	private static final int MSG_MAIN_RECV_INFO = 2;
	private static final int MSG_MAIN_RECV_DATA = 3;
	/**
	 * 生成数据的线程。
	 */
	static Handler localThreadHandler;
	/**
	 * 请求网络的线程。
	 */
	static Handler netThreadHandler;
	/**
	 * 主线程的回调线程，将消息注册到主线程回调。
	 */
	private static Handler mainThreadHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			@SuppressWarnings("unchecked")
			ArrayList<Object> objs = (ArrayList<Object>) msg.obj;
			// Each message object is a three-element list whose first entry is the listener, and
			// entries 1 and 2 follow the sendMessage overload that posted it.
			OnRecvDataLitener listener = (OnRecvDataLitener) objs.get(0);
			if (msg.what == MSG_MAIN_READ_END) {
				listener.onRecvEnd((String) objs.get(1), (Integer) objs.get(2));
			} else if(msg.what == MSG_MAIN_RECV_INFO){
				listener.onRecvList((DataInfo)objs.get(1), (ArrayList<DataInfo>)objs.get(2));
			} else if(msg.what == MSG_MAIN_RECV_DATA){
				listener.onRecvData((DataInfo)objs.get(1), objs.get(2));
			}
			return true;
		}
	});
	static {
		// Each of the two threads prepares a Looper and only then assigns its static handler.
		// Until then the field is null, which is why callers poll for it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// The message object is the list built in asyncGetMapData: listener, info file,
				// data file, info URL, data URL, key.
				localThreadHandler = new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						@SuppressWarnings("unchecked")
						ArrayList<Object> objs = (ArrayList<Object>) msg.obj;
						// 取得回调函数
						OnRecvDataLitener listener = (OnRecvDataLitener) objs.get(0);
						// 取得路径
						String infoFile = objs.get(1).toString();
						String dataFile = objs.get(2).toString();
						
						// Gives null when the cache file cannot be read, and an empty list when
						// its JSON does not parse. Either case goes straight to the network.
						ArrayList<DataInfo> infos = getFileInfos(infoFile);
						if(infos==null||infos.size()==0){
							// 从网络请求
							sendNetData(msg.obj, infos);
						}else{
							// The first entry describes the requested key itself, and any later
							// entries are its children.
							DataInfo rootInfo = infos.get(0);
							if(rootInfo.isGroup()){
								// 返回数据，从网络请求
								ArrayList<DataInfo> cinfos = new ArrayList<MapDataUtil.DataInfo>();
								cinfos.addAll(infos);
								cinfos.remove(0);
								sendMessage(listener, rootInfo,cinfos);
								// The cached list is shown first, and the network thread still
								// checks for newer information.
								sendNetData(msg.obj, infos);
							}else if(rootInfo.isData()){
								listener.asyncStringMessage("读取地图数据文件...");
								// 取得地图数据
								MapData md = new MapData();
								if(md.formatData(dataFile)){
									// asyncRecvData runs here on the local thread, and its result
									// is posted for onRecvData.
									sendMessage(listener, rootInfo,listener.asyncRecvData(rootInfo, md));
								}else{
									listener.asyncStringMessage("读取地图数据文件失败，从服务器下载数据...");
								}
								// 下载新的数据
								sendNetData(msg.obj, infos);
							}else{
								sendNetData(msg.obj, infos);
							}
						}
						return true;
					}
				});
				Looper.loop();
			}
		}).start();

		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// The message object is a two-element list from sendNetData: the original request
				// list and the cached infos, which may be null.
				netThreadHandler = new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						@SuppressWarnings("unchecked")
						ArrayList<Object> rootObjs = (ArrayList<Object>) msg.obj;
						@SuppressWarnings("unchecked")
						ArrayList<Object> objs = (ArrayList<Object>) rootObjs.get(0);
						@SuppressWarnings("unchecked")
						ArrayList<DataInfo> localInfos = (ArrayList<DataInfo>)rootObjs.get(1);
						// 取得回调函数
						OnRecvDataLitener listener = (OnRecvDataLitener) objs.get(0);
						// 取得路径
						String infoFile = objs.get(1).toString();
						String dataFile = objs.get(2).toString();
						// 取得URL
						String infoURL = objs.get(3).toString();
						String dataURL = objs.get(4).toString();
						// 取得信息
						String dataKeys = objs.get(5).toString();
						
						// getUrlString returns "" on failure, which parses to an empty list and
						// ends with ERROR_NET_ERROR below.
						String infoJson = getUrlString(infoURL);
						if(infoJson==null){
							// 返回错误
							sendMessage(listener, dataKeys, MapDataUtil.ERROR_NET_ERROR);
						}else{
							// 读取概略图
							ArrayList<DataInfo> infos = getInfoFromJSONString(infoJson);
							if(infos==null||infos.size()==0){
								sendMessage(listener, dataKeys, MapDataUtil.ERROR_NET_ERROR);
							}else{
								// 解析概略图文件信息，判断是否更新
								// 0 不更新数据、1 更新节点、2 更新数据
								int isUpdate = 0;
								if(localInfos==null||localInfos.size()==0){
									isUpdate = 1;
								}else{
									// Both flags are compared, so two roots that are neither group
									// nor data pass here and end in ERROR_DATA_ERROR below.
									if(localInfos.get(0).isData()==infos.get(0).isData()&&localInfos.get(0).isGroup()==infos.get(0).isGroup()){
										if(localInfos.get(0).isGroup()){
											if(localInfos.size()==infos.size()){
												for(int i=0;i<localInfos.size();i++){
													if(!localInfos.get(i).isListEquals(infos.get(i))){
														isUpdate = 1;
														break;
													}
												}
											}else{
												isUpdate = 1;
											}
										}else{
											// A local data file that fails to parse also forces a
											// download, whatever the versions are.
											if(localInfos.get(0).isData()){
												MapData md = new MapData();
												if(md.formatData(dataFile)){
													if(md.version<infos.get(0).version){
														isUpdate = 2;
													}
												}else{
													isUpdate = 2;
												}
											}else{
												// 返回数据错误
												sendMessage(listener, dataKeys, MapDataUtil.ERROR_DATA_ERROR);
												return true;
											}
										}
									}else{
										isUpdate = 1;
									}
								}
								
								// Values 1 and 2 are handled alike here. The server root type
								// alone picks the branch.
								if(isUpdate!=0){
									// 需要更新，从服务器下载数据
									listener.asyncStringMessage("从服务器下载数据..");
									DataInfo info = infos.get(0);
									if(info.isGroup()){
										// 保存概略图
										saveStringToFile(infoFile, infoJson);
										// 返回数据，从网络请求
										ArrayList<DataInfo> ninfos = new ArrayList<MapDataUtil.DataInfo>(infos);
										// The copy without the root is posted before the end
										// message, so onRecvList runs before onRecvEnd on the main
										// handler.
										ninfos.remove(0);
										sendMessage(listener, info,ninfos);
										sendMessage(listener, dataKeys, MapDataUtil.ERROR_NOERROR);
									}else if(info.isData()){
										// The info JSON is saved before the download starts. A
										// failure after that point leaves the new info file next
										// to the old data file.
										try {
											// 保存概略图
											saveStringToFile(infoFile, infoJson);
											// 下载数据数据
											try (OutputStream os = new FileOutputStream(new File(dataFile));
													InputStream is = new URL(dataURL).openStream()) {
												byte[] buf = new byte[1024];
												int len;
												int currentLen = 0;
												while((len=is.read(buf))>0){
													currentLen+=len;
													// info.length comes from the server JSON, so the
													// rate is only as accurate as that value.
													float rate = ((float)currentLen)/((float)info.length);
													listener.asyncProgress(rate);
													os.write(buf,0,len);
												}
											}
											// 取得地图数据
											MapData md = new MapData();
											// The streams are already closed by
											// try-with-resources, so parsing reads the complete
											// file.
											if(md.formatData(dataFile)){
												// The data result is queued ahead of the
												// ERROR_NOERROR end message.
												sendMessage(listener, info,listener.asyncRecvData(info, md));
											}else{
												// 发送网络错误
												sendMessage(listener, dataKeys, MapDataUtil.ERROR_NET_ERROR);
												return true;
											}
											// 下载结束
											sendMessage(listener, dataKeys, MapDataUtil.ERROR_NOERROR);
										} catch (Exception e) {
											e.printStackTrace();
											sendMessage(listener, dataKeys, MapDataUtil.ERROR_NET_ERROR);
										}
									}else{
										// 返回数据错误
										sendMessage(listener, dataKeys, MapDataUtil.ERROR_DATA_ERROR);
									}
								}else{
									// 不更新数据
									sendMessage(listener, dataKeys, MapDataUtil.ERROR_NOERROR);
								}
							}
						}
						
						return true;
					}
				});
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 异步读取地图数据。
	 * 
	 * @param listener
	 *            回调对象
	 * @param path
	 *            本地存放路径
	 * @param rootURL
	 *            网络服务根目录
	 * @param managerKey
	 *            管理键
	 * @param dataKeys
	 *            数据键 children，分隔符，逗号
	 */
	public static void asyncGetMapData(OnRecvDataLitener listener,
			String path, String rootURL, String managerKey, String dataKeys) {
		asyncGetMapData(listener, path, rootURL, managerKey, dataKeys, "");
	}
	
	/**
	 * 异步读取地图数据。
	 * 
	 * @param listener
	 *            回调对象
	 * @param path
	 *            本地存放路径
	 * @param rootURL
	 *            网络服务根目录
	 * @param managerKey
	 *            管理键
	 * @param dataKeys
	 *            数据键 children，分隔符，逗号
	 * @param urlAppend
	 *            附加到URL后的参数
	 */
	public static void asyncGetMapData(OnRecvDataLitener listener,
			String path, String rootURL, String managerKey, String dataKeys, String urlAppend) {
		// A null key becomes "". The file names then point at the info and data directories
		// themselves, and the URLs carry an empty dataKeys.
		if (dataKeys == null)
			dataKeys = "";
		ArrayList<Object> objs = new ArrayList<Object>();
		objs.add(listener);
		// Building these names also creates the info and data directories under path.
		objs.add(getInfoFileName(path, dataKeys));
		objs.add(getDataFileName(path, dataKeys));
		objs.add(getMapInfoURL(rootURL, managerKey, dataKeys, urlAppend));
		objs.add(getMapDataURL(rootURL, managerKey, dataKeys, urlAppend));
		objs.add(dataKeys);
		
		// Blocks the caller, checking every 10 ms, until the local thread has assigned its
		// handler.
		while(localThreadHandler==null)try {
			// Handler 为空，线程还没完成初始化
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The what value 0 is not read by the local handler.
		localThreadHandler.sendMessage(localThreadHandler.obtainMessage(0, objs));
	}

	/**
	 * 取得地图数据存放路径。
	 * 
	 * @param context
	 *            应用程序执行上下文
	 * @return <b>NOTE</b> 返回的路径可能是不可写的。
	 */
	public String getMapDataPath(Context context, String id) {
		// This can be null when external storage is unavailable. The fallback is the internal
		// files directory plus id, created here if missing.
		File path = context.getExternalFilesDir(id);
		if (path == null) {
			path = new File(context.getFilesDir().toString() + "/" + id);
			if (!path.exists()) {
				path.mkdirs();
			}
		}
		return path.toString();
	}

	/**
	 * Overwrites the file using the platform default charset. Errors are only printed, so callers
	 * cannot tell that the write failed.
	 */
	static void saveStringToFile(String file, String content) {
		File f = new File(file);
		try {
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(f)));
			bw.write(content);
			bw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String getMapInfoURL(String rootURL, String managerKey,
			String dataKeys, String urlAppend) {
		// Parts are joined as they are, without encoding, so rootURL must already end with a query
		// separator. For example, a rootURL ending in "?" with managerKey m and key a,b gives
		// "...?action=getInfo&managerKey=m&dataKeys=a,b" followed by urlAppend.
		return rootURL + "action=getInfo" + "&managerKey=" + managerKey
				+ "&dataKeys=" + dataKeys + urlAppend;
	}

	private static String getMapDataURL(String rootURL, String managerKey,
			String dataKeys, String urlAppend) {
		// Same layout as the info URL but with action=getData.
		return rootURL + "action=getData" + "&managerKey=" + managerKey
				+ "&dataKeys=" + dataKeys + urlAppend;
	}
	/**
	 * 取得缩略图概略图文件:由不同的dataKeys进行区别,然后由里面的json数据里面的key来进行区别
	 */
	private static String getInfoFileName(String path, String dataKeys) {
		File pathF = new File(path+"/info");
		if (!pathF.exists()) {
			pathF.mkdirs();
		}
		// For example, path "/x" and key "k" give "/x/info/k".
		return pathF.toString() + "/" + dataKeys;
	}

	private static String getDataFileName(String path, String dataKeys) {
		File pathF = new File(path+"/data");
		if (!pathF.exists()) {
			pathF.mkdirs();
		}
		// The data file sits under path/data with the same name as the info file.
		return pathF.toString() + "/" + dataKeys;
	}

	static ArrayList<DataInfo> getFileInfos(String infoFile) {
		try (BufferedReader br = new BufferedReader(new InputStreamReader(
				new FileInputStream(new File(infoFile))))) {
			// Only the first line is read. This matches getUrlString, which also keeps only the
			// first line before it is saved.
			String line = br.readLine();
			return getInfoFromJSONString(line);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	static String getUrlString(String url) {
		try (BufferedReader br = new BufferedReader(new InputStreamReader(
				new URL(url).openStream()))) {
			// Returns only the first response line, or "" after any error.
			return br.readLine();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	private static void sendMessage(OnRecvDataLitener listener,String dataKeys,int errorCode){
		ArrayList<Object> objs = new ArrayList<Object>();
		objs.add(listener);
		objs.add(dataKeys);
		objs.add(Integer.valueOf(errorCode));
		// Signals the end of a request. The three overloads differ only by argument types and what
		// code.
		mainThreadHandler.sendMessage(mainThreadHandler.obtainMessage(MSG_MAIN_READ_END, objs));
	}
	
	private static void sendMessage(OnRecvDataLitener listener,DataInfo rootInfo,ArrayList<DataInfo> infos){
		ArrayList<Object> objs = new ArrayList<Object>();
		objs.add(listener);
		objs.add(rootInfo);
		objs.add(infos);
		mainThreadHandler.sendMessage(mainThreadHandler.obtainMessage(MSG_MAIN_RECV_INFO, objs));
	}

	private static void sendMessage(OnRecvDataLitener listener, DataInfo dataInfo, Object obj) {
		ArrayList<Object> objs = new ArrayList<Object>();
		objs.add(listener);
		objs.add(dataInfo);
		objs.add(obj);
		mainThreadHandler.sendMessage(mainThreadHandler.obtainMessage(MSG_MAIN_RECV_DATA, objs));
	}

	/**
	 * Waits for the network handler the same way asyncGetMapData waits for the local one. The
	 * request list and cached infos are then wrapped as a two-element list.
	 */
	static void sendNetData(Object obj, ArrayList<DataInfo> infos) {
		while(netThreadHandler==null)try{
			// Handler 为空，线程还没完成初始化
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		ArrayList<Object> objs = new ArrayList<Object>();
		objs.add(obj);
		objs.add(infos);
		netThreadHandler.sendMessage(netThreadHandler.obtainMessage(0, objs));
	}

	/**
	 * 解析JSON为DataInfo集合。
	 * 
	 * @param jsonString
	 *            需要解析的JSON字符串
	 * @return DataInfo集合
	 * @see DataInfo
	 */
	public static ArrayList<DataInfo> getInfoFromJSONString(String jsonString) {
		// Never returns null. Invalid JSON gives an empty list, and a bad entry stops parsing but
		// keeps the entries before it.
		ArrayList<DataInfo> ret = new ArrayList<DataInfo>();
		try {
			JSONArray ja = new JSONArray(jsonString);
			for (int i = 0; i < ja.length(); i++) {
				DataInfo info = new DataInfo();
				JSONObject jo = ja.getJSONObject(i);
				// type, name and key are required for every entry. length and version are read
				// only for data, subKeys only for group, and other types keep the defaults.
				info.type =jo.getString("type");
				info.name = jo.getString("name");
				info.dataKeys = jo.getString("key");
				if ("data".equalsIgnoreCase(info.type)) {
					// 是数据
					info.length = jo.getInt("length");
					info.version = jo.getLong("version");
				} else if ("group".equalsIgnoreCase(info.type)) {
					// 是分组
					info.subKeys = jo.getString("subKeys");
				}
				ret.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static String getFilePath(Context context, String name) {
		// Falls back to the internal files directory when external storage is unavailable, then
		// appends name.
		File f = context.getExternalFilesDir("map");
		if (f == null)
			f = context.getFilesDir();
		return f.toString() + "/" + name;

	}
}
