/*
 * Scans the main Java sources for R field references in two tracked packages and checks, through
 * reflection and the app's Resources, that each field's id names a resource of that type and
 * entry. It collects every mismatch into one message so a single run lists them all. check()
 * compares one id and appends a line for it when the id is wrong or unknown.
 */
package com.drabero.framework;

import static org.junit.Assert.*;

import android.content.res.Resources;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RTest {

	private static final String[] TRACKED = { "com.drabero.framework", "com.telbenix.core" };
	/**
	 * The lookbehind stops a match from starting inside a longer name: "Foo.R.id.x" is not
	 * matched, while "com.drabero.framework.R.id.x" captures the package with its trailing dot.
	 */
	private static final Pattern REF = Pattern.compile("(?<![\\w.])((?:[a-z]+\\.)*)R\\.(\\w+)\\.(\\w+)");

	@Test
	public void theTrackedRNumbersTheCodeUsesAreTheResourcesOfTheirTypeAndName() throws Exception {
		TreeSet<String> refs = new TreeSet<String>();
		List<Path> files;
		try (Stream<Path> walk = Files.walk(Paths.get("src/main/java"))) {
			// The R.java files are skipped, so only code that uses the ids is scanned.
			files = walk.filter(p -> p.toString().endsWith(".java") && !p.endsWith("R.java")).collect(Collectors.toList());
		}
		for (Path file : files) {
			String text = new String(Files.readAllBytes(file), "UTF-8");
			// The package that an unqualified R means in this file. It is set by an import of a
			// tracked R or by the file's own package, and the last match wins.
			String local = null;
			for (String pkg : TRACKED) {
				if (text.contains("import " + pkg + ".R;") || text.startsWith("package " + pkg + ";")) {
					local = pkg;
				}
			}
			Matcher m = REF.matcher(text);
			while (m.find()) {
				// A qualified match drops its trailing dot. An unqualified match falls back to the
				// file's package, or null when the package is untracked.
				String pkg = m.group(1).isEmpty() ? local : m.group(1).substring(0, m.group(1).length() - 1);
				if (pkg != null && (pkg.equals(TRACKED[0]) || pkg.equals(TRACKED[1]))) {
					// The "$" form is the binary name that Class.forName needs for the nested
					// type, such as R$id.
					refs.add(pkg + ".R$" + m.group(2) + " " + m.group(3));
				}
			}
		}
		// Guards against a scan that silently finds almost nothing, such as one run from the wrong
		// working directory.
		assertTrue(refs.toString(), refs.size() > 20);

		Resources res = RuntimeEnvironment.getApplication().getResources();
		StringBuilder wrong = new StringBuilder();
		for (String ref : refs) {
			Class<?> type = Class.forName(ref.substring(0, ref.indexOf(' ')));
			String name = ref.substring(ref.indexOf(' ') + 1);
			Field field = type.getField(name);
			// An int[] field is a styleable array, and each of its ids must be an attr.
			if (field.getType() == int[].class) {
				for (int id : (int[]) field.get(null)) {
					check(res, id, "attr", null, ref, wrong);
				}
			} else if (type.getSimpleName().equals("styleable")) {
				for (Field array : type.getFields()) {
					if (array.getType() == int[].class && name.startsWith(array.getName() + "_")) {
						int[] ids = (int[]) array.get(null);
						check(res, ids[field.getInt(null)], "attr", name.substring(array.getName().length() + 1), ref, wrong);
					}
				}
			} else {
				check(res, field.getInt(null), type.getSimpleName(), name, ref, wrong);
			}
		}
		assertEquals("", wrong.toString());
	}

	private static void check(Resources res, int id, String type, String name, String ref, StringBuilder wrong) {
		try {
			// Both the type and the entry name must match. A null name skips the entry-name check,
			// as for the ids of a styleable array.
			if (type.equals(res.getResourceTypeName(id)) && (name == null || name.equals(res.getResourceEntryName(id)))) {
				return;
			}
			wrong.append(ref).append(" is ").append(res.getResourceName(id)).append('\n');
		} catch (Resources.NotFoundException e) {
			// An id that resolves to nothing throws NotFoundException and is recorded as no
			// resource.
			wrong.append(ref).append(" is no resource\n");
		}
	}
}
