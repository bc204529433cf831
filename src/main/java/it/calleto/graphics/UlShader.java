/*
 * Turns a sectioned text effect description into GLSL shader objects, linked programs and typed
 * properties, then picks and binds one program per draw. The stream constructor reads the text
 * line by line; each bracketed header ends the previous section, which is handed to parseSection,
 * and commit then builds each program's property uniform list and the shader-level property
 * collection. initialize compiles every shader and links every program; it needs a current GL
 * context, and programs must already hold their generated uniforms so create can locate them. bind
 * checks each program's conditions against shader, material and light properties, then uploads
 * vertex attributes, camera and light data and property values for the chosen program.
 */
package it.calleto.graphics;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import it.calleto.base.UlSpace;
import it.calleto.math.UlMatrix4x4;
import it.calleto.math.UlVector3;
import it.calleto.math.UlVector4;
import it.calleto.resource.UlInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Parsing fills the three lists in file order, and property indices used by uniforms and
 * conditions are positions within one context's part of mPropertiesList.
 */
public class UlShader implements UlGraphicResource
{
	/**
	 * Each context value selects a property group: shader-level values live in mProperties,
	 * material and light values in collections attached to a UlMaterial or UlLight.
	 */
	protected static final int 	PROPERTY_CONTEXT_SHADER 		= 0,
								PROPERTY_CONTEXT_MATERIAL  		= 1,
								PROPERTY_CONTEXT_LIGHT			= 2,
								PROPERTY_CONTEXT_ENVIRONMENT	= 3,
								PROPERTY_CONTEXT_COUNT			= 4;
	
	protected static final int 	CONDITION_OPERATOR_IS 			= 0,
								CONDITION_OPERATOR_NOT 			= 1;
	
	/**
	 * A line whose first character is this marker is skipped by the decoder, even inside shader
	 * source.
	 */
	private static final String SPECIAL_CHARACTER_COMMENT	 	= ";";
	/**
	 * The first ":" on a line splits tag from value, so a value may itself contain "::", as
	 * conditions do.
	 */
	private static final String OPERATOR_ASSIGNMENT 			= ":",
								OPERATOR_SCOPE					= "::",
								OPERATOR_EQUAL					= "==",
								OPERATOR_NOT_EQUAL				= "!=";
	
	private static final String TAG_INFO 				= "INFO",
								TAG_INFO_NAME			= "NAME",
								TAG_INFO_AUTHOR			= "AUTHOR";
	
	private static final String TAG_PROPERTY				= "PROPERTY",
								TAG_PROPERTY_NAME		= "NAME",
								TAG_PROPERTY_CONSTANT	= "CONSTANT",
								TAG_PROPERTY_CONTEXT	= "CONTEXT",
								TAG_PROPERTY_TYPE		= "TYPE",
								TAG_PROPERTY_VALUE		= "VALUE";
	
	private static final String TAG_SHADER				= "SHADER",
								TAG_SHADER_NAME			= "NAME",
								TAG_SHADER_TYPE			= "TYPE",
								TAG_SHADER_SOURCE		= "SOURCE";
	
	private static final String TAG_PROGRAM				= "PROGRAM",
								TAG_PROGRAM_NAME		= "NAME",
								TAG_PROGRAM_VERTEX		= "VERTEX",
								TAG_PROGRAM_FRAGMENT	= "FRAGMENT",
								TAG_PROGRAM_CONDITION	= "CONDITION";
	
	/**
	 * Both stay null when no INFO section is read, and become empty strings when the section has
	 * no valid entry.
	 */
	private String 				mName 					= null,
								mAuthor 				= null;
	private ArrayList<Shader> 	mShadersList 			= new ArrayList<Shader>();
	private ArrayList<Program> 	mProgramsList 			= new ArrayList<Program>();
	private ArrayList<Property>	mPropertiesList 		= new ArrayList<Property>();
	/**
	 * Built by commit from the shader-context properties in declaration order, so Uniform and
	 * Condition indices address it directly; null before commit.
	 */
	private UlPropertiesCollection	mProperties;
	
	private boolean 			mInitialized 			= false;
	
	/*****************************************************************************
	 ********************************* Property Class ****************************
	 *****************************************************************************/
	protected class Property extends UlProperty
	{
		/**
		 * One of the PROPERTY_CONTEXT_* values, used to split properties into groups with their
		 * own index counting.
		 */
		private int mContext;
		
		public Property(int context, UlProperty property)
		{
			super(property);
			
			this.mContext = context;
		}
		
		public int getContext()
		{
			return mContext;
		}
	}
	
	/*****************************************************************************
	 *********************************** Shader Class ****************************
	 *****************************************************************************/
	protected class Shader
	{
		/**
		 * Zero means no compiled object, either before load or after a failed compile or unload;
		 * Program.create refuses to link then.
		 */
		private int 		mShaderObject 	= 0,
							mShaderType		= 0;
		private String 		mSource			= null, 
							mName 			= null;
		
		public Shader(int type, String name, String source)
		{
			mShaderType	= type;
			mName		= name;
			mSource 	= source;
		}
		
		public String getName()
		{
			return mName;
		}
		
	    /**
	     * Creates, sources and compiles the object; on a compile error it logs the info log,
	     * deletes the object and zeroes the handle so callers see the failure.
	     */
	    boolean load()
	    {
	        mShaderObject = GLES20.glCreateShader(mShaderType);
	        if (mShaderObject == 0)
	        	return false;
	        
	        GLES20.glShaderSource(mShaderObject, mSource);
		    GLES20.glCompileShader(mShaderObject);
	    	
	    	// Receives GL_COMPILE_STATUS; zero means compilation failed.
	    	int[] linkStatus = new int[1];
	    	GLES20.glGetShaderiv(mShaderObject, GLES20.GL_COMPILE_STATUS, linkStatus, 0);
	    	if (linkStatus[0] == 0)
	    	{
	      		Log.e("SHADER ERROR", GLES20.glGetShaderInfoLog(mShaderObject));
		        GLES20.glDeleteShader(mShaderObject);
		        mShaderObject = 0;
		        return false;
	    	}
	    	return true;
	    }
	    
	    /**
	     * Safe to call repeatedly: the zero check skips the delete once the handle is cleared.
	     */
	    void unload()
	    {
	    	if (mShaderObject != 0)
	    	{
	        	GLES20.glDeleteShader(mShaderObject);
	        	mShaderObject = 0;
	    	}
	    }
	    
	    public int getShaderObject()
	    {
	    	return mShaderObject;
	    }
	}
	
	/*****************************************************************************
	 ****************************** VertexShader class ***************************
	 *****************************************************************************/
	protected class VertexShader extends Shader
	{
	    public VertexShader(String name, String source)
	    {
	    	super(GLES20.GL_VERTEX_SHADER, name, source);
	    }
	}
	
	/*****************************************************************************
	 **************************** FragmentShader class ***************************
	 *****************************************************************************/
	protected class FragmentShader extends Shader
	{
	    public FragmentShader(String name, String source)
	    {
	    	super(GLES20.GL_FRAGMENT_SHADER, name, source);
	    }
	}
	
	/*****************************************************************************
	 ******************************* Uniform Class *******************************
	 *****************************************************************************/
    protected class Uniform
    {
    	/**
    	 * mLocation starts at -1 and stays -1 when the linked program has no active uniform by
    	 * that name, which bind treats as "skip".
    	 */
    	private String 		mName;
    	private int 		mLocation,
    						mPropertyContext,
    						mPropertyIndex;
    	
    	public Uniform(String name, int propertyContext, int propertyIndex)
    	{
    		mName 				= name;
    		mLocation			= -1;
    		mPropertyContext	= propertyContext;
    		mPropertyIndex		= propertyIndex;
    	}
    	
    	/**
    	 * Needs a successfully linked program object; Program.create calls this for every
    	 * generated uniform right after linking.
    	 */
    	void locate(int programObject)
    	{
    		mLocation = GLES20.glGetUniformLocation(programObject, mName);
    	}
    	
    	int getLocation()
    	{
    		return mLocation;
    	}

		int getPropertyContext()
		{
			return mPropertyContext;
		}

		int getPropertyIndex()
		{
			return mPropertyIndex;
		}
    }
	
	/*****************************************************************************
	 ******************************** Condition Class ****************************
	 *****************************************************************************/
	protected class Condition
	{
		/**
		 * Read by subclasses to decide whether a match means pass (IS) or fail (NOT).
		 */
		protected int mOperator;

		private int mPropertyContext,
					mPropertyIndex;
		
		public Condition(int propertyContext, int propertyIndex, int operator)
		{
			mPropertyContext	= propertyContext;
			mPropertyIndex		= propertyIndex;
			mOperator			= operator;
		}
		
		public int getPropertyContext()
		{
			return mPropertyContext;
		}
		
		public int getPropertyIndex()
		{
			return mPropertyIndex;
		}
		
		/**
		 * The base class fails every property it is given; only subclasses compare values.
		 */
		boolean evaluate(UlProperty property)
		{
			return false;
		}
	}

	/*****************************************************************************
	 ***************************** BooleanCondition Class ************************
	 *****************************************************************************/
	protected class BooleanCondition extends Condition
	{
		private boolean mValue = false;

		public BooleanCondition(int propertyContext, int propertyIndex, int operator, boolean value)
		{
			super(propertyContext, propertyIndex, operator);

			mValue = value;
		}

		@Override
		boolean evaluate(UlProperty property)
		{
			// A property of any other type code makes the condition fail.
			if (property.getType() != 2)
				return false;
			// Equality is compared against the operator: with mValue true and property true, IS
			// gives true==true → true, while NOT gives true==false → false.
			return (property.getBooleanValue() == mValue) == (mOperator == CONDITION_OPERATOR_IS);
		}
	}

	/*****************************************************************************
	 ****************************** IntCondition Class ***************************
	 *****************************************************************************/
	protected class IntCondition extends Condition
	{
		private int mValue = 0;

		public IntCondition(int propertyContext, int propertyIndex, int operator, int value)
		{
			super(propertyContext, propertyIndex, operator);

			mValue = value;
		}

		@Override
		boolean evaluate(UlProperty property)
		{
			// Two type codes are accepted, and both are read through getEnumValue.
			if (property.getType() != 1 && property.getType() != 3)
				return false;
			return (property.getEnumValue() == mValue) == (mOperator == CONDITION_OPERATOR_IS);
		}
	}

	/*****************************************************************************
	 **************************** ObjectCondition Class **************************
	 *****************************************************************************/
	protected class ObjectCondition extends Condition
	{
		private Object mValue = null;

		public ObjectCondition(int propertyContext, int propertyIndex, int operator, Object value)
		{
			super(propertyContext, propertyIndex, operator);

			mValue = value;
		}

		@Override
		boolean evaluate(UlProperty property)
		{
			// Texture and cube map values are compared by reference, so with a null mValue the
			// condition only tests whether the property holds an object.
			if (property.getType() == UlProperty.PROPERTY_TYPE_TEXTURE)
				return (property.getTextureValue() == mValue) == (mOperator == CONDITION_OPERATOR_IS);
			else if (property.getType() == UlProperty.PROPERTY_TYPE_CUBEMAP)
				return (property.getCubeMapValue() == mValue) == (mOperator == CONDITION_OPERATOR_IS);
			return false;
		}
	}

	/*****************************************************************************
	 ****************************** Program Class ********************************
	 *****************************************************************************/
	protected class Program
	{
		/**
		 * Every location starts at -1, and glGetAttribLocation or glGetUniformLocation also return
		 * -1 for names the linked program lacks; bind uploads only non-negative ones.
		 */
		private int 		mProgramObject 		= 0,
							mAttrPosition		= -1,
							mAttrTexCoord0		= -1, 
							mAttrNormal			= -1, 
							mAttrTangent		= -1, 
							mAttrBitangent		= -1,
							mAttrTexCoord1		= -1,
							mAttrOffset			= -1,
							
							mUnifObjectTransform = -1,

							mUnifCameraTransform = -1,
							mUnifCameraViewProjMatrix = -1,
							mUnifCameraPosition = -1,
							mUnifCameraDirection = -1,
							
							mUnifLightTransform = -1,
							mUnifLightViewProjMatrix = -1,
							mUnifLightPosition = -1,
							mUnifLightDirection = -1;
		
		private String 		mName				= null;
		private ArrayList<Uniform>	mUniforms	= new ArrayList<Uniform>();
		private ArrayList<Condition> mConditions = new ArrayList<Condition>();
		
		private Shader 		mVertexShader 		= null,
							mFragmentShader 	= null;
		/**
		 * Scratch objects reused on every bind so uploads allocate no vectors or matrices; each is
		 * filled and turned into an array before the next call reuses it.
		 */
		private UlVector4 	mV4 				= new UlVector4();
		private UlVector3 	mV3 				= new UlVector3();
		private UlMatrix4x4 mM4x4 				= new UlMatrix4x4();

		/**
		 * Gives access to the shader-level property collection and is the key for looking up
		 * material and light collections.
		 */
		private UlShader	mOwner;
	
		public Program(UlShader owner, String name, Shader vertexShader, Shader fragmentShader)
		{
			mOwner			= owner;
			mName			= name;
			mVertexShader 	= vertexShader;
			mFragmentShader = fragmentShader;
		}

		/**
		 * Appends three uniform names per property, all pointing at the same property index, so a
		 * value can be read under a shared, vertex-only or fragment-only name prefix; a second
		 * call appends duplicates.
		 */
		void generateUniforms(ArrayList<Property> properties)
        {
			// Separate counters make each index a position within its own context, matching
			// getPropertyIndex and the arrays built by getProperties.
			int shader = 0,
					material = 0,
					light = 0,
					environment = 0;

			for (Property property : properties)
			{
				switch (property.getContext())
				{
					case PROPERTY_CONTEXT_SHADER:
						// For the third shader-context property named "Scale" this adds "usScale",
						// "usvScale" and "usfScale", each with index 2.
						mUniforms.add(new Uniform("us" + property.getName(), property.getContext(), shader));
						mUniforms.add(new Uniform("usv" + property.getName(), property.getContext(), shader));
						mUniforms.add(new Uniform("usf" + property.getName(), property.getContext(), shader));
						shader++;
						break;

					case PROPERTY_CONTEXT_MATERIAL:
						mUniforms.add(new Uniform("um" + property.getName(), property.getContext(), material));
						mUniforms.add(new Uniform("umv" + property.getName(), property.getContext(), material));
						mUniforms.add(new Uniform("umf" + property.getName(), property.getContext(), material));
						material++;
						break;

					case PROPERTY_CONTEXT_LIGHT:
						mUniforms.add(new Uniform("ul" + property.getName(), property.getContext(), light));
						mUniforms.add(new Uniform("ulv" + property.getName(), property.getContext(), light));
						mUniforms.add(new Uniform("ulf" + property.getName(), property.getContext(), light));
						light++;
						break;

					case PROPERTY_CONTEXT_ENVIRONMENT:
						mUniforms.add(new Uniform("ue" + property.getName(), property.getContext(), environment));
						mUniforms.add(new Uniform("uev" + property.getName(), property.getContext(), environment));
						mUniforms.add(new Uniform("uef" + property.getName(), property.getContext(), environment));
						environment++;
						break;
				}
			}
        }

	    /**
	     * Links the two compiled shaders, then caches attribute and uniform locations; returns
	     * false when the program can't be created, a shader is missing or uncompiled, or linking
	     * fails.
	     */
	    boolean create()
	    {
	        mProgramObject = GLES20.glCreateProgram();
	        if (mProgramObject == 0)
	        	return false;
	        
	        // A shader that failed to compile has object 0, so the program is left unlinked and
	        // bind will later use a zero program object.
	        if (mVertexShader == null || mFragmentShader == null || mVertexShader.getShaderObject() == 0 || mFragmentShader.getShaderObject() == 0)
	        	return false;
	        
	    	GLES20.glAttachShader(mProgramObject, mVertexShader.getShaderObject());
	    	GLES20.glAttachShader(mProgramObject, mFragmentShader.getShaderObject());
	    	GLES20.glLinkProgram(mProgramObject);
	    	
	    	int[] linkStatus = new int[1];
	    	GLES20.glGetProgramiv(mProgramObject, GLES20.GL_LINK_STATUS, linkStatus, 0);
	    	// On link failure the info log is logged and the program deleted, leaving
	    	// mProgramObject at 0.
	    	if (linkStatus[0] != GLES20.GL_TRUE)
	    	{
	      		Log.e("SHADER ERROR", GLES20.glGetProgramInfoLog(mProgramObject));
		        GLES20.glDeleteProgram(mProgramObject);
		        mProgramObject = 0;
		        return false;
	    	}
	    	
			// These fixed names form the contract with shader source; any attribute or uniform the
			// source leaves out keeps a -1 location.
			mAttrPosition 			= GLES20.glGetAttribLocation (mProgramObject, "aPosition");
			mAttrTexCoord0 			= GLES20.glGetAttribLocation (mProgramObject, "aTexCoord0");
			mAttrTexCoord1 			= GLES20.glGetAttribLocation (mProgramObject, "aTexCoord1");
			mAttrNormal 			= GLES20.glGetAttribLocation (mProgramObject, "aNormal");
			mAttrTangent 			= GLES20.glGetAttribLocation (mProgramObject, "aTangent");
			mAttrBitangent 			= GLES20.glGetAttribLocation (mProgramObject, "aBitangent");
			mAttrOffset 			= GLES20.glGetAttribLocation (mProgramObject, "aOffset");
			
			mUnifObjectTransform	= GLES20.glGetUniformLocation (mProgramObject, "uoTransform");
			
			mUnifCameraTransform	= GLES20.glGetUniformLocation (mProgramObject, "ucTransform");
			mUnifCameraViewProjMatrix	= GLES20.glGetUniformLocation (mProgramObject, "ucViewProjection");
			mUnifCameraPosition = GLES20.glGetUniformLocation (mProgramObject, "ucPosition");
			mUnifCameraDirection = GLES20.glGetUniformLocation (mProgramObject, "ucDirection");
			
			mUnifLightTransform = GLES20.glGetUniformLocation (mProgramObject, "ulTransform");
			mUnifLightViewProjMatrix = GLES20.glGetUniformLocation (mProgramObject, "ulViewProjection");
			mUnifLightPosition = GLES20.glGetUniformLocation (mProgramObject, "ulPosition");
			mUnifLightDirection = GLES20.glGetUniformLocation (mProgramObject, "ulDirection");

			// Property uniforms can only be located now that the program is linked.
			for (int i = 0; i < mUniforms.size(); i++)
				mUniforms.get(i).locate(mProgramObject);
	    	
	    	return true;
	    }
	    
	    void delete()
	    {
	    	if (mProgramObject != 0)
	    	{
	        	GLES20.glDeleteProgram(mProgramObject);
	        	mProgramObject = 0;
	    	}
	    }

		/**
		 * All conditions must pass; a condition whose property can't be found is skipped rather
		 * than failing, and a program with no conditions always passes.
		 */
		boolean evaluateConditions(UlModel model, UlSubset subset, UlMaterial material, UlLight light, UlCamera camera)
		{
			for (int i = 0; i < mConditions.size(); i++)
			{
				Condition condition = mConditions.get(i);
				UlProperty property = null;

				// Only shader, material and light contexts are looked up here; a condition in any
				// other context finds no property and so is skipped.
				switch (condition.getPropertyContext())
				{
					case PROPERTY_CONTEXT_SHADER:
						property = mOwner.getProperties().get(condition.getPropertyIndex());
						break;

					case PROPERTY_CONTEXT_MATERIAL:
						if (material != null)
						{
							// A material or light without a collection registered for this shader
							// yields no property, which also skips the condition.
							UlPropertiesCollection collection = material.getCollection(mOwner);
							if (collection != null)
								property = collection.get(condition.getPropertyIndex());
						}
						break;

					case PROPERTY_CONTEXT_LIGHT:
						if (light != null)
						{
							UlPropertiesCollection collection = light.getCollection(mOwner);
							if (collection != null)
								property = collection.get(condition.getPropertyIndex());
						}
						break;
				}

				if (property != null && !condition.evaluate(property))
					return false;
			}

			return true;
		}
		
		/**
		 * Uploads in a fixed order: vertex attributes from the subset, object, camera and light
		 * transforms, then property uniforms; each null argument just skips its group.
		 */
		void bind(UlModel model, UlSubset subset, UlMaterial material, UlLight light, UlCamera camera)
		{
			UlRenderer.GLES20UseProgram(mProgramObject);

			if (subset != null)
			{
				if (mAttrPosition >= 0)
				{
					// Each attribute reads the vertex buffer channel at the fixed index passed to
					// getStride and getData, with 3 or 2 floats per vertex as given here.
					GLES20.glVertexAttribPointer(mAttrPosition, 3, GLES20.GL_FLOAT, false, subset.getVertexBuffer().getStride(0), subset.getVertexBuffer().getData(0));
					GLES20.glEnableVertexAttribArray(mAttrPosition);
				}

				if (mAttrTexCoord0 >= 0)
				{
					GLES20.glVertexAttribPointer(mAttrTexCoord0, 2, GLES20.GL_FLOAT, false, subset.getVertexBuffer().getStride(1), subset.getVertexBuffer().getData(1));
					GLES20.glEnableVertexAttribArray(mAttrTexCoord0);
				}

				if (mAttrTexCoord1 >= 0)
				{
					GLES20.glVertexAttribPointer(mAttrTexCoord1, 2, GLES20.GL_FLOAT, false, subset.getVertexBuffer().getStride(2), subset.getVertexBuffer().getData(2));
					GLES20.glEnableVertexAttribArray(mAttrTexCoord1);
				}

				if (mAttrNormal >= 0)
				{
					GLES20.glVertexAttribPointer(mAttrNormal, 3, GLES20.GL_FLOAT, false, subset.getVertexBuffer().getStride(5), subset.getVertexBuffer().getData(5));
					GLES20.glEnableVertexAttribArray(mAttrNormal);
				}

				if (mAttrTangent >= 0)
				{
					GLES20.glVertexAttribPointer(mAttrTangent, 3, GLES20.GL_FLOAT, false, subset.getVertexBuffer().getStride(6), subset.getVertexBuffer().getData(6));
					GLES20.glEnableVertexAttribArray(mAttrTangent);
				}

				if (mAttrBitangent >= 0)
				{
					GLES20.glVertexAttribPointer(mAttrBitangent, 3, GLES20.GL_FLOAT, false, subset.getVertexBuffer().getStride(7), subset.getVertexBuffer().getData(7));
					GLES20.glEnableVertexAttribArray(mAttrBitangent);
				}

				if (mAttrOffset >= 0)
				{
					GLES20.glVertexAttribPointer(mAttrOffset, 3, GLES20.GL_FLOAT, false, subset.getVertexBuffer().getStride(10), subset.getVertexBuffer().getData(10));
					GLES20.glEnableVertexAttribArray(mAttrOffset);
				}
			}

			if (model != null)
			{
				// Filled into the shared mM4x4 and converted to an array before the next matrix
				// call overwrites it; glUniform copies the values at call time.
				if (mUnifObjectTransform >= 0)
					GLES20.glUniformMatrix4fv(mUnifObjectTransform, 1, false, model.getTransform(mM4x4, UlSpace.WORLD).toArray(), 0);
			}

			if (camera != null)
			{
				if (mUnifCameraTransform >= 0)
					GLES20.glUniformMatrix4fv(mUnifCameraTransform, 1, false, camera.getTransform(mM4x4, UlSpace.WORLD).toArray(), 0);

				if (mUnifCameraViewProjMatrix >= 0)
					GLES20.glUniformMatrix4fv(mUnifCameraViewProjMatrix, 1, false, camera.getViewProjectionMatrix(mM4x4).toArray(), 0);

				// The position is the camera's local origin (0,0,0,1) taken to world space; the
				// direction is local (0,0,-1) taken to world space.
				if (mUnifCameraPosition >= 0)
					GLES20.glUniform3fv(mUnifCameraPosition, 1, camera.transform(mV4.set(0, 0, 0, 1), UlSpace.WORLD).toArray(), 0);

				if (mUnifCameraDirection >= 0)
					GLES20.glUniform3fv(mUnifCameraDirection, 1, camera.transform(mV3.set(0, 0, -1), UlSpace.WORLD).toArray(), 0);
			}

			if (light != null)
			{
				// Light data comes from the light's projector rather than from the light itself.
				if (mUnifLightTransform >= 0)
					GLES20.glUniformMatrix4fv(mUnifLightTransform, 1, false, light.getProjector().getTransform(mM4x4, UlSpace.WORLD).toArray(), 0);

				if (mUnifLightViewProjMatrix >= 0)
					GLES20.glUniformMatrix4fv(mUnifLightViewProjMatrix, 1, false, light.getProjector().getViewProjectionMatrix(mM4x4).toArray(), 0);

				if (mUnifLightPosition >= 0)
					GLES20.glUniform3fv(mUnifLightPosition, 1, light.getProjector().transform(mV4.set(0, 0, 0, 1), UlSpace.WORLD).toArray(), 0);

				if (mUnifLightDirection >= 0)
					GLES20.glUniform3fv(mUnifLightDirection, 1, light.getProjector().transform(mV3.set(0, 0, -1), UlSpace.WORLD).toArray(), 0);
			}

			// Counts texture units in uniform order; it advances for every located texture or cube
			// map uniform, even one with a null value, so a null first texture leaves unit 0
			// unused and the next one takes unit 1.
			int textureIndex = 0;
			for (int i = 0; i < mUniforms.size(); i++)
			{
				Uniform uniform = mUniforms.get(i);
				if (uniform.getLocation() >= 0)
				{
					UlProperty property = null;

					// Same lookup as evaluateConditions; uniforms in any other context find no
					// property and upload nothing.
					switch (uniform.getPropertyContext())
					{
						case PROPERTY_CONTEXT_SHADER:
							property = mOwner.getProperties().get(uniform.getPropertyIndex());
							break;

						case PROPERTY_CONTEXT_MATERIAL:
							if (material != null)
							{
								UlPropertiesCollection collection = material.getCollection(mOwner);
								if (collection != null)
									property = collection.get(uniform.getPropertyIndex());
							}
							break;

						case PROPERTY_CONTEXT_LIGHT:
							if (light != null)
							{
								UlPropertiesCollection collection = light.getCollection(mOwner);
								if (collection != null)
									property = collection.get(uniform.getPropertyIndex());
							}
							break;
					}

					if (property != null)
					{
						// Type codes not listed here, including the one BooleanCondition checks,
						// upload nothing.
						switch (property.getType())
						{
							case 3:
								GLES20.glUniform1i(uniform.getLocation(), property.getIntegerValue());
								break;

							case 4:
								// Uploads property.getSize() floats, so a property declared with a
								// size of 4 fills a four-element float array uniform.
								GLES20.glUniform1fv(uniform.getLocation(), property.getSize(), property.asFloatArray(), 0);
								break;

							case 5:
								GLES20.glUniform2fv(uniform.getLocation(), 1, property.getVector2Value().toArray(), 0);
								break;

							case 6:
								GLES20.glUniform3fv(uniform.getLocation(), 1, property.getVector3Value().toArray(), 0);
								break;

							case 7:
								GLES20.glUniform4fv(uniform.getLocation(), 1, property.getVector4Value().toArray(), 0);
								break;

							case 8:
								GLES20.glUniformMatrix3fv(uniform.getLocation(), 1, false, property.getMatrix3x3Value().toArray(), 0);
								break;

							case 9:
								GLES20.glUniformMatrix4fv(uniform.getLocation(), 1, false, property.getMatrix4x4Value().toArray(), 0);
								break;

							case 10:
								GLES20.glUniform4fv(uniform.getLocation(), 1, property.getColorValue().toArray(), 0);
								break;

							case 11:
							{
								UlTexture texture = property.getTextureValue();
								if (texture != null)
								{
									// The sampler uniform is set to the unit number, then that
									// unit is made active and the texture bound to it, leaving the
									// last used unit active afterwards.
									GLES20.glUniform1i(uniform.getLocation(), textureIndex);
									GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureIndex);
									GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getResourcesId());
								}

								textureIndex++;
							}
								break;

							case 12:
							{
								UlCubeMap cubeMap = property.getCubeMapValue();
								if (cubeMap != null)
								{
									GLES20.glUniform1i(uniform.getLocation(), textureIndex);
									GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureIndex);
									GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, cubeMap.getResourcesId());
								}

								textureIndex++;
							}
								break;
						}
					}
				}
			}
	    }
	    
	    /**
	     * Conditions accumulate; evaluateConditions requires every one of them to pass.
	     */
	    public void setCondition(Condition condition)
	    {
	    	mConditions.add(condition);
	    }
	    
	    public int getProgramObject()
		{
			return mProgramObject;
		}
	    
	    public String getName()
	    {
	    	return mName;
	    }
	}

	/**
	 * Leaves all lists empty and mProperties null, since no parsing or commit takes place.
	 */
	public UlShader()
	{

	}

	/**
	 * Parse errors are printed, not thrown, so a bad stream yields a shader with whatever sections
	 * were read before the error; the stream is closed either way.
	 */
	public UlShader(InputStream stream)
	{
		UlInputStream ulStream = new UlInputStream(stream);
		try
		{
			try
			{
				decodeUFXFileFormat(ulStream);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		finally
		{
			try
			{
				ulStream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	public UlShader(Context context, int resource)
	{
		this(context.getResources().openRawResource(resource));
	}

	/**
	 * getIdentifier returns 0 when no raw resource has that name, and openRawResource then throws
	 * before any parsing starts.
	 */
	public UlShader(Context context, String resourceName)
	{
		this(context.getResources().openRawResource(context.getResources().getIdentifier(resourceName, "raw", context.getPackageName())));
	}

	/**
	 * Returns a new array of the properties in one context, in declaration order; an unknown
	 * context gives an empty array.
	 */
	private Property[] getProperties(int context)
	{
		ArrayList<Property> list = new ArrayList<Property>();
		for (Property property : mPropertiesList)
			if (property.getContext() == context)
				list.add(property);
		Property[] properties = new Property[list.size()];
		list.toArray(properties);
		return properties;
	}

	/**
	 * Returns the position within the context, not within mPropertiesList, or -1 when absent; with
	 * duplicate names the first wins.
	 */
	protected int getPropertyIndex(int context, String name)
	{
		Property[] properties = getProperties(context);
		for (int i = 0; i < properties.length; i++)
			if (properties[i].getName().equals(name))
				return i;
		return -1;
	}

	/**
	 * Out-of-range indices, including -1 from a failed name lookup, give null instead of throwing.
	 */
	protected Property getProperty(int context, int index)
	{
		Property[] properties = getProperties(context);
		if (index < 0 || index >= properties.length)
			return null;
		return properties[index];
	}
	
	protected Shader addShader(Shader shader)
	{
		mShadersList.add(shader);
		return shader;
	}
	
	/**
	 * Names are compared exactly, and the first shader with a matching name wins.
	 */
	protected int getShaderIndex(String name)
	{
		for (int i = 0; i < mShadersList.size(); i++)
			if (mShadersList.get(i).getName().equals(name))
				return i;
		return -1;
	}
	
	protected Shader getShader(int index)
	{
		if (index < 0 || index >= mShadersList.size())
			return null;
		return mShadersList.get(index);
	}

	protected Shader getShader(String name)
	{
		return getShader(getShaderIndex(name));
	}
	
	protected Program addProgram(Program program)
	{
		mProgramsList.add(program);
		return program;
	}
	
	/**
	 * Returns the first program with the name, or null.
	 */
	protected Program getProgram(String name)
	{
		for (Program program : mProgramsList)
			if (program.getName().equals(name))
				return program;
		return null;
	}
	
	protected Property addProperty(Property property)
	{
		mPropertiesList.add(property);
		return property;
	}

	/**
	 * Must run after all sections are parsed, because uniforms are generated from the full
	 * property list; the decoder calls it once at the end.
	 */
	protected void commit()
	{
		for (Program program : mProgramsList)
			program.generateUniforms(mPropertiesList);

		// The collection gets the shader-context properties in the same order the uniform and
		// condition indices count them.
		mProperties = new UlPropertiesCollection(getProperties(PROPERTY_CONTEXT_SHADER));
	}
	
	/**
	 * Compile and link results are not checked, so this always returns true; failures show only as
	 * zero objects and logged errors.
	 */
	protected boolean doInitialize()
	{
		for (Shader shader : mShadersList)
			shader.load();
		
		for (Program program : mProgramsList)
			program.create();

		return true;
	}
	
	/**
	 * Programs are deleted before the shaders attached to them.
	 */
	protected void doDelete()
	{
		for (Program program : mProgramsList)
			program.delete();
		
		for (Shader shader : mShadersList)
			shader.unload();
	}
	
	public String getName()
	{
		return mName;
	}
	
	public String getAuthor()
	{
		return mAuthor;
	}

	/**
	 * Null until commit has run.
	 */
	public UlPropertiesCollection getProperties()
	{
		return mProperties;
	}

	public UlMaterial createMaterial()
	{
		UlMaterial material = new UlMaterial(this);
		attachProperties(material);
		return material;
	}

	public UlLight createLight()
	{
		UlLight light = new UlLight(this);
		attachProperties(light);
		return light;
	}

	/**
	 * Registers this shader's material-context properties with the material under this shader as
	 * key, which is how bind finds them later.
	 */
	public void attachProperties(UlMaterial material)
	{
		material.addCollection(this, getProperties(PROPERTY_CONTEXT_MATERIAL));
	}

	public void attachProperties(UlLight light)
	{
		light.addCollection(this, getProperties(PROPERTY_CONTEXT_LIGHT));
	}

	/**
	 * Records the doInitialize result so isInitialized reflects it.
	 */
	@Override
	public boolean initialize()
	{
		mInitialized = doInitialize();
		return mInitialized;
	}

	@Override
	public void delete()
	{
		doDelete();
		mInitialized = false;
	}

	@Override
	public boolean isInitialized()
	{
		return mInitialized;
	}
	
	/**
	 * Keeps the last program whose conditions pass, so a later PROGRAM section overrides an
	 * earlier one when both match; if none passes, nothing is bound.
	 */
	public void bind(UlModel model, UlSubset subset, UlMaterial material, UlLight light, UlCamera camera)
	{
		Program renderProgram = null;

		for (int i = 0; i < mProgramsList.size(); i++)
		{
			Program program = mProgramsList.get(i);
			if (program.evaluateConditions(model, subset, material, light, camera))
				renderProgram = program;
		}
		
		if (renderProgram != null)
			renderProgram.bind(model, subset, material, light, camera);
	}
	
	/**
	 * Returns the trimmed text between the first start and the first stop, with null meaning the
	 * string's beginning or end; extract("NAME: Foo", null, ":") gives "NAME" and extract("NAME:
	 * Foo", ":", null) gives "Foo".
	 */
	private String extract(String src, String start, String stop)
	{
		int startIndex	= 0,
			stopIndex	= src.length();
		
		if (start != null)
		{
			startIndex = src.indexOf(start);
			if (startIndex >= 0)
				startIndex += start.length();
		}
		
		if (stop != null)
			stopIndex = src.indexOf(stop);
		
		// Null when either marker is missing or the stop comes before the end of the start marker.
		return (startIndex == -1 || stopIndex == -1 || startIndex > stopIndex) ? null : src.substring(startIndex, stopIndex).trim();
	}
	
	private String getTag(String source)
	{
		return extract(source, null, OPERATOR_ASSIGNMENT);
	}
	
	private String getAssignment(String source)
	{
		return extract(source, OPERATOR_ASSIGNMENT, null);
	}
	
	/**
	 * Empty sections and lines before the first header, which arrive with a null tag, are ignored,
	 * as are unknown tags.
	 */
	private void parseSection(String tag, ArrayList<String> lines)
	{
		if (tag == null || lines == null || lines.size() <= 0)
			return;
		
		if (tag.equals(TAG_INFO))
			parseInfo(lines);
		
		if (tag.equals(TAG_PROPERTY))
			parseProperty(lines);
			
		if (tag.equals(TAG_SHADER))
			parseShader(lines);
			
		if (tag.equals(TAG_PROGRAM))
			parseProgram(lines);
	}
	
	private void parseInfo(ArrayList<String> lines)
	{
		String name		= new String(), 
			   author	= new String();
		
		for (String line : lines)
		{
			String tag = getTag(line);
			if (tag != null)
			{
				if (tag.equals(TAG_INFO_NAME))
				{
					String assignment = getAssignment(line);
					// Only identifiers starting with a letter and followed by word characters are
					// kept, so "My Name" is rejected and the name stays empty.
					if (assignment != null && assignment.matches("[a-zA-Z](\\w+)?"))
						name = getAssignment(line);
				}
				
				if (tag.equals(TAG_INFO_AUTHOR))
					if (getAssignment(line) != null)
						author = getAssignment(line);
			}
		}
		
		mName		= name;
		mAuthor 	= author;
	}
	
	/**
	 * Builds one property from its section; missing entries leave the defaults, so a section with
	 * only a NAME line still adds a property.
	 */
	private void parseProperty(ArrayList<String> lines)
	{
		String name 			= null,
			   assignment 		= null,
			   assignmentType 	= null,
			   assignmentSize	= null,
			   assignmentValues = null;
		
		// Without a CONTEXT line a property is shader-level, context 0, with size 1.
		int context = 0,
			type	= 0,
			size	= 1;
		
		ArrayList<UlEnumConstant> values = new ArrayList<UlEnumConstant>();
		
		for (String line : lines)
		{
			String tag = getTag(line);
			if (tag != null)
			{
				if (tag.equals(TAG_PROPERTY_NAME))
				{
					assignment = getAssignment(line);
					if (assignment != null && assignment.matches("[a-zA-Z](\\w+)?"))
						name = getAssignment(line);
				}
				
				if (tag.equals(TAG_PROPERTY_CONTEXT))
				{
					assignment = getAssignment(line);
					if (assignment != null)
					{
						if (assignment.equals("LIGHT"))
							context = PROPERTY_CONTEXT_LIGHT;
						if (assignment.equals("SHADER"))
							context = PROPERTY_CONTEXT_SHADER;
						if (assignment.equals("MATERIAL"))
							context = PROPERTY_CONTEXT_MATERIAL;
						if (assignment.equals("ENVIRONMENT"))
							context = PROPERTY_CONTEXT_ENVIRONMENT;
					}
				}
				
				if (tag.equals(TAG_PROPERTY_TYPE))
				{
					assignment = getAssignment(line);
					if (assignment != null)
					{
						boolean isValidTypeAssignment = false;
						
						// "VEC3" matches the first form; "VEC3 [ 2 ]" matches the second and
						// yields type "VEC3" and size "2".
						if (assignment.matches("[A-Z]([A-Z0-9]+)"))
						{
							assignmentType = assignment;
							isValidTypeAssignment = true;
						}
						else if (assignment.matches("[A-Z]([A-Z0-9]+)(\\s+)?\\[(\\s+)?\\d+(\\s+)?\\]"))
						{
							assignmentType = extract(assignment, null, "[");
							assignmentSize = extract(assignment, "[", "]");
							isValidTypeAssignment = true;
						}
						
						if (isValidTypeAssignment)
						{
							if (assignmentType != null)
								type = Property.parseType(assignmentType);
							if (assignmentSize != null)
								size = Integer.parseInt(assignmentSize);
						}
					}
				}
				
				// The raw value text is kept and only handed to property.parse after the section
				// is complete, once type and size are known.
				if (tag.equals(TAG_PROPERTY_VALUE))
					assignmentValues = getAssignment(line);
				
				if (tag.equals(TAG_PROPERTY_CONSTANT))
				{
					assignment = getAssignment(line);
					// A line such as "CONSTANT: LOW(1)" adds an enum constant named "LOW" with
					// value 1.
					if (assignment != null && assignment.matches("[a-zA-Z](\\w+)?(\\s+)?\\((\\s+)?\\d+(\\s+)?\\)"))
						values.add(new UlEnumConstant(extract(assignment, null, "("), Integer.parseInt(extract(assignment, "(", ")"))));
				}
			}
		}

		// The property is added even when its name or type was never given.
		Property property = addProperty(new Property(context, new UlProperty(type, name, values.toArray(new UlEnumConstant[values.size()]), size)));
		if (property != null)
			property.parse(assignmentValues);
	}
	
	private void parseShader(ArrayList<String> lines)
	{
		String name				= null,
			   assignment 		= null,
			   assignmentType 	= null,
			   assignmentSource	= null;
		
		int 	type			= 0;
		
		for (String line : lines)
		{
			// Tags are parsed only until the SOURCE line; after that every line, including ones
			// that look like tags, is shader source.
			if (assignmentSource == null)
			{
				String tag = getTag(line);
				if (tag != null)
				{
					if (tag.equals(TAG_SHADER_NAME))
					{
						assignment = getAssignment(line);
						if (assignment != null && assignment.matches("[a-zA-Z](\\w+)?"))
							name = getAssignment(line);
					}

					if (tag.equals(TAG_SHADER_TYPE))
					{
						assignment = getAssignment(line);
						if (assignment != null)
						{
							assignmentType = assignment;

							if (assignmentType.equals("VERTEX"))
								type = GLES20.GL_VERTEX_SHADER;
							if (assignmentType.equals("FRAGMENT"))
								type = GLES20.GL_FRAGMENT_SHADER;
						}
					}

					// Any text after "SOURCE:" on the same line is ignored; the source starts on
					// the next line.
					if (tag.equals(TAG_SHADER_SOURCE))
						assignmentSource = new String();
				}
			}
			else // Get lines until last line
			{
				// The decoder has already dropped empty lines and lines starting with ";", and a
				// line that looks like a section header ends the section, so such lines never
				// reach the source.
				assignmentSource = assignmentSource + line + '\n';
			}
		}
		
		// A shader lacking a name, a SOURCE line or a VERTEX or FRAGMENT type is dropped silently.
		if (name != null && assignmentSource != null && type != 0)
		{
			addShader(new Shader(type, name, assignmentSource));
		}
	}
	
	private void parseProgram(ArrayList<String> lines)
	{
		String name				= null,
			   assignment 		= null;
		
		Shader vertexShader		= null,
			   fragmentShader 	= null;

		ArrayList<Condition> conditions = new ArrayList<Condition>();
		
		for (String line : lines)
		{
			String tag = getTag(line);
			if (tag != null)
			{
				if (tag.equals(TAG_PROGRAM_NAME))
				{
					assignment = getAssignment(line);
					if (assignment != null && assignment.matches("[a-zA-Z](\\w+)?"))
						name = getAssignment(line);
				}
				
				if (tag.equals(TAG_PROGRAM_VERTEX))
				{
					assignment = getAssignment(line);
					// Shader names are resolved now, so SHADER sections must come before the
					// PROGRAM naming them; an unknown name leaves null and create will return
					// false.
					if (assignment != null)
						vertexShader = getShader(assignment);
				}
				
				if (tag.equals(TAG_PROGRAM_FRAGMENT))
				{
					assignment = getAssignment(line);
					if (assignment != null)
						fragmentShader = getShader(assignment);
				}
				
				if (tag.equals(TAG_PROGRAM_CONDITION))
				{
					assignment = getAssignment(line);
					// Accepts forms such as "MATERIAL::Lit == TRUE" or "SHADER::0 != 3"; a line
					// that does not match adds no condition.
					if (assignment != null && assignment.matches("[A-Z]+::(\\w+)(\\s+)?(\\=|\\!)\\=(\\s+)?(\\w+)"))
					{
						String 	leftSideAssignment	= null,
								propertyName		= null,
								rightSideAssignment	= null,
								operator			= null;

						int propertyContext = PROPERTY_CONTEXT_SHADER,
							propertyIndex	= -1,
							conditionOperator	= -1;

						// "==" and "!=" never contain each other, so exactly one of these branches
						// applies after the regex match.
						if (assignment.contains(OPERATOR_EQUAL))
						{
							operator 			= OPERATOR_EQUAL;
							conditionOperator 	= CONDITION_OPERATOR_IS;
						}
						
						if (assignment.contains(OPERATOR_NOT_EQUAL))
						{
							operator 			= OPERATOR_NOT_EQUAL;
							conditionOperator 	= CONDITION_OPERATOR_NOT;
						}
						
						// For "LIGHT::Kind != 2" this gives "LIGHT", "Kind" and "2".
						leftSideAssignment	= extract(assignment, null, OPERATOR_SCOPE);
						propertyName		= extract(assignment, OPERATOR_SCOPE, operator);
						
						rightSideAssignment = extract(assignment, operator, null);

						// Unknown contexts are marked as invalid
						if (!leftSideAssignment.equals("SHADER"))
							propertyContext = -1;
						if (leftSideAssignment.equals("MATERIAL"))
							propertyContext = PROPERTY_CONTEXT_MATERIAL;
						if (leftSideAssignment.equals("LIGHT"))
							propertyContext = PROPERTY_CONTEXT_LIGHT;
						if (leftSideAssignment.equals("ENVIRONMENT"))
							propertyContext = PROPERTY_CONTEXT_ENVIRONMENT;

						if (propertyContext >= 0)
						{
							// A numeric name is used directly as the index within the context;
							// otherwise the name is looked up among properties already declared,
							// so PROPERTY sections must come first.
							if (propertyName.matches("\\d+"))
								propertyIndex = Integer.parseInt(propertyName);
							else
								propertyIndex = getPropertyIndex(propertyContext, propertyName);
						}

						// An unknown context or name leaves index -1 or context -1, giving null
						// here and so no condition.
						UlProperty property = getProperty(propertyContext, propertyIndex);

						// The right side must fit the property's type; a mismatched value such as
						// "TRUE" on an integer property adds nothing.
						switch (property != null ? property.getType() : -1)
						{
							case UlProperty.PROPERTY_TYPE_BOOLEAN:
								if (rightSideAssignment.equals("TRUE"))
									conditions.add(new BooleanCondition(propertyContext, propertyIndex, conditionOperator, true));

								if (rightSideAssignment.equals("FALSE"))
									conditions.add(new BooleanCondition(propertyContext, propertyIndex, conditionOperator, false));
								break;

							case UlProperty.PROPERTY_TYPE_ENUM:
								if (rightSideAssignment.matches("\\d+"))
									conditions.add(new IntCondition(propertyContext, propertyIndex, conditionOperator, Integer.parseInt(rightSideAssignment)));
								else
									conditions.add(new IntCondition(propertyContext, propertyIndex, conditionOperator, property.getEnumConstant(rightSideAssignment)));
								break;

							case UlProperty.PROPERTY_TYPE_INTEGER:
								if (rightSideAssignment.matches("\\d+"))
									conditions.add(new IntCondition(propertyContext, propertyIndex, conditionOperator, Integer.parseInt(rightSideAssignment)));
								break;

							case UlProperty.PROPERTY_TYPE_TEXTURE:
							case UlProperty.PROPERTY_TYPE_CUBEMAP:
								// Texture and cube map conditions only support NULL, producing a
								// null or non-null test.
								if (rightSideAssignment.equals("NULL"))
									conditions.add(new ObjectCondition(propertyContext, propertyIndex, conditionOperator, null));
								break;
						}
					}
				}
			}
		}
		
		// The program is added even if its name or shaders are missing.
		Program program = addProgram(new Program(this, name, vertexShader, fragmentShader));
		if (program != null)
			for (Condition condition : conditions)
				program.setCondition(condition);
	}
	
	/**
	 * Reads sections delimited by bracketed headers and parses each one when the next header or
	 * the end of input arrives; returns false if reading or parsing throws.
	 */
	private boolean decodeUFXFileFormat(UlInputStream stream)
	{
		String 				line 			= null,
							lastTag			= null;
		ArrayList<String>	section			= new ArrayList<String>();
		
		try
		{
			while ((line = stream.readLine()) != null)
			{
				if (line.length() == 0 || line.startsWith(SPECIAL_CHARACTER_COMMENT))
					continue;
				
				// A header is uppercase letters in brackets with optional trailing whitespace,
				// such as "[SHADER]"; leading spaces or lowercase letters make it an ordinary
				// line.
				if (line.matches("\\[[A-Z]+\\](\\s+)?"))	
				{
					// The collected lines belong to the previous header, so they must be parsed
					// before the list is cleared for the new one.
					parseSection(lastTag, section);
					lastTag = extract(line, "[", "]");
					section.clear();
				}
				else
				{
					section.add(line);
				}
			}
			
			parseSection(lastTag, section); // Get last section
			commit();
			
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return false;
	}
}
