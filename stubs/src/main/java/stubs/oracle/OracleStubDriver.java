// Stands in for an Oracle database server: a JDBC driver over H2 in Oracle mode.
package stubs.oracle;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;

import oracle.sql.BLOB;

/**
 * Accepts jdbc:oraclestub:&lt;h2 url&gt;[;INIT_SCRIPT=&lt;name&gt;], opens jdbc:h2:&lt;h2 url&gt; in Oracle
 * mode and passes every SQL text through OracleSqlRewriter. INIT_SCRIPT runs once on a database
 * with no tables of its own. A LOB read from a single-table SELECT with a WHERE is written back
 * to its row when its stream is closed, as through an Oracle locator.
 */
public class OracleStubDriver implements Driver {
	public static final String PREFIX = "jdbc:oraclestub:";

	private static final String[] SETTINGS = { "MODE=Oracle", "DEFAULT_NULL_ORDERING=HIGH", "NON_KEYWORDS=VALUE" };

	static {
		try {
			DriverManager.registerDriver(new OracleStubDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String strUrl) {
		return strUrl != null && strUrl.startsWith(PREFIX);
	}

	public Connection connect(String strUrl, Properties info) throws SQLException {
		if (!acceptsURL(strUrl))
			return null;
		String strScript = null;
		StringBuilder sbUrl = new StringBuilder("jdbc:h2:");
		String[] strPart = strUrl.substring(PREFIX.length()).split(";");
		for (int i = 0; i < strPart.length; i++) {
			if (strPart[i].toUpperCase().startsWith("INIT_SCRIPT="))
				strScript = strPart[i].substring("INIT_SCRIPT=".length());
			else if (strPart[i].length() > 0)
				sbUrl.append(i > 0 ? ";" : "").append(strPart[i]);
		}
		String strUpper = sbUrl.toString().toUpperCase();
		for (String strSetting : SETTINGS)
			if (!strUpper.contains(";" + strSetting.substring(0, strSetting.indexOf('=') + 1)))
				sbUrl.append(';').append(strSetting);
		if (strPart[0].startsWith("mem:") && !strUpper.contains(";DB_CLOSE_DELAY="))
			sbUrl.append(";DB_CLOSE_DELAY=-1");
		Connection cn = wrap(new org.h2.Driver().connect(sbUrl.toString(), info), Connection.class, null, null, null);
		if (strScript != null)
			runInitScript(cn, strScript);
		return cn;
	}

	/**
	 * A proxy that rewrites the SQL text handed to the methods taking it; statements made by a
	 * Connection are wrapped the same way, keeping their SQL and bound values, and so are their
	 * result sets, for the LOBs these hand out (a Clob's strSQL is the UPDATE that writes it back).
	 */
	private static <T> T wrap(final Object objTarget, Class<T> cls, final Connection cnRaw, final String strSQL,
			final Map<Integer, Object> mapParam) {
		final Connection cnH2 = cnRaw != null ? cnRaw : (Connection) objTarget;
		return cls.cast(Proxy.newProxyInstance(OracleStubDriver.class.getClassLoader(), new Class<?>[] { cls },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						String strName = method.getName();
						if (args != null && args.length > 0 && args[0] instanceof String
								&& (strName.startsWith("prepare") || strName.startsWith("execute")
										|| strName.equals("addBatch") || strName.equals("nativeSQL")))
							args[0] = OracleSqlRewriter.rewrite((String) args[0], cnH2);
						else if (objTarget instanceof PreparedStatement && strName.startsWith("set") && args.length > 1 && args[0] instanceof Integer)
							mapParam.put((Integer) args[0], strName.equals("setNull") ? null : args[1]);
						else if (objTarget instanceof Clob && strName.equals("setAsciiStream"))
							return writeBack(cnH2, strSQL, mapParam, StandardCharsets.US_ASCII);
						else if (objTarget instanceof Clob && strName.equals("setCharacterStream"))
							return new OutputStreamWriter(writeBack(cnH2, strSQL, mapParam, StandardCharsets.UTF_8), StandardCharsets.UTF_8);
						Object objResult;
						try {
							objResult = method.invoke(objTarget, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
						if (objTarget == cnH2 && objResult instanceof Statement)
							return wrap(objResult, method.getReturnType(), cnH2, args != null && args[0] instanceof String ? (String) args[0] : null,
									new TreeMap<Integer, Object>());
						if (objResult instanceof ResultSet && strSQL != null)
							return wrap(objResult, ResultSet.class, cnH2, strSQL, mapParam);
						if (objTarget instanceof ResultSet && objResult != null && strName.matches("get[BC]lob"))
							return lob((ResultSet) objTarget, args[0], objResult, strSQL, mapParam, cnH2);
						return objResult;
					}
				}));
	}

	/**
	 * The LOB itself, or, when it comes from a single-table SELECT with a WHERE, one written back
	 * to its row and column; a Blob is then an oracle.sql.BLOB.
	 */
	private static Object lob(ResultSet rs, Object objColumn, final Object objLob, String strSQL, final Map<Integer, Object> mapParam,
			final Connection cnH2) throws SQLException {
		final String strUpdate = OracleSqlRewriter.lobUpdate(strSQL,
				rs.getMetaData().getColumnName(objColumn instanceof String ? rs.findColumn((String) objColumn) : (Integer) objColumn));
		if (strUpdate == null)
			return objLob;
		if (objLob instanceof Clob)
			return wrap(objLob, Clob.class, cnH2, strUpdate, mapParam);
		return new BLOB() {
			public long length() throws SQLException {
				return ((Blob) objLob).length();
			}

			public byte[] getBytes(long lPos, int iLength) throws SQLException {
				return ((Blob) objLob).getBytes(lPos, iLength);
			}

			public InputStream getBinaryStream() throws SQLException {
				return ((Blob) objLob).getBinaryStream();
			}

			public OutputStream setBinaryStream(long lPos) {
				return writeBack(cnH2, strUpdate, mapParam, null);
			}
		};
	}

	/**
	 * A stream whose content, on close, replaces the LOB: strUpdate runs with it (as text in
	 * csText, else as bytes) and the bound values of the SELECT.
	 */
	private static OutputStream writeBack(final Connection cnH2, final String strUpdate, final Map<Integer, Object> mapParam,
			final Charset csText) {
		return new ByteArrayOutputStream() {
			public void close() throws java.io.IOException {
				try {
					PreparedStatement stmt = cnH2.prepareStatement(strUpdate);
					try {
						stmt.setObject(1, csText != null ? toString(csText) : toByteArray());
						for (Map.Entry<Integer, Object> entry : mapParam.entrySet())
							stmt.setObject(entry.getKey() + 1, entry.getValue());
						stmt.executeUpdate();
					} finally {
						stmt.close();
					}
				} catch (SQLException e) {
					throw new java.io.IOException(e);
				}
			}
		};
	}

	/**
	 * Runs the script once, statement by statement, when the database has no tables of its own.
	 */
	private static synchronized void runInitScript(Connection cn, String strName) throws SQLException {
		Statement stmt = cn.createStatement();
		try {
			ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA <> 'INFORMATION_SCHEMA'");
			rs.next();
			if (rs.getInt(1) > 0)
				return;
			BufferedReader in = new BufferedReader(new InputStreamReader(openScript(strName), StandardCharsets.UTF_8));
			try {
				StringBuilder sb = new StringBuilder();
				String strLine;
				while ((strLine = in.readLine()) != null) {
					String strTrim = strLine.trim();
					if (strTrim.startsWith("--") || strTrim.length() == 0)
						continue;
					sb.append(strLine).append('\n');
					if (strTrim.endsWith(";")) {
						String strSQL = sb.toString().trim();
						sb.setLength(0);
						try {
							stmt.execute(strSQL.substring(0, strSQL.length() - 1));
						} catch (SQLException e) {
							throw new SQLException(strName + ": " + e.getMessage(), e);
						}
					}
				}
			} finally {
				in.close();
			}
		} catch (java.io.IOException e) {
			throw new SQLException("INIT_SCRIPT " + strName + ": " + e.getMessage(), e);
		} finally {
			stmt.close();
		}
	}

	private static InputStream openScript(String strName) throws java.io.IOException {
		String strResource = strName.startsWith("/") ? strName.substring(1) : strName;
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		URL url = loader != null ? loader.getResource(strResource) : null;
		if (url == null)
			url = OracleStubDriver.class.getClassLoader().getResource(strResource);
		if (url != null)
			return url.openStream();
		if (!new File(strName).isFile())
			throw new java.io.FileNotFoundException(strName + " (not on the class path, not a file)");
		return new FileInputStream(strName);
	}

	public DriverPropertyInfo[] getPropertyInfo(String strUrl, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
