/*
 * Checks the map's unlock flow. With location 1 marked for unlocking in the cloud mirror, opening
 * the map must finish the unlock and settle on it, and Ok must load it as the current location
 * with Home shown.
 */
package it.pelnonex.boaris.flying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.pelnonex.boaris.flying.dialog.MapDialog;
import it.pelnonex.boaris.flying.game.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers="land")
public class MapTest
{
	@Test
	public void mapUnlocksTheUnlockableLocationAndOkLoadsIt()
	{
		GameHost host=new GameHost();
		host.shown("mDialogHome");
		Cloud cloud=((Globals)GameHost.field(host.main(),"mGlobals")).getCloudMirror();
		// Marked before the map opens, so the map has an unlockable location to act on.
		cloud.beginUnlockLocation(1);
		host.click("mDialogHome","mButtonLevelSelect");
		MapDialog map=host.shown("mDialogMap");
		// Both flags must be down before the checks, so the id and the unlock state are asserted
		// only once the map has settled.
		host.until(()->!(boolean)GameHost.field(map,"mUnlocking")&&!(boolean)GameHost.field(map,"mCentering"),10000);
		assertTrue(cloud.isLocationUnlocked(1));
		assertEquals(1,map.getLocationId());

		host.click("mDialogMap","mButtonOk");
		// Location 1 and a shown Home are required together, so the wait covers the whole load and
		// can't pass on Home alone.
		host.until(()->((Location)GameHost.field(host.main(),"mLocation")).getId()==1&&((it.pelnonex.boaris.flying.dialog.Dialog)GameHost.field(host.main(),"mDialogHome")).isShown(),20000);
		assertEquals(1,cloud.getLocationId());
		assertEquals("city",((Location)GameHost.field(host.main(),"mLocation")).getName());
	}
}
