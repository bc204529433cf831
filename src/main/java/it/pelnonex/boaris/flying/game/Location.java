/*
 * Loads a level from a sectioned text script into parallax layers, sprite-sheet data, path markers
 * and star pins, then merges its decorative balloon layers into that layer list by distance. It
 * also steps the layers each frame and draws them far to near. While drawing, it hands the stripe,
 * the vehicle and the items to an EventsListener at the right depth. From the level id and the
 * loaded markers and stars, it fills a Stripe path and the Map of balloons. load must run before
 * build and render, and fillStripe must run before fillItemsMap, because the item heights are
 * offsets from the stripe's height.
 */
package it.pelnonex.boaris.flying.game;

import it.pelnonex.boaris.flying.Globals;
import it.calleto.application.UlActivity;
import it.calleto.base.UlContext;
import it.calleto.base.UlObject;
import it.calleto.graphics.UlRect;
import it.calleto.math.UlMath;
import it.calleto.math.UlVector3;
import it.calleto.physics.UlAction;
import it.calleto.resource.UlInputStream;
import it.calleto.resource.UlResourceX;
import it.calleto.resource.UlTextureResource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

public class Location extends Item
{
	/**
	 * Balloon layers are created once in the constructor and kept across cleanup, so each later
	 * load merges the same objects again.
	 */
	private static final int BALLOONS_COUNT = 32;
	private static final int EXTRA_BALLOONS_COUNT = 52;
	
	/**
	 * Group ids accepted by render(int, ...), which draws one group per call instead of
	 * interleaving them.
	 */
	public static final int RENDER_GROUP_PARALLAXES = 0;
	public static final int RENDER_GROUP_STRIPE = 1;
	public static final int RENDER_GROUP_VEHICLE = 2;
	public static final int RENDER_GROUP_ITEMS = 3;
	
	public static final int LOCATION_ACTION_ID = 9000;
	public static final int LOCATION_ACTION_STORM = LOCATION_ACTION_ID + 1;
	public static final int LOCATION_ACTION_LIGHTING = LOCATION_ACTION_ID + 2;

	private static final String TAG_LOCATION = "LOCATION";
	private static final String TAG_LOCATION_NAME = "NAME";
	private static final String TAG_LOCATION_BACKGROUND = "BACKGROUND";
	private static final String TAG_PARALLAX = "PARALLAX";
	private static final String TAG_PARALLAX_NAME = "NAME";
	private static final String TAG_PARALLAX_TEXTURE = "TEXTURE";
	private static final String TAG_PARALLAX_DISTANCE = "DISTANCE";
	private static final String TAG_PARALLAX_POSITION = "POSITION";
	private static final String TAG_PARALLAX_SPEED = "SPEED";
	private static final String TAG_PARALLAX_SIZE = "SIZE";
	private static final String TAG_PARALLAX_ROTATION = "ROTATION";
	private static final String TAG_PARALLAX_ANGULAR_SPEED = "ANGULAR_SPEED";
	private static final String TAG_PARALLAX_TILING_MODE = "TILING_MODE";
	private static final String TAG_PARALLAX_TILING_OFFSET = "TILING_OFFSET";
	private static final String TAG_PARALLAX_FRAME_OFFSET = "FRAME_OFFSET";
	private static final String TAG_SPRITESHEET = "SPRITESHEET";
	private static final String TAG_SPRITESHEET_TEXTURE = "NAME";
	private static final String TAG_SPRITESHEET_SIZE = "SIZE";
	private static final String TAG_SPRITESHEET_RANGE = "RANGE";
	private static final String TAG_SPRITESHEET_FRAME_MS = "FRAME_MS";
	private static final String TAG_MARKER = "MARKER";
	private static final String TAG_MARKER_POSITION = "POSITION";
	private static final String TAG_STAR = "STAR";
	private static final String TAG_STAR_POSITION = "POSITION";
	private static final String OPERATOR_ASSIGNMENT = ":";
	
	private static final String CONSTANT_INFINITE = "Infinite";
	
	private static final String CONSTANT_TILING_NONE = "None";
	private static final String CONSTANT_TILING_HORIZONTAL = "Horizontal";
	private static final String CONSTANT_TILING_VERTICAL = "Vertical";
	private static final String CONSTANT_TILING_BOTH = "Both";
	
	private String mName = null;
	private int mId = -1;
	private EventsListener mEventsListener = null;
	/**
	 * Collects the texture resources named by the script; load initializes them after parsing so
	 * that every texture is already registered.
	 */
	private UlResourceX mResourcesX = new UlResourceX();
	private ArrayList<SpriteSheet> mSpriteSheets = new ArrayList<SpriteSheet>();
	private ArrayList<Parallax> mParallaxes = new ArrayList<Parallax>();
	private ArrayList<Unpoppable> mBalloons = new ArrayList<Unpoppable>();
	private ArrayList<Unpoppable> mExtraBalloons = new ArrayList<Unpoppable>();
	/**
	 * Kept sorted by Map.Pin's natural order after each insert; getNextMarker relies on that
	 * order.
	 */
	private ArrayList<Map.Pin> mMarkers = new ArrayList<Map.Pin>();
	private ArrayList<Map.Pin> mStars = new ArrayList<Map.Pin>();
	private Camera mCamera = null;
	/**
	 * Together these turn the caller's clock into a local timeline that resync can pause: only the
	 * gaps between update calls are added to mMonotonicTime.
	 */
	private long mLastUpdateTime = 0;
	private long mMonotonicTime = 0;
	/**
	 * Layers are drawn only when mClippingFar <= distance <= mClippingNear; the defaults keep
	 * distances 0 to 2.
	 */
	private float mClippingNear = 2;
	private float mClippingFar = 0;
	/**
	 * Scratch vector reused by fillItemsMap; each stripe.interpolate call overwrites it.
	 */
	private UlVector3 mPv3 = new UlVector3();
	private boolean mTutorialMode = false;

	public Location(EventsListener listener, Camera camera)
	{
		mResourcesX = new UlResourceX();
		mEventsListener = listener;
		mCamera = camera;
		
		for (int i = 0; i < BALLOONS_COUNT; i++)
		{
			Unpoppable b = new Unpoppable(camera);
			// The argument ramps with the index, from 0.5 for the first balloon up to 0.5 + 31/32
			// * 0.3 = 0.790625 for the last.
			b.randomize(0.5f + (i / (float) BALLOONS_COUNT) * 0.3f);
			mBalloons.add(b);
		}
		
		for (int i = 0; i < EXTRA_BALLOONS_COUNT; i++)
		{
			Unpoppable b = new Unpoppable(camera);
			// The first argument ramps from 0.75 up to 0.75 + 51/52 * 0.45, about 1.191. These
			// balloons start hidden until showExtraBalloons is called.
			b.randomize(0.75f + (i / (float) EXTRA_BALLOONS_COUNT) * 0.45f, 0.5f);
			b.setVisible(false);
			mExtraBalloons.add(b);
		}
	}
	
	@Override
	public void build(UlActivity activity, UlResourceX[] resourceX)
	{
		for (Parallax x : mParallaxes)
			x.build(activity, resourceX);
	}
	
	@Override
	public void attach(Item item)
	{
	}
	
	@Override
	public void update(UlActivity activity, long monotonicTime)
	{
		// Adds only the time since the last call. If resync was not called first, the first update
		// adds the whole monotonicTime, because mLastUpdateTime starts at 0.
		mMonotonicTime += (monotonicTime - mLastUpdateTime);
		mLastUpdateTime = monotonicTime;
		
		for (Parallax x : mParallaxes)
			x.update(activity, mMonotonicTime);
	}
	
	@Override
	public void render(UlActivity activity, UlResourceX[] resourceX)
	{
		EventsListener listener = mEventsListener;
		boolean stripeRendered = false;
		boolean vhicleRendered = false;
		boolean itemsRendered = false;
		
		// The layers are walked in list order. Each listener callback is offered the current
		// layer's distance until it returns true, so it can draw itself just before the first
		// layer it should sit behind.
		for (Parallax x : mParallaxes)
		{
			float distance = x.getDistance();
			
			if (distance < mClippingFar)
				continue;
			
			if (distance > mClippingNear)
				continue;
			
			if (listener != null)
			{
				if (!stripeRendered)
					stripeRendered = listener.onStripeRender(activity, distance, false);

				if (!vhicleRendered)
					vhicleRendered = listener.onVehicleRender(activity, distance, false);

				if (!itemsRendered)
					itemsRendered = listener.onItemsRender(activity, distance, false);
			}
			
			
			x.render(activity, resourceX);
		}
		
		// Any callback that never accepted a layer distance is called once more, with distance 1
		// and clip set to true, after all the layers are drawn.
		if (listener != null)
		{
			if (!stripeRendered)
				listener.onStripeRender(activity, 1, true);

			if (!vhicleRendered)
				listener.onVehicleRender(activity, 1, true);
			
			if (!itemsRendered)
				listener.onItemsRender(activity, 1, true);
		}
	}

	/**
	 * Unlike the interleaved render, each non-layer group is passed distance 1 with clip set to
	 * true. A group value outside the four constants draws nothing.
	 */
	public void render(int group, UlActivity activity, UlResourceX[] resourceX)
	{
		EventsListener listener = mEventsListener;
		
		switch (group)
		{
			case RENDER_GROUP_PARALLAXES:
				for (Parallax x : mParallaxes)
				{
					float distance = x.getDistance();
					
					if (distance < mClippingFar)
						continue;
					
					if (distance > mClippingNear)
						continue;
					
					x.render(activity, resourceX);
				}
			break;
			
			case RENDER_GROUP_STRIPE:
				if (listener != null)
					listener.onStripeRender(activity, 1, true);
			break;
			
			case RENDER_GROUP_VEHICLE:
				if (listener != null)
					listener.onVehicleRender(activity, 1, true);
			break;
				
			case RENDER_GROUP_ITEMS:
				if (listener != null)
					listener.onItemsRender(activity, 1, true);
			break;
		}
	}
	
	@Override
	public void setLight(UlVector3 light)
	{
		for (Parallax x : mParallaxes)
			x.setLight(light);
	}
	
	public void setClipping(float near, float far)
	{
		mClippingNear = near;
		mClippingFar = far;
	}
	
	/**
	 * Call with the current clock after a pause, so that the next update does not add the paused
	 * time to mMonotonicTime.
	 */
	public void resync(long elapsedTime)
	{
		mLastUpdateTime = elapsedTime;
	}
	
	public static Location create(EventsListener listener, Camera camera)
	{
		return new Location(listener, camera);
	}
	
	@Override
	public UlResourceX getResourceX()
	{
		return mResourcesX;
	}
	
	public String getName()
	{
		return mName;
	}
	
	public int getId()
	{
		return mId;
	}
	
	public synchronized void setTutorialMode(boolean mode)
	{
		mTutorialMode = mode;
	}
	
	/**
	 * Scales the map units by 10, for example 1000 becomes 10000 and the tutorial's 250 becomes
	 * 2500.
	 */
	public int getDistanceToGoAsMeters()
	{
		return (int) (getDistanceToGo() * 10.0f);
	}
	
	public int getDistanceToGo()
	{
		return (mTutorialMode) ? 250 : 1000;
	}
	
	public void showExtraBalloons()
	{
		for (int i = 0; i < EXTRA_BALLOONS_COUNT; i++)
			mExtraBalloons.get(i).showIfOutOfSight();
	}
	
	public void hideExtraBalloons()
	{
		for (int i = 0; i < EXTRA_BALLOONS_COUNT; i++)
			mExtraBalloons.get(i).hideIfOutOfSight();
	}
	
	public void fillStripe(Stripe stripe)
	{
		UlMath math = UlContext.PHYSICS.getMath();
		
		stripe.clear();
		
		// The difficulty grows by 0.1 per level id. For example, id 5 gives 1.5, and id 25 would
		// give 3.5 but is capped at 3.
		float mapDifficolty = mId * 0.1f + 1.0f;
		
		//default value for mapDifficolty has been set to 1.0f
		//so before fill the stripe this value is limited to 3.0f
		mapDifficolty = UlMath.min(mapDifficolty, 3.0f);
		
		float height = -4.8f;
		float x = 0;
		float y = height;
		float z = 0;
		
		x = -10;
		// The first point sits at x = -10 with a y taken from a random value centred on zero and
		// scaled by the difficulty. The second point is pinned at x = 0 and y = -4.8.
		float r = (math.random() - 0.5f);
		y = r * mapDifficolty;
		stripe.add(x, y, z);
		
		x = 0;
		y = height;
		z = 2.8f + math.random() * 0.8f;
		stripe.add(x, y, z);
		
		// Points are spaced 10 units apart and cover the run plus two viewport widths. For
		// example, 1000 units to go with a width of 20 gives 104 points.
		int count = (int) ((getDistanceToGo() + 2.0f * mCamera.getMaxViewport(UlContext.PHYSICS).getWidth()) / 10.0f);
		
		for (int i = 1; i <= count; i++)
		{
			float offset = 10.0f;
			x += offset;
			
			float minY = -7.1f;
			float maxY = 7.1f;
			
			// This is the nearest marker ahead of the current x. Because the markers are sorted,
			// the first one past x is the closest.
			Map.Pin marker = getNextMarker(x);
			z = 2.8f + math.random() * 0.8f;
			
			if (marker == null || marker.getX() > offset)
			{
				if (marker != null)
				{
					// The allowed band narrows around the marker's y as x gets closer to it. For
					// example, with difficulty 1.5, a marker at (100, 2) and x = 60, diff = 1.5 *
					// 0.075 * 40 = 4.5, which gives a band of [-2.5, 6.5] inside ±7.1.
					float diff = (mapDifficolty * 0.1f) * 0.75f * (marker.getX() - x);
					minY = UlMath.max(marker.getY() - diff, -7.1f);
					maxY = UlMath.min(marker.getY() + diff, 7.1f);
				}
				
				y = math.random(minY, maxY);
				
				// Limits each step to at most the difficulty away from the previous point's
				// height, so slopes stay steeper on higher levels only up to the cap of 3.
				float u = y - height;
				
				if (u > mapDifficolty)
					y = height + mapDifficolty;
				
				else if (u < -mapDifficolty)
					y = height - mapDifficolty;
			}
			
			else
			{
				x = marker.getX();
				y = marker.getY();
			}
			
			stripe.add(x, y, z, 0.5f);
			height = y;
		}
		
		stripe.resync();
		stripe.reset();
	}
	
	public void fillItemsMap(Map map, Stripe stripe)
	{
		UlMath math = UlContext.PHYSICS.getMath();
		
		map.clear();
		
		if (mTutorialMode)
		{
			// CASCATA DI MOLTE PALLE COLORATE
			
			float distance = 10;
			float spacing = 100;
			int balloonLevel = 12;
			
			// Adds groups at distances 10, 60, 110, 160 and 210, each 100 units long, with the
			// level rising from 12 to 16.
			while (distance < 250)
			{
				map.addPointsBalloons(distance, distance + spacing, 3.2f, balloonLevel, (int) Math.floor(1));
				distance += 50;
				balloonLevel++;
			}

			// TUTTI I BONUS DI OGNI TIPO
			
			map.addHeartBalloons(40, 41, 1.0f, 65);
			
			distance = 45;
			spacing = 50;
			
			// Adds one heart group every 50 units, starting at 45, 95, 145, 195 and 245.
			while (distance < 250)
			{
				map.addHeartBalloons(distance, distance + spacing, 2.0f, 200);
				distance += 50;
			}
			
			map.addBombBalloons(200, 202, 2.0f, 2, 2, 0);
		}
		
		else
		{
			float distance = 10;
			float spacing = 100;
			float mapDifficolty = 1;
			int level = 20;
			int i = 0;
			
			while (distance < 1000)
			{
				// This runs 20 times, for the distances 10 to 960. The last argument is
				// floor(mapDifficolty) plus the level id, clamped to 0..20, and mapDifficolty
				// climbs from 1 to 5.75. Because of the post-increment, level gains 1 on every
				// second pass, so it goes from 20 to 29.
				map.addPointsBalloons(distance, distance + spacing, 3.2f, level, UlMath.clamp((int) Math.floor(mapDifficolty) + mId, 0, 20));
				
				distance += 50;
				mapDifficolty += 0.25f;
				level += (i++) % 2;
			}
			
			// DISTANZE
			
			float m = 1000.0f / 4;
			
			int difficolty = UlMath.clamp(mId, 0, 20);
			float x = 0;
			
			// A rarity bonus of 3 at level 0 that falls by one per level, reaching 0 from level 3
			// onward. It raises the heart budget and lowers the bomb count.
			int rarity = UlMath.max(3 - difficolty, 0);
			
			// Places one small heart group at each quarter boundary: 250, 500 and 750.
			for (i = 0; i < 3; i++)
			{
				x += m;
				map.addHeartBalloons(x - 1, x + 1, 2, 1, 2);
			}
			
			// Each of the four 250-unit quarters is treated as one level harder than the one
			// before. Its budget of heart value, av, is spread over regular groups every spaceX
			// units, and whatever is left over fills the rest of the quarter.
			for (i = 0; i < 4; i++)
			{
				int u = difficolty + i;
				
				x = m * i;
				
				float stamina = Globals.staminaFromStaminaLevel(u);
				float endurance = Globals.enduranceFromEnduranceLevel(u);
				float healthPoints = Boaris.getDefaultHealthPoints() + Globals.healthPointsFromStamina(stamina);
				float flyingTime = healthPoints / Boaris.getDefaultFatigueRate() + Globals.flyingTimeFromEndurance(endurance);
				
				float minY = 4.8f;
				float spaceX = flyingTime * minY;
				float delta = UlMath.max(20 - u, 0);
				// The budget is the quarter length over 4.8, times health per flying time, plus a
				// bonus of 1% for each level below 20 and 5% per rarity point.
				float av = (m / minY) * (healthPoints / flyingTime) * (delta * 0.01f + rarity * 0.05f + 1);
				
				for (float offset = spaceX; offset < m - spaceX; offset += spaceX)
				{
					float q = map.addHeartBalloons(x + offset - 2, x + offset + 2, 2, healthPoints * 0.8f);
					// Each group's returned value is taken out of the budget, so the final fill
					// group gets only what is left.
					av -= q;
				}
				
				spaceX *= 0.25f;
				
				map.addHeartBalloons(x + spaceX, x + m - spaceX, 2, av);
			}
			
			// BOMB
			
			for (i = 0; i < 4; i++)
			{
				int u = difficolty + i;
				
				// The bombs start halfway into the quarter when u is 1, and 5% in (12.5 units)
				// otherwise.
				float v0 = m * (u == 1 ? 0.5f : 0.05f);
				x = i * m + v0;
				
				int av = 5 - rarity;
				int tv = av + u;
				
				boolean bonus = false;
				
				if (math.random(1, 1000) < u)
					bonus = true;
				
				int count = av - (bonus ? 1 : 0);
				// This always works out to u, because tv - count = (av + u) - av, whatever the
				// bonus. For example, at level 0 in the first quarter, rarity is 3, so count is 2
				// and magnet is 0.
				int magnet = tv - (bonus ? 1 : 0) - count;
				map.addBombBalloons(x, i * m + m, 2.4f, count, magnet, bonus ? 1 : 0);
			}
			
			// LIGHTING
			
			float minY = 5.0f;
			float spaceX = 150;
			float spaceY = 15;
			float min = 25;
			
			float u = difficolty;
			// The first strike comes later on easy levels. For example, level 0 starts at 150 + 45
			// = 195, and from level 10 on it starts at 150.
			x = spaceX + UlMath.max(0, (10 - u) * 4.5f) * 1;
			
			while (x < 1000)
			{
				// Moves x past the window from 10 before a star to 2 after it, leaving a 5-unit
				// margin. The stars are sorted, so one pass can also check a later star after a
				// shift.
				for (Map.Pin s : mStars)
				{
					float x1 = s.getX() - 10;
					float x2 = s.getX() + 2;
					
					if (x > x1 && x < x2)
						x = x2 + minY;
				}
				
				map.addLightingBalloons(x - minY, x + minY, 0, 1);
				
				x += spaceX;
				// The spacing shrinks by 15 each strike, going 150, 135, 120 and so on down to 30,
				// and is then held at 25.
				spaceX = UlMath.max(spaceX - spaceY, min);
			}
		}
		
		// Sorting and resetting the stripe come before the pass below. That pass turns each
		// balloon's y from an offset into a height above the stripe at the balloon's x, and it
		// stops at the first index where getBalloon returns null.
		map.sort();
		stripe.reset();
		
		UlVector3 v3 = mPv3;
		
		int i = 0;
		
		for (Map.Pin p = map.getBalloon(i); p != null; p = map.getBalloon(i))
		{
			stripe.interpolate(v3, p.getX());
			p.setY(v3.getY() + p.getY());
			i++;
		}
		
		if (!mTutorialMode)
		{
			// The stars are added after the offset pass, so their y values from the script stay as
			// they are rather than being raised by the stripe height.
			for (Map.Pin s : mStars)
			{
				map.addStar(s.getX(), s.getY());
				map.addStarBalloon(s.getX(), s.getY());
			}
			
			map.sort();
		}
	}
	
	private Map.Pin getNextMarker(float limit)
	{
		for (Map.Pin m : mMarkers)
		{
			if (m.getX() > limit)
				return m;
		}
		
		return null;
	}
	
	/**
	 * The NAME key in the script's LOCATION section, if there is one, overwrites the name set
	 * here. mResourcesX is initialized only after parsing, so every texture the script names is
	 * already registered.
	 */
	public void load(UlActivity activity, Globals globals, int id)
	{
		mId = id;
		mName = Globals.getLocationName(id);
		load(activity, Globals.getLocationScriptName(id));
		mResourcesX.initialize(activity);
	}
	
	private void load(UlActivity activity, int resourceId)
	{
		InputStream stream = null;
		
		stream = activity.getResources().openRawResource(resourceId);
		load(activity, stream);
	}
	
	private void load(UlActivity activity, String resourceName)
	{
		InputStream stream = null;
		
		// Looks up the raw resource by name in the app's package and opens it.
		stream = activity.getResources().openRawResource(activity.getResources().getIdentifier(resourceName, "raw", activity.getPackageName()));
		
		load(activity, stream);
	}
	
	private void load(UlActivity activity, InputStream inputStream)
	{
		UlInputStream reader = new UlInputStream(inputStream);
		
		try
		{
			decodeBFPFileFormat(activity, reader);
		}
		
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		finally
		{
			try
			{
				reader.close();
			}
			
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private void decodeBFPFileFormat(UlActivity activity, UlInputStream stream)
	{
		String tag = null;
		ArrayList<String> section = new ArrayList<String>();
		
		try
		{
			String text = null;
			
			// Blank lines and lines starting with ';' are skipped. A line made only of uppercase
			// letters in brackets, with optional trailing whitespace, starts a new section and
			// closes the one before. Lines before the first header are dropped, because the tag is
			// still null.
			while ((text = stream.readLine()) != null)
			{
				if (text.length() == 0 || text.startsWith(";"))
					continue;
				
				if (text.matches("\\[[A-Z]+\\](\\s+)?"))
				{
					parseSection(activity, tag, section);
					
					tag = extract(text, "[", "]");
					section.clear();
				}
				
				else
					section.add(text);
			}
			
			// The last section has no header after it, so it is parsed here. The balloons are
			// merged only after all the layers exist. An exception stops parsing, prints, and
			// skips the merge.
			parseSection(activity, tag, section); //non dimenticare sezione finale
			mergeLayers();
		}
		
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		finally
		{			
			try
			{
				stream.close();
			}
			
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Balloon objects survive cleanup in their own lists, and the next load puts them back into
	 * the layer list through mergeLayers.
	 */
	public void cleanup()
	{
		mId = -1;
		mName = null;
		mParallaxes.clear();
		mStars.clear();
		mMarkers.clear();
		mResourcesX.cleanup();
		mResourcesX.clearResources();
	}
	
	/**
	 * Each balloon is inserted just before the first layer whose distance is greater than its own,
	 * which places it among the layers by depth.
	 */
	private void mergeLayers()
	{
		for (Unpoppable x : mBalloons)
		{
			for (int i = 0; i < mParallaxes.size(); i++)
			{
				if (mParallaxes.get(i).getDistance() > x.getDistance())
				{
					mParallaxes.add(i, x);
					break;
				}
			}
		}
		
		for (Parallax x : mExtraBalloons)
		{
			for (int i = 0; i < mParallaxes.size(); i++)
			{
				if (mParallaxes.get(i).getDistance() > x.getDistance())
				{
					mParallaxes.add(i, x);
					break;
				}
			}
		}
	}
	
	private void parseSection(UlActivity activity, String tag, ArrayList<String> section)
	{
		// An empty section, a null section or a null tag is ignored, and so is any tag not matched
		// below.
		if (
			tag == null ||
			section == null ||
			section.size() <= 0
			)
		{
			return;
		}
		
		if (tag.equals(TAG_LOCATION))
			parseLocation(activity, section);
		
		if (tag.equals(TAG_PARALLAX))
			parseParallax(activity, section);
		
		if (tag.equals(TAG_SPRITESHEET))
			parseSpritesheet(activity, section);
		
		if (tag.equals(TAG_MARKER))
			parseMarker(activity, section);
		
		if (tag.equals(TAG_STAR))
			parseStar(activity, section);
	}
	
	private void parseLocation(UlActivity activity, ArrayList<String> section)
	{
		Parallax background = new Parallax(mCamera);
		String text = null;
		
		for (int i = 0; i < section.size(); i++)
		{
			text = section.get(i);
			String tag = getTag(text);
			
			if (tag == null)
				continue;
			
			if (tag.equals(TAG_LOCATION_NAME))
			{
				mName = getAssignment(text);
			}
			
			if (tag.equals(TAG_LOCATION_BACKGROUND))
			{
				String textureId = getAssignment(text);
				background.setTextureId(textureId);
				
				if (!mResourcesX.containsResource(textureId))
					mResourcesX.addResource(new UlTextureResource(textureId));
			}
		}
		
		// The background is always at distance 0, the same value the script's Infinite maps to. It
		// spans the whole maximum viewport, repeats horizontally, and goes to the front of the
		// list so that it draws first.
		UlRect maxViewport = Camera.maxViewport(new UlRect(), activity);
		
		background.setDistance(0);
		background.setSize(maxViewport.getWidth(), maxViewport.getHeight());
		background.setTileMode(Parallax.PARALLAX_TILE_MODE_HORIZONTALLY);
		
		mParallaxes.add(0, background);
	}
	
	private void parseSpritesheet(UlActivity activity, ArrayList<String> section)
	{
		SpriteSheet spritesheet = new SpriteSheet();
		String text = null;
		
		for (int i = 0; i < section.size(); i++)
		{
			text = section.get(i);
			String tag = getTag(text);
			
			if (tag == null)
				continue;
			
			if (tag.equals(TAG_SPRITESHEET_TEXTURE))
			{
				spritesheet.textureId = getAssignment(text);
			}
			
			// The value is written as "columns;rows", for example "SIZE: 4; 2" gives 4 columns and
			// 2 rows. The RANGE key is written the same way, as first;last.
			if (tag.equals(TAG_SPRITESHEET_SIZE))
			{
				String []c = getAssignment(text).split(";");
				spritesheet.columns = Integer.parseInt(c[0].trim());
				spritesheet.rows = Integer.parseInt(c[1].trim());
			}
			
			if (tag.equals(TAG_SPRITESHEET_RANGE))
			{
				String []c = getAssignment(text).split(";");
				spritesheet.first = Integer.parseInt(c[0].trim());
				spritesheet.last = Integer.parseInt(c[1].trim());
			}
			
			if (tag.equals(TAG_SPRITESHEET_FRAME_MS))
				spritesheet.milliseconds = Integer.parseInt(getAssignment(text).trim());
		}
		
		mSpriteSheets.add(spritesheet);
	}
	
	private void parseParallax(UlActivity activity, ArrayList<String> section)
	{
		Parallax parallax = new Parallax(mCamera);
		String text = null;
		
		for (int i = 0; i < section.size(); i++)
		{
			text = section.get(i);
			String tag = getTag(text);
			
			if (tag == null)
				continue;
			
			if (tag.equals(TAG_PARALLAX_NAME))
			{
			}
			
			if (tag.equals(TAG_PARALLAX_TEXTURE))
			{
				String textureId = getAssignment(text);
				parallax.setTextureId(textureId);
				
				if (!mResourcesX.containsResource(textureId))
					mResourcesX.addResource(new UlTextureResource(textureId));
				
				// The frame data is looked up when TEXTURE is read, so a SPRITESHEET section has
				// to come before any PARALLAX section that uses its texture.
				for (SpriteSheet sheet : mSpriteSheets)
				{
					if (sheet.textureId.equals(textureId))
					{
						parallax.setSpriteSheetSize(sheet.rows, sheet.columns);
						parallax.setSpriteSheetFrames(sheet.first, sheet.last);
						parallax.setFrameMilliseconds(sheet.milliseconds);
					}
				}
			}
			
			if (tag.equals(TAG_PARALLAX_DISTANCE))
			{
				String dstr = getAssignment(text);
				
				// The word Infinite is stored as distance 0, the far end of the default clipping
				// range.
				if (dstr.equals(CONSTANT_INFINITE))
					parallax.setDistance(0);
				
				else
				{
					float distance = Float.parseFloat(dstr);
					parallax.setDistance(distance);
				}
			}
			
			if (tag.equals(TAG_PARALLAX_POSITION))
			{
				String []c = getAssignment(text).split(";");
				parallax.setPosition(Float.parseFloat(c[0].trim()), Float.parseFloat(c[1].trim()));
			}
			
			if (tag.equals(TAG_PARALLAX_SPEED))
			{
				String []c = getAssignment(text).split(";");
				parallax.setVelocity(Float.parseFloat(c[0].trim()), Float.parseFloat(c[1].trim()));
			}
			
			if (tag.equals(TAG_PARALLAX_SIZE))
			{
				String []c = getAssignment(text).split(";");
				parallax.setSize(Float.parseFloat(c[0].trim()), Float.parseFloat(c[1].trim()));
			}
			
			if (tag.equals(TAG_PARALLAX_ROTATION))
			{
				parallax.setAngle(Float.parseFloat(getAssignment(text)));
			}
			
			if (tag.equals(TAG_PARALLAX_ANGULAR_SPEED))
			{
				parallax.setAngularVelocity(Float.parseFloat(getAssignment(text)));
			}
			
			if (tag.equals(TAG_PARALLAX_TILING_MODE))
			{
				String tilingMode = getAssignment(text);
				
				// An unrecognised tiling word leaves the Parallax's tiling mode as it was.
				if (tilingMode.equals(CONSTANT_TILING_NONE))
					parallax.setTileMode(Parallax.PARALLAX_TILE_MODE_DISABLED);
				
				if (tilingMode.equals(CONSTANT_TILING_HORIZONTAL))
					parallax.setTileMode(Parallax.PARALLAX_TILE_MODE_HORIZONTALLY);
				
				if (tilingMode.equals(CONSTANT_TILING_VERTICAL))
					parallax.setTileMode(Parallax.PARALLAX_TILE_MODE_VERTICALLY);
				
				if (tilingMode.equals(CONSTANT_TILING_BOTH))
					parallax.setTileMode(Parallax.PARALLAX_TILE_MODE_BOTH);
			}
			
			if (tag.equals(TAG_PARALLAX_TILING_OFFSET))
			{
				String []c = getAssignment(text).split(";");
				parallax.setTilingOffset(Float.parseFloat(c[0].trim()), Float.parseFloat(c[1].trim()));
			}
			
			if (tag.equals(TAG_PARALLAX_FRAME_OFFSET))
			{
				parallax.setFrame(Integer.parseInt(getAssignment(text)));
			}
		}
		
		mParallaxes.add(parallax);
	}
	
	private void parseMarker(UlActivity activity, ArrayList<String> section)
	{
		String text = null;
		Map.Pin marker = null;
		
		for (int i = 0; i < section.size(); i++)
		{
			text = section.get(i);
			String tag = getTag(text);
			
			if (tag == null)
				continue;
			
			// If POSITION appears more than once, the last one wins. A section with no position
			// adds nothing.
			if (tag.equals(TAG_MARKER_POSITION))
			{
				String []c = getAssignment(text).split(";");
				marker = new Map.Pin(Float.parseFloat(c[0].trim()), Float.parseFloat(c[1].trim()));
			}
		}
		
		if (marker != null)
		{
			mMarkers.add(marker);
			Collections.sort(mMarkers);
		}
	}
	
	private void parseStar(UlActivity activity, ArrayList<String> section)
	{
		String text = null;
		Map.Pin star = null;
		
		for (int i = 0; i < section.size(); i++)
		{
			text = section.get(i);
			String tag = getTag(text);
			
			if (tag == null)
				continue;
			
			if (tag.equals(TAG_STAR_POSITION))
			{
				String []c = getAssignment(text).split(";");
				star = new Map.Pin(Float.parseFloat(c[0].trim()), Float.parseFloat(c[1].trim()));
			}
		}
		
		if (star != null)
		{
			mStars.add(star);
			Collections.sort(mStars);
		}
	}
	
	/**
	 * Returns the trimmed text between the first tag0 and the first tag1. A null tag0 means the
	 * start of the text and a null tag1 means the end. If either tag is missing, or tag1 comes
	 * before the end of tag0, it returns null. For example, "[STAR]" with "[" and "]" gives
	 * "STAR".
	 */
	private String extract(String text, String tag0, String tag1)
	{
		int start = 0;
		int stop = text.length();
		String value = null;
		
		if (tag0 != null)
		{
			start = text.indexOf(tag0);
			
			if (start >= 0)
				start += tag0.length();
		}
		
		if (tag1 != null)
			stop = text.indexOf(tag1);
		
		if (
			start == -1 ||
			stop == -1 ||
			start > stop ||
			false
			)
		{
			return null;
		}
		
		value = text.substring(start, stop).trim();
		
		return value;
	}
	
	/**
	 * Returns the trimmed text before the first ':', for example "SPEED: 1; 0" gives "SPEED". A
	 * line with no ':' gives null and is skipped.
	 */
	private String getTag(String text)
	{
		return extract(text, null, OPERATOR_ASSIGNMENT);
	}
	
	/**
	 * Returns the trimmed text after the first ':', so a value that contains ':' keeps everything
	 * after the first one.
	 */
	private String getAssignment(String text)
	{
		return extract(text, OPERATOR_ASSIGNMENT, null);
	}
	
	public static UlAction createAction(int actionId)
	{
		return null;
	}
	
	private class SpriteSheet
	{
		public String textureId;
		public int columns;
		public int rows;
		public int first;
		public int last;
		public int milliseconds;
	}
	
	@Override
	public UlObject get(UlContext context)
	{
		return null;
	}

	/**
	 * Each callback returns true once it has drawn for the frame. The interleaved render then
	 * stops offering it further layer distances, and does not call it again afterwards.
	 */
	public interface EventsListener
	{
		public boolean onStripeRender(UlActivity activity, float distance, boolean clip);
		public boolean onVehicleRender(UlActivity activity, float distance, boolean clip);
		public boolean onItemsRender(UlActivity activity, float distance, boolean clip);
	}
}
