/*
 * Checks that createName prefixes a name with the user code, and that getCleanFileName strips a
 * URL's path and that code back off.
 */
package com.privolin.personalcloud.parsers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FileNameTest {

	@Test
	public void namesArePrefixedWithTheUserAndCleanedBack() {
		FileName names = new FileName();
		String code = "abc20140205103000";
		assertEquals(code + "a.txt", names.createName("a.txt", code));
		String url = "https://s3.amazonaws.com/example-bucket/" + names.createContent("a.txt", code);
		assertEquals("a.txt", names.getCleanFileName(url));
		assertEquals("a.txt", names.getCleanFileName(url, code));
		// Every occurrence of the code is removed, not only the prefix.
		assertEquals("notes_.txt", names.getCleanFileName("u1notes_u1.txt", "u1"));
	}
}
