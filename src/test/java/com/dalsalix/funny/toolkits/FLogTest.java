/*
 * Checks that a stat log reaches the test server as a tab-separated user and action line, and that
 * each debug log appends a dated line to a local file.
 */
package com.dalsalix.funny.toolkits;

import static org.junit.Assert.assertTrue;

import com.dalsalix.funny.FunnyTestBase;
import com.dalsalix.funny.datastore.FileIOHelper;

import org.junit.Test;

public class FLogTest extends FunnyTestBase
{
	@Test
	public void statLogPostsUserAndActionAndDebugLogAppendsADatedLine() throws Exception
	{
		FLog.SendStatLog("device-1", "FunnyActivity.share.3");
		// When both arguments are null, the server is expected to record a fallback key and
		// action, as the second wait condition shows.
		FLog.SendStatLog(null, null);
		idleUntil(() -> serverFile("stat.log").contains("device-1\tFunnyActivity.share.3\n")
				&& serverFile("stat.log").contains("demo_test_key\tdemo_test_action\n"));

		FLog.d("第一行");
		FLog.d("second line");
		String sLog = new String(FileIOHelper.Read("debug.log"), "UTF-8");
		// The (?s) flag lets .* span earlier lines, so only the two newest entries must sit at the
		// end, each with a date-time and a tab in front.
		assertTrue(sLog, sLog.matches("(?s).*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\t第一行\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\tsecond line\n"));
	}
}
