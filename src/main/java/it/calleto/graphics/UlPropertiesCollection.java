/*
 * Holds a fixed array of properties, each copied through UlProperty's copy constructor from
 * another collection or an array, and looks them up by index or by name.
 */
package it.calleto.graphics;

public class UlPropertiesCollection
{
	// UlPropertiesCollection private members.
	private UlProperty[] mProperties = null;
	
	// UlPropertiesCollection constructors.
	public UlPropertiesCollection( UlPropertiesCollection _propertiesCollection )
	{
		// A null source leaves mProperties null, which get and getCount treat as an empty
		// collection.
		if( _propertiesCollection != null )
		{
			mProperties = new UlProperty[ _propertiesCollection.getCount() ];
			
			for( int i = 0; i < _propertiesCollection.getCount(); i++ )
			{
				mProperties[ i ] = new UlProperty( _propertiesCollection.get( i ) );
			}
		}
	}
	
	public UlPropertiesCollection( UlProperty[] _properties )
	{
		if( _properties != null )
		{
			mProperties = new UlProperty[ _properties.length ];
			
			for( int i = 0; i < _properties.length; i++ )
			{
				mProperties[ i ] = new UlProperty( _properties[ i ] );
			}
		}
	}
	
	// UlPropertiesCollection public functions.
	public UlProperty get( int _index )
	{
		if( ( mProperties != null ) && ( _index >= 0 ) && ( _index < mProperties.length ) )
		{
			return ( mProperties[ _index ] );
		}
		
		return ( null );
	}
	
	public UlProperty get( String _name )
	{
		if( mProperties != null )
		{
			for( int i = 0; i < mProperties.length; i++ )
			{
				// A linear scan returns the first property whose name equals the argument; a null
				// argument never matches.
				if( mProperties[ i ].getName().equals( _name ) )
				{
					return ( mProperties[ i ] );
				}
			}
		}
		
		return ( null );
	}
	
	public int getIndex( String _name )
	{
		if( mProperties != null )
		{
			for( int i = 0; i < mProperties.length; i++ )
			{
				if( mProperties[ i ].getName().equals( _name ) )
				{
					return ( i );
				}
			}
		}
		
		// -1 marks a name that is not present, including in an empty collection.
		return ( -1 );
	}
	
	public int getCount()
	{
		return ( ( mProperties != null ) ? mProperties.length : 0 );
	}
}
