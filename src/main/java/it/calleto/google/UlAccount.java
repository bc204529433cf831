package it.calleto.google;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

/**
 * Wraps game sign-in, achievements, leaderboards and saved-game snapshots. Results reach the
 * caller only through Listener.
 */
public class UlAccount
{

	/**
	 * Request code that onActivityResult matches to recognise the sign-in result.
	 */
	private static final int RC_SIGN_IN = 9001;

	private Listener mListener = null;

	public interface Listener
	{
		void onSignInSucceeded();
		void onSignInFailed();
		void onSignOut();
		void onSnapshotLoadFailed(String filename);
		void onSnapshotLoadSucceeded(UlSnapshot snapshot);
		void onSnapshotSaveFailed(UlSnapshot snapshot);
		void onSnapshotSaveSucceeded(UlSnapshot snapshot);
		void onSnapshotCloseFailed(UlSnapshot snapshot);
		void onSnapshotCloseSucceeded(UlSnapshot snapshot);
		UlSnapshot onSnapshotConflict(UlSnapshot bestSnapshot, UlSnapshot conflictSnapshot);
	}

	// Client used to sign in to Google Services
	private GoogleSignInClient mGoogleSignInClient;

	// this flag is set to true if the activity is signed in
	private boolean mSignedIn;


	public UlAccount(Activity activity, Listener listener)
	{
		// Requests the snapshot scope, which the saved-game calls need. requestId makes getId
		// return the user id.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
				.requestScopes(Games.SCOPE_GAMES_SNAPSHOTS)
				.requestId()
				.build();
		mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
		// Starts signed out even if the platform remembers an account. All game calls stay
		// inactive until signIn succeeds in this instance.
		mSignedIn = false;
		mListener = listener;
	}

    /**
     * 
     * sign in using google local account. The result is delivered to onActivityResult().
     * 
     * @param activity
     */
	public void signIn(Activity activity)
	{
		activity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
	}

	/**
	 * 
	 * sign out from google local account.
	 * 
	 * @param activity
	 */
	public void signOut(Activity activity)
	{
		mGoogleSignInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>()
		{
			@Override
			public void onComplete(Task<Void> task)
			{
				// Cleared on completion whether or not sign-out succeeded.
				mSignedIn = false;
				fireOnSignOut();
			}
		});
	}
	
	/**
	 * check if app is signed in using google local account.
	 * 
	 * @return true if is already signed in, false otherwise.
	 */
	public boolean isSignedIn()
	{
		return mSignedIn;
	}

	/**
	 * get display name of signed in user.
	 * 
	 * @param activity
	 * @return signed in user name or null if not signed in.
	 */
	public String getDisplayName(Activity activity)
	{
		GoogleSignInAccount acc = getLastSignedInAccount(activity);
		if (acc != null)
			return acc.getDisplayName();
		else
			return null;
	}

	/**
	 * get email of signed in user.
	 * 
	 * @param activity
	 * @return signed in email or null if not signed in.
	 */
	public String getEmail(Activity activity)
	{
		GoogleSignInAccount acc = getLastSignedInAccount(activity);
		if (acc != null)
			return acc.getEmail();
		else
			return null;
	}

	/**
	 * get Id of signed in user.
	 * 
	 * @param activity
	 * @return signed in Id or null if not signed in.
	 */
	public String getId(Activity activity)
	{
		GoogleSignInAccount acc = getLastSignedInAccount(activity);
		if (acc != null)
			return acc.getId();
		else
			return null;
	}

	/**
	 * enable popups to point to top center of activity.
	 * 
	 * @param activity
	 */
	public void enablePopups(Activity activity)
	{
		GoogleSignInAccount acc = getLastSignedInAccount(activity);
		if (acc != null)
		{
			GamesClient gc = Games.getGamesClient(activity, acc);
			// Popups attach to the activity content view, centred at the top.
			gc.setViewForPopups(activity.findViewById(android.R.id.content));
			gc.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		}
	}

	/**
	 * if the user want to rate the app, redirect him to google play page.
	 * @param activity
	 * @param appLink The google play app url.
	 */
	public void rateGame(Activity activity, String appLink)
	{
		// appLink is parsed as given and opened by whatever app handles the view intent.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appLink));
		activity.startActivity(intent);
	}

	/**
	 * unlock a notified achievement with provided id.
	 * @param activity
	 * @param achievementId
	 */
	public void unlockAchievement(Activity activity, String achievementId)
	{
		// When not signed in, this call and the other fire-and-forget game calls are skipped
		// without any callback.
		GoogleSignInAccount acc = getLastSignedInAccount(activity);
		if (acc != null)
			Games.getAchievementsClient(activity, acc).unlock(achievementId);
	}

	/**
	 * set actual steps to finalize an incremental achievements. If steps setted are equals to achievement total steps then it'll be unlocked.
	 * @param activity
	 * @param achievementId
	 * @param steps
	 */
	public void setAchievementSteps(Activity activity, String achievementId, int steps)
	{
		GoogleSignInAccount acc = getLastSignedInAccount(activity);
		if (acc != null)
			Games.getAchievementsClient(activity, acc).setSteps(achievementId, steps);
	}

	/**
	 * submit score to leaderboard connected to provided id.
	 * @param activity
	 * @param leaderboardId
	 * @param score
	 */
	public void submitScore(Activity activity, String leaderboardId, int score)
	{
		GoogleSignInAccount acc = getLastSignedInAccount(activity);
		if (acc != null)
			Games.getLeaderboardsClient(activity, acc)
					.submitScore(leaderboardId, score);
	}

	/**
	 * called for each time is obtained a dataOrConflict. On conflict the listener chooses the snapshot to keep, else the snapshot is loaded correctly.
	 * 
	 * @param activity
	 * @param snapshotName
	 * @param dataOrConflict
	 */
	private void manageSnapshotDataOrConflict(final Activity activity, final String snapshotName, SnapshotsClient.DataOrConflict<Snapshot> dataOrConflict)
	{
		// On a conflict the listener picks the snapshot to keep. Without a listener, the snapshot
		// from conflict.getSnapshot() is kept.
		if (dataOrConflict.isConflict())
		{
			SnapshotsClient.SnapshotConflict conflict = dataOrConflict.getConflict();
			UlSnapshot currentSnapshot = new UlSnapshot(conflict.getSnapshot());
			UlSnapshot conflictedSnapshot = new UlSnapshot(conflict.getConflictingSnapshot());
			currentSnapshot = fireOnSnapshotConflict(currentSnapshot, conflictedSnapshot);

			// Fetches the account directly from GoogleSignIn, without the mSignedIn check.
			SnapshotsClient sc = Games.getSnapshotsClient(activity, GoogleSignIn.getLastSignedInAccount(activity));
			// Resolving can return a fresh conflict. Routing the result back through
			// handleSnapshotOpenResult repeats until plain data arrives.
			sc.resolveConflict(conflict.getConflictId(), currentSnapshot.getSnapshot())
					.addOnFailureListener(new OnFailureListener()
					{
						@Override
						public void onFailure(Exception e)
						{
							fireOnSnapshotLoadFailed(snapshotName);
						}
					})
					.addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>()
					{
						@Override
						public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
						{
							// The failure listener and this listener both run on failure. Acting
							// only on success keeps the load-failed event from firing twice.
							if (task.isSuccessful())
								handleSnapshotOpenResult(activity, snapshotName, task);
						}
					});

		}
		else
		{
			fireOnSnapshotLoadSucceeded(new UlSnapshot(dataOrConflict.getData()));
		}
	}

	/**
	 * load a snapshot from server; conflicts are resolved through the listener.
	 * 
	 * @param activity
	 * @param snapshotName
	 */
	public void loadSnapshot(final Activity activity, final String snapshotName)
	{
		GoogleSignInAccount acc = getLastSignedInAccount(activity);
		if (acc != null)
		{
			SnapshotsClient sc = Games.getSnapshotsClient(activity, acc);
			// true creates the snapshot if it is missing. The manual policy returns conflicts here
			// instead of resolving them automatically.
			sc.open(snapshotName, true, SnapshotsClient.RESOLUTION_POLICY_MANUAL)
					.addOnFailureListener(new OnFailureListener()
					{
						@Override
						public void onFailure(Exception e)
						{
							fireOnSnapshotLoadFailed(snapshotName);
						}
					})
					.addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>()
					{
						@Override
						public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
						{
							if (task.isSuccessful())
								handleSnapshotOpenResult(activity, snapshotName, task);
						}
					});

		}
		else
			fireOnSnapshotLoadFailed(snapshotName);

	}

	/**
	 * commit and close the snapshot. This will be saved to cloud.
	 * 
	 * @param activity
	 * @param snapshot
	 */
	public void saveAndCloseSnapshot(final Activity activity, final UlSnapshot snapshot)
	{
		GoogleSignInAccount acc = getLastSignedInAccount(activity);
		if (acc != null)
		{
			// The empty change leaves the snapshot metadata as it was.
			SnapshotMetadataChange metadata = SnapshotMetadataChange.EMPTY_CHANGE;
			SnapshotsClient sc = Games.getSnapshotsClient(activity, acc);
			sc.commitAndClose(snapshot.getSnapshot(), metadata)
					.addOnFailureListener(new OnFailureListener()
					{
						@Override
						public void onFailure(Exception e)
						{
							fireOnSnapshotSaveFailed(snapshot);
						}
					})
					.addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>()
					{
						@Override
						public void onComplete(Task<SnapshotMetadata> task)
						{
							// Failures are already reported by the failure listener, so this only
							// handles success.
							if (task.isSuccessful())
								handleSnapshotCommitResult(snapshot, task);

						}
					});
		}
		else
		{
			fireOnSnapshotSaveFailed(snapshot);
		}
	}

	/**
	 * discard and close snapshot.
	 * 
	 * @param activity
	 * @param snapshot
	 */
	public void closeSnapshot(final Activity activity, final UlSnapshot snapshot)
	{
		GoogleSignInAccount acc = getLastSignedInAccount(activity);
		// When not signed in, no close callback fires at all.
		if (acc != null)
		{
			SnapshotMetadataChange metadata = SnapshotMetadataChange.EMPTY_CHANGE;
			SnapshotsClient sc = Games.getSnapshotsClient(activity, acc);
			sc.discardAndClose(snapshot.getSnapshot())
					.addOnFailureListener(new OnFailureListener()
					{
						@Override
						public void onFailure(Exception e)
						{
							fireOnSnapshotCloseFailed(snapshot);
						}
					})
					.addOnCompleteListener(new OnCompleteListener<Void>()
					{
						@Override
						public void onComplete(Task<Void> task)
						{
							if (task.isSuccessful())
								fireOnSnapshotCloseSucceeded(snapshot);
						}
					});
		}
	}

	/**
	 * should be called from the onActivityResult() method to handle the result of a signIn request.
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Other request codes are ignored, so the caller can forward every result.
		if (requestCode == RC_SIGN_IN)
		{
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			handleSignInResult(task);
		}
	}

	private void handleSignInResult(Task<GoogleSignInAccount> task)
	{
		try
		{
			// getResult throws ApiException when sign-in failed. The flag is set only on success.
			GoogleSignInAccount acc = task.getResult(ApiException.class);
			mSignedIn = true;
			fireOnSignInSucceeded();
		}
		catch (ApiException e)
		{
			mSignedIn = false;
			fireOnSignInFailed();
		}
	}

	private void handleSnapshotOpenResult(Activity activity,  String snapshotName, Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
	{
		try
		{
			SnapshotsClient.DataOrConflict<Snapshot> dataOrConflict = task.getResult(ApiException.class);
			manageSnapshotDataOrConflict(activity, snapshotName, dataOrConflict);
		}
		catch (ApiException e)
		{
			fireOnSnapshotLoadFailed(snapshotName);
		}
	}

	private void handleSnapshotCommitResult(UlSnapshot snapshot, Task<SnapshotMetadata> task)
	{

		try
		{
			SnapshotMetadata metadata = task.getResult(ApiException.class);
			// commitAndClose also closes the snapshot, so a successful commit reports both save
			// and close.
			fireOnSnapshotSaveSucceeded(snapshot);
			fireOnSnapshotCloseSucceeded(snapshot);
		}
		catch (ApiException e)
		{
			fireOnSnapshotSaveFailed(snapshot);
		}

	}

	private GoogleSignInAccount getLastSignedInAccount(Activity activity)
	{
		// Gated on mSignedIn so that game calls fail while signed out, even if the platform still
		// has an account.
		return isSignedIn() ? GoogleSignIn.getLastSignedInAccount(activity) : null;
	}


	private void fireOnSignOut()
	{
		if (mListener != null)
			mListener.onSignOut();
	}

	private void fireOnSignInFailed()
	{
		if (mListener != null)
			mListener.onSignInFailed();
	}

	private void fireOnSignInSucceeded()
	{
		if (mListener != null)
			mListener.onSignInSucceeded();
	}

	private void fireOnSnapshotLoadFailed(String filename)
	{
		if (mListener != null)
			mListener.onSnapshotLoadFailed(filename);
	}

	private void fireOnSnapshotLoadSucceeded(UlSnapshot snapshot)
	{
		if (mListener != null)
			mListener.onSnapshotLoadSucceeded(snapshot);
	}

	private void fireOnSnapshotSaveFailed(UlSnapshot snapshot)
	{
		if (mListener != null)
			mListener.onSnapshotSaveFailed(snapshot);
	}

	private void fireOnSnapshotSaveSucceeded(UlSnapshot snapshot)
	{
		if (mListener != null)
			mListener.onSnapshotSaveSucceeded(snapshot);
	}

	private void fireOnSnapshotCloseFailed(UlSnapshot snapshot)
	{
		if (mListener != null)
			mListener.onSnapshotCloseFailed(snapshot);
	}

	private void fireOnSnapshotCloseSucceeded(UlSnapshot snapshot)
	{
		if (mListener != null)
			mListener.onSnapshotCloseSucceeded(snapshot);
	}

	private UlSnapshot fireOnSnapshotConflict(UlSnapshot currentSnapshot, UlSnapshot conflictedSnapshot)
	{
		// Without a listener, the current snapshot wins.
		if (mListener != null)
			return mListener.onSnapshotConflict(currentSnapshot, conflictedSnapshot);
		else
			return currentSnapshot;
	}

}
