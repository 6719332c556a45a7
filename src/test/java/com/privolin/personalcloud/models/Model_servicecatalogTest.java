/*
 * Checks the service's activity list: adds keep insertion order, removal by code takes out only
 * the first activity whose code matches regardless of case, an unknown code changes nothing, and
 * removal by object shifts later activities forward.
 */
package com.privolin.personalcloud.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;

public class Model_servicecatalogTest {

	private static Model_activitycatalog activity(String code) {
		Model_activitycatalog a = new Model_activitycatalog();
		a.ACActivityCatalogCode = code;
		return a;
	}

	@Test
	public void listOperationsAndLoopRemovalOfTheFirstMatchOnly() {
		Model_servicecatalog service = new Model_servicecatalog("S1", "Backup", 1, 'M', 0, 'K', 2);
		Model_activitycatalog a = activity("A"), b = activity("B"), a2 = activity("a");
		service.addActivityElement(a);
		service.addActivityElement(b);
		service.addActivityElement(a2);
		// Both "A" and "a" match; only the first, a, goes, leaving b and a2.
		service.removeActivityElementLoop("a");
		assertEquals(Arrays.asList(b, a2), service.getActivityListOfTheService());
		service.removeActivityElementLoop("none");
		assertEquals(1, service.ActivityindexOf(a2));
		service.removeActivityElement(b);
		assertSame(a2, service.getActivityElement(0));
	}
}
