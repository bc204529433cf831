/*
 * Holds per-context state for spatial objects: a UlMath instance, an integer id and a pooled stack
 * of 4x4 matrices. The stack hands out reusable values in frames. Entering a frame starts it right
 * after the slots the enclosing frame has taken, and get() returns the next slot, growing the pool
 * through a factory. Leaving a frame returns to the enclosing one, whose later get() calls reuse
 * the slots the inner frame used.
 */
package it.calleto.base;

import it.calleto.math.UlMath;
import it.calleto.math.UlMatrix4x4;

import java.util.ArrayList;

public class UlContext
{

    /**
     * NONE is null, so code checks for it by reference comparison and must not call methods on it.
     */
    public static final UlContext NONE = null;

    public static final int USER_DEFINED_ID = 0;
    public static final int SYSTEM_ID = 1;
    public static final int GRAPHICS_ID = 2;
    public static final int PHYSICS_ID = 3;

    /**
     * Shared contexts built through the id-only constructor, which sets only the id.
     */
    public static final UlContext GRAPHICS = new UlContext(GRAPHICS_ID);
    public static final UlContext PHYSICS = new UlContext(PHYSICS_ID);
    public static final UlContext SYSTEM = new UlContext(SYSTEM_ID);
    

    private UlMath mMath = new UlMath();
    private int mId = USER_DEFINED_ID;
    
    private interface UlStackFactory<E>
    {
        
        E create();
        
    }
    
    private class UlStack<E>
    {
        
        /**
         * A frame of the stack: index is the first pool slot it owns and count is how many slots
         * it has handed out so far.
         */
        private class UlProcedure
        {
            
            public int index = 0;
            public int count = 0;
            
            public UlProcedure()
            {
                set(null);
            }
            
            public UlProcedure(UlProcedure procedure)
            {
                set(procedure);
            }
            
            public void set(UlProcedure procedure)
            {
                // A new frame starts right after the enclosing frame's used slots; e.g. a parent
                // with index 2 and count 3 yields index 5, count 0, and no parent yields index 0.
                index = procedure != null ? procedure.index + procedure.count : 0;
                count = 0;
            }
            
        }

        private UlStackFactory<E> mFactory = null;
        private ArrayList<E> mValues = new ArrayList<E>();
        private ArrayList<UlProcedure> mProcedures = new ArrayList<UlProcedure>();

        /**
         * Depth of the current frame; -1 means no frame is entered, and get() then returns null.
         */
        private int mIndex = -1;

        public UlStack(UlStackFactory<E> factory)
        {
            mFactory = factory;
        }

        public boolean EnterProcedure()
        {

            UlProcedure prec = getProcedure(mIndex);

            ++mIndex;

            UlProcedure cur = getProcedure(mIndex);
            if (cur != null)
            {
                cur.set(prec);
                return true;
            }
            else
            {
                return false;
            }

        }

        public void LeaveProcedure()
        {
            if (mIndex >= 0)
                --mIndex;
        }


        public E get()
        {
            UlProcedure current = getProcedure(mIndex);

            if (current == null)
                return null;
            
            
            // Next free slot of this frame; the pool is filled up to this slot first, so the read
            // below never runs past the list.
            int index = current.index + current.count;
            
            while (mValues.size() <= index)
            {
                mValues.add(mFactory.create());
            }

            // Counting the slot makes the next get() in this frame return a different value. Slots
            // are reused once the frame is left, so a value must not be kept after LeaveProcedure.
            ++current.count;

            return mValues.get(index);

        }

        private UlProcedure getProcedure(int index)
        {

            if (mIndex < 0)
                return null;

            // Frames are created lazily and kept, so re-entering a depth reuses its UlProcedure
            // after set() resets it.
            while (mProcedures.size() <= mIndex)
                mProcedures.add(new UlProcedure());

            return mProcedures.get(mIndex);

        }


    }
    
    private UlStack<UlMatrix4x4> mMatrix4x4Stack = null;

    public UlContext()
    {

        mMatrix4x4Stack = new UlStack<UlMatrix4x4>(new UlStackFactory<UlMatrix4x4>()
        {
            @Override
            public UlMatrix4x4 create()
            {
                return new UlMatrix4x4();
            }
        });


    }

    private UlContext(int id)
    {
        mId = id;
    }

    /**
     * get mathematic instance of current context.
     */
    public UlMath getMath()
    {
        return mMath;
    }

    /**
     * get context id.
     */
    public int getId()
    {
        return mId;
    }



    public void EnterProcedure()
    {
        
    }

    public void LeaveProcedure()
    {
        
    }

}
