/*
 * Runs a fixed-step simulation of bodies and joints on a background thread, and lets other threads
 * read a matching simulation time and run queued actions. init, start, pause, resume and stop
 * drive the worker thread through the volatile mPaused, mStopped and mInitialized flags. They wait
 * on the thread's monitor until it has started, and they join it when it ends. Each step solves
 * joints, then updates bodies, then records a pair of simulation time and scheduled system time in
 * a four-entry table. synchronize maps a system time onto that table by interpolation and then
 * executes posted actions that are due.
 */
package it.calleto.physics;

import android.os.SystemClock;

import it.calleto.application.UlTimer;
import it.calleto.base.UlContext;
import it.calleto.math.UlMath;
import it.calleto.math.UlVector3;
import it.calleto.math.UlVector4;
import it.calleto.physics.joints.UlJoint;

import java.util.ArrayList;
import java.util.Iterator;

public class UlSolver
{
	public static final int STEP_PREVIOUS = -1;
	public static final int STEP_CURRENT = 0;
	
	/**
	 * The fire methods call these callbacks. All of them except onActionCreate run on the solver
	 * thread; onActionCreate runs on whichever thread calls postAction with an id.
	 */
	public interface EventsListener
	{
		void onSimulationInit(UlSolver solver);
		void onSimulationStart(UlSolver solver, long time);
		void onSimulationResume(UlSolver solver, long time);
		void onSimulationStop(UlSolver solver, long time);
		void onSimulationPause(UlSolver solver, long time);
		void onPreSimulationStep(UlSolver solver, long time);
		void onPostSimulationStep(UlSolver solver, long time);
		UlAction onActionCreate(int actionId);
	}

	/**
	 * A posted action and its due time. consumed means it has run, or is idle and free to be
	 * rearmed. discard means it is dropped once consumed rather than kept for reuse by id.
	 */
	private class UlActionDesc
	{
		int id = 0;
		long time = 0;
		boolean consumed = true;
		boolean discard = true;
		UlAction action = null;
	};
	
	/**
	 * Pairs a simulation time with the system time its step was scheduled for. Zeroed entries
	 * count as the oldest.
	 */
	private class UlTimeStep
	{
		long simulationTime = 0;
		long systemTime = 0;
		
		void zeroes()
		{
			this.simulationTime = 0;
			this.systemTime = 0;
		}
	}
	
	private class UlSolverThread extends Thread
	{
		private UlTimer mTimer = new UlTimer();
		private UlTimer mPerfTimer = new UlTimer();
		/**
		 * Holds the simulation time the thread starts from. After the thread leaves the loop as
		 * paused or stopped, it holds the time the thread reached.
		 */
		private volatile long mSimulationTime = 0;
		private volatile long mAvgUpdateMillis = 0;
		private volatile long mAvgAccumulator = 0;
		private volatile long mAvgCounter = 0;
		
		@Override
		public void run()
		{
			mTimer.reset();
			mPerfTimer.reset();
			
			// The step length is read once here, so setTimeStep only affects later threads. Each
			// step advances simulation time by exactly delta, however late it runs.
			long delta = mStepMillis;
			long currentSimTime = mSimulationTime;
			long currentSysTime = mTimer.getSystemTime(delta);
			long nextUpdate = currentSysTime + delta;
			float stepTime = delta * 0.001f;
			
			// true when the solver was paused or stopped at thread start
			boolean wasRunning = false;
			
			// init and start hold this thread's monitor while calling start(), so this block only
			// runs once the caller is inside wait(), and the notify below cannot be missed.
			synchronized (this)
			{
				if (!mInitialized)
				{
					// Runs only for the first thread after construction or after stop. The first
					// step is recorded at the current times.
					beginInit(currentSimTime, currentSysTime);
					fireSimulationInit();
					endInit(currentSimTime, currentSysTime);
					mInitialized = true;
				}

				wasRunning |= mPaused;
				wasRunning |= mStopped;

				notify();
			}
			
			// init leaves mStopped set, so its thread fires no event and skips the loop. start
			// clears both flags first, so its thread fires start at time zero and resume
			// otherwise.
			if (!wasRunning)
			{
				if (currentSimTime == 0)
					fireSimulationStart(currentSimTime);
				else
					fireSimulationResume(currentSimTime);
			}

			try
			{
				while (!mPaused && !mStopped)
				{
					this.mTimer.update();
					currentSysTime = this.mTimer.getSystemTime(delta);
					if (currentSysTime >= nextUpdate)
					{
						currentSimTime += delta;
						
						this.mPerfTimer.update();

						// Each step runs in this order: bodies begin, listener pre-step, joints
						// and bodies advance, listener post-step, then bodies end. The step is
						// recorded against the scheduled nextUpdate, not the actual time.
						beginUpdate(currentSimTime, nextUpdate);
						firePreSimulationStep(currentSimTime);
						update(currentSimTime, stepTime);
						firePostSimulationStep(currentSimTime);
						endUpdate(currentSimTime, nextUpdate);

						this.mPerfTimer.update();
						
						this.mAvgAccumulator += this.mPerfTimer.getFrameTime();
						this.mAvgCounter += 1;
						// Averages the step cost over about one second of steps. With delta 25 the
						// average is taken once the counter passes 40, that is, every 41 steps.
						if (this.mAvgCounter > 1000 / delta)
						{
							this.mAvgUpdateMillis = this.mAvgAccumulator / this.mAvgCounter;
							this.mAvgAccumulator = 0;
							this.mAvgCounter = 0;
						}

						currentSysTime = this.mTimer.getSystemTime(delta);
						// Moves the schedule to the next multiple of delta after now, dropping
						// missed slots instead of running catch-up steps. With nextUpdate 1000,
						// delta 25 and now 1060: (60/25+1)*25 = 75, giving 1075.
						nextUpdate += ((currentSysTime - nextUpdate) / delta + 1) * delta;
					}
					else
					{
						long sleepTime = nextUpdate - currentSysTime;
						// pause and stop interrupt this sleep, and the exception ends the loop.
						sleep(sleepTime);
					}
				}
			}
			catch (InterruptedException ie)
			{
				ie.printStackTrace();
			}

			// Only a thread that entered the loop publishes its final time for pause() to read and
			// reports the pause or stop.
			if (!wasRunning)
			{
				mSimulationTime = currentSimTime;
				if (mPaused)
					fireSimulationPause(currentSimTime);
				if (mStopped)
					fireSimulationStop(currentSimTime);
			}
		}
		
		public float getUpdatesPerSeconds()
		{
			// The perf timer is updated twice per step, before and after it, so its rate is
			// halved.
			return this.mPerfTimer.getFPS() * 0.5f;
		}
		
		public long getAverageUpdateMillis()
		{
			return this.mAvgUpdateMillis;
		}
		
		public void setSimulationTime(long value)
		{
			this.mSimulationTime = value;
		}
		
		public long getSimulationTime()
		{
			return this.mSimulationTime;
		}
	};

	private EventsListener mEventsListener = null;
	private UlMath mMath = UlContext.PHYSICS.getMath();
	
	private UlSolverThread mThread = null;
	private volatile boolean mInitialized = false;
	private volatile boolean mPaused = false;
	/**
	 * A new solver starts out stopped, so init or start must be called before any step runs.
	 */
	private volatile boolean mStopped = true;
	/**
	 * Keeps the simulation time between a pause and the next start; stop zeroes it.
	 */
	private long mSimulationTime = 0;

	private boolean mCollisionsEvalutionEnabled = true;
	private int mMaxSteps = 5;
	private long mStepMillis = 25;
	
	private ArrayList<UlActionDesc> mActions = new ArrayList<UlActionDesc>();
	private ArrayList<UlBody> mBodies = new ArrayList<UlBody>();
	private ArrayList<UlJoint> mJoints = new ArrayList<UlJoint>();
	private ArrayList<UlCollisionPoint> mCollisionPoints = new ArrayList<UlCollisionPoint>();
	private int mCollisionPointsCount = 0;
	private UlEnvironment mEnvironment = null;
	
	/**
	 * Holds the four latest recorded steps. storeStep overwrites the one with the lowest system
	 * time, and systemTimeToSimulationTime interpolates between them.
	 */
	private UlTimeStep[] mTimeSteps = { new UlTimeStep(), new UlTimeStep(), new UlTimeStep(), new UlTimeStep() };
	
	public UlSolver()
	{
		
	}
	
	public UlSolver(EventsListener eventsListener)
	{
		this.mEventsListener = eventsListener;
	}
	
	public float getUpdatesPerSeconds()
	{
		return (this.mThread != null) ? this.mThread.getUpdatesPerSeconds() : 0.0f;
	}
	
	public long getAverageUpdateMillis()
	{
		return (this.mThread != null) ? this.mThread.getAverageUpdateMillis() : 0;
	}
	
	public UlEnvironment getEnvironment()
	{
		return this.mEnvironment;
	}
	
	public void setEnvironment(UlEnvironment environment)
	{
		this.mEnvironment = environment;
	}
	
	public boolean isCollisionsEvalutionEnabled()
	{
		return this.mCollisionsEvalutionEnabled;
	}
	
	public void setCollisionsEvalutionEnabled(boolean enabled)
	{
		this.mCollisionsEvalutionEnabled = enabled;
	}
	
	/**
	 * Rearms an idle descriptor with the same id, returning its kept action. Otherwise it asks the
	 * listener to create one and keeps it for reuse. A pending descriptor with that id is not
	 * rearmed; a second one is added instead. Returns null when there is no listener or the
	 * listener creates nothing.
	 */
	public UlAction postAction(long time, int actionId)
	{
		synchronized (this)
		{
			for (UlActionDesc actionDesc : mActions)
				if (actionDesc.id == actionId && actionDesc.consumed)
				{
					actionDesc.time = time;
					actionDesc.consumed = false;

					return actionDesc.action;
				}
			
			UlAction action = fireActionCreate(actionId);
			if (action != null)
			{
				UlActionDesc actionDesc = new UlActionDesc();
				actionDesc.id = actionId;
				actionDesc.time = time;
				actionDesc.discard = false;
				actionDesc.consumed = false;
				actionDesc.action = action;
				
				mActions.add(actionDesc);
				return action;
			}
			else
				return null;
		}
	}
	
	/**
	 * One-shot: the descriptor is removed once execute reports it consumed, or on stop.
	 */
	public void postAction(long time, UlAction action)
	{
		synchronized (this)
		{
			UlActionDesc actionDesc = new UlActionDesc();
			actionDesc.time = time;
			actionDesc.discard = true;
			actionDesc.consumed = false;
			actionDesc.action = action;
			
			mActions.add(actionDesc);
		}
	}
	
	public boolean contains(UlBody body)
	{
		return this.mBodies.contains(body);
	}
	
	public void add(UlBody body)
	{
		synchronized (this)
		{
			if (!contains(body))
				this.mBodies.add(body);
		}
	}
	
	public void remove(UlBody body)
	{
		synchronized (this)
		{
			this.mBodies.remove(body);
		}
	}
	
	public boolean contains(UlJoint joint)
	{
		return this.mJoints.contains(joint);
	}
	
	public void add(UlJoint joint)
	{
		synchronized (this)
		{
			if (!contains(joint))
				this.mJoints.add(joint);
		}
	}
	
	public void remove(UlJoint joint)
	{
		synchronized (this)
		{
			this.mJoints.remove(joint);
		}
	}
	
	public void clear()
	{
		this.mBodies.clear();
		this.mJoints.clear();
	}
	
	/**
	 * Initialises on a short-lived thread. Because mStopped is still set, the thread sets up the
	 * bodies, fires onSimulationInit, notifies, and exits without stepping; the interrupt and join
	 * wait for it to finish. Does nothing unless the solver is stopped.
	 */
	public void init()
	{
		if (!isStopped())
			return;
		
		this.mThread = new UlSolverThread();
		this.mThread.setSimulationTime(0);
		
		for (UlTimeStep timeStep : this.mTimeSteps)
			timeStep.zeroes();
			
		synchronized (this.mThread)
		{
			try
			{
				this.mThread.start();
				this.mThread.wait();
				this.mThread.interrupt();
				this.mThread.join();
			}
			catch (InterruptedException ie)
			{
				ie.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns once the new thread has passed its start-up block. If init was never called,
	 * initialisation happens on the new thread first.
	 */
	public void start()
	{
		if (isRunning())
			return;
		
		this.mPaused = false;
		this.mStopped = false;

		this.mThread = new UlSolverThread();
		this.mThread.setSimulationTime(mSimulationTime);
		
		synchronized (this.mThread)
		{
			try
			{
				this.mThread.start();
				this.mThread.wait();
			}
			catch (InterruptedException ie)
			{
				ie.printStackTrace();
			}
		}
	}
	
	/**
	 * Only a solver that is paused and not stopped restarts. It continues from the saved
	 * mSimulationTime.
	 */
	public void resume()
	{
		if (isPaused())
			if (!isStopped())
				start();
	}
	
	public void pause()
	{
		if (isRunning())
		{
			this.mPaused = true;
			if (this.mThread != null)
			{	
				try
				{
					this.mThread.interrupt();
					this.mThread.join();
				}
				catch (InterruptedException ie)
				{
					ie.printStackTrace();
				}

				// Read after join, by which point the thread has stored the time it reached.
				this.mSimulationTime = this.mThread.getSimulationTime();
				this.mThread = null;
			}
		}
	}
	
	public void stop()
	{
		this.mStopped = true;
		this.mPaused = false;
		// Clearing this makes the next thread initialise the bodies again.
		this.mInitialized = false;
		this.mSimulationTime = 0;
		
		if (this.mThread != null)
		{
			try
			{
				this.mThread.interrupt();
				this.mThread.join();
			}
			catch (InterruptedException ie)
			{
				ie.printStackTrace();
			}
			
			this.mThread = null;
		}
		
		// One-shot actions are dropped. Kept actions are marked consumed so postAction by id can
		// rearm them. Zeroed steps become the first ones replaced.
		synchronized (this)
		{
			for (Iterator<UlActionDesc> iterator = this.mActions.iterator(); iterator.hasNext();)
			{
				UlActionDesc actionDesc = iterator.next();
				if (actionDesc.discard)
					iterator.remove();
				else
					actionDesc.consumed = true;
			}
			
			for (UlTimeStep timeStep : this.mTimeSteps)
				timeStep.zeroes();
		}
	}
	
	public boolean isRunning()
	{
		return !this.mPaused && !this.mStopped;
	}

	public boolean isPaused()
	{
		return this.mPaused;
	}
	
	public boolean isStopped()
	{
		return this.mStopped;
	}
	
	public boolean isInitialized()
	{
		return this.mInitialized;
	}
	
	/**
	 * Maps sysTime, moved back one step, to simulation time, and wraps body sync in
	 * beginSync/endSync at that time. Runs each pending action whose time is strictly earlier. An
	 * action is retried on every call until execute returns true. The lock is released between the
	 * two phases.
	 */
	public long synchronize(long sysTime)
	{
		long simTime;
		
		synchronized (this)
		{
			simTime = systemTimeToSimulationTime(sysTime - mStepMillis);
			for (UlBody body : this.mBodies)
				body.beginSync(simTime);
			
			for (Iterator<UlActionDesc> iterator = this.mActions.iterator(); iterator.hasNext();)
			{
				UlActionDesc actionDesc = iterator.next();
				if (actionDesc.action != null && !actionDesc.consumed && simTime > actionDesc.time)
					actionDesc.consumed = actionDesc.action.execute(simTime);
				if (actionDesc.consumed && actionDesc.discard)
					iterator.remove();
			}
		}
		
		synchronized (this)
		{
			for (UlBody body : this.mBodies)
				body.endSync(simTime);
		}
		
		return simTime;
	}
	
	public long synchronize()
	{
		return synchronize(SystemClock.uptimeMillis());
	}
	
	public int getMaxSteps()
	{
		return mMaxSteps;
	}
	
	public void setMaxSteps(int maxSteps)
	{
		this.mMaxSteps = maxSteps;
	}
	
	public float getTimeStep()
	{
		return mStepMillis;
	}
	
	/**
	 * The solver thread reads this only at its start, and there it divides by it, so it must be
	 * positive. synchronize uses it right away.
	 */
	public void setTimeStep(long stepTime)
	{
		this.mStepMillis = stepTime;
	}
	
	void beginInit(long simTime, long sysTime)
	{
		synchronized (this)
		{
			for (UlBody body : mBodies)
				body.beginInit(simTime);
		}
	}
	
	void endInit(long simTime, long sysTime)
	{
		synchronized (this)
		{
			storeStep(simTime, sysTime);
			
			for (UlBody body : mBodies)
				body.endInit(simTime);
		}
	}
	
	void beginUpdate(long simTime, long sysTime)
	{
		synchronized (this)
		{
			for (UlBody body : mBodies)
				body.beginUpdate(simTime);
		}
	}
	
	/**
	 * Solves active joints before active bodies advance by elapsedTime, which is the step length
	 * in seconds.
	 */
	synchronized void update(long simTime, float elapsedTime)
	{
		int ct = this.mBodies.size();
		
		if (this.mCollisionsEvalutionEnabled)
			for (int u = 0; u < ct; u++)
				if (this.mBodies.get(u).isActive())
					for (int v = u + 1; v < ct; v++)
						if (this.mBodies.get(v).isActive())
						{
							// TODO
						}
		
		for (UlJoint joint : this.mJoints)
			if (joint.isActive())
				joint.solve();
		
		for (int u = 0; u < ct; u++)
		{
			UlBody body = this.mBodies.get(u);
			if (body.isActive())
				body.update(simTime, elapsedTime);
		}
	}
	
	void endUpdate(long simTime, long sysTime)
	{
		synchronized (this)
		{
			storeStep(simTime, sysTime);
			
			for (UlBody body : mBodies)
				body.endUpdate(simTime);
		}
	}
	
	private void evaluateCollision(UlRigidBody body1, UlRigidBody body2)
	{
		if (body1.getShape() == null || body2.getShape() == null)
			return;
		
		switch (body1.getShape().getType())
		{
		case UlShape.ULSHAPE_TYPE_BOX:
			switch (body2.getShape().getType())
			{
			case UlShape.ULSHAPE_TYPE_BOX:
				evaluateBoxBoxCollision(body1, body2);
				break;
				
			case UlShape.ULSHAPE_TYPE_SPHERE:
				evaluateBoxSphereCollision(body1, body2);
				break;
				
			default:
				break;
			}
			break;
			
		case UlShape.ULSHAPE_TYPE_SPHERE:
			switch (body2.getShape().getType())
			{
			case UlShape.ULSHAPE_TYPE_BOX:
				evaluateBoxSphereCollision(body2, body1);
				break;
				
			case UlShape.ULSHAPE_TYPE_SPHERE:
				evaluateSphereSphereCollision(body1, body2);
				break;
				
			default:
				break;
			}
			break;

		default:
			break;
		}
	}
	
	private UlCollisionPoint tcp = new UlCollisionPoint();
	private UlVector3 tv1 = new UlVector3();
	private UlVector3 tv2 = new UlVector3();
	private UlVector3 tv3 = new UlVector3();
	private UlVector4 tvv1 = new UlVector4();
	private UlVector4 tvv2 = new UlVector4();
	private UlVector4 tvv3 = new UlVector4();
	
	private void evaluateSphereSphereCollision(UlRigidBody body1, UlRigidBody body2)
	{
		float[] distance = this.tv1.toArray();

		UlSphere sphere1 = (UlSphere) body1.getShape();
		UlSphere sphere2 = (UlSphere) body2.getShape();

		float sqrLen = distance[0]*distance[0] + distance[1]*distance[1] + distance[2]*distance[2];
		float dist = sphere1.mRay + sphere2.mRay;
		
		if (sqrLen < dist * dist)
		{
			float len = 1.0f / (float) Math.sqrt(sqrLen);
			
			this.tcp.mBody1 = body1;
			this.tcp.mBody2 = body2;
			this.mMath.multiply(this.tcp.mNormal, len, this.tv1);
			
			this.mMath.subtract(this.tv2, this.tcp.mContactPoint2, this.tcp.mContactPoint1);
			this.tcp.mCompenetration = this.tv2.getLength();
			
			addCollisionPoint(this.tcp);
		}
	}
	
	private void evaluateBoxSphereCollision(UlRigidBody body1, UlRigidBody body2)
	{
		float[] p = this.tvv1.toArray();
		float[] s2s1 = this.tvv2.toArray();
		float[] a = this.tv3.toArray();

		UlBox box = (UlBox) body1.getShape();
		UlSphere sphere = (UlSphere) body2.getShape();
		
		float sw = box.mWidth * 0.5f;
		float sh = box.mHeight * 0.5f;
		float sd = box.mDepth * 0.5f;
		
		if (s2s1[0] < -sw)
			p[0] = -sw;
		else if (s2s1[0] > sw)
			p[0] = sw;
		else
			p[0] = s2s1[0];

		if (s2s1[1] < -sh)
			p[1] = -sh;
		else if (s2s1[1] > sh)
			p[1] = sh;
		else
			p[1] = s2s1[1];

		if (s2s1[2] < -sd)
			p[2] = -sd;
		else if (s2s1[2] > sd)
			p[2] = sd;
		else
			p[2] = s2s1[2];
			
		p[3] = 1.0f;

		this.mMath.subtract(this.tvv3, this.tvv2, this.tvv1);

		// TODO : controllo collisione

		float sqrLen = a[0]*a[0] + a[1]*a[1] + a[2]*a[2];
		
		if (sqrLen < sphere.mRay*sphere.mRay)
		{
			float len = 1.0f / (float) Math.sqrt(sqrLen);

			this.tcp.mBody1 = body1;
			this.tcp.mBody2 = body2;
			UlMath.convert(this.tcp.mContactPoint1, this.tvv1);
			this.mMath.multiply(this.tcp.mNormal, len, this.tv1);
			
			this.mMath.multiply(this.tv1, -sphere.mRay, this.tcp.mNormal);

			this.mMath.subtract(this.tv2, this.tcp.mContactPoint2, this.tcp.mContactPoint1);
			this.tcp.mCompenetration = this.tv2.getLength();

			addCollisionPoint(this.tcp);
		}
	}
	
	private void evaluateBoxBoxCollision(UlRigidBody body1, UlRigidBody body2)
	{
		// TODO
	}
	
	private void addCollisionPoint(UlCollisionPoint cp)
	{
		if (this.mCollisionPointsCount < this.mCollisionPoints.size())
			this.mCollisionPoints.get(this.mCollisionPointsCount).assign(cp);
		else
			this.mCollisionPoints.add(new UlCollisionPoint(cp));
		
		this.mCollisionPointsCount += 1;
	}
	
	/**
	 * Takes the nearest recorded step at or before sysTime and the nearest at or after it, then
	 * interpolates linearly. Steps (1000, 500) and (1025, 525) with sysTime 1010 give a = 0.4, so
	 * 0.6*500 + 0.4*525 = 510. If only one side is found, its simulation time is used. Zeroed
	 * steps count as at or before any positive time.
	 */
	private long systemTimeToSimulationTime(long sysTime)
	{
		UlTimeStep prevTimeStep = null;
		UlTimeStep nextTimeStep = null;

		for (UlTimeStep timeStep : this.mTimeSteps)
		{
			if (timeStep.systemTime <= sysTime)
				if (prevTimeStep == null || (sysTime - timeStep.systemTime) < (sysTime - prevTimeStep.systemTime))
					prevTimeStep = timeStep;
			if (timeStep.systemTime >= sysTime)
				if (nextTimeStep == null || (timeStep.systemTime - sysTime) < (nextTimeStep.systemTime - sysTime))
					nextTimeStep = timeStep;
		}
		
		long simTime = 0;
		
		if (prevTimeStep != null && nextTimeStep == null)
			simTime = prevTimeStep.simulationTime;
		else if (prevTimeStep == null && nextTimeStep != null)
			simTime = nextTimeStep.simulationTime;
		else if (prevTimeStep != null && nextTimeStep != null)
		{
			if (prevTimeStep.systemTime != nextTimeStep.systemTime)
			{
				float a = (float) (sysTime - prevTimeStep.systemTime) / (float) (nextTimeStep.systemTime - prevTimeStep.systemTime);
				simTime = Math.round((1.0f - a) * prevTimeStep.simulationTime + a * nextTimeStep.simulationTime);
			}
			else
				simTime = nextTimeStep.simulationTime;
		}

		return simTime;
	}
	
	/**
	 * On a tie the first entry in the array is replaced, so zeroed entries fill in order.
	 */
	private void storeStep(long simTime, long sysTime)
	{
		UlTimeStep oldestTimeStep = null;
		
		for (UlTimeStep timeStep : this.mTimeSteps)
		{
			if (oldestTimeStep == null || timeStep.systemTime < oldestTimeStep.systemTime)
				oldestTimeStep = timeStep;
		}
		
		if (oldestTimeStep != null)
		{
			oldestTimeStep.simulationTime = simTime;
			oldestTimeStep.systemTime = sysTime;
		}
	}
	
	private void fireSimulationInit()
	{
		if (this.mEventsListener != null)
			this.mEventsListener.onSimulationInit(this);
	}
	
	private void fireSimulationStart(long time)
	{
		if (this.mEventsListener != null)
			this.mEventsListener.onSimulationStart(this, time);
	}
	
	private void fireSimulationResume(long time)
	{
		if (this.mEventsListener != null)
			this.mEventsListener.onSimulationResume(this, time);
	}
	
	private void fireSimulationStop(long time)
	{
		if (this.mEventsListener != null)
			this.mEventsListener.onSimulationStop(this, time);
	}
	
	private void fireSimulationPause(long time)
	{
		if (this.mEventsListener != null)
			this.mEventsListener.onSimulationPause(this, time);
	}
	
	private void firePreSimulationStep(long time)
	{
		if (this.mEventsListener != null)
			this.mEventsListener.onPreSimulationStep(this, time);
	}
	
	private void firePostSimulationStep(long time)
	{
		if (this.mEventsListener != null)
			this.mEventsListener.onPostSimulationStep(this, time);
	}
	
	/**
	 * Returns null when no listener is set, which makes postAction by id return null too.
	 */
	private UlAction fireActionCreate(int actionId)
	{
		if (this.mEventsListener != null)
			return this.mEventsListener.onActionCreate(actionId);
		else
			return null;
	}
}
