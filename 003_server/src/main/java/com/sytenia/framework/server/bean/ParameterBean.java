/*
 * Keeps the rows of AP_PARAM, each holding a name, type, value and description. A row is
 * identified by its Oracle ROWID, which serves as mstrPrimaryKey for update and delete and is read
 * back after insert. Every change is logged through log and followed by
 * AppAuthenticator.notifyAuthenticationChanged.
 */
package com.sytenia.framework.server.bean;

import com.sytenia.framework.server.util.AppAuthenticator;
import com.sytenia.framework.server.util.AppEntityProcessor;
import com.sytenia.framework.sql.Database;
import com.sytenia.framework.util.StringEscapeUtil;
import com.sytenia.framework.util.StringUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * System Parameter
 */
public class ParameterBean extends AppEntityProcessor {
	public String mstrName = "";
	public String mstrType = "";
	public String mstrValue = "";
	public String mstrDescription = "";

	/**
	 * No duplicate check is made before the insert. The ROWID is then looked up by name and type.
	 * If several rows share that pair, the first one returned becomes the key; if none is found,
	 * mstrPrimaryKey keeps its previous value.
	 */
	public void onInsert() throws Exception {
		String strSQL = "INSERT INTO AP_PARAM(PAR_NAME,PAR_TYPE,PAR_VALUE,DESCRIPTION) VALUES(?,?,?,?)";
		PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
		try {
			stmt.setString(1, mstrName);
			stmt.setString(2, mstrType);
			stmt.setString(3, mstrValue);
			stmt.setString(4, mstrDescription);
			stmt.executeUpdate();
		} finally {
			Database.closeObject(stmt);
		}
		
		strSQL = "SELECT ROWID FROM AP_PARAM WHERE PAR_NAME=? AND PAR_TYPE=?";
		stmt = mcnMain.prepareStatement(strSQL);
		ResultSet rs = null;
		try {
			stmt.setString(1, mstrName);
			stmt.setString(2, mstrType);
			
			rs = stmt.executeQuery();
			
			if (rs.next())
				mstrPrimaryKey = rs.getString(1);
		} finally {
			Database.closeObject(rs);
			Database.closeObject(stmt);
		}
		
		// The ROWID is escaped because it is spliced into the logged condition text.
		log.logAfterInsert(mstrLogID, "AP_PARAM", "ROWID='" + StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");
		AppAuthenticator.notifyAuthenticationChanged(mcnMain);
	}

	/**
	 * All four columns are rewritten, so the name and type can change. The ROWID used as the key
	 * stays the same, and the before and after images are logged around the write.
	 */
	public void onUpdate() throws Exception {
		Vector vtChangeID = log.logBeforeUpdate(mstrLogID, "AP_PARAM", "ROWID='"
				+ StringEscapeUtil.escapeSql(mstrPrimaryKey) + "'");
		String strSQL = "UPDATE AP_PARAM SET PAR_NAME=?,PAR_TYPE=?,PAR_VALUE=?,DESCRIPTION=? WHERE ROWID=?";
		PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
		try {
			stmt.setString(1, mstrName);
			stmt.setString(2, mstrType);
			stmt.setString(3, mstrValue);
			stmt.setString(4, mstrDescription);
			stmt.setString(5, mstrPrimaryKey);
			stmt.executeUpdate();
		} finally {
			Database.closeObject(stmt);
		}
		log.logAfterUpdate(vtChangeID);
		
		AppAuthenticator.notifyAuthenticationChanged(mcnMain);
	}

	/**
	 * The row is logged before it is deleted, because it cannot be read afterwards. No status or
	 * usage check is made before deleting.
	 */
	public void onDelete() throws Exception {
		log.logBeforeDelete(mstrLogID, "AP_PARAM", "ROWID='" + StringEscapeUtil.escapeSql(mstrPrimaryKey)
				+ "'");
		String strSQL = "DELETE AP_PARAM WHERE ROWID=?";
		PreparedStatement stmt = mcnMain.prepareStatement(strSQL);
		try {
			stmt.setString(1, mstrPrimaryKey);
			stmt.executeUpdate();
		} finally {
			Database.closeObject(stmt);
		}
		
		AppAuthenticator.notifyAuthenticationChanged(mcnMain);
	}

	public Vector onQuery() throws Exception {
		// ROWID is the last column, and the client sends it back as the key. Rows are sorted only
		// by type, so order within one type is not fixed.
		return Database.executeQuery(mcnMain, "SELECT PAR_NAME,PAR_TYPE,PAR_VALUE,DESCRIPTION,ROWID FROM AP_PARAM ORDER BY PAR_TYPE");
	}

	/**
	 * The request keys equal the field names, and missing values become empty strings.
	 */
	@Override
	protected void loadParameter() {
		super.loadParameter();
		mstrName = StringUtil.nvl(request.getString("mstrName"), "");
		mstrType = StringUtil.nvl(request.getString("mstrType"), "");
		mstrValue = StringUtil.nvl(request.getString("mstrValue"), "");
		mstrDescription = StringUtil.nvl(request.getString("mstrDescription"), "");
	}

	@Override
	protected void storeParameter() {
		super.storeParameter();
		response.setString("mstrName", mstrName);
		response.setString("mstrType", mstrType);
		response.setString("mstrValue", mstrValue);
		response.setString("mstrDescription", mstrDescription);
	}

	public String getModuleName() {
		return "com.sytenia.framework.client.form.FormParameter";
	}
}
