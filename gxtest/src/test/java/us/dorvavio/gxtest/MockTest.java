/*
 * Checks that, while Mock is enabled, the provider the host consults skips or replaces objects by
 * name, and that disabling removes it. Calls go through run, which asks the provider before
 * executing, and each execution appends its class name and caller to ran.
 */
package us.dorvavio.gxtest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.genexus.mock.GXMockProvider;
import com.genexus.mock.IGXMock;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MockTest {

	static List<String> ran = new ArrayList<>();

	/** Runs an object as the host does: the mock provider is asked first. */
	static void run(original object, String parameter) throws Exception {
		IGXMock provider = GXMockProvider.getProvider();
		if (provider == null || !provider.handle(object, new Object[] { parameter })) {
			object.execute(parameter);
		}
	}

	@Test
	void skipsOrReplacesTheObjectsTheHostRuns() throws Exception {
		MockManager manager = new MockManager();
		Mock.getInstance().enable("us.dorvavio.gxtest", "objects");
		manager.skip("Original");
		// Skipped, so nothing is added; replacement has a different class name, so the next call
		// still runs it.
		run(new original(), "a");
		run(new replacement(), "b");

		Mock.getInstance().disable();
		assertNull(GXMockProvider.getProvider());
		Mock.getInstance().enable("us.dorvavio.gxtest", "objects");
		// After disable and a fresh enable, the earlier skip no longer applies.
		run(new original(), "c");
		manager.setMock("Original", "Replacement");
		// The provider creates replacement by name and calls its one-argument execute with "d".
		run(new original(), "d");

		assertEquals(List.of("replacement b", "original c", "replacement d"), ran);
	}
}

/** Objects named as the host names its objects: in lowercase. */
class original {
	public void execute(String caller) {
		MockTest.ran.add(getClass().getSimpleName() + " " + caller);
	}
}

class replacement extends original {
}
