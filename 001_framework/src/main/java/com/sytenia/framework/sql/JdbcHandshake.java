/*
 * Builds and parses tagged strings that carry a field name plus extra data inside one String
 * value: a date field with its format, a date or number comparison with its operator, and null or
 * sequence markers. The encoders join a leading type flag, the position flags and the parts. Each
 * get* decoder checks that leading flag, locates the position flags with indexOf and returns the
 * text between them, throwing AppException when a flag is absent. The is* predicates test the
 * leading flag, or decode the operator and compare it exactly with one of the public compare
 * constants.
 */
package com.sytenia.framework.sql;

import com.sytenia.framework.util.AppException;
import com.sytenia.framework.util.Global;

/**
 * Every encode and decode method is static; an instance is needed only to read the PARAM_* keys,
 * which are instance fields.
 */
public class JdbcHandshake {
    /**
     * IN values
     */
    public final String PARAM_TABLE_NAME = "IN.strTableName";

    public final String PARAM_COLUMN_NAME = "IN.vtColumnName";

    public final String PARAM_COLUMN_VALUE = "IN.vtColumnValue";

    public final String PARAM_WHERE_NAME = "IN.vtWhereName";

    public final String PARAM_WHERE_VALUE = "IN.vtWhereValue";

    /**
     * Out values
     */
    public final String PARAM_RETURN_VECTOR = "OUT.vtReturn";

    public final String PARAM_RETURN_ROWID = "OUT.RowID";

    public final String PARAM_ORDER_BY = "IN.vtOrderBy";

    public final String PARAM_SEQUENCE = "OUT.vtSequenceValueReturn";

    /**
     * define compare type
     */
    public static final String LARGER = "$@>";

    public static final String SMALLER = "$@<";

    public static final String EQUAL = "$@=";

    /**
     * Operators are matched with equals, so LARGER and LARGER_OR_EQUAL never collide even though
     * both start with $@; any operator string other than these constants makes every is*Compare*
     * predicate return false.
     */
    public static final String LARGER_OR_EQUAL = "$@(>=)";

    public static final String SMALLER_OR_EQUAL = "$@(<=)";

    public static final String NOT_EQUAL = "$@!=";

    /**
     * private values
     */

    /**
     * is Date Flag
     */
    private static String DATE_FLAG = "$@0";

    private static String COMPARE_DATE_FLAG = "$@DC";

    private static String COMPARE_NUMBER_FLAG = "$@NC";

    /**
     * position values for Date flag
     */
    private static String FIRST_FLAG = "$@1";

    private static String SECOND_FLAG = "$@2";

    private static String THIRD_FLAG = "$@3";

    /**
     * position values for Null value
     */
    private static String NULL_FLAG = "$@Null";

    /**
     * is Sequence Flag
     */
    private static String SEQUENCE_FLAG = "$@Seq";

    /**
     * encrypt String Date utilito order by Date
     * 
     * @param strFieldValue
     * @param strDateFormat
     */
    public static String encryptoStringDate(String strFieldValue, String strDateFormat) {
	// Example: ("HIRE_DATE", "dd/MM/yyyy") gives "$@0$@1HIRE_DATE$@2dd/MM/yyyy", which
	// getDateField and getDateFormatField split back into the two parts.
	return DATE_FLAG + FIRST_FLAG + strFieldValue + SECOND_FLAG + strDateFormat;
    }

    /**
     * encrypt String Date utilito order by Date
     * 
     * @param strFieldValue
     */
    public static String encryptoStringDate(String strFieldValue) {
	// Same layout with the format taken from Global.FORMAT_DB_DATE, so getDateFormatField returns
	// that format for such values.
	return encryptoStringDate(strFieldValue, Global.FORMAT_DB_DATE);
    }

    /**
     * encrypt value utilito compare Number
     * 
     * @param strFieldValue
     * @param strCompareType
     */
    public static String encryptoCompareNumber(String strFieldValue, String strCompareType) {
	// Example: ("AMOUNT", LARGER) gives "$@NC$@1AMOUNT$@2$@>"; the operator sits after $@2, unlike
	// the date comparison, which puts it after $@3.
	return COMPARE_NUMBER_FLAG + FIRST_FLAG + strFieldValue + SECOND_FLAG + strCompareType;
    }

    /**
     * encrypt string Date utilito compare Date
     * 
     * @param strFieldValue
     * @param strDateFormat
     * @param strCompareType
     */
    public static String encryptoCompareDate(String strFieldValue, String strDateFormat, String strCompareType) {
	// Example: ("D", "yyyy", LARGER_OR_EQUAL) gives "$@DC$@1D$@2yyyy$@3$@(>=)".
	return COMPARE_DATE_FLAG + FIRST_FLAG + strFieldValue + SECOND_FLAG + strDateFormat + THIRD_FLAG
		+ strCompareType;
    }

    /**
     * encrypt Date utilito compare date normal format
     * 
     * @param strFieldValue
     * @param strCompareType
     */
    public static String encryptoCompareDate(String strFieldValue, String strCompareType) {
	return encryptoCompareDate(strFieldValue, Global.FORMAT_DB_DATE, strCompareType);
    }

    /**
     * Using for mark a Sequence field
     * 
     * @param strFieldValue
     *                String
     * @return String
     */
    public static String markSequenceField(String strFieldValue) {
	// No position flags are added: the name follows the flag directly, so "ID" becomes "$@SeqID",
	// which getSequenceField turns back into "ID".
	return new StringBuilder().append(SEQUENCE_FLAG).append(strFieldValue).toString();
    }

    /**
     * Using for encrypt Null value
     * 
     * @param strFieldValue
     *                String
     * @return String
     */
    public static String markNullField(String strFieldValue) {
	// Same scheme as markSequenceField: "X" becomes "$@NullX", and getNullField strips the
	// six-character flag.
	return new StringBuilder().append(NULL_FLAG).append(strFieldValue).toString();
    }

    /**
     * get Date Field Format
     * 
     * @throws AppException
     */
    public static String getDateFormatField(String strInputString) throws AppException {
	// A null argument throws NullPointerException here, as in every decoder and is* test, since
	// each begins with startsWith.
	if (!strInputString.startsWith(DATE_FLAG)) {
	    throw new AppException("CRM-00107", strInputString + " không phải là trường ngay thang ");
	}
	int iFirstIndex = 0;
	int iSecondIndex = 0;

	iFirstIndex = strInputString.indexOf(FIRST_FLAG);
	// Trace for "$@0$@1HIRE_DATE$@2dd/MM/yyyy": $@2 is found at 15, plus 3 gives 18, and
	// substring(18) is "dd/MM/yyyy".
	iSecondIndex = strInputString.indexOf(SECOND_FLAG) + SECOND_FLAG.length();
	// The $@1 position only has to exist; the result is everything after the first $@2.
	if (iFirstIndex < 0)
	    throw new AppException("CRM-00108", strInputString + " không có cờ xác định tên trường");
	// When $@2 is absent, indexOf gives -1 and the sum is 2, below the flag length of 3; this test
	// detects that case.
	if (iSecondIndex < SECOND_FLAG.length())
	    throw new AppException("CRM-00109", strInputString + " không có cờ xác định định dạng trường");
	return strInputString.substring(iSecondIndex, strInputString.length());
    }

    /**
     * get compare date Format
     * 
     * @throws AppException
     */
    public static String getCompareDateFormatField(String strInputString) throws AppException {
	if (!strInputString.startsWith(COMPARE_DATE_FLAG)) {
	    throw new AppException("CRM-00110", strInputString + " không phải là trường Date so sánh");
	}
	int iBeforeIndex = 0;
	int iAfterIndex = 0;

	// Trace for "$@DC$@1D$@2yyyy$@3$@(>=)": $@2 at 8 gives start 11 and $@3 at 15 is the end, so
	// the result is "yyyy".
	iBeforeIndex = strInputString.indexOf(SECOND_FLAG) + SECOND_FLAG.length();
	iAfterIndex = strInputString.indexOf(THIRD_FLAG);
	if (iBeforeIndex < SECOND_FLAG.length())
	    throw new AppException("CRM-00111", strInputString + " không có cờ xác định định dạng trường");
	if (iAfterIndex < 0)
	    throw new AppException("CRM-00112", strInputString + " không có cờ xác kiểu so sánh");
	// If $@3 appears before the first $@2, begin exceeds end and substring throws
	// StringIndexOutOfBoundsException rather than AppException.
	return strInputString.substring(iBeforeIndex, iAfterIndex);
    }

    /**
     * get coompare date field
     * 
     * @return String
     * @throws AppException
     */
    public static String getCompareDateField(String strInputString) throws AppException {
	if (!strInputString.startsWith(COMPARE_DATE_FLAG)) {
	    throw new AppException("CRM-00110", strInputString + " không phải là trường Date so sánh");
	}
	int iBeforeIndex = 0;
	int iAfterIndex = 0;
	// For the same example string, $@1 at 4 gives start 7 and $@2 at 8 is the end, returning "D".
	iBeforeIndex = strInputString.indexOf(FIRST_FLAG) + FIRST_FLAG.length();
	iAfterIndex = strInputString.indexOf(SECOND_FLAG);

	if (iBeforeIndex < FIRST_FLAG.length())
	    throw new AppException("CRM-00113", strInputString + " không có cờ xác định tên trường");
	if (iAfterIndex < 0)
	    throw new AppException("CRM-00109", strInputString + " không có cờ xác định định dạng trường");
	return strInputString.substring(iBeforeIndex, iAfterIndex);
    }

    /**
     * get type of compare date field
     * 
     * @return String
     * @throws AppException
     */
    public static String getTypeOfCompareDateField(String strInputString) throws AppException {
	if (!strInputString.startsWith(COMPARE_DATE_FLAG)) {
	    throw new AppException("CRM-00110", strInputString + " không phải là trường Date so sánh");
	}
	int iBeforeIndex = 0;
	int iAfterIndex = 0;
	// For the same example, $@3 at 15 plus 3 gives 18, and the rest of the string, "$@(>=)", is
	// returned as the operator.
	iBeforeIndex = strInputString.indexOf(THIRD_FLAG) + THIRD_FLAG.length();
	iAfterIndex = strInputString.length();

	if (iBeforeIndex < THIRD_FLAG.length())
	    throw new AppException("CRM-00112", strInputString + " không có cờ xác kiểu so sánh");
	if (iAfterIndex < iBeforeIndex)
	    throw new AppException("CRM-00114", strInputString + " không có trường kiểu so sánh");
	return strInputString.substring(iBeforeIndex, iAfterIndex);
    }

    /**
     * is date field
     */
    public static boolean isStringDate(String strInputString) {
	// Only the prefix is tested, so a value that passes can still make getDateField or
	// getDateFormatField throw if its position flags are missing.
	if (strInputString.startsWith(DATE_FLAG)) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * is date Compare field
     */
    public static boolean isStringCompareDate(String strInputString) {
	if (strInputString.startsWith(COMPARE_DATE_FLAG)) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * is type of compare date field is >=
     */
    public static boolean isLargerOrEqualCompareDate(String strInputString) throws AppException {
	// Input that is not a date comparison makes getTypeOfCompareDateField throw, so this and the
	// other date predicates propagate AppException instead of returning false.
	if (getTypeOfCompareDateField(strInputString).equals(LARGER_OR_EQUAL)) {
	    return true;
	} else
	    return false;
    }

    /**
     * is type of compare date field is <=
     */
    public static boolean isSmallerOrEqualCompareDate(String strInputString) throws AppException {
	if (getTypeOfCompareDateField(strInputString).equals(SMALLER_OR_EQUAL)) {
	    return true;
	} else
	    return false;
    }

    /**
     * is type of compare date field is >
     */
    public static boolean isLargerCompareDate(String strInputString) throws AppException {
	if (getTypeOfCompareDateField(strInputString).equals(LARGER)) {
	    return true;
	} else
	    return false;
    }

    /**
     * is type of compare date field is <
     */
    public static boolean isSmallerCompareDate(String strInputString) throws AppException {
	if (getTypeOfCompareDateField(strInputString).equals(SMALLER)) {
	    return true;
	} else
	    return false;
    }

    /**
     * is type of compare date field is =
     */
    public static boolean isEqualCompareDate(String strInputString) throws AppException {
	if (getTypeOfCompareDateField(strInputString).equals(EQUAL)) {
	    return true;
	} else
	    return false;
    }

    /**
     * is Null field
     */
    public static boolean isNullField(String strInputString) {
	if (strInputString.startsWith(NULL_FLAG)) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * is Sequence field
     * 
     * @return boolean
     */
    public static boolean isSequenceField(String strInputString) {
	if (strInputString.startsWith(SEQUENCE_FLAG)) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * get field name of Date type
     * 
     * @throws AppException
     */
    public static String getDateField(String strInputString) throws AppException {
	// Trace for "$@0$@1HIRE_DATE$@2dd/MM/yyyy": start 3 + 3 = 6, end 15, giving "HIRE_DATE".
	if (!strInputString.startsWith(DATE_FLAG)) {
	    throw new AppException("CRM-00115", strInputString + " không phải là trường Date");
	}
	int iFirstIndex = 0;
	int iSecondIndex = 0;

	iFirstIndex = strInputString.indexOf(FIRST_FLAG) + FIRST_FLAG.length();
	iSecondIndex = strInputString.indexOf(SECOND_FLAG);
	if (iFirstIndex < FIRST_FLAG.length())
	    throw new AppException("CRM-00108", strInputString + " không có cờ xác định tên trường");
	if (iSecondIndex < 0)
	    throw new AppException("CRM-00111", strInputString + " không có cờ xác định định dạng trường");
	return strInputString.substring(iFirstIndex, iSecondIndex);
    }

    /**
     * get field name of sequece type
     * 
     * @throws AppException
     */
    public static String getSequenceField(String strInputString) throws AppException {
	if (!strInputString.startsWith(SEQUENCE_FLAG)) {
	    throw new AppException("CRM-00116", strInputString + " không phải là trường sequence!");
	}
	int iIndex = 0;
	// After the startsWith check indexOf returns 0, so iIndex is the flag length 5; a bare "$@Seq"
	// yields an empty field name.
	iIndex = strInputString.indexOf(SEQUENCE_FLAG) + SEQUENCE_FLAG.length();
	return strInputString.substring(iIndex, strInputString.length());
    }

    /**
     * get field name of Null type
     * 
     * @throws AppException
     */
    public static String getNullField(String strInputString) throws AppException {
	if (!strInputString.startsWith(NULL_FLAG)) {
	    throw new AppException("CRM-00117", strInputString + " không phải là trường Null");
	}
	int iIndex = 0;
	// As in getSequenceField, iIndex equals the flag length, 6 here, and a bare flag yields an
	// empty string.
	iIndex = strInputString.indexOf(NULL_FLAG) + NULL_FLAG.length();
	return strInputString.substring(iIndex, strInputString.length());
    }

    /**
     * get compare number field
     * 
     * @return String
     * @throws AppException
     */
    public static String getCompareNumberField(String strInputString) throws AppException {
	if (!strInputString.startsWith(COMPARE_NUMBER_FLAG)) {
	    throw new AppException("CRM-00120", strInputString + " không phải là trường Number so sánh");
	}
	int iBeforeIndex = 0;
	int iAfterIndex = 0;

	// Trace for "$@NC$@1AMOUNT$@2$@>": start 4 + 3 = 7 and $@2 at 13, giving "AMOUNT".
	iBeforeIndex = strInputString.indexOf(FIRST_FLAG) + FIRST_FLAG.length();
	iAfterIndex = strInputString.indexOf(SECOND_FLAG);
	if (iBeforeIndex < FIRST_FLAG.length())
	    throw new AppException("CRM-00121", strInputString + " không có cờ xác định tên trường");
	if (iAfterIndex < 0)
	    throw new AppException("CRM-00122", strInputString + " không có cờ xác định dạng so sánh");
	return strInputString.substring(iBeforeIndex, iAfterIndex);
    }

    /**
     * get type of compare number field
     * 
     * @return String
     * @throws AppException
     */
    public static String getTypeOfCompareNumberField(String strInputString) throws AppException {
	if (!strInputString.startsWith(COMPARE_NUMBER_FLAG)) {
	    throw new AppException("CRM-00120", strInputString + " không phải là trường Number so sánh");
	}
	int iBeforeIndex = 0;
	int iAfterIndex = 0;

	// Everything after the first $@2 is the operator; in the example above, start 16 yields "$@>".
	iBeforeIndex = strInputString.indexOf(SECOND_FLAG) + SECOND_FLAG.length();
	iAfterIndex = strInputString.length();
	if (iBeforeIndex < SECOND_FLAG.length())
	    throw new AppException("CRM-00122", strInputString + " không có cờ xác định kiểu so sánh");
	if (iAfterIndex < iBeforeIndex)
	    throw new AppException("CRM-00123", strInputString + " không có trường kiểu so sánh");
	return strInputString.substring(iBeforeIndex, iAfterIndex);
    }

    /**
     * is compare number
     */
    public static boolean isStringCompareNumber(String strInputString) {
	if (strInputString.startsWith(COMPARE_NUMBER_FLAG)) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * is type of compare number is >=
     */
    public static boolean isLargerOrEqualCompareNumber(String strInputString) throws AppException {
	// Like the date predicates, these throw AppException for input that is not a number comparison
	// rather than returning false.
	if (getTypeOfCompareNumberField(strInputString).equals(LARGER_OR_EQUAL)) {
	    return true;
	} else
	    return false;
    }

    /**
     * is type of compare number is <=
     */
    public static boolean isSmallerOrEqualCompareNumber(String strInputString) throws AppException {
	if (getTypeOfCompareNumberField(strInputString).equals(SMALLER_OR_EQUAL)) {
	    return true;
	} else
	    return false;
    }

    /**
     * is type of compare number is >
     */
    public static boolean isLargerCompareNumber(String strInputString) throws AppException {
	if (getTypeOfCompareNumberField(strInputString).equals(LARGER)) {
	    return true;
	} else
	    return false;
    }

    /**
     * is type of compare number is <
     */
    public static boolean isSmallerCompareNumber(String strInputString) throws AppException {
	if (getTypeOfCompareNumberField(strInputString).equals(SMALLER)) {
	    return true;
	} else
	    return false;
    }

    /**
     * is type of compare number is =
     */
    public static boolean isEqualCompareNumber(String strInputString) throws AppException {
	if (getTypeOfCompareNumberField(strInputString).equals(EQUAL)) {
	    return true;
	} else
	    return false;
    }

    /**
     * is type of compare number is !=
     */
    public static boolean isNotEqualCompareNumber(String strInputString) throws AppException {
	// Only the number side has a != test; a date comparison encoded with NOT_EQUAL decodes, but
	// none of the date predicates returns true for it.
	if (getTypeOfCompareNumberField(strInputString).equals(NOT_EQUAL)) {
	    return true;
	} else
	    return false;
    }

}
