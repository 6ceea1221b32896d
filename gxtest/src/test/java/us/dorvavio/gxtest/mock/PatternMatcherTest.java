/*
 * Checks PatternMatcher: text outside {{ }} is matched literally, each {{ }} segment as a regex,
 * and the whole pattern may match anywhere in the text.
 */
package us.dorvavio.gxtest.mock;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.PatternSyntaxException;

import org.junit.jupiter.api.Test;

class PatternMatcherTest {

	@Test
	void matchesLiteralTextVerbatimAndSegmentsAsRegexAnywhere() {
		String pattern = "WHERE ID = {{\\d+}} AND NAME = 'a.b'";
		assertTrue(PatternMatcher.matches(pattern, "SELECT * FROM T WHERE ID = 42 AND NAME = 'a.b' ORDER BY ID"));
		// The dot in 'a.b' is literal outside a segment, so 'axb' fails.
		assertFalse(PatternMatcher.matches(pattern, "SELECT * FROM T WHERE ID = 42 AND NAME = 'axb'"));
		assertFalse(PatternMatcher.matches(pattern, "SELECT * FROM T WHERE ID = x AND NAME = 'a.b'"));
		assertTrue(PatternMatcher.matches("ID IN ({{\\d+}}, {{\\d+}})", "WHERE ID IN (1, 2)"));
	}

	@Test
	void throwsOnAnInvalidEmbeddedRegex() {
		// An invalid segment regex throws instead of returning false.
		assertThrows(PatternSyntaxException.class, () -> PatternMatcher.matches("ID = {{[0-9}}", "ID = 1"));
	}
}
