/*
 * Loads map info lists and vector data for a set of keys on two background looper threads started
 * when the class loads. asyncGetMapData builds per-key file paths and URLs, packs them with the
 * listener into a positional list and hands it to the local thread. The local thread reads the
 * saved info and data files, reports what it finds, then forwards the same list with its results
 * to the net thread. The net thread fetches each key's info JSON, decides whether anything
 * changed, downloads and re-reads the files if so, and always ends with an end message. Results go
 * to the listener through mainThreadHandler, and every step reads its message payload by list
 * position.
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

/***
 * 地图数据引擎<br>
 * ，所有数据文件必须放在一个总根目录下面，
 * ，数据文件通过json格式组织清单识别
 * ，文字字符串，矢量数据放在一个  data文件夹下面
 * ，文字字符串，矢量清单放在一个  info文件夹下面
 * ，info清单的文件名称就是分类关键字作为文件名
 * ，每个关键字模块的内容是一个json数组
 * ，具体含义参见{@link DataInfo}
 * ，数据请求以关键字为分组，最小的是矢量数据
 * 
 * @see DataInfo,MapData
 * */

public class MapDataUtil20
{
	/**
	 * Status bits passed to onRecvEnd: INFO_* values mark success and ERROR_* values mark failure.
	 * Every value is a distinct bit, so several are OR-ed into one int and tested with a mask.
	 */
	public static final int INFO_IS_UPDATE = 0x80000,
			INFO_NETVERSION_OK = 0x100000,
			
			INFO_DATA_OK = 0x010000,
            INFO_INFO_OK = 0x020000,
            INFO_NET_OK = 0x040000,			
			
			ERROR_INFO_ERROR = 0x1, 
            ERROR_DATA_ERROR = 0x2,
            ERROR_NET_ERROR = 0x4,
            ERROR_NO_NET_MESSAGE = 0x8,			
            ERROR_NO_LOCAL_MESSAGE = 0x20;
  
    /**
     * Message codes for mainThreadHandler; each one selects which listener callback receives the
     * payload.
     */
    private static final int   MSG_MAIN_READ_END = 0x01,
     MSG_MAIN_RECV_INFO = 0x02,
     MSG_MAIN_RECV_DATA = 0x03;
     
    // Set by the worker threads and polled by callers, so volatile.
    static volatile Handler localThreadHandler;
    static volatile Handler  netThreadHandler;
    
    /**
     * The on* callbacks run on mainThreadHandler's thread. asyncRecvData runs synchronously on the
     * local or net worker thread, and whatever it returns is passed to onRecvData.
     */
    public interface OnRecvDataLitener{
		
		public void onRecvList(ArrayList<DataInfo> mDataInfos,ArrayList<ArrayList<DataInfo>> infoList);
		/**
	    * 请求结束，会再次显示需要刷新的数据<br>
	    * @param dataKeys 请求需要刷新的 地图数据关键字<br>
	    * 
	    * @param errorCode 具体错误信息，有数据没有更新则不会通知刷新<br>
	    * */
		public void onRecvEnd(ArrayList<String> dataKeys ,int errorCode);
		
		public void onRecvData(ArrayList<DataInfo> mDataInfos, Object data);
		
		public Object asyncRecvData(ArrayList<DataInfo> mDataInfos, ArrayList<MapData> mMapDatas);
		
		public void asyncProgress(float progressRate);
				
		public void asyncStringMessage(String info);
	}
    
    public static boolean asyncGetMapData(OnRecvDataLitener listener,
			                              String path,/*本地存放文件夹*/ //可以靠 Android API 获取
							              String rootURL,/*请求顶层URL*/
							              String managerKey,/*请求url的子管理关键字*/
							              ArrayList<String> dataKeys)//数据大类关键字,数组
    {
		// Same as the full overload, with an empty suffix added to each request URL.
		return asyncGetMapData(listener, path, rootURL, managerKey, dataKeys,"");
	}
    public static boolean asyncGetMapData(OnRecvDataLitener listener,
			                              String path,/*本地存放文件夹*/ //可以靠 Android API 获取
							              String rootURL,/*请求顶层URL*/
							              String managerKey,/*请求url的子管理关键字*/
							              ArrayList<String> dataKeys,//数据大类关键字,数组
							              String urlAppend)//附加到请求url末尾的参数
    {
		// Returns false and queues nothing when there are no keys. A true result means only that
		// the request was queued, not that any data loaded.
		if(dataKeys == null || dataKeys.size() == 0)
			return false;
							              
		ArrayList<Object> rootData = new ArrayList<Object>();		
		
		ArrayList<String>
    			/*本地info文件地址*/infoFileNames = new ArrayList<String>(),
			/*本地藐视文件地址*/dataFileNames = new ArrayList<String>(),
        	/*网络info文件url*/  infoURLs = new ArrayList<String>(),
        	/*网络数据url*/      dataURLs = new ArrayList<String>();
		// The four lists are index-aligned with dataKeys. Building the file names also creates the
		// info and data directories under path.
		for (int i = 0; i < dataKeys.size(); i ++)
		{
								      
			infoFileNames.add(getInfoFileName(path,dataKeys.get(i)));
			dataFileNames.add(getDataFileName(path,dataKeys.get(i)));
			infoURLs.add(getMapInfoURL(rootURL, managerKey, dataKeys.get(i),urlAppend));
			dataURLs.add(getMapDataURL(rootURL, managerKey, dataKeys.get(i),urlAppend));
		}
		
		// The order here is the message contract: 0 listener, 1 info files, 2 data files, 3 info
		// URLs, 4 data URLs, 5 keys. Both worker handlers read these by index, so reordering
		// breaks them.
		rootData.add(listener);
		rootData.add(infoFileNames);
		rootData.add(dataFileNames);
    	rootData.add( infoURLs);
    	rootData.add( dataURLs);
    	rootData.add(dataKeys);

		// The local thread is started from the static initializer and may not have published its
		// handler yet, so this spins in 10 ms steps until it has.
		while (localThreadHandler == null)
		{
			try
			{
				Thread.sleep(10);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		localThreadHandler.sendMessage(localThreadHandler.obtainMessage(0, rootData));
							              
		return true;
    }
    /**
     * @arg context 系统ontext，以便获取默认的存放地址，调用上级目录类型，减少处理复杂度<br>
     * ，如果要获取主目录地址，可以靠系统获取后，本工具会自动找到子目录<br>
     * <p>
     * @arg rootName 工程请求和到的目标数据总顶层子目录名称，其他分支目录与工程相关<br>
     * */
    public String getMapDataPath(Context context, String rootName) {
    	
        // Prefers the app's external files directory. If that is unavailable, it falls back to
        // <internal files dir>/rootName and creates that directory.
        File path = context.getExternalFilesDir(rootName);
        if (path == null) {
            path = new File(context.getFilesDir().toString() + "/" + rootName);
            if ( ! path.exists()) 
                path.mkdirs();
        }
        return path.toString();
    }
    /**
     * Overwrites name with str. Any I/O error is only printed, so callers cannot tell whether the
     * write succeeded.
     */
    private static void saveStringToFile(String name, String str)
    {
        File file = new File(name);
        
        try (BufferedWriter bw = new BufferedWriter(
            new OutputStreamWriter(new FileOutputStream(file))))
        {
            bw.write(str);//写入文件 
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }    
    }
    /**
     * rootURL is joined with no separator, so it must already end in '?' or '&', and no part is
     * URL-encoded. Example: rootURL "base?", managerKey "m", key "roads", empty suffix gives
     * "base?action=getInfo&managerKey=m&dataKeys=roads".
     */
    private static String getMapInfoURL(String rootURL,String managerKey,String dataKeys,String urlAppend)
	{
		return rootURL + "action=getInfo" + "&managerKey=" + managerKey + "&dataKeys=" + dataKeys + urlAppend;
	}
	/**
	 * Same layout as getMapInfoURL, but with action=getData; one URL is built per key.
	 */
	private static String getMapDataURL(String rootURL,String managerKey,String dataKeys,String urlAppend)
	{		
		return rootURL + "action=getData" + "&managerKey=" + managerKey + "&dataKeys=" + dataKeys + urlAppend;
	}
    /**
    *
    * @arg localDir 本地地址父目录
    * @arg dataKey  key对应的服务信息文件名称
    * */
	private static String getInfoFileName(String localDir,String dataKeys)
	{
		// Creates <localDir>/info if needed and returns <localDir>/info/<key>; the key is used
		// verbatim as the file name.
		File f = new File(localDir + "/info");
		if(!f.exists())
			f.mkdirs();
		
		return f.toString() + "/" + dataKeys;
	}
	private static String getDataFileName(String localDir,String dataKeys)
	{
		// Same as getInfoFileName, but under <localDir>/data, which holds the key's vector data
		// file.
		File f = new File(localDir + "/data");
		if(!f.exists())
			f.mkdirs();
		return f.toString() + "/" + dataKeys;
	}

    // 默认本地没有空间能满足，如有特殊情况，放在手机内置：appName必须唯一
    public static String getFilePath(Context context, String appName) {
        // Uses the external "map" directory, or internal storage if that is unavailable, and
        // appends appName without creating that path.
        File f = context.getExternalFilesDir("map");
        if(f == null)
            f = context.getFilesDir();
        return f.toString() + "/" + appName;
    }

    /**
     * @brief 地图数据类型，描述一个地图目标，
     * 目标可以为组或者实体数据
     * @field  type  目标类型
     * 	       name  目标名字
     *         length 目标长度
     *         version 目标数据版本号，每次更新后自动进行更新变化，可以根据数据版本号判断是否进行更新
     *         dataKeys 目标标识截图
     *         subKeys 目标为组的情况下，改标识为从属关键字列表
     *         
     * @see isData，isGroup,fileInLocal(数据存在文件中)，用于帮助判断和使用
     * 
     * */
    public static class DataInfo
    {
    	
    	/**
    	 * Set only by the JSON parser or the copy constructor. It stays null after the no-argument
    	 * constructor, and isGroup, isData and isListEquals then throw.
    	 */
    	String type;
    	public int length;
    	public long version;
    	public String name;
    	public String dataKeys;
    	public String subKeys;
    	public boolean fileInLocal = false;
    
    	public DataInfo()
    	{    		
    	}
    	
    	/**
    	 * Copies six fields from the other DataInfo type; fileInLocal keeps its default of false.
    	 */
    	public DataInfo(MapDataUtil.DataInfo info)
    	{
    		this.type = info.type;
    		this.length = info.length;
    		this.version = info.version;
    		this.name = info.name;
    		this.dataKeys = info.dataKeys;
    		this.subKeys = info.subKeys;
    	}
    	
		/**
		 * Case-insensitive match, so "Group" and "GROUP" also count as a group.
		 */
		public boolean isGroup()
    	{
    		if(type.equalsIgnoreCase("group"))
    			return true;
    		else
    			return false;
    	}
    	public boolean isData()
    	{
    		if(type.equalsIgnoreCase("data"))
    			return true;
    		else
    			return false;
    	}
    	/**
    	 * Used by checkUpdate to compare group entries: the class must match exactly, and type,
    	 * name and key must match ignoring case. length and version are not compared, so a version
    	 * change alone on a group entry does not trigger an update.
    	 */
    	public boolean isListEquals(Object object)
		{
			boolean ret = true;
			
			if(object == null || object.getClass() != getClass())
				ret = false;
			else
			{
				DataInfo listItem = (DataInfo) object;
				if(!this.type.equalsIgnoreCase(listItem.type)
						|| !this.name.equalsIgnoreCase(listItem.name)
						|| !this.dataKeys.equalsIgnoreCase(listItem.dataKeys))
				{
					ret = false;
				}
				else
				{
					// subKeys are compared only when at least one side has them, so two entries
					// with null subKeys count as equal here.
					if(this.subKeys != null || listItem.subKeys != null)
						if(!this.subKeys.equalsIgnoreCase(listItem.subKeys))
							ret = false;					
				}
			}	
			return ret;
		}
    }

    
    /**
     * Built without an explicit Looper, so it posts to the looper of the thread that initializes
     * this class. Each payload has the listener at index 0 followed by two arguments for the
     * selected callback.
     */
    private static Handler mainThreadHandler =
	new Handler(new Handler.Callback()
	{
		public boolean handleMessage(Message msg)
		{
			ArrayList<Object> msginfo = (ArrayList<Object>)msg.obj;
			OnRecvDataLitener listener = (OnRecvDataLitener) msginfo.get(0);
			if(msg.what == MSG_MAIN_READ_END)
				listener.onRecvEnd((ArrayList<String>)msginfo.get(1), (Integer) msginfo.get(2));
			else if(msg.what == MSG_MAIN_RECV_INFO)
				listener.onRecvList((ArrayList<DataInfo>)msginfo.get(1), (ArrayList<ArrayList<DataInfo>>)msginfo.get(2));
			else if(msg.what == MSG_MAIN_RECV_DATA)
				listener.onRecvData((ArrayList<DataInfo>)msginfo.get(1), msginfo.get(2));
			return true;
		}
	});
    
    /**
     * Starts the local and net worker threads once, at class load. Each thread prepares a Looper,
     * publishes its handler in a volatile field and loops forever, so requests are handled one at
     * a time in arrival order.
     */
    static
	{
		(new Thread(new Runnable()
		{
			public void run()
			{
			    Looper.prepare();
				MapDataUtil20.localThreadHandler = new Handler(new Handler.Callback()
				{
					public boolean handleMessage(Message msg)
					{
						int info_error = 0;
						
						ArrayList<Object> msginfo = (ArrayList<Object>)msg.obj;
						OnRecvDataLitener listener = (OnRecvDataLitener) msginfo.get(0);
						ArrayList<String> infoFiles = (ArrayList<String>) msginfo.get(1),
						                  dataFiles = (ArrayList<String>) msginfo.get(2);
						
						// 先读取本地info,数据文件夹地址已经分好，一个关键字对应一个个人文件
				    	ArrayList<ArrayList<DataInfo>> linfos = getFilesInfos(infoFiles);
				    	
				    	// getFilesInfos gives null if any key's info file is missing or empty. The
				    	// net thread then receives null, and checkUpdate treats every key as
				    	// needing download.
				    	if(linfos == null)
				    	{
				    		info_error |= ERROR_NO_LOCAL_MESSAGE;
				    		sendNetData(msg.obj, linfos, info_error);	
				    	}
				    	else
				    	{
				    		ArrayList<DataInfo> rootInfos = new ArrayList<DataInfo>();
							ArrayList<ArrayList<DataInfo>> childInfos = new ArrayList<ArrayList<DataInfo>>();
							ArrayList<DataInfo> dataInfos = new ArrayList<DataInfo>();
							ArrayList<MapData> mapDatas = new ArrayList<MapData>();
							
							// A one-element array lets readLocalByInfos add or clear status bits
							// that this handler reads back afterwards.
							int []info_data_temp = {info_error};
				    		boolean result = readLocalByInfos(linfos, dataFiles,
				    				                          rootInfos, childInfos,
				    				                          dataInfos, mapDatas,
				    				                          info_data_temp);
				    		info_error = info_data_temp[0];
				    		if(result)
            				{ 
            					// Group lists are reported first, then data. The data branch calls
            					// asyncRecvData on this worker thread before posting its result.
            					if(rootInfos.size() > 0)
            						sendMessage(listener, rootInfos, childInfos);
            					if(dataInfos.size() > 0)
            						sendMessage(listener, dataInfos,
            								    listener.asyncRecvData(dataInfos, mapDatas));
            					
            					// The network check runs after a successful local load too, so the
            					// listener can get local results first and refreshed ones later.
            					sendNetData(msg.obj, linfos, info_error);	
            				}
            				else
            				{
            					info_error |= ERROR_NO_LOCAL_MESSAGE;
            					// A failed local read forwards null instead of the partial lists,
            					// which forces a full download.
            					sendNetData(msg.obj, null, info_error);
            				}
				    	}
			    		return true;
					}
				});
				Looper.loop();
			}
		})).start();
		
		
		(new Thread(new Runnable()
		{
			public void run()
			{
			    Looper.prepare();
				MapDataUtil20.netThreadHandler = new Handler(new Handler.Callback()
				{
					public boolean handleMessage(Message msg)
					{
						ArrayList<Object> rootMsginfo = (ArrayList<Object>)msg.obj;
						// Index 0 is the original request list built by asyncGetMapData, index 1
						// the local info lists (maybe null) and index 2 the status bits built so
						// far.
						ArrayList<Object> msginfo = (ArrayList<Object>)rootMsginfo.get(0);
						ArrayList<ArrayList<DataInfo>> localInfos = (ArrayList<ArrayList<DataInfo>>) rootMsginfo.get(1);
						
						int info_error = (Integer) rootMsginfo.get(2);
						
						OnRecvDataLitener listener = (OnRecvDataLitener) msginfo.get(0);
						
						ArrayList<String> infoFiles = (ArrayList<String>) msginfo.get(1),
						                  dataFiles = (ArrayList<String>) msginfo.get(2),
				                          infoURLs = (ArrayList<String>) msginfo.get(3),
				                          dataURLs = (ArrayList<String>) msginfo.get(4),
				                          dataKeys = (ArrayList<String>) msginfo.get(5);
					
						
						int size = dataKeys.size();
						
						
						boolean needUpdata,downLoadOK = false;
						
						/*******************************************/
						//测试网络		
						/*******************************************/
						ArrayList<String> infoJsonStrings = new ArrayList<String>();
						ArrayList<ArrayList<DataInfo>> netInfos = new ArrayList<ArrayList<DataInfo>>();
						for(int i = 0; i < size; i ++)
						{
							// getUrlString returns "" on I/O errors and null only for an empty
							// response. Both cases fail here or at the parse check below.
							String str = getUrlString(infoURLs.get(i));
							if(str == null)
							{
								info_error |= ERROR_NET_ERROR;
								sendMessage(listener, dataKeys, info_error);
								// A failure on any single key aborts the whole network pass,
								// sending only the end message with ERROR_NET_ERROR. Anything
								// already shown from local files stays.
								return true;
							}
							ArrayList<DataInfo> infos = getInfoFromJSONString(str);
							if(infos == null || infos.size() == 0)
							{
								info_error |= ERROR_NET_ERROR;
								sendMessage(listener, dataKeys, info_error);
								return true;
							}
							else
							{
								infoJsonStrings.add(str);
								netInfos.add(infos);
							}
						}
						
						/*******************************************/
						//校验更新
					    /*******************************************/
						needUpdata = checkUpdate(localInfos, netInfos, dataFiles);
						// Downloading happens only when checkUpdate reports a difference;
						// otherwise only the end message below is sent.
						if(needUpdata)
						{
							downLoadOK = downloadToLocal(netInfos, infoJsonStrings,
														 infoFiles, dataFiles, dataURLs);
							if(!downLoadOK)
							{
								info_error |= ERROR_NET_ERROR;
							    info_error |= ERROR_NO_NET_MESSAGE;
							}	
						}
					
						if(needUpdata && downLoadOK)
						{
							ArrayList<DataInfo> rootInfos = new ArrayList<DataInfo>();
							ArrayList<ArrayList<DataInfo>> childInfos = new ArrayList<ArrayList<DataInfo>>();
							ArrayList<DataInfo> dataInfos = new ArrayList<DataInfo>();
							ArrayList<MapData> mapDatas = new ArrayList<MapData>();
							// The files just written are re-read using the network info lists. A
							// fresh int[1] discards the OK bits from this pass, so only
							// INFO_IS_UPDATE is added on success.
							boolean result = readLocalByInfos(netInfos, dataFiles, rootInfos, childInfos, dataInfos, mapDatas,new int[1]);
							if(result)
							{ 
								info_error |= INFO_IS_UPDATE;
								
								if(rootInfos.size() > 0)
									sendMessage(listener, rootInfos, childInfos);
							
								if(dataInfos.size() > 0)
									sendMessage(listener, dataInfos, listener.asyncRecvData(dataInfos, mapDatas));
							}
							else
								info_error |= ERROR_NO_NET_MESSAGE;
						}
						// Sent on every path that reaches here, whether or not anything changed,
						// so the listener always gets exactly one onRecvEnd per completed network
						// pass.
						sendMessage(listener, dataKeys, info_error);
						return true;
					}});
				Looper.loop();
			}
		})).start();	
    }
    
    /**
     * Returns one list per info file, index-aligned with the keys, or null as soon as any file is
     * unreadable or parses to no entries.
     */
    static ArrayList<ArrayList<DataInfo>> getFilesInfos(ArrayList<String> infoFiles)
    {
    	ArrayList<ArrayList<DataInfo>> ret = new ArrayList<ArrayList<DataInfo>>();
    	
    	for(int i = 0; i < infoFiles.size(); i ++)
    	{
    		ArrayList<DataInfo> infos = getFileInfos(infoFiles.get(i));
    		if(infos == null || infos.size() == 0)
    		{
    			ret = null;
    			break;
    		}
    		else
    		{
    			ret.add(infos);
    		}
    	}
		return ret;
    }
    
	/****
	 * 根据info加载本地文件信息
	 *****/
	static boolean readLocalByInfos(ArrayList<ArrayList<DataInfo>> rinfos,
			                        ArrayList<String> dataFiles,
			                        ArrayList<DataInfo> rootInfos,
			                        ArrayList<ArrayList<DataInfo>> childInfos,
			                        ArrayList<DataInfo> dataInfos,
			                        ArrayList<MapData> mapDatas,
			                        int []info_error)
	{
		// All bits except INFO_INFO_OK and INFO_DATA_OK (0xFFFCFFFF); AND-ing with it clears both
		// success bits while keeping the error bits.
		int not_info_data_ok = 0xFFFFFFFF ^ INFO_INFO_OK ^ INFO_DATA_OK;
		int size = rinfos.size();
		
		for(int i = 0; i < size; i ++)
    	{
			ArrayList<DataInfo> infos = rinfos.get(i);
			// Element 0 of each key's list is its root entry: a group root is followed by its
			// child entries, while a data root points to the key's data file.
			DataInfo rootInfo = infos.get(0);
			if(rootInfo.isGroup())
			{
				ArrayList<DataInfo> cinfos = new ArrayList<DataInfo>();
				cinfos.addAll(infos);
				// Drops the root so childInfos holds only the entries after it, aligned with
				// rootInfos.
				cinfos.remove(0);
				rootInfos.add(rootInfo);
				childInfos.add(cinfos);
				info_error[0] |= INFO_INFO_OK;
			}
			else
			{
				// A root that is neither group nor data ends the whole read with false, leaving
				// earlier keys in the output lists; callers ignore those lists on false.
				if (!rootInfo.isData())
				{
					info_error[0] &= not_info_data_ok;
					return false;
				}
				else
				{
					MapData md = new MapData();
					
					// The data file for key i is parsed with MapData.formatData. A parse failure
					// ends the read, as with an unknown type.
					if(!md.formatData(dataFiles.get(i)))
					{
						info_error[0] &= not_info_data_ok;
						return false;
					}
					else
					{
						dataInfos.add(rootInfo);
						mapDatas.add(md);
						info_error[0] |= INFO_DATA_OK;
					}
				}
			}
    	}
		return true;
	}
	/**
	 * Relies on linfos and ninfos both having one list per key in the same order. getFilesInfos
	 * returns either all keys or null, and the net loop fills one list per key.
	 */
	static boolean checkUpdate(ArrayList<ArrayList<DataInfo>> linfos, ArrayList<ArrayList<DataInfo>> ninfos, ArrayList<String> dataFiles)
	{
		// With no local info at all, everything is treated as out of date.
		if(linfos == null || linfos.size() == 0)
			return true;
		int size = linfos.size();
		for(int i = 0; i < size; i ++)
		{
			ArrayList<DataInfo> localInfos = linfos.get(i);
			ArrayList<DataInfo> infos = ninfos.get(i);
			String dataFile  = dataFiles.get(i);
			if( localInfos.get(0).isData() != infos.get(0).isData() ||
				localInfos.get(0).isGroup() != infos.get(0).isGroup())
			{
				return true;
			}
            else
			{
	            if (localInfos.get(0).isGroup())
	            {
	            	// Groups need the same number of entries and each pair equal by isListEquals.
	            	// Any extra, missing or reordered entry triggers an update.
	            	if(localInfos.size() == infos.size())
	            	{
	            		for(int j = 0; j < localInfos.size(); j ++)
	            		{
	            			if(!localInfos.get(j).isListEquals(infos.get(j)))
	            				return true;
	            		}
	            	}
	            	else
	            		return true;
	            	
	            }
	            else if (localInfos.get(0).isData())
	            {
	            	MapData md = new MapData();
	            	// A data key updates when the local file cannot be parsed or its version is
	            	// lower than the network root's version. Equal or higher local versions are
	            	// kept.
	            	if(!md.formatData(dataFile) || md.version < infos.get(0).version)
	            		return true;
	            }
	            else
	            {
	            	//未知类型
	            	return true;
	            }
            }
		}
		return false;
	}
	
	/**
	 * For each key the fetched info JSON is saved to its info file. Data keys also stream their
	 * data URL into the data file in 1 KB chunks until read returns -1. The first failed download
	 * returns false, leaving the keys before it already written.
	 */
	static boolean downloadToLocal(ArrayList<ArrayList<DataInfo>> netInfos, ArrayList<String> infoJsonStrings,
			                       ArrayList<String> infoFiles, ArrayList<String> dataFiles, ArrayList<String> dataURLs)
	{
		int size = netInfos.size();
		
		for(int i = 0; i < size; i ++)
		{
			ArrayList<DataInfo> infos = netInfos.get(i);
			String infoFile = infoFiles.get(i),dataFile = dataFiles.get(i),dataURL = dataURLs.get(i);
			String str = infoJsonStrings.get(i);
			
			DataInfo info = infos.get(0);
			if(info.isGroup())
			{
				saveStringToFile(infoFile, str);
			}
			else if(info.isData())
			{
				try{
					saveStringToFile(infoFile, str);
					try (OutputStream os = new FileOutputStream(new File(dataFile));
					        InputStream is = new URL(dataURL).openStream())
					{
				        byte[] buf = new byte[1024];
				        while (true) 
				        {
				            int len = is.read(buf);
				            if (len <= 0) 
				                break;
				            os.write(buf, 0, len);
				        }
					}
				}
				catch(Exception exception)
				{
					exception.printStackTrace();
					return false;
				}
			}
		}
		return true;
	}
	
	static void sendNetData(Object obj,
			                ArrayList<ArrayList<DataInfo>> infos,
			                int info_error)
	{
		// Same start-up spin as asyncGetMapData, waiting for the net thread to publish its
		// handler.
		while(netThreadHandler == null)
		{
			try{Thread.sleep(10);  }catch(InterruptedException exception){exception.printStackTrace();	}
		}
		// Wraps the original request, the local info lists and the current bits in the order the
		// net handler reads them: 0, 1 and 2.
		ArrayList<Object> sendData = new ArrayList<Object>();
    	sendData.add(obj);
    	sendData.add(infos);
    	sendData.add(info_error);
		netThreadHandler.sendMessage(netThreadHandler.obtainMessage(0, sendData));
	}
    /**
     * Only the first line of the response is read, so the server must return the whole JSON array
     * on one line.
     */
    static String getUrlString(String url)
    {
    	String src = "";
    	try (BufferedReader br=new BufferedReader(new InputStreamReader(new URL(url).openStream()))) {
    		src = br.readLine();
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    		src = "";
    	}
    	
    	return src;
    }
    
    private static void
    sendMessage(OnRecvDataLitener listener, ArrayList<String> dataKeys, int errorCode)
    {
    	ArrayList<Object> sendData = new ArrayList<Object>();		
		sendData.add(listener);
		sendData.add(dataKeys);
		sendData.add(errorCode);
    	// Triggers onRecvEnd with the keys of this request and the combined status bits.
    	mainThreadHandler.sendMessage(mainThreadHandler.obtainMessage(MSG_MAIN_READ_END, sendData));
    }
	private static void
	sendMessage(OnRecvDataLitener listener,
	    ArrayList<DataInfo> rootInfos,
		ArrayList<ArrayList<DataInfo>> infos)
	{
		ArrayList<Object> sendData = new ArrayList<Object>();
		
		sendData.add(listener);
		sendData.add(rootInfos);
		sendData.add(infos);
		mainThreadHandler.sendMessage(mainThreadHandler.obtainMessage(MSG_MAIN_RECV_INFO, sendData));
	}
    /***
	 * 
	 * 发送待更新数据
	 *****/
	private static void sendMessage(OnRecvDataLitener listener, ArrayList<DataInfo> dataInfos, Object obj)
	{
		ArrayList<Object> sendData = new ArrayList<Object>();
		sendData.add(listener);
		sendData.add(dataInfos);
		sendData.add(obj);
		mainThreadHandler.sendMessage(mainThreadHandler.obtainMessage(MSG_MAIN_RECV_DATA, sendData));
	}

	/**
	 * Reads only the first line of the file, matching how the network response is saved. Returns
	 * null on a read error.
	 */
	private static ArrayList<DataInfo> getFileInfos(String infoFile)
	{
		ArrayList<DataInfo> ret = null;
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(infoFile)))))
		{
			ret = getInfoFromJSONString(br.readLine());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}
    /**
     * Expects a JSON array of objects with "type", "name" and "key". Data entries also need
     * "length" and "version", and group entries need "subKeys". Example:
     * [{"type":"group","name":"N","key":"k","subKeys":"s"}] yields one group entry with subKeys
     * "s".
     */
    public static ArrayList<DataInfo> getInfoFromJSONString(String jsonString)
    {
    	ArrayList<DataInfo> ret = new ArrayList<DataInfo>();
		
		try
		{
			JSONArray ja = new JSONArray(jsonString);
			for(int i = 0; i < ja.length(); i ++)
			{
				DataInfo info = new DataInfo();
				JSONObject jo = ja.getJSONObject(i);
				info.type = jo.getString("type");
				info.name = jo.getString("name");
				info.dataKeys = jo.getString("key");
				
				if("data".equalsIgnoreCase(info.type))
				{
					info.length = jo.getInt("length");
					info.version = jo.getLong("version");
				}
				else if("group".equalsIgnoreCase(info.type))
				{
					info.subKeys = jo.getString("subKeys");
				}
				ret.add(info);
			}
		}
		catch(Exception e)
		{
			// A JSON error stops parsing but still returns the entries read before it, or an empty
			// list if the very first entry fails.
			e.printStackTrace();
		}
		return ret;
    }



}
