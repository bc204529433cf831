/*
 * Base type for scene objects: every lifecycle, physics and attachment hook is an empty default,
 * to be overridden by subclasses. The static *All helpers run one hook over a whole scene array in
 * index order, so callers drive a frame by calling them in sequence. The only state held here is
 * the masked flag, which starts true, gates renderAll and feeds isOutOfSight.
 */
package it.pelnonex.boaris.flying.game;

import it.calleto.application.UlActivity;
import it.calleto.base.UlContext;
import it.calleto.base.UlObject;
import it.calleto.graphics.UlRect;
import it.calleto.math.UlMath;
import it.calleto.math.UlVector2;
import it.calleto.math.UlVector3;
import it.calleto.physics.UlSolver;
import it.calleto.resource.UlResourceX;

public class Item
{
			 public void						build ( UlActivity activity, UlResourceX [ ] texs ) { }

			 public void						init ( UlActivity activity, UlResourceX [ ] texs ) { }
			 public void						init ( UlSolver solver ) { }

			 public void						update ( UlActivity activity, long dtime ) { }
			 public void						render ( UlActivity activity, UlResourceX [ ] texs ) { }

			 public void						setDesc ( Object desc ) { }
			 public Object						getDesc () { return null; }

			 public void						pre ( UlSolver solver, long dtime ) { }
			 public void						post ( UlSolver solver, long dtime ) { }
			 public void						release ( UlSolver solver ) { }

			 public void						add ( UlSolver solver ) { }
			 public void						remove ( UlSolver solver ) { }

			 public void						detach () { }
			 public void						attach ( UlObject target ) { }
			 public void						attach ( Item item ) { }

			 /**
			  * Returning true removes the item from renderAll, so its owner must call render
			  * itself.
			  */
			 public boolean						manualRendering () { return false; }

			 public UlObject					get ( UlContext context ) { return null; }
			 public UlResourceX					getResourceX () { return null; }

			 public void						setLight ( UlVector3 light ) { }

			 public UlVector2					getPosition ( UlContext context ) { return null; }

			 public UlRect						getBoundingBox ( UlContext context ) { return null; }

			 public float						getBoundingRay ( UlContext context ) { return 0; }

			 // unmasked items are always treated as out of sight
			 public boolean						isOutOfSight ( UlContext context, Camera camera ) { if ( !isMasked () ) return true;

																// With the default getPosition returning null, an
																// item that doesn't override it is always reported
																// out of sight.
																UlVector2 cameraPivot = camera.getPosition ( context ); UlRect cameraBox = camera.getBoundingBox ( context ); UlVector2 itemPivot = getPosition ( context ); UlRect itemBox = getBoundingBox ( context );

																if ( itemPivot == null ) return true;

																float distX = cameraPivot.getX () - itemPivot.getX ();
																float distY = cameraPivot.getY () - itemPivot.getY ();

																// The test compares center distances per axis with
																// the sum of the half extents of both boxes, which
																// is an overlap test of two axis-aligned boxes; for
																// example, a camera 10 wide and an item 2 wide give
																// boxX 6, so an item 7 units away horizontally is
																// out of sight.
																float boxX = 0.5F * cameraBox.getWidth ();
																float boxY = 0.5F * cameraBox.getHeight ();

																// Without an item box, only the camera's half
																// extents are used, so the item is treated as a
																// point.
																if ( itemBox != null ) { boxX += 0.5F * itemBox.getWidth (); boxY += 0.5F * itemBox.getHeight (); }

																if ( UlMath.abs ( distX ) > boxX || UlMath.abs ( distY ) > boxY )

																	return true;

																return false;
															}

			 public void						setMasked ( boolean masked ) { mMasked = masked; }
			 public boolean						isMasked () { return mMasked; }

			 public void						doCollide ( UlSolver solver, long dtime ) { }

	// =========

	public static void							buildAll ( Item [ ] scene, UlActivity activity, UlResourceX [ ] texs )
	{
		for ( int i = 0; i < scene.length; i++ )

			scene [ i ].build ( activity, texs );
	}

	public static void							initAll ( Item [ ] scene, UlActivity activity, UlResourceX [ ] texs )
	{
		for ( int i = 0; i < scene.length; i++ )

			scene [ i ].init ( activity, texs );
	}

	public static void							updateAll ( Item [ ] scene, UlActivity activity, long dtime )
	{
		for ( int i = 0; i < scene.length; i++ )

			scene [ i ].update ( activity, dtime );
	}

	public static void							renderAll ( Item [ ] scene, UlActivity activity, UlResourceX [ ] texs )
	{
		// An item is drawn only when it is masked and doesn't handle its own rendering.
		for ( int i = 0; i < scene.length; i++ )

			if ( ! scene [ i ].manualRendering () && scene [ i ].isMasked () )

				scene [ i ].render ( activity, texs );
	}

	public static void							maskAll ( Item [ ] scene, boolean masked )
	{
		for ( int i = 0; i < scene.length; i++ )

			scene [ i ].setMasked ( masked );
	}

	/**
	 * Physics-side setup, separate from the activity-side initAll above; the solver helpers that
	 * follow run before and after a step, and at release.
	 */
	public static void							initAll ( Item [ ] scene, UlSolver solver )
	{
		for ( int i = 0; i < scene.length; i++ )

			scene [ i ].init ( solver );
	}

	public static void							preAll ( Item [ ] scene, UlSolver solver, long dtime )
	{
		for ( int i = 0; i < scene.length; i++ )

			scene [ i ].pre ( solver, dtime );
	}

	public static void							postAll ( Item [ ] scene, UlSolver solver, long dtime )
	{
		for ( int i = 0; i < scene.length; i++ )

			scene [ i ].post ( solver, dtime );
	}

	public static void							releaseAll ( Item [ ] scene, UlSolver solver )
	{
		for ( int i = 0; i < scene.length; i++ )

			scene [ i ].release ( solver );
	}

	// =========

	private			 boolean					mMasked = true;
}
