/*
 * Loads admin_server_config.dic once at class initialisation and applies its locale, resource
 * directory, time zone, and application name and version to global settings. getDataSource builds
 * one pool per "Connection.<name>" node on demand and remembers it by name. getConnection takes
 * connections from those pools with a bounded retry, and getParam hands raw configuration values
 * to other classes.
 */
package com.sytenia.framework.server.util;

import com.sytenia.framework.dictionary.Dictionary;
import com.sytenia.framework.dictionary.DictionaryNode;
import com.sytenia.framework.util.Global;
import com.sytenia.framework.util.StringUtil;

import java.io.File;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import javax.sql.DataSource;

import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.dbcp.PoolingDriver;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * AppServer - server configuration and database connection pools
 */
public class AppServer {
	/**
	 * Boolean.valueOf gives true only for the text "true" in any letter case, and an unset
	 * property gives false.
	 */
	public static boolean USING_ENCRYPTED_CONFIG = Boolean.valueOf(System.getProperty("com.ftl.admin.util.AppServer.USING_ENCRYPTED_CONFIG"));
	public static int MAX_GET_CONNECTION_TRY_TIME = 50;
	/**
	 * Pools keyed by connection name. The map is used only inside the synchronized getDataSource,
	 * so each name gets a single pool.
	 */
	private static Map<String, DataSource> dataSourceMap = new HashMap<String, DataSource>();
	private static DataSource defaultDataSource = null;
	private static Dictionary config = null;
	public static DictionaryNode getConfig() {
		return config;
	}
	static {
		// Any exception here stops the class from loading, with the exception as the cause.
		try
		{
			Locale.setDefault(Locale.US);
			config = new Dictionary("admin_server_config.dic");

			String strResourcePath = config.getString("ResourceDir");

			// The first listed path that exists, with ';' turned into ',' before splitting,
			// becomes Global.RESOURCE_DIR. If none exists, the previous value stays.
			resourceSearch:
				if (strResourcePath != null && !strResourcePath.equals("")) 
				{
					List<String> list = StringUtil.toStringVector(StringUtil.replaceAll(strResourcePath, ";", ","));

					for (String path : list) 
					{
						if (new File(path).exists()) 
						{
							Global.RESOURCE_DIR = path;
							break resourceSearch;
						}
					}
				}

			try 
			{
				// SimpleTimeZone takes the offset in milliseconds, so UTC+7 is written 25200000. A
				// bad value is only logged and keeps the JVM's zone.
				int iTimeZoneOffset = Integer.parseInt(config.getString("TimeZone.Offset"));
				String strTimeZoneDescription = config.getString("TimeZone.Description");
				if (strTimeZoneDescription == null || strTimeZoneDescription.length() == 0) 
				{
					strTimeZoneDescription = "Viet Nam/Ha Noi";
				}
				TimeZone.setDefault(new SimpleTimeZone(iTimeZoneOffset, strTimeZoneDescription));
			} 
			catch (Exception e) 
			{
				System.out.println("Exception occurred when trying to set system default timezone");
				e.printStackTrace();
			}

			// The global name and version are replaced only by non-empty values.
			String strApplicationName = config.getString("Application.Name");
			if (strApplicationName != null && !strApplicationName.equals("")) 
			{
				Global.APP_NAME = strApplicationName;
			}

			String strApplicationVersion = config.getString("Application.Version");
			if (strApplicationVersion != null && !strApplicationVersion.equals("")) 
			{
				Global.APP_VERSION = strApplicationVersion;
			}

			String source = config.getString("DefaultDatabase");
			if (source != null && !source.equals("")) 
			{
				// The default pool is built eagerly. If it fails, the class does not load.
				defaultDataSource = getDataSource(source);
			}
		}
		catch (Exception e) 
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	public static synchronized DataSource getDataSource(String name) throws Exception {
		DataSource ds = dataSourceMap.get(name);
		if (ds != null) 
		{
			return ds;
		}

		DictionaryNode ndConnection = config.getChild("Connection." + name);

		if (ndConnection == null) 
		{
			throw new Exception("Connection named " + name + " is not defined in config file");
		}

		GenericObjectPool connectionPool = new GenericObjectPool(null);

		// Each limit falls back to its default (MaxActive 20, MinIdle 1, MaxIdle 5, MaxWait
		// 3600000 ms, which is one hour) when its entry is absent or not a number. The parse error
		// is only printed.
		int iMaxActive = 20;
		try 
		{
			iMaxActive = Integer.parseInt(ndConnection.getString("MaxActive"));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		// -------------- GenericObjectPool --------------
		connectionPool.setMaxActive(iMaxActive);

		int iMinIdle = 1;
		try 
		{
			iMinIdle = Integer.parseInt(ndConnection.getString("MinIdle"));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		connectionPool.setMinIdle(iMinIdle);

		int iMaxIdle = 5;
		try 
		{
			iMaxIdle = Integer.parseInt(ndConnection.getString("MaxIdle"));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		connectionPool.setMaxIdle(iMaxIdle);

		int iMaxWait = 3600000;
		try 
		{
			iMaxWait = Integer.parseInt(ndConnection.getString("MaxWait"));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		String queryTest = ndConnection.getString("QueryTest");
		connectionPool.setMaxWait(iMaxWait);

		// -------------- ConnectionFactory --------------
		String strClass = ndConnection.getString("DriverClass");
		if (strClass != null && !strClass.equals("")) 
		{
			// Loading the named driver class lets DriverManagerConnectionFactory find it through
			// DriverManager.
			Class.forName(strClass);
		}

		ConnectionFactory connectionFactory = new DriverManagerConnectionFactory(ndConnection.getString("Url"), ndConnection.getString("UserName"), ndConnection.getString("Password"));

		// An empty QueryTest becomes null, so connections are handed out without a validation
		// query.
		if (StringUtils.isEmpty(queryTest)) 
		{
			queryTest = null;
		}

		// Registers itself with the pool as its object factory
		@SuppressWarnings("unused")
		PoolableConnectionFactory poolableConnectionFactory = new PoolableConnectionFactory(connectionFactory, // connection factory
				connectionPool, // connection pool
				null, // statement factory
				queryTest, // validation query
				false, // default read-only state
				true); // default auto-commit state

		PoolingDriver driver = new PoolingDriver();
		driver.registerPool("myPool", connectionPool);
		DataSource dataSource = new PoolingDataSource(connectionPool);
		dataSourceMap.put(name, dataSource);
		return dataSource;
	}

	public static Connection getConnection() throws Exception {
		// defaultDataSource is set only when DefaultDatabase was configured, so this call needs
		// that entry.
		return getConnection(defaultDataSource);
	}

	public static Connection getConnection(String name) throws Exception {
		return getConnection(getDataSource(name));
	}

	public static void close(Connection con) {
	}

	private static Connection getConnection(DataSource ds) throws Exception {
		Connection cn = null;
		int iCount = 0;
		// A null or closed connection is retried, while an exception from the pool propagates at
		// once.
		do {
			cn = ds.getConnection();

			if (cn == null || cn.isClosed()) {
				iCount++;

				// Gives up after MAX_GET_CONNECTION_TRY_TIME + 1 bad results (51 by default) and
				// returns the last one, which may be null or closed.
				if (iCount > MAX_GET_CONNECTION_TRY_TIME) {
					break;
				}
			}

		} while (cn == null || cn.isClosed());

		return cn;
	}

	public static String getParam(String strKey) {
		return config.getString(strKey);
	}
}
