/*
 * Level layout kept as three lists of pins (balloons, NPCs, stars), each holding an x,y position
 * and filled by the add* methods with random or computed positions. Any addition clears the sorted
 * flag; sort() must then run before the generate methods, which return early while the lists are
 * unsorted. Each list keeps a cursor, so successive generate calls with a growing fx spawn each
 * pin once, in x order, up to that fx. reset rewinds the cursors and clear empties the lists.
 */
package it.pelnonex.boaris.flying.game;

import it.calleto.base.UlContext;
import it.calleto.math.UlMath;
import it.calleto.physics.UlSolver;

import java.util.ArrayList;
import java.util.Collections;

public class Map
{
	/**
	 * Pin list with a read cursor mIndex that generate advances; sorting doesn't move the cursor,
	 * so it is meant to be done before reading starts.
	 */
	private static class	 PinList extends ArrayList < Pin >
	{
		private int			 mIndex = 0;

		public			 void reset () { mIndex = 0; }

		public			 void clear () { super.clear (); mIndex = 0; }

		public			 void sort () { Collections.sort ( this ); }

		/**
		 * Returns null instead of throwing for out-of-range indices, which is how the generate
		 * loops detect the end of the list.
		 */
		public			Pin get ( int i ) { if ( i >= 0 && i < this.size () ) return super.get ( i ); return null; }

		/**
		 * With done false, this returns the pin under the cursor; with done true, it first moves
		 * past that pin. It returns null once the cursor passes the end.
		 */
		public			Pin next ( boolean done ) { if ( done ) mIndex ++; return get ( mIndex ); }
	};

	public static class		 Pin implements java.lang.Comparable < Pin >
	{
		private float		 mX = 0;
		private float		 mY = 0;

		public				 Pin ( float x, float y ) { mX = x; mY = y; }

		public		float	 getX () { return mX; }
		public		void	 setX ( float x ) { mX = x; }

		public		float	 getY () { return mY; }
		public		void	 setY ( float y ) { mY = y; }

		/**
		 * Sorts pins by ascending x, which is the order generate walks them in.
		 */
		@Override
		public		int   compareTo ( Pin pin ) { return mX < pin.mX ? -1 : +1; }
	};

	// =========

	public	Map ()
	{
		mBalloons = new PinList ();
		mNpcs = new PinList ();
		mStars = new PinList ();

		mSorted = true;

		mTutorialMode = false;
	}

	// =========

  public void					addPointsBalloons ( float x, float lag, float y, int n, int crowd ) { UlMath math = UlContext.PHYSICS.getMath ();

																									// Pins are spread over a vertical band of height y
																									// centered on 0, with x drawn by math.random from x
																									// and lag.
																									float hy = y / 2;

																									for ( int i = 0; i < n; i++ )

																										mBalloons.add ( new Balloon.PointPin ( math.random ( x, lag ), math.random ( -hy, +hy ), crowd ) );

																									mSorted = false;
																								  }

  /**
   * Adds rn, yn and gn bomb pins, passing the type argument 0, 1 and 2 respectively, all over the
   * same band.
   */
  public void					addBombBalloons ( float x, float lag, float y, int rn, int yn, int gn ) { UlMath math = UlContext.PHYSICS.getMath ();

																									float hy = y / 2;

																									for ( int i = 0; i < rn; i++ )

																										mBalloons.add ( new Balloon.BombPin ( math.random ( x, lag ), math.random ( -hy, +hy ), 0 ) );

																									for ( int i = 0; i < yn; i++ )

																										mBalloons.add ( new Balloon.BombPin ( math.random ( x, lag ), math.random ( -hy, +hy ), 1 ) );

																									for ( int i = 0; i < gn; i++ )

																										mBalloons.add ( new Balloon.BombPin ( math.random ( x, lag ), math.random ( -hy, +hy ), 2 ) );

																									mSorted = false;
																								  }

  public void					addHeartBalloons ( float x, float lag, float y, int n, int heal ) { UlMath math = UlContext.PHYSICS.getMath ();

																									float hy = y / 2;

																									for ( int i = 0; i < n; i++ )

																										mBalloons.add ( new Balloon.HeartPin ( math.random ( x, lag ), math.random ( -hy, +hy ), heal ) );

																									mSorted = false;
																								  }

	// adds heart balloons (type 0 heals 15, type 1 heals 30) until the requested health is covered
	public float				addHeartBalloons ( float x, float lag, float y, float time )
																								  { UlMath math = UlContext.PHYSICS.getMath ();

																									float hy = y / 2;

																									// max(15, 30) is 30, so a pin is added only while at
																									// least 30 health is still missing. When each draw
																									// adds 15 or 30, the returned health ends above time
																									// − 30 and never above time; for example, with time
																									// 70 the loop can add 30, 30 and stop at 60 with 10
																									// short.
																									float health = 0; while ( time - health >= UlMath.max ( 15.0F, 30.0F ) )

																										switch ( math.random ( 0, 1 ) )
																										{
																											case 0:

																												mBalloons.add ( new Balloon.HeartPin ( math.random ( x, lag ), math.random ( -hy, +hy ), 0 ) ); health += 15.0F; break;

																											case 1:

																												mBalloons.add ( new Balloon.HeartPin ( math.random ( x, lag ), math.random ( -hy, +hy ), 1 ) ); health += 30.0F; break;
																										}

																									mSorted = false;

																									return health;
																								  }

	public void					addLightingBalloons ( float x, float lag, float y, int n ) { UlMath math = UlContext.PHYSICS.getMath ();

																									float hy = y / 2;

																									for ( int i = 0; i < n; i++ )

																										mBalloons.add ( new Balloon.LightingPin ( math.random ( x, lag ), math.random ( -hy, +hy ) ) );

																									mSorted = false;
																								  }

	public void					addStarBalloon ( float x, float y ) {

																									mBalloons.add ( new Balloon.StarPin ( x, y ) );

																									mSorted = false;
																								  }

	public void					addStar ( float x, float y )
																								  {
																									mStars.add ( new Star.Pin ( x, y ) );

																									mSorted = false;
																								  }

	public void					AddFlyingBombSquadronRow ( float start, float x, float y, float dx, float dy, int n, float erx )
																								  {
																									// dx and dy are the end point of the row, and the
																									// step is one n-th of the span; for example, x 0, dx
																									// 100 and n 4 give a step of 25, so the offsets are
																									// 0, 25, 50 and 75, and no pin lands on the end
																									// point.
																									float dxn = ( dx - x ) / n;
																									float dyn = ( dy - y ) / n;

																									for ( int i = 0; i < n; i++ ) { Npc.FlyingBombPin pin = new Npc.FlyingBombPin ( x, y, erx );

																													 pin.addOffset ( ( i + 0 ) * dxn, ( i + 0 ) * dyn );

																													 mNpcs.add ( pin ); }

																									mSorted = false;
																								  }

  public synchronized void		setTutorialMode ( boolean flag ) { mTutorialMode = flag; }

	/**
	 * Sorting only happens after an add, so an already sorted map keeps its order and cursor.
	 */
	public void					sort () { if ( !mSorted ) { mBalloons.sort (); mNpcs.sort (); mStars.sort (); mSorted = true; } }

	/**
	 * Rewinds the cursors so the same layout can be generated again, without removing pins or
	 * changing the sorted flag.
	 */
	public void					reset () { mBalloons.reset (); mNpcs.reset (); mStars.reset (); }

	/**
	 * An empty list counts as sorted, so generate is allowed right away.
	 */
	public void					clear () { mBalloons.clear (); mNpcs.clear (); mStars.clear (); mSorted = true; }

	public void					generate ( Star [ ] stars, UlSolver solver, float fx, long dtime )
																								  { if ( !mSorted ) return;

																									// Each pin with x below fx is consumed, even when
																									// pick returns null, so that pin is dropped rather
																									// than retried.
																									for ( Pin pin = mStars.next ( false ); pin != null && pin.getX () < fx; pin = mStars.next ( true ) )
																									{
																										Star star = Star.pick ( stars, (Star.Pin) pin, solver, dtime );

																										if ( star != null ) star.activate ( solver, dtime );
																									}
																								  }

	public void					generate ( Npc [ ] npcs, UlSolver solver, float fx, long dtime )
																								  { if ( !mSorted ) return;

																									for ( Pin pin = mNpcs.next ( false ); pin != null && pin.getX () < fx; pin = mNpcs.next ( true ) )
																									{
																										Npc npc = Npc.randomize ( npcs, (Npc.Pin) pin, solver, dtime );

																										if ( npc != null ) npc.activate ( solver, dtime );
																									}
																								  }

	public void					generate ( Balloon [ ] balloons, UlSolver solver, float fx, long dtime )
																							  	{ if ( !mSorted ) return;

																									for ( Pin pin = mBalloons.next ( false ); pin != null && pin.getX () < fx; pin = mBalloons.next ( true ) )
																									{
																										// Outside tutorial mode, and for pin types other
																										// than 1 to 3, the whole balloon array is the
																										// candidate range.
																										int first = 0, count = balloons.length;

																										// in tutorial mode the balloon range depends on the pin type
																										if ( mTutorialMode )

																											switch ( ( (Balloon.Pin) pin ).getType () )
																											{
																												case 1: first = 0; count = 20; break;
																												case 2: first = 30; count = 10; break;
																												case 3: first = 20; count = 10; break;
																											}

																										// first and count select the slice of the balloon
																										// array that randomize picks from; a null result
																										// still consumes the pin.
																										Balloon balloon = Balloon.randomize ( balloons, first, count, (Balloon.Pin) pin, solver, dtime );

																										if ( balloon != null ) balloon.activate ( solver, dtime );
																									}
																								  }

	public Pin					getBalloon ( int i ) { return mBalloons.get ( i ); }

	public Pin					getNpc ( int i ) { return mNpcs.get ( i ); }

	public Pin					getStar ( int i ) { return mStars.get ( i ); }

	// =========

	private	PinList					mBalloons;
	private	PinList					mNpcs;
	private	PinList					mStars;

	/**
	 * False after any add, until sort() runs; while false, every generate call does nothing.
	 */
	private boolean				mSorted = true;

	private boolean				mTutorialMode = false;
}
