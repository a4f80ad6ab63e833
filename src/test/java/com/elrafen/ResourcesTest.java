/*
 * Checks that every resource id in the app's R classes that the runtime can resolve maps back to
 * the same type and entry name as its field, and that at least as many ids resolved as public.xml
 * pins.
 */
package com.elrafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.obnorel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void eachShippedNumberNamesItsRField() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int shipped = 0;
		for (Class<?> type : R.class.getClasses()) {
			for (Field f : type.getFields()) {
				// Fields that are not plain ints, such as styleable arrays, become 0 and are
				// skipped by the package check below.
				int id = f.getType() == int.class ? f.getInt(null) : 0;
				// Only app-package ids, whose top byte is 0x7f, are checked. For example
				// 0x7f020001 >>> 24 gives 0x7f.
				if (id >>> 24 != 0x7f) {
					continue;
				}
				try {
					// Ids the runtime cannot resolve are skipped and not counted as shipped.
					res.getResourceName(id);
				} catch (Resources.NotFoundException e) {
					continue;
				}
				assertEquals(Integer.toHexString(id), type.getSimpleName() + "/" + f.getName(),
						res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id));
				shipped++;
			}
		}
		String pins = new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml")), StandardCharsets.UTF_8);
		// Each "<public " entry adds one piece to the split, so the piece count minus one is the
		// number of pinned entries.
		int pinned = pins.split("<public ").length - 1;
		assertTrue(shipped + " shipped < " + pinned + " pinned", shipped >= pinned);
	}
}
