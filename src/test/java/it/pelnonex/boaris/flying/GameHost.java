package it.pelnonex.boaris.flying;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import it.pelnonex.boaris.flying.dialog.Dialog;
import it.pelnonex.boaris.flying.fragment.Main;
import it.pelnonex.boaris.flying.game.Balloon;
import it.pelnonex.boaris.flying.game.Boaris;
import it.pelnonex.boaris.flying.game.Stripe;
import it.pelnonex.boaris.flying.game.Vehicle;
import it.calleto.application.controls.UlControl;
import it.calleto.application.controls.UlTextControl;
import it.calleto.base.UlContext;
import it.calleto.base.UlSpace;
import it.calleto.graphics.UlRect;
import it.calleto.graphics.UlRenderer;
import it.calleto.math.UlMatrix4x4;
import it.calleto.math.UlVector2;
import it.calleto.math.UlVector3;
import it.calleto.physics.UlBody;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part that the phone plays: Robolectric has no EGL, so the surface callbacks are called here,
 * and frames are drawn while the clock moves 16 ms a frame. Touches go in at viewport points.
 */
public class GameHost extends ExternalResource
{
	public final ActivityController<BoarisFlyingActivity> controller;
	public final BoarisFlyingActivity activity;
	private final UlRenderer mRenderer;

	public GameHost()
	{
		controller=Robolectric.buildActivity(BoarisFlyingActivity.class).setup();
		activity=controller.get();
		mRenderer=activity.getRenderer();
		// Called in the order GLSurfaceView uses: context, surface created, surface size.
		mRenderer.onContextCreated();
		// No EGL here, so there is no config to pass.
		mRenderer.onSurfaceCreated(null);
		mRenderer.onSurfaceChanged(activity.getSurface().getWidth(),activity.getSurface().getHeight());
	}

	/** The player leaves: the activity pauses as on the phone, which ends the physics threads of its flight. */
	@Override
	protected void after()
	{
		// Stops the flight's physics threads so they do not run into the next test.
		controller.pause();
	}

	/** Physics runs on its own thread in real time: set while flying, so that the clock keeps its pace. */
	public boolean realTime=false;

	public void frame()
	{
		// Moves Robolectric's clock 16 ms and runs the main-looper tasks now due. The real sleep
		// lets the physics thread keep the same pace.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		if (realTime)
			try
			{
				Thread.sleep(16);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		mRenderer.onDrawFrame();
	}

	public void run(long milliseconds)
	{
		// The clock only moves through frame, so 300 ms takes 19 frames: 18 reach 288, the 19th
		// reaches 304.
		long end=SystemClock.uptimeMillis()+milliseconds;
		while (SystemClock.uptimeMillis()<end)
			frame();
	}

	/** Draws frames until the condition holds; fails past the given time. */
	public void until(BooleanSupplier condition,long milliseconds)
	{
		long end=SystemClock.uptimeMillis()+milliseconds;
		while (!condition.getAsBoolean())
		{
			// Checked before each frame, so a condition already true draws no frame. The limit is
			// clock time, 16 ms a frame.
			if (SystemClock.uptimeMillis()>end)
				throw new AssertionError("condition not met in "+milliseconds+" ms");
			frame();
		}
	}

	public void touch(int action,float x,float y)
	{
		UlRect viewport=activity.getViewport();
		// Viewport to pixels, with y flipped because screen y grows downward. With viewport top 1,
		// height 2 and a surface 1080 high, y 0 maps to 540.
		float sx=(x-viewport.getLeft())/viewport.getWidth()*activity.getSurface().getWidth();
		float sy=(viewport.getTop()-y)/viewport.getHeight()*activity.getSurface().getHeight();
		long now=SystemClock.uptimeMillis();
		MotionEvent event=MotionEvent.obtain(now,now,action,sx,sy,0);
		activity.onTouchEvent(event);
		event.recycle();
	}

	/** A click at the control's centre: down, up, then a frame. */
	public void click(UlControl control)
	{
		float[] m=control.getTransform(new UlMatrix4x4(),UlContext.SYSTEM,UlSpace.WORLD).toArray();
		// Indices 12 and 13 are read as the control's world x and y.
		touch(MotionEvent.ACTION_DOWN,m[12],m[13]);
		touch(MotionEvent.ACTION_UP,m[12],m[13]);
		frame();
	}

	/** The running fragment.Main, or null before the splash screen hands over. */
	public Main main()
	{
		Object fragment=field(activity,"mFragment");
		// Also null while the splash screen is running.
		return fragment instanceof Main?(Main)fragment:null;
	}

	/** Draws frames until Main shows the given dialog (a Main field name) with its show animation over. */
	public <T extends Dialog> T shown(String dialog)
	{
		// 30 s of clock time is 1875 frames.
		until(()->main()!=null&&((Dialog)field(main(),dialog)).isShown(),30000);
		return field(main(),dialog);
	}

	/** From Home, past the tutorial (step 33): PLAY, then frames in real time until the glider runs. */
	public void startFlight()
	{
		shown("mDialogHome");
		((Globals)field(main(),"mGlobals")).getCloudMirror().setTutorialStep(33);
		click("mDialogHome","mButtonStart");
		// Set only after the menu click, so menu frames do not sleep.
		realTime=true;
		until(()->((Vehicle)field(main(),"mVehicle")).isRunning(),20000);
	}

	/** Stands for minutes of flight: the glider is carried the given distance ahead. */
	public void carry(float distance)
	{
		Object glider=field(main(),"mVehicle");
		for (String part:new String[] {"mPivot","mCarriage"})
		{
			UlBody body=field(glider,part);
			UlVector3 position=new UlVector3();
			body.getPosition(position);
			// Both bodies move by the same distance, so the glider keeps its shape. z is set to 0.
			body.setPosition(position.getX()+distance,position.getY(),0.0f);
		}
	}

	/** Holds the touch while the aim is higher, releases it while lower: the next balloon close ahead, else the stripe. */
	public void aim()
	{
		Boaris boaris=field(main(),"mBoaris");
		UlVector2 at=boaris.getPosition(UlContext.GRAPHICS);
		UlVector3 stripe=new UlVector3();
		((Stripe)field(main(),"mStripe")).interpolate(stripe,boaris.getDistance());
		float target=stripe.getY();
		// Only balloons more than 0.3 and less than 2 ahead count. With none, the stripe height is
		// the target.
		float closest=2.0f;
		for (Balloon balloon:(Balloon[])field(main(),"mBalloons"))
		{
			UlVector2 position=balloon.getPosition(UlContext.GRAPHICS);
			float ahead=position.getX()-at.getX();
			if (balloon.isActive()&&!balloon.isPopped()&&ahead>0.3f&&ahead<closest)
			{
				closest=ahead;
				target=position.getY();
			}
		}
		// against the glider's own lift request, not the last touch sent: a dialog may have taken that touch, or a test tapped since
		boolean lift=target>at.getY();
		// A touch is sent only when the wanted state differs, so a held touch is not repeated.
		if (lift!=(boolean)field(field(main(),"mVehicle"),"mLifting"))
			touch(lift?MotionEvent.ACTION_DOWN:MotionEvent.ACTION_UP,0,0);
	}

	/** The text that a text control shows. */
	public static String text(UlTextControl control)
	{
		Object text=field(control,"mText");
		// The buffer can be longer than the text, so only mLength chars are taken.
		return new String((char[])field(text,"mContent"),0,(int)field(text,"mLength"));
	}

	/** The BACK key, pressed and released. */
	public void back()
	{
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_BACK));
		// The frame lets the dialogs react to the key.
		frame();
	}

	/** Clicks a button of a dialog: both are Main and dialog field names. */
	public void click(String dialog,String button)
	{
		click((UlControl)field(shown(dialog),button));
	}

	/** Reads a private field, walking up the class hierarchy. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object object,String name)
	{
		// Searches from the runtime class upward, so a subclass field hides a superclass field of
		// the same name.
		for (Class<?> c=object.getClass();c!=null;c=c.getSuperclass())
			try
			{
				Field f=c.getDeclaredField(name);
				f.setAccessible(true);
				// Unchecked: a wrong T shows up as a ClassCastException in the caller.
				return (T)f.get(object);
			}
			catch (NoSuchFieldException e)
			{
			}
			catch (IllegalAccessException e)
			{
				throw new AssertionError(e);
			}
		throw new AssertionError("no field "+name);
	}
}
