// Tests of the Oracle stand-in: each rewrite rule as a real query on H2, checked by its rows.
package stubs.oracle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OracleStubDriverTest {
	static final String URL = "jdbc:oraclestub:mem:stubtest;INIT_SCRIPT=tree.sql";
	static Connection mcn;

	@BeforeAll
	static void open() throws Exception {
		Class.forName("stubs.oracle.OracleStubDriver");
		mcn = DriverManager.getConnection(URL);
	}

	@AfterAll
	static void close() throws Exception {
		mcn.close();
	}

	/** Rows as "a:b c:d", columns joined by ':'. */
	static String rows(String strSQL, Object... objValue) throws Exception {
		PreparedStatement stmt = mcn.prepareStatement(strSQL);
		for (int i = 0; i < objValue.length; i++)
			stmt.setObject(i + 1, objValue[i]);
		ResultSet rs = stmt.executeQuery();
		StringBuilder sb = new StringBuilder();
		while (rs.next()) {
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				sb.append(i > 1 ? ":" : sb.length() > 0 ? " " : "").append(rs.getString(i));
		}
		stmt.close();
		return sb.toString();
	}

	@Test
	void initScriptRunsOnceOnANewDatabase() throws Exception {
		Connection cn = DriverManager.getConnection(URL);
		cn.close();
		assertEquals("7", rows("SELECT COUNT(*) FROM NODE"));
		assertEquals("8", rows("SELECT NODE_SEQ.NEXTVAL FROM DUAL"));
	}

	@Test
	void hierarchyDownAndUp() throws Exception {
		// depth first, siblings by name with NULL last; WHERE drops 'a' after the tree is built
		assertEquals("1:1 4:3 2:2 7:3 5:2 6:2", rows("SELECT ID, LEVEL FROM NODE WHERE STATUS > 0"
				+ " START WITH PARENT_ID IS NULL CONNECT BY PRIOR ID = PARENT_ID ORDER SIBLINGS BY NAME"));
		// PRIOR on the right walks up; the bound value is not the statement's first
		assertEquals("0:0 4:1 3:2 1:3", rows("SELECT 0, 0 FROM DUAL WHERE 1 = ? UNION ALL"
				+ " SELECT n.ID, LEVEL FROM NODE n START WITH n.ID = ? CONNECT BY n.ID = PRIOR n.PARENT_ID", 1, 4));
	}

	@Test
	void hierarchyNestedInInAndInADerivedTable() throws Exception {
		// roots are the children of 4's ancestors, found by a CONNECT BY inside START WITH ... IN
		assertEquals("3 4 2 7 5 4 6", rows("SELECT ID FROM NODE START WITH PARENT_ID IN"
				+ " (SELECT ID FROM NODE START WITH ID = ? CONNECT BY PRIOR PARENT_ID = ID)"
				+ " CONNECT BY PRIOR ID = PARENT_ID ORDER SIBLINGS BY NAME", 4));
		assertEquals("4:3 7:3", rows("SELECT t.ID, t.L FROM (SELECT ID, LEVEL L FROM NODE"
				+ " START WITH PARENT_ID IS NULL CONNECT BY PRIOR ID = PARENT_ID) t WHERE t.L = 3 ORDER BY t.ID"));
	}

	@Test
	void outerJoinRowidAndSysdateMinusColumn() throws Exception {
		assertEquals("1:null 4:a", rows("SELECT n.ID, p.NAME FROM NODE n, NODE p"
				+ " WHERE p.ID(+) = n.PARENT_ID AND n.ID IN (1, 4) ORDER BY n.ID"));
		String strRowID = rows("SELECT ROWID FROM NODE WHERE ID = 7");
		PreparedStatement stmt = mcn.prepareStatement("UPDATE NODE SET CHANGED = SYSDATE - 31 WHERE ROWID = ?");
		stmt.setString(1, strRowID);
		assertEquals(1, stmt.executeUpdate());
		stmt.close();
		assertEquals("2 7", rows("SELECT ID FROM NODE WHERE SYSDATE-CHANGED >= 30 ORDER BY ID"));
	}
}
