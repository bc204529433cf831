/*
 * Holds one named value whose kind is picked by the integer type codes below. The value lives in
 * mValue as an array whose element class depends on that code. The constructor allocates the array
 * once and pre-fills vector, matrix and color slots with fresh objects, so their setters write
 * into those objects in place. Texture and cube map slots start null, and their setters store
 * references. parseType maps a type name to a code, the constructor takes that code, and parse
 * fills the value from text. Every accessor casts mValue, so it only works for the type the
 * property was built with.
 */
package it.calleto.graphics;

import it.calleto.math.UlMatrix3x3;
import it.calleto.math.UlMatrix4x4;
import it.calleto.math.UlVector2;
import it.calleto.math.UlVector3;
import it.calleto.math.UlVector4;

import java.util.Locale;

public class UlProperty
{
	/**
	 * Type codes: parseType returns them, and the constructor and parse switch on them. UNDEFINED
	 * gets no storage, so mValue stays null.
	 */
	public static final int PROPERTY_TYPE_UNDEFINED = 0;
	public static final int PROPERTY_TYPE_ENUM = 1;
	public static final int PROPERTY_TYPE_BOOLEAN = 2;
	public static final int PROPERTY_TYPE_INTEGER = 3;
	public static final int PROPERTY_TYPE_FLOAT = 4;
	public static final int PROPERTY_TYPE_VECTOR2 = 5;
	public static final int PROPERTY_TYPE_VECTOR3 = 6;
	public static final int PROPERTY_TYPE_VECTOR4 = 7;
	public static final int PROPERTY_TYPE_MATRIX3x3 = 8;
	public static final int PROPERTY_TYPE_MATRIX4x4 = 9;
	public static final int PROPERTY_TYPE_COLOR = 10;
	public static final int PROPERTY_TYPE_TEXTURE = 11;
	public static final int PROPERTY_TYPE_CUBEMAP = 12;

	/**
	 * Unsigned decimal with an optional fraction and surrounding spaces, such as " 0.5 ". No sign,
	 * exponent or leading dot is allowed, so ".5" does not match.
	 */
	private static final String MATCH_FLOAT = "(\\s+)?\\d+(\\.\\d+)?(\\s+)?";
	/**
	 * Same as MATCH_FLOAT but with an optional leading minus, e.g. "-2.25".
	 */
	private static final String MATCH_SIGNED_FLOAT = "(\\s+)?(-)?\\d+(\\.\\d+)?(\\s+)?";

	private String mName = "";
	private int mType = PROPERTY_TYPE_UNDEFINED;
	/**
	 * Element count, clamped to at least zero; the single-value setters and getters only touch
	 * element 0.
	 */
	private int mSize = 0;
	private UlEnumConstant[] mEnumConstants = null;
	/**
	 * Typed array chosen by mType: int[] for ENUM and INTEGER, boolean[], float[], or arrays of
	 * vector, matrix, color, texture or cube map objects.
	 */
	private Object mValue = null;

	public UlProperty(int type, String name)
	{
		this(type, name, 1);
	}

	public UlProperty(int type, String name, int size)
	{
		this(type, name, null, size);
	}

	/**
	 * Allocates storage for the given size and copies the enum constant array into a new array
	 * that shares the constant objects. A null array gives zero constants, so every enum lookup
	 * then returns -1.
	 */
	public UlProperty(int type, String name, UlEnumConstant[] enumConstants,
			int size)
	{
		mName = name;
		mType = type;
		mSize = Math.max(0, size);

		//allocate storage space
		switch (mType)
		{
			case PROPERTY_TYPE_ENUM:
			case PROPERTY_TYPE_INTEGER: mValue = new int[size]; break;
			case PROPERTY_TYPE_BOOLEAN: mValue = new boolean[size]; break;
			case PROPERTY_TYPE_FLOAT: mValue = new float[size]; break;
			case PROPERTY_TYPE_VECTOR2:
			{
				UlVector2[] vector = new UlVector2[size];
				for (int i = 0; i < size; i++)
				{
					vector[i] = new UlVector2();
				}
				mValue = vector;
				break;
			}
			case PROPERTY_TYPE_VECTOR3:
			{
				UlVector3[] vector = new UlVector3[size];
				for (int i = 0; i < size; i++)
				{
					vector[i] = new UlVector3();
				}
				mValue = vector;
				break;
			}
			case PROPERTY_TYPE_VECTOR4:
			{
				UlVector4[] vector = new UlVector4[size];
				for (int i = 0; i < size; i++)
				{
					vector[i] = new UlVector4();
				}
				mValue = vector;
				break;
			}
			case PROPERTY_TYPE_MATRIX3x3:
			{
				UlMatrix3x3[] matrix = new UlMatrix3x3[size];
				for (int i = 0; i < size; i++)
				{
					matrix[i] = new UlMatrix3x3();
				}
				mValue = matrix;
				break;
			}
			case PROPERTY_TYPE_MATRIX4x4:
			{
				UlMatrix4x4[] matrix = new UlMatrix4x4[size];
				for (int i = 0; i < size; i++)
				{
					matrix[i] = new UlMatrix4x4();
				}
				mValue = matrix;
				break;
			}
			case PROPERTY_TYPE_COLOR:
			{
				UlColor[] color = new UlColor[size];
				for (int i = 0; i < size; i++)
				{
					color[i] = new UlColor();
				}
				mValue = color;
				break;
			}
			case PROPERTY_TYPE_TEXTURE:
				mValue = new UlTexture[size];
				break;
			case PROPERTY_TYPE_CUBEMAP:
				mValue = new UlCubeMap[size];
				break;
		}

		final int enumSize = (enumConstants != null) ? (enumConstants.length)
				: (0);
		mEnumConstants = new UlEnumConstant[enumSize];
		for (int i = 0; i < enumSize; i++)
		{
			mEnumConstants[i] = enumConstants[i];
		}
	}

	/**
	 * Copies type, name, size and enum constants, then copies the value through the matching
	 * setter. For FLOAT each element is copied. The other setters write element 0: vector, matrix
	 * and color values go into this property's own objects through assign, while texture and cube
	 * map references are shared.
	 */
	public UlProperty(UlProperty property)
	{
		this(property.getType(), property.getName(), property.mEnumConstants,
				property.getSize());
		switch (mType)
		{
			case PROPERTY_TYPE_BOOLEAN:
				this.setBooleanValue(property.getBooleanValue());
				break;
			case PROPERTY_TYPE_COLOR:
				this.setColorValue(property.getColorValue());
				break;
			case PROPERTY_TYPE_CUBEMAP:
				this.setCubeMapValue(property.getCubeMapValue());
				break;
			case PROPERTY_TYPE_ENUM:
				this.setEnumValue(property.getEnumValue());
				break;
			case PROPERTY_TYPE_FLOAT:
				for (int i = 0; i < property.getSize(); i++)
				{
					this.setFloatValue(i, property.getFloatValue(i));
				}
				break;
			case PROPERTY_TYPE_INTEGER:
				this.setIntegerValue(property.getIntegerValue());
				break;
			case PROPERTY_TYPE_MATRIX3x3:
				this.setMatrix3x3Value(property.getMatrix3x3Value());
				break;
			case PROPERTY_TYPE_MATRIX4x4:
				this.setMatrix4x4Value(property.getMatrix4x4Value());
				break;
			case PROPERTY_TYPE_TEXTURE:
				this.setTextureValue(property.getTextureValue());
				break;
			case PROPERTY_TYPE_VECTOR2:
				this.setVector2Value(property.getVector2Value());
				break;
			case PROPERTY_TYPE_VECTOR3:
				this.setVector3Value(property.getVector3Value());
				break;
			case PROPERTY_TYPE_VECTOR4:
				this.setVector4Value(property.getVector4Value());
				break;
		}
	}

	/**
	 * Linear search by exact, case-sensitive name that returns the first match or -1, so duplicate
	 * names resolve to the earliest constant.
	 */
	public int getEnumConstantIndex(String name)
	{
		for (int i = 0; i < mEnumConstants.length; i++)
		{
			if (mEnumConstants[i].getName().equals(name))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * An unknown name gives index -1, which the range check in getEnumConstant(int) turns into a
	 * result of -1.
	 */
	public int getEnumConstant(String name)
	{
		return getEnumConstant(getEnumConstantIndex(name));
	}

	/**
	 * Returns the constant's stored value, not its index, or -1 when the index is out of range.
	 */
	public int getEnumConstant(int index)
	{
		if ((index >= 0) && (index < mEnumConstants.length))
		{
			return mEnumConstants[index].getValue();
		}
		return -1;
	}

	public int getEnumConstantsCount()
	{
		return mEnumConstants.length;
	}

	public String getName()
	{
		return mName;
	}

	public int getType()
	{
		return mType;
	}

	public int getSize()
	{
		return mSize;
	}

	/**
	 * Enum properties keep the chosen constant's value in element 0, not its position in
	 * mEnumConstants.
	 */
	public int getEnumValue()
	{
		return ((int[]) mValue)[0];
	}

	public void setEnumValue(int value)
	{
		((int[]) mValue)[0] = value;
	}

	/**
	 * Trims the name and stores the matching constant's value; an unknown name stores -1.
	 */
	public void setEnumValue(String name)
	{
		setEnumValue(getEnumConstant(name.trim()));
	}

	public boolean getBooleanValue()
	{
		return ((boolean[]) mValue)[0];
	}

	public void setBooleanValue(boolean value)
	{
		((boolean[]) mValue)[0] = value;
	}

	public int getIntegerValue()
	{
		return ((int[]) mValue)[0];
	}

	public void setIntegerValue(int value)
	{
		((int[]) mValue)[0] = value;
	}

	public float getFloatValue()
	{
		return ((float[]) mValue)[0];
	}

	public float getFloatValue(int index)
	{
		return ((float[]) mValue)[index];
	}

	/**
	 * Copies as many leading elements as both arrays hold, e.g. a size-4 property into a 3-element
	 * dest copies 3.
	 */
	public void getFloatValue(float[] dest)
	{
		System.arraycopy((float[]) mValue, 0, dest, 0, Math.min(mSize, dest.length));
	}

	public void setFloatValue(float value)
	{
		((float[]) mValue)[0] = value;
	}

	public void setFloatValue(int index, float value)
	{
		((float[]) mValue)[index] = value;
	}

	public void setFloatValues(float[] values)
	{
		System.arraycopy(values, 0, (float[]) mValue, 0, Math.min(mSize, values.length));
	}

	public void setFloatValues(float[] values, int offset, int length)
	{
		// Reads from values starting at offset and writes from element 0, copying at most mSize
		// elements.
		System.arraycopy(values, offset, (float[]) mValue, 0, Math.min(mSize, length));
	}

	public UlVector2 getVector2Value()
	{
		// Returns the stored object itself, so changes the caller makes to it change this
		// property.
		return ((UlVector2[]) mValue)[0];
	}

	/**
	 * Writes into the element allocated by the constructor through assign rather than replacing
	 * it, so objects returned earlier by the getter stay attached to the property.
	 */
	public void setVector2Value(UlVector2 value)
	{
		((UlVector2[]) mValue)[0].assign(value);
	}

	public void setVector2Value(float x, float y)
	{
		((UlVector2[]) mValue)[0].set(x, y);
	}

	public UlVector3 getVector3Value()
	{
		return ((UlVector3[]) mValue)[0];
	}

	public void setVector3Value(UlVector3 value)
	{
		((UlVector3[]) mValue)[0].assign(value);
	}

	public void setVector3Value(float x, float y, float z)
	{
		((UlVector3[]) mValue)[0].set(x, y, z);
	}

	public UlVector4 getVector4Value()
	{
		return ((UlVector4[]) mValue)[0];
	}

	public void setVector4Value(UlVector4 value)
	{
		((UlVector4[]) mValue)[0].assign(value);
	}

	public void setVector4Value(float x, float y, float z, float w)
	{
		((UlVector4[]) mValue)[0].set(x, y, z, w);
	}

	public UlMatrix3x3 getMatrix3x3Value()
	{
		return ((UlMatrix3x3[]) mValue)[0];
	}

	public void setMatrix3x3Value(UlMatrix3x3 value)
	{
		((UlMatrix3x3[]) mValue)[0].assign(value);
	}

	public UlMatrix4x4 getMatrix4x4Value()
	{
		return ((UlMatrix4x4[]) mValue)[0];
	}

	public void setMatrix4x4Value(UlMatrix4x4 value)
	{
		((UlMatrix4x4[]) mValue)[0].assign(value);
	}

	public UlColor getColorValue()
	{
		return ((UlColor[]) mValue)[0];
	}

	public void setColorValue(UlColor value)
	{
		((UlColor[]) mValue)[0].assign(value);
	}

	public void setColorValue(float r, float g, float b, float a)
	{
		((UlColor[]) mValue)[0].set(r, g, b, a);
	}

	public UlTexture getTextureValue()
	{
		return ((UlTexture[]) mValue)[0];
	}

	/**
	 * Stores the reference itself; texture slots start null until set.
	 */
	public void setTextureValue(UlTexture value)
	{
		((UlTexture[]) mValue)[0] = value;
	}

	public UlCubeMap getCubeMapValue()
	{
		return ((UlCubeMap[]) mValue)[0];
	}

	public void setCubeMapValue(UlCubeMap value)
	{
		((UlCubeMap[]) mValue)[0] = value;
	}

	public float[] asFloatArray()
	{
		// Returns the backing array itself, not a copy; the cast throws ClassCastException when
		// the backing array is not a float[].
		return (float[]) mValue;
	}

	/**
	 * A null string leaves the value unchanged, as does any string that matches no accepted form
	 * for the type. MATRIX3x3, MATRIX4x4, TEXTURE and CUBEMAP text is always ignored.
	 */
	public void parse(String value)
	{
		if (null != value)
		{
			switch (mType)
			{
				case PROPERTY_TYPE_BOOLEAN:
					// Case-insensitive but untrimmed: "TRUE" sets true, while " true" changes
					// nothing.
					if (value.toLowerCase(Locale.ENGLISH).equals("true"))
					{
						setBooleanValue(true);
					}
					else if (value.toLowerCase(Locale.ENGLISH).equals("false"))
					{
						setBooleanValue(false);
					}
					break;
				case PROPERTY_TYPE_COLOR:
					// Hex form: after trimming and dropping '#', the digits are parsed as a long
					// and cast to int, so only the low 32 bits count, e.g. "#FF0000FF" gives the
					// int -16776961.
					if (value.matches("(\\s+)?#[0-9a-fA-F]+(\\s+)?"))
					{
						value = value.trim().substring(1);
						setColorValue(new UlColor((int) Long.parseLong(value, 16)));
					}
					else if (value.matches(MATCH_FLOAT + ";"
							+ MATCH_FLOAT + ";" + MATCH_FLOAT))
					{
						// Three unsigned ';'-separated components go to the three-argument color
						// constructor; the branch below passes four to the four-argument one.
						String[] components = value.split(";");
						setColorValue(new UlColor(Float.parseFloat(components[0]
								.trim()), Float.parseFloat(components[1].trim()),
								Float.parseFloat(components[2].trim())));
					}
					else if (value.matches(MATCH_FLOAT + ";" + MATCH_FLOAT
							+ ";" + MATCH_FLOAT + ";" + MATCH_FLOAT))
					{
						String[] components = value.split(";");
						setColorValue(new UlColor(Float.parseFloat(components[0]
								.trim()), Float.parseFloat(components[1].trim()),
								Float.parseFloat(components[2].trim()),
								Float.parseFloat(components[3].trim())));
					}
					break;
				case PROPERTY_TYPE_CUBEMAP:
					break;
				case PROPERTY_TYPE_ENUM:
					// Bare digits are taken as the enum value itself, with no lookup; an
					// identifier starting with a letter is resolved by name.
					if (value.matches("(\\s+)?\\d+(\\s+)?"))
					{
						setEnumValue(Integer.parseInt(value.trim()));
					}
					else if (value.matches("(\\s+)?[a-zA-Z](\\w+)?(\\s+)?"))
					{
						setEnumValue(value.trim());
					}
					break;
				case PROPERTY_TYPE_FLOAT:
				{
					// Comma-separated list filled by position: "1, -2, x" sets elements 0 and 1
					// and leaves element 2 as it was. The string must have no more parts than the
					// size, or setFloatValue indexes past the array.
					String[] components = value.split(",");
					for (int i = 0; i < components.length; i++)
					{
						if (components[i].matches(MATCH_SIGNED_FLOAT))
						{
							setFloatValue(i, Float.parseFloat(components[i].trim()));
						}
					}
					break;
				}
				case PROPERTY_TYPE_INTEGER:
					// Only unsigned digits are accepted, so "-3" is ignored. Values beyond int
					// range make Integer.parseInt throw NumberFormatException.
					if (value.matches("(\\s+)?\\d+(\\s+)?"))
					{
						setIntegerValue(Integer.parseInt(value.trim()));
					}
					break;
				case PROPERTY_TYPE_MATRIX3x3:
					break;
				case PROPERTY_TYPE_MATRIX4x4:
					break;
				case PROPERTY_TYPE_TEXTURE:
					break;
				case PROPERTY_TYPE_VECTOR2:
					// Unlike the color forms, components may be negative; they are separated by
					// ';', e.g. "-1;0.5".
					if (value.matches(MATCH_SIGNED_FLOAT + ";"
							+ MATCH_SIGNED_FLOAT))
					{
						String[] components = value.split(";");
						setVector2Value(new UlVector2(Float
								.parseFloat(components[0].trim()), Float
								.parseFloat(components[1].trim())));
					}
					break;
				case PROPERTY_TYPE_VECTOR3:
					if (value.matches(MATCH_SIGNED_FLOAT + ";"
							+ MATCH_SIGNED_FLOAT + ";" + MATCH_SIGNED_FLOAT))
					{
						String[] components = value.split(";");
						setVector3Value(new UlVector3(Float
								.parseFloat(components[0].trim()), Float
								.parseFloat(components[1].trim()), Float
								.parseFloat(components[2].trim())));
					}
					break;
				case PROPERTY_TYPE_VECTOR4:
					if (value.matches(MATCH_SIGNED_FLOAT + ";"
							+ MATCH_SIGNED_FLOAT + ";" + MATCH_SIGNED_FLOAT
							+ ";" + MATCH_SIGNED_FLOAT))
					{
						String[] components = value.split(";");
						setVector4Value(new UlVector4(Float
								.parseFloat(components[0].trim()), Float
								.parseFloat(components[1].trim()), Float
								.parseFloat(components[2].trim()), Float
								.parseFloat(components[3].trim())));
					}
					break;
			}
		}
	}

	/**
	 * Exact, case-sensitive match; MATRIX4x4 also accepts a lowercase x, but MATRIX3X3 does not.
	 * Unknown names give UNDEFINED, and a null argument throws NullPointerException.
	 */
	public static int parseType(String str)
	{
		if (str.equals("ENUM"))
		{
			return PROPERTY_TYPE_ENUM;
		}
		else if (str.equals("BOOLEAN"))
		{
			return PROPERTY_TYPE_BOOLEAN;
		}
		else if (str.equals("INTEGER"))
		{
			return PROPERTY_TYPE_INTEGER;
		}
		else if (str.equals("FLOAT"))
		{
			return PROPERTY_TYPE_FLOAT;
		}
		else if (str.equals("VECTOR2"))
		{
			return PROPERTY_TYPE_VECTOR2;
		}
		else if (str.equals("VECTOR3"))
		{
			return PROPERTY_TYPE_VECTOR3;
		}
		else if (str.equals("VECTOR4"))
		{
			return PROPERTY_TYPE_VECTOR4;
		}
		else if (str.equals("MATRIX3X3"))
		{
			return PROPERTY_TYPE_MATRIX3x3;
		}
		else if (str.equals("MATRIX4X4") || str.equals("MATRIX4x4"))
		{
			return PROPERTY_TYPE_MATRIX4x4;
		}
		else if (str.equals("COLOR"))
		{
			return PROPERTY_TYPE_COLOR;
		}
		else if (str.equals("TEXTURE"))
		{
			return PROPERTY_TYPE_TEXTURE;
		}
		else if (str.equals("CUBEMAP"))
		{
			return PROPERTY_TYPE_CUBEMAP;
		}
		return PROPERTY_TYPE_UNDEFINED;
	}
}
