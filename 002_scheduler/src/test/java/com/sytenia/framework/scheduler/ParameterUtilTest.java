/*
 * Feeds each ParameterUtil loader one malformed or out-of-range value and expects every call to
 * throw an AppException whose info is the parameter name passed in, "P". The temporary directory
 * supplies both a path that does not exist and a plain file for the directory loader. A final
 * check shows that an empty directory value is returned unchanged when both flags are false.
 */
package com.sytenia.framework.scheduler;

import static org.junit.jupiter.api.Assertions.*;

import com.sytenia.framework.util.AppException;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/**
 * ParameterUtil's validators refuse bad values with an AppException naming the parameter.
 */
class ParameterUtilTest {
	@TempDir
	Path mpthWork;

	@Test
	void validatorsRefuseBadValues() throws Exception {
		// Gives the directory loader a path that exists but is a regular file, not a directory.
		File flPlain = mpthWork.resolve("plain.txt").toFile();
		flPlain.createNewFile();
		Executable[] arrCall = {
			() -> ParameterUtil.loadMandatory("P", ""),
			() -> ParameterUtil.loadInteger("P", "1x"),
			() -> ParameterUtil.loadLong("P", ""),
			() -> ParameterUtil.loadDouble("P", "abc"),
			() -> ParameterUtil.loadUnsignedInteger("P", "-1"),
			() -> ParameterUtil.loadUnsignedLong("P", "-1"),
			() -> ParameterUtil.loadUnsignedDouble("P", "-0.5"),
			() -> ParameterUtil.loadTime("P", "25:00:00"),
			() -> ParameterUtil.loadDate("P", "31/02/2020"),
			() -> ParameterUtil.loadCustomDate("P", "yyyyMMdd", "2020-01-01"),
			() -> ParameterUtil.loadDirectory("P", "", true, true),
			() -> ParameterUtil.loadDirectory("P", mpthWork.resolve("none").toString(), false, false),
			() -> ParameterUtil.loadDirectory("P", flPlain.getPath(), true, false),
			() -> ParameterUtil.loadClass("P", "no.such.Class"),
			() -> ParameterUtil.loadResource("P", "no/such/resource.txt"),
			() -> ParameterUtil.loadYesNo("P", "yes"),
		};
		// The index in the message tells which call failed to throw.
		for (int iIndex = 0; iIndex < arrCall.length; iIndex++)
			assertEquals("P", assertThrows(AppException.class, arrCall[iIndex], "call " + iIndex).getInfo());
		assertEquals("", ParameterUtil.loadDirectory("P", "", false, false));
	}
}
