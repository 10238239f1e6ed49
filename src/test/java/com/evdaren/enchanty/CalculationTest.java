/*
 * Checks Calculation against the app's string resources. calc fills two parallel lists,
 * enchantment names and their chances, for a material, an item and a table level. getPerc1 to
 * getPerc3 report three numbers that follow the level. revCalc lists the table levels at which one
 * enchantment level can appear. setUp makes a new Calculation for each test, but calls within one
 * test share that object.
 */
package com.evdaren.enchanty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The runner supplies an Application context, so Calculation can read resources without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculationTest {
	private Context context;
	private Calculation c;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		c = new Calculation(context);
	}

	private String s(int id) {
		return context.getString(id);
	}

	/**
	 * Sums the chances from the last calc: a total of 100 means exactly one enchantment is drawn,
	 * and a larger total means several can land on one item.
	 */
	private float total() {
		float sum = 0;
		for (float p : c.getProb()) {
			sum += p;
		}
		return sum;
	}

	@Test
	public void calcListsOnlyTheItemsEnchantmentsHighestFirst() {
		c.calc(s(R.string.wood), s(R.string.bow), 30);
		ArrayList<String> names = new ArrayList<String>(c.getNames());
		assertFalse(names.isEmpty());
		assertEquals(names.size(), c.getProb().size());
		for (int i = 0; i < names.size(); i++) {
			// Names are matched against English text, so the test relies on the default resources.
			assertTrue(names.get(i), names.get(i).matches("(Power|Punch|Flame|Infinity|Unbreaking) [IV]+"));
			assertTrue(c.getProb().get(i) > 0 && c.getProb().get(i) <= 100);
			// Each chance is at most the one before it, so the list is sorted highest first.
			assertTrue(i == 0 || c.getProb().get(i) <= c.getProb().get(i - 1));
		}
		// Levels 0 and 31 lie outside the 1 to 30 the input field accepts, yet the same names must
		// come back in the same order.
		c.calc(s(R.string.wood), s(R.string.bow), 0);
		assertEquals(names, c.getNames());
		c.calc(s(R.string.wood), s(R.string.bow), 31);
		assertEquals(names, c.getNames());
	}

	@Test
	public void percsFollowTheTableLevelAndBooksLeaveThem() {
		// Diamond sword at level 30 gives 32, 16 and 8, each half of the one before.
		c.calc(s(R.string.diamond), s(R.string.sword), 30);
		assertEquals(32, c.getPerc1());
		assertEquals(16, c.getPerc2());
		assertEquals(8, c.getPerc3());
		// A book calc at level 1 must leave getPerc1 at the sword's 32 rather than overwrite it.
		c.calc(s(R.string.book), s(R.string.book), 1);
		assertEquals(32, c.getPerc1());
		c.calc(s(R.string.iron), s(R.string.pickaxe), 1);
		assertEquals(2, c.getPerc1());
		assertEquals(2, c.getPerc2());
		assertEquals(2, c.getPerc3());
	}

	@Test
	public void revCalcListsTheTableLevelsWhereTheEnchantmentCanAppear() {
		c.revCalc(s(R.string.gold), s(R.string.sword), s(R.string.sharpness), "I");
		ArrayList<String> rows = c.getRev();
		// substring(0, 9) assumes the English "Level 1: ", which is nine characters.
		assertEquals(s(R.string.level) + " 1: ", rows.get(0).substring(0, 9));
		int previous = 0;
		Pattern row = Pattern.compile(s(R.string.level) + " (\\d+): \\d+\\.\\d+%");
		for (String r : rows) {
			Matcher m = row.matcher(r);
			assertTrue(r, m.matches());
			int level = Integer.parseInt(m.group(1));
			// Sharpness I needs a modified level of 21 at most, out of reach above table level 23.
			assertTrue(level > previous && level <= 23);
			previous = level;
		}
		// A second reverse calculation on the same object lists only its own levels.
		c.revCalc(s(R.string.diamond), s(R.string.sword), s(R.string.sharpness), "V");
		assertTrue(c.getRev().toString(), c.getRev().isEmpty());

		Calculation gold = new Calculation(context);
		gold.revCalc(s(R.string.gold), s(R.string.sword), s(R.string.sharpness), "V");
		for (String r : gold.getRev()) {
			// Sharpness V needs 45, which a gold sword reaches only from table level 28.
			assertTrue(r, Integer.parseInt(r.replaceAll("\\D*(\\d+):.*", "$1")) >= 28);
		}
		Calculation diamond = new Calculation(context);
		diamond.revCalc(s(R.string.diamond), s(R.string.sword), s(R.string.sharpness), "V");
		// A diamond sword reaches Sharpness V at no table level, so its list is empty.
		assertTrue(diamond.getRev().isEmpty());
	}

	@Test
	public void aBookDrawsOneEnchantmentAndOtherItemsCanDrawMore() {
		c.calc(s(R.string.book), s(R.string.book), 30);
		// The 0.01 tolerance absorbs float rounding in the sum.
		assertEquals(100, total(), 0.01);
		c.calc(s(R.string.diamond), s(R.string.sword), 30);
		assertTrue(total() > 100);
	}

	@Test
	public void theMaterialsEnchantabilityDecidesTheReachableLevels() {
		// At level 1 a gold pickaxe can reach Efficiency II, while stone stops at Efficiency I.
		c.calc(s(R.string.gold), s(R.string.pickaxe), 1);
		assertTrue(c.getNames().contains(s(R.string.efficiency2)));
		c.calc(s(R.string.stone), s(R.string.pickaxe), 1);
		assertFalse(c.getNames().contains(s(R.string.efficiency2)));
		assertTrue(c.getNames().contains(s(R.string.efficiency1)));
	}
}
