// JdbcHandshake's markers built and parsed back; a malformed one raises AppException.
package com.sytenia.framework.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.sytenia.framework.util.AppException;

class JdbcHandshakeTest {
	@Test
	void markersParseBack() throws Exception {
		// The string-date marker carries both the field and its format, and each has its own
		// getter.
		String strDate = JdbcHandshake.encryptoStringDate("HIRE_DATE", "dd/MM/yyyy");
		assertTrue(JdbcHandshake.isStringDate(strDate));
		assertEquals("HIRE_DATE", JdbcHandshake.getDateField(strDate));
		assertEquals("dd/MM/yyyy", JdbcHandshake.getDateFormatField(strDate));

		String strCompare = JdbcHandshake.encryptoCompareDate("HIRE_DATE", "DD/MM/YYYY", JdbcHandshake.LARGER_OR_EQUAL);
		// isStringDate returns false for a compare-date marker, so the is* checks tell the kinds
		// of marker apart.
		assertFalse(JdbcHandshake.isStringDate(strCompare));
		assertEquals("HIRE_DATE", JdbcHandshake.getCompareDateField(strCompare));
		assertEquals("DD/MM/YYYY", JdbcHandshake.getCompareDateFormatField(strCompare));
		assertTrue(JdbcHandshake.isLargerOrEqualCompareDate(strCompare));
		// LARGER_OR_EQUAL answers only to its own check; isLargerCompareDate stays false.
		assertFalse(JdbcHandshake.isLargerCompareDate(strCompare));

		String strNumber = JdbcHandshake.encryptoCompareNumber("AMOUNT", JdbcHandshake.NOT_EQUAL);
		assertEquals("AMOUNT", JdbcHandshake.getCompareNumberField(strNumber));
		assertTrue(JdbcHandshake.isNotEqualCompareNumber(strNumber));
		// A number compare marker is not taken for a null marker.
		assertFalse(JdbcHandshake.isNullField(strNumber));

		// A mark call and its getter give back the plain field name.
		assertEquals("ID", JdbcHandshake.getSequenceField(JdbcHandshake.markSequenceField("ID")));
		assertEquals("NOTE", JdbcHandshake.getNullField(JdbcHandshake.markNullField("NOTE")));
	}

	/**
	 * The getter must throw AppException on this text rather than return part of a field.
	 */
	@Test
	void malformedMarkerRaisesAppException() {
		// a compare-date marker without its compare type part
		assertThrows(AppException.class, () -> JdbcHandshake.getCompareDateFormatField("$@DC$@1HIRE_DATE$@2DD/MM/YYYY"));
	}
}
