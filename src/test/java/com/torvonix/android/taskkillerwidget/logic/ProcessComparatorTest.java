/*
 * Checks ProcessComparator's order on bare KillProcessItems: packages in KillProcessActivity's
 * static protected set sort before all others whatever their memory, then larger memory first,
 * parsed from the text after "Memory (MB):". The comparator is built with null, so a comparison
 * needs only the items and that static set, which tearDown empties so it does not reach other
 * tests.
 */
package com.torvonix.android.taskkillerwidget.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvonix.android.taskkillerwidget.component.KillProcessActivity;
import com.torvonix.android.taskkillerwidget.component.KillProcessItem;

import org.junit.After;
import org.junit.Test;

public class ProcessComparatorTest {

	private final ProcessComparator comparator = new ProcessComparator(null);

	private static KillProcessItem item(String name, String memory) {
		KillProcessItem item = new KillProcessItem();
		item.setProcessName(name);
		item.setMemory(memory);
		return item;
	}

	@After
	public void tearDown() {
		KillProcessActivity.getProtectedPackages().clear();
	}

	@Test
	public void protectedComesFirstThenLargerMemory() {
		KillProcessActivity.getProtectedPackages().add("small.protected");
		KillProcessItem smallProtected = item("small.protected", "Memory (MB):5.00");
		KillProcessItem large = item("large", "Memory (MB):80.00");
		KillProcessItem medium = item("medium", "Memory (MB):20.50");
		// Protected 5 MB sorts before unprotected 80 MB, and the reverse call gives the opposite
		// sign.
		assertTrue(comparator.compare(smallProtected, large) < 0);
		assertTrue(comparator.compare(large, smallProtected) > 0);
		assertTrue(comparator.compare(large, medium) < 0);
		assertTrue(comparator.compare(medium, large) > 0);
	}

	@Test
	public void unparsableMemoryComparesEqual() {
		// Text after the prefix that is not a number makes compare return 0 in both directions
		// instead of throwing.
		KillProcessItem unknown = item("unknown", "Memory (MB):unknown");
		KillProcessItem known = item("known", "Memory (MB):80.00");
		assertEquals(0, comparator.compare(unknown, known));
		assertEquals(0, comparator.compare(known, unknown));
	}
}
