/*
 * Checks the shared ConfigUtil against the app's config.properties asset: plain keys come back as
 * the file holds them, a missing key gives null or the caller's default, and the name
 * {SYSTEM_CACHE} in a value or default becomes the app's cache folder path. Numbers and booleans
 * fall back to their default when the key is missing or unusable.
 */
package com.drabero.framework.util;

import static org.junit.Assert.*;

import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigUtilTest {

	private final ConfigUtil config = ConfigUtil.getInstance();

	@Test
	public void propertiesAreReadWithTheirDefaultsAndSystemNamesExpanded() throws Exception {
		Properties file = new Properties();
		file.load(RuntimeEnvironment.getApplication().getAssets().open("config.properties"));
		assertEquals(file.getProperty("SERVER_IWAA"), config.getProperty("SERVER_IWAA"));
		assertNull(config.getProperty("NO_SUCH_KEY"));
		assertEquals("x", config.getProperty("NO_SUCH_KEY", "x"));
		// A key that is present with an empty value yields "", not the default.
		assertEquals("", config.getProperty("DATABASE_CONFIG", "x"));
		String cache = RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath();
		assertEquals(cache + "/aquery", config.getProperty("DEFAULT_FILECACHE_DIR"));
		assertEquals(cache + "/a", config.getProperty("NO_SUCH_KEY", "{SYSTEM_CACHE}/a"));
		// An unknown braced name is left in the text as it is.
		assertEquals("{NO_SUCH_NAME}/a", config.getProperty("NO_SUCH_KEY", "{NO_SUCH_NAME}/a"));
	}

	@Test
	public void numbersFallBackToTheDefaultWhenMissingOrNotANumber() {
		assertEquals(30000, config.getNumber("DEFAULT_NETWORK_TIMEOUT", 1));
		assertEquals(12, config.getNumber("NO_SUCH_KEY", 12));
		// A value that does not parse as a number gives the default.
		assertEquals(5, config.getNumber("SERVER_IWAA", 5));
		assertEquals(5, config.getNumber("DATABASE_CONFIG", 5));
	}

	@Test
	public void booleansAreTrueOnlyForTrueAndDefaultWhenMissing() {
		assertTrue(config.getBoolean("DEFAULT_NETWORK_GZIP", false));
		assertFalse(config.getBoolean("DEFAULT_ENABLE_DEBUG", true));
		assertTrue(config.getBoolean("NO_SUCH_KEY", true));
	}
}
