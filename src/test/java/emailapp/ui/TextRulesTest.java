package emailapp.ui;

import static org.junit.Assert.*;

import emailapp.resources.TextSource;
import emailapp.text.TextTemplate;
import emailapp.util.Resources;

import org.junit.Test;

/** The text rules the jobs rest on; no lcdui needed. */
public class TextRulesTest {

	@Test
	public void workerQueueEntryGivesBackCommandAndNonEmptyArgs() {
		// AbstractFolderSync.enqueueWithArgs joins keeping empties; its worker splits dropping them.
		String entry = Resources.join(new String[] { "3", "", "a", "b" }, '\n', true);
		// A join that keeps empties leaves the empty argument in place. The split below drops it.
		assertEquals("3\n\na\nb", entry);
		assertArrayEquals(new String[] { "3", "a", "b" }, Resources.split(entry, '\n', false));
		// A trailing empty argument leaves only the command.
		assertArrayEquals(new String[] { "5" }, Resources.split(Resources.join(new String[] { "5", "" }, '\n', true), '\n', false));
		assertArrayEquals(new String[] { "", "x", "" }, Resources.split(",x,", ',', true));
		// A null string splits to an empty array.
		assertEquals(0, Resources.split(null, ',', true).length);
		assertEquals("x,y", Resources.join(new String[] { "", "x", "y" }, ',', false));
	}

	@Test
	public void padLeftStripsTheLeadingPadOnly() {
		// Only leading pad characters are removed. A trailing space stays.
		assertEquals("bob ", Resources.padLeft(' ', "  bob "));
		assertEquals("", Resources.padLeft(' ', null));
	}

	@Test
	public void textIdsStayTokens() {
		assertEquals("#333 alice", TextSource.lookup(333, new String[] { "alice" }));
		assertEquals("#297", TextSource.lookup(297, null));
	}

	@Test
	public void substituteRules() {
		String[] v = { "a", "b", "c" };
		// "%%" gives one '%'.
		assertEquals("a-c 100%", TextTemplate.substitute("%1-%3 100%%", v));
		// an index past the values, an unknown token and a final '%' stay as text
		assertEquals("%z %4 %Q x%", TextTemplate.substitute("%z %4 %Q x%", v));
		// no values: the template as is, "%%" included
		assertEquals("%1 %%", TextTemplate.substitute("%1 %%", new String[0]));
	}
}
