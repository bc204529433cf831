package it.pelnonex.boaris.flying;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs the game as the phone would, for -Dseconds (default 10): see the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers="land")
public class Play
{
	@Test
	public void play()
	{
		// -Dseconds=N runs N*1000 ms, e.g. 30 gives 30000.
		new GameHost().run(1000L*Long.getLong("seconds",10L));
	}
}
