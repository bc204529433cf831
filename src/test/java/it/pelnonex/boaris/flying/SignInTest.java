/*
 * Covers Play Games sign-in from Settings and the cloud save that goes with it. SnapshotsClient
 * and AchievementsClient expose static state that a test can set and read: the stored snapshot,
 * failing commits, and reported achievements. signIn() answers the activity's sign-in request
 * itself, and clearCloud empties the stored snapshot and turns commit failure off after each test.
 * The load tests save a second Cloud into a snapshot, store its bytes, and then call the globals'
 * load to see which copy wins.
 */
package it.pelnonex.boaris.flying;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.SnapshotsClient;

import it.pelnonex.boaris.flying.controls.Button;
import it.pelnonex.boaris.flying.dialog.Dialog;
import it.calleto.google.UlSnapshot;

import java.util.Arrays;

import com.google.android.gms.games.snapshot.Snapshot;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers="land")
public class SignInTest
{
	private GameHost mHost;
	private Button mPlayServices;

	@After
	public void clearCloud()
	{
		SnapshotsClient.setStored(Cloud.getDefaultFileName(),null);
		SnapshotsClient.failCommits(false);
	}

	private Cloud cloud()
	{
		return ((Globals)GameHost.field(mHost.main(),"mGlobals")).getCloudMirror();
	}

	/** Boots to Home (unless booted), opens Settings and presses Play Games; the sign-in intent is answered as given. */
	private void signIn(String accountId)
	{
		// Tests that made mHost before signing in keep it; the others get a fresh host here.
		if (mHost==null)
			mHost=new GameHost();
		Dialog home=mHost.shown("mDialogHome");
		mHost.click(GameHost.field(home,"mButtonSettings"));
		Dialog settings=mHost.shown("mDialogSettings");
		mPlayServices=GameHost.field(settings,"mButtonPlayServices");
		mHost.click(mPlayServices);
		ShadowActivity activity=shadowOf((Activity)mHost.activity);
		Intent request=activity.getNextStartedActivityForResult().intent;
		// A null account id answers RESULT_OK with no data intent, which the game must treat as a
		// cancelled sign-in.
		activity.receiveResult(request,Activity.RESULT_OK,accountId==null?null:new Intent().putExtra(GoogleSignInAccount.EXTRA_ID,accountId));
		mHost.frame();
	}

	@Test
	public void signInTurnsConnectedAndReportsCompletedAchievements()
	{
		mHost=new GameHost();
		mHost.shown("mDialogHome");
		// Completed and evaluated before sign-in, so the achievement can only reach the client
		// when the connection is made.
		cloud().completeAchievement(3);
		Globals.getAchievement(3).evaluate(cloud());
		signIn("player");
		assertEquals("CONNECTED",GameHost.text(mPlayServices));
		// The check passes whether the achievement was unlocked outright or reported as steps.
		assertTrue(AchievementsClient.getUnlocked().contains("YOUR_ACHIEVEMENT_ID_3")||AchievementsClient.getSteps().containsKey("YOUR_ACHIEVEMENT_ID_3"));
	}

	@Test
	public void cancelledSignInStaysDisconnected()
	{
		signIn(null);
		assertEquals("DISCONNECTED",GameHost.text(mPlayServices));
	}

	@Test
	public void signOutSavesProgressToTheCloudCopyFirst()
	{
		signIn("player");
		cloud().addCoins(1234);
		// While connected, the same button signs out, and the snapshot must be written by the time
		// it has.
		mHost.click(mPlayServices);
		byte[] stored=SnapshotsClient.getStored(Cloud.getDefaultFileName());
		// The stored bytes must start with the six ASCII bytes of boaris.
		assertArrayEquals("boaris".getBytes(),Arrays.copyOf(stored,6));
		Cloud copy=new Cloud();
		// Loading the stored bytes into a fresh Cloud must give the live coins, which shows the
		// 1234 added were saved.
		copy.load(mHost.activity,new UlSnapshot(new Snapshot("copy",stored)));
		assertEquals(cloud().getCoins(),copy.getCoins());
		assertFalse(mHost.activity.getAccount().isSignedIn());
		assertEquals("DISCONNECTED",GameHost.text(mPlayServices));
	}

	@Test
	public void failedCloudSaveStillSignsOut()
	{
		signIn("player");
		SnapshotsClient.failCommits(true);
		mHost.click(mPlayServices);
		assertFalse(mHost.activity.getAccount().isSignedIn());
		// The failed commit shows only in the save state; sign-out still happens.
		assertEquals(Globals.SAVE_PROGRESS_FAILED,((Globals)GameHost.field(mHost.main(),"mGlobals")).getSaveProgress());
	}

	@Test
	public void loadTakesTheCloudCopyOnlyWhenItsProgressiveIsNewer()
	{
		signIn("player");
		Globals globals=GameHost.field(mHost.main(),"mGlobals");
		Cloud other=new Cloud();
		other.assign(cloud());
		other.addCoins(500);
		UlSnapshot snapshot=new UlSnapshot(new Snapshot("other",new byte[0]));
		other.save(mHost.activity,snapshot);
		SnapshotsClient.setStored(Cloud.getDefaultFileName(),snapshot.getData());
		int coins=cloud().getCoins();
		globals.load(mHost.activity);
		// The copy was made with assign and has the same progressive, so it isn't taken and the
		// local coins stay.
		assertEquals(coins,cloud().getCoins());

		// After two increments the copy's progressive is higher, and loading must bring in its
		// extra 500 coins.
		other.incrementProgressive();
		other.incrementProgressive();
		other.save(mHost.activity,snapshot);
		SnapshotsClient.setStored(Cloud.getDefaultFileName(),snapshot.getData());
		globals.load(mHost.activity);
		assertEquals(coins+500,cloud().getCoins());
	}

	@Test
	public void aNewerCloudCopyKeepsTheBestTimeOfALevelOnlyCompletedHere()
	{
		signIn("player");
		Cloud other=new Cloud();
		other.assign(cloud());
		other.incrementProgressive();
		other.incrementProgressive();
		UlSnapshot snapshot=new UlSnapshot(new Snapshot("other",new byte[0]));
		other.save(mHost.activity,snapshot);
		SnapshotsClient.setStored(Cloud.getDefaultFileName(),snapshot.getData());
		// The best time of 90 is set and saved locally only after the cloud copy is built, so the
		// copy lacks it. Loading must still take the copy's progressive and yet keep 90.
		cloud().updateLocationBestTime(0,90);
		cloud().save(mHost.activity,Cloud.getDefaultFileName());
		((Globals)GameHost.field(mHost.main(),"mGlobals")).load(mHost.activity);
		assertEquals(other.getProgressive(),cloud().getProgressive());
		assertEquals(90,cloud().getLocationBestTime(0));
	}
}
