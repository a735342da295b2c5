/*
 * Turns JSON text, a JSONObject or a JSONArray into Java objects with Gson. Each parse first tries
 * a plain Gson. On failure it logs the exception and the input, and the static sDebugSwitch
 * decides what follows. In debug mode a toast names the target type and the first exception is
 * rethrown. Otherwise one lenient retry runs with a Gson carrying eight registered adapter
 * factories, and the first exception is rethrown only if that retry also fails. Array parsing
 * builds an ArrayList<T> type and goes through parseType, and init sets the switch that every
 * parse and debugToast read.
 */
package com.netease.cc.utils.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import meltefen.AppContextHolder;
import meltefen.DelayedActionRunnable;
import meltefen.ToastUtil2;
import meltefen.SelfDefinedAdapters;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.netease.cc.common.log.CLog;

import java.io.Serializable;
import java.io.StringReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonModel implements Serializable 
{

	public static final String	TAG				= "JsonModel";

	public static final String	ERROR_WARM_STRING	= "解析失败";
	
	public static JsonErrorListener mErrorListener;
	
	/**解析异常监听器*/
	public static interface JsonErrorListener
	{
	}
	
	public static void setListener(JsonErrorListener errorListener)
	{
	}
	
	/**
	 * Describes ArrayList<type> to Gson, because a Class object can't carry a type argument;
	 * parseArray wraps the element class in it. The owner type is null because ArrayList is a
	 * top-level class.
	 */
	private static class ListParameterizedType implements ParameterizedType
	 {

		public Type type;

		private ListParameterizedType(Type type)
		{
			this.type = type;
		}
		
		public Type[] getActualTypeArguments()
		{
			return new Type[] { type };
		}

		public Type getOwnerType()
		{
			return null;
		}

		public Type getRawType()
		{
			return ArrayList.class;
		}
		
	}

	/**是否是调试版*/
	public static transient boolean sDebugSwitch = false;
	
	/**
	 * 初始化类，把是不是调试版传进来
	 */
	public static final void init(boolean debugSwitch)
	{
		sDebugSwitch = debugSwitch;
	}
	
	/**
	 * 创建一个注册了自定义TypeAdapter的Gson实例
	 * */
	public static Gson createGsonWithSelfDefinedAdapters()
	{
		// Each call builds a new Gson. Where two of these factories handle the same type,
		// registration order decides which one Gson uses, so reordering the lines can change parse
		// results.
		GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapterFactory(SelfDefinedAdapters.FIRST_FACTORY);
        builder.registerTypeAdapterFactory(SelfDefinedAdapters.SECOND_FACTORY);
        builder.registerTypeAdapterFactory(SelfDefinedAdapters.THIRD_FACTORY);
        builder.registerTypeAdapterFactory(SelfDefinedAdapters.FOURTH_FACTORY);
        builder.registerTypeAdapterFactory(SelfDefinedAdapters.FIFTH_FACTORY);
        builder.registerTypeAdapterFactory(SelfDefinedAdapters.SIXTH_FACTORY);
        builder.registerTypeAdapterFactory(SelfDefinedAdapters.SEVENTH_FACTORY);
        builder.registerTypeAdapterFactory(SelfDefinedAdapters.EIGHTH_FACTORY);
        return builder.create();
	}
	
	/**
	 * 解析JSONObject为一个JavaBean对象
	 * 
	 * @param jsonObject
	 *            解析为对象的JSONObject类
	 * @return 一个对象
	 */
	public static final <T extends Serializable> T parseObject(JSONObject jsonObject, final Class<T> clazz) throws JsonSyntaxException
	{
		// A null jsonObject throws NullPointerException here, before any parsing or logging,
		// unlike the JSONArray overload, which returns an empty list.
		return parseObject(jsonObject.toString(), clazz);
	}
	
	/**
	 * 解析一个JSON字符串为一个JavaBean对象
	 * 
	 * @param json
	 *            解析为对象的JSON字符串
	 * @param clazz
	 *            对象的类
	 * @return 一个对象
	 */
	public static final <T extends Serializable> T parseObject(final String json, final Class<T> clazz) throws JsonSyntaxException
	{
		try
		{ // 此处先使用正常解析
			return new Gson().fromJson(json, clazz);
		}
		catch (Exception e)
		{
			// 解析失败时的操作
			if (sDebugSwitch)
			{
				debugToast(clazz == null ? "" : clazz.getSimpleName() + ERROR_WARM_STRING + "\n\n" + e);
			}
			
			CLog.e(TAG, e.toString());
			CLog.w(TAG, json);
			// Debug builds skip the retry so bad data fails right away; release builds get a
			// second, more tolerant attempt.
			if (!sDebugSwitch)
			{// 非调试模式下使用宽松的规则再次解析
				try
				{
					Gson gson = createGsonWithSelfDefinedAdapters();
					StringReader stringReader = new StringReader(json);
					JsonReader jsonReader = new JsonReader(stringReader);
					// Lenient mode lets Gson's reader accept input that strict parsing rejects,
					// such as unquoted names or single-quoted strings.
					jsonReader.setLenient(true);
					T t = gson.fromJson(jsonReader, clazz);
					CLog.i("[GsonParse]", "再解成功 ");
					return t;
				}
				catch (Exception e1)
				{
					// The retry's exception is only logged; the caller still receives the first
					// exception.
					CLog.w(TAG, "second time parse " + clazz + " error " + e1);
					CLog.i("[GsonParse]", "再解不成功 ");
				}
			}
			// 暴露报错
			throw e;
		}
	}
	
	/**
	 * 解析一个JSON数组为一个List对象
	 * 
	 * @param jsonArray
	 *            解析为对象的JSON字符串
	 * @param clazz
	 *            对象的类
	 * @return 一个List对象
	 */
	public static final <T extends Serializable> List<T> parseArray(JSONArray jsonArray, Class<T> clazz) throws JsonSyntaxException
	{
		if (jsonArray == null)
		{
			// Collections.emptyList() is immutable, so callers must not add to the result returned
			// for a null array.
			return Collections.emptyList();
		}
		return parseArray(jsonArray.toString(), clazz);
	}
	
	/**
	 * 解析一个JSON数组为一个List对象
	 * 
	 * @param json
	 *            解析为对象的JSON字符串
	 * @param clazz
	 *            对象的类
	 * @return 一个List对象
	 */
	public static final <T extends Serializable> List<T> parseArray(String json, Class<T> clazz) throws JsonSyntaxException
	{
		// The element class becomes ArrayList<clazz>, so for example parseArray("[{},{}]", clazz)
		// yields an ArrayList with two instances of clazz, under the same fallback and rethrow
		// rules as parseType.
		return JsonModel.parseType(json, new ListParameterizedType(clazz));
	}
	
	/**
	 * 解析一个JSON字符串为指定类型的对象
	 * 
	 * @param json
	 *            解析为对象的JSON字符串
	 * @param type
	 *            对象的类型
	 * @return 解析得到的对象
	 */
	@SuppressWarnings("unchecked")
	public static final <T> T parseType(String json, Type type) throws JsonSyntaxException
	{
		// 使用默认的Gson
		try
		{
			// The cast is unchecked: if type doesn't match T, the ClassCastException appears at
			// the caller's assignment, not here.
			return (T) new Gson().fromJson(json, type);
		}
		catch (Exception e)
		{
			if (sDebugSwitch)
			{
				debugToast(type + ERROR_WARM_STRING + "\n\n" + e);
			}

			CLog.e(TAG, e.toString());
			CLog.w(TAG, json);
			
			if (!sDebugSwitch)
			{
				try
				{
					Gson gson = createGsonWithSelfDefinedAdapters();
					StringReader stringReader = new StringReader(json);
					JsonReader jsonReader = new JsonReader(stringReader);
					// 非调试模式下使用宽松的规则再次解析
					jsonReader.setLenient(true);
					@SuppressWarnings("unchecked")
					T t = (T) gson.fromJson(jsonReader, type);
					return t;
				}
				catch (Exception e1)
				{
					CLog.w(TAG, "second time parse " + type + " error " + e1);
				}
			}
			// 暴露报错
			throw e;
		}
	}
	
	/**
	 * 显示一个toast，用以标记异常的数据
	 */
	public static final void debugToast(String msg)
	{
		if (!sDebugSwitch)
		{
			return;
		}
		try
		{
			final Context context = AppContextHolder.getContext();
			// On the main thread the toast is shown directly; from any other thread a
			// DelayedActionRunnable carrying the context and message is posted to a Handler on the
			// main looper.
			if (Looper.myLooper() == context.getMainLooper())
			{
				ToastUtil2.showText(context, msg, Toast.LENGTH_LONG);
			}
			else
			{
				new Handler(context.getMainLooper()).post(new DelayedActionRunnable(context, msg));
			}
		}
		catch (Exception e)
		{
			// Any failure here, such as a null context, is only logged, so a debug toast can't add
			// a second exception to a parse.
			CLog.e(TAG, e.toString());
		}
	}
}
