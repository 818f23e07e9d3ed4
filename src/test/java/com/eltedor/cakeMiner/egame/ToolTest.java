/*
 * Checks Tool on fixed timestamps only, so the results never depend on the current clock.
 */
package com.eltedor.cakeMiner.egame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ToolTest {

	@Test
	public void padsOnTheLeftToTheLength() {
		assertEquals("03", Tool.getNumStrFor0(3, 2));
		// A number already longer than len comes back whole and is never cut.
		assertEquals("2025", Tool.getNumStrFor0(2025, 2));
	}

	@Test
	public void addsMinutesAcrossHourDayMonthAndYear() {
		assertEquals("2025-03-04 11:05:00", Tool.addMinTime("2025-03-04 10:50:00", 15));
		assertEquals("2025-03-05 00:10:00", Tool.addMinTime("2025-03-04 23:50:00", 20));
		assertEquals("2025-05-01 00:00:00", Tool.addMinTime("2025-04-30 23:59:00", 1));
		// 90 minutes after 23:00 on the last day of the year lands at 00:30 on the first day of
		// the next year.
		assertEquals("2026-01-01 00:30:00", Tool.addMinTime("2025-12-31 23:00:00", 90));
	}

	@Test
	public void beforeIsStrict() {
		assertTrue(Tool.isDateBefore("2025-12-31 23:59:00", "2026-01-01 00:00:00"));
		// Equal times give false, because before is strict.
		assertFalse(Tool.isDateBefore("2026-01-01 00:00:00", "2026-01-01 00:00:00"));
		assertFalse(Tool.isDateBefore("2026-01-01 00:00:01", "2026-01-01 00:00:00"));
	}
}
