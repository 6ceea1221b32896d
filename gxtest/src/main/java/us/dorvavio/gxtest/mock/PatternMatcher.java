package us.dorvavio.gxtest.mock;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Patterns mix literal text with {{regex}} segments. Literal text is matched verbatim and the
 * segments are matched as regex.
 */
public class PatternMatcher {

	private static final String EXPRESSION_START_MARKER = "{{";
	private static final String EXPRESSION_END_MARKER = "}}";
	/**
	 * The reluctant group makes each expression end at the first "}}" after its "{{".
	 */
	private static final Pattern EXPRESSION_PATTERN = Pattern.compile(Pattern.quote(EXPRESSION_START_MARKER) + "(.*?)" + Pattern.quote(EXPRESSION_END_MARKER));

	/**
	 * Example: "ID = {{\d+}}" becomes \QID = \E\d+ and matches "WHERE ID = 42".
	 */
	public static boolean matches(String pattern, String stringToCheck) {
		if (pattern == null || stringToCheck == null) {
			return false;
		}
		
		StringBuilder stringBuilder = new StringBuilder();
		/*
		 * By this position program has already processed the part of the match pattern that
		 * was added to the final result (either an expression value, if expression is matched; or
		 * as it is a fixed simple String, which has been quoted to avoid capturing some characters
		 * as regex). Initially this position is the start of the full pattern.
		 */
		int currentIndex = 0;
		// We need to create a Matcher to be able to get each expression that we will try to match in a separate iteration
		Matcher matcher = EXPRESSION_PATTERN.matcher(pattern); 
		while (matcher.find()) { // Each call finds the next embedded expression
			/*
			 * The literal text before the expression is quoted so it is matched verbatim,
			 * while the expression itself is appended as a raw regex
			 */
			String literalPart = Pattern.quote(pattern.substring(currentIndex, matcher.start()));
			String embeddedRegex = pattern.substring(matcher.start() + EXPRESSION_START_MARKER.length(), matcher.end() - EXPRESSION_END_MARKER.length());
			stringBuilder.append(literalPart + embeddedRegex);
			/*
			 * This position match the end of the match expression, so next iteration must start reading from here, as this
			 * was the last part that was evaluated
			 */
			currentIndex = matcher.end();
		}
		
		/*
		 * When search finishes, append to the final regex remaining part of the original stored regex.
		 * This is a quoted String.
		 */
		if (currentIndex < pattern.length()) {
			stringBuilder.append(Pattern.quote(pattern.substring(currentIndex)));
		}
		
		// An invalid embedded regex makes compile throw PatternSyntaxException.
		Pattern processedPattern = Pattern.compile(stringBuilder.toString());
		// find(), not matches(), so the pattern may match anywhere in the statement; add ^ and $
		// inside an expression to anchor it.
		return processedPattern.matcher(stringToCheck).find();
	}
	
}
