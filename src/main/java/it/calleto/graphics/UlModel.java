/*
 * Pairs a mesh with one material slot per mesh subset, passing UlContext.GRAPHICS and an optional
 * parent to UlObject.
 */
package it.calleto.graphics;

import it.calleto.base.UlContext;
import it.calleto.base.UlObject;

public class UlModel extends UlObject
{
	// Model private members.
	private UlMesh mMesh = null;
	private UlMaterial[] mMaterials = null;
	
	// Model constructors.
	public UlModel( UlObject _parent, UlMesh _mesh )
	{
		super( UlContext.GRAPHICS, _parent );
		
		if( _mesh != null )
		{
			mMesh = _mesh;
			// Slots start empty and are sized once from the mesh, so their indices match subset
			// indices.
			mMaterials = new UlMaterial[ _mesh.subsetCount() ];
		}
	}
	
	public UlModel( UlMesh _mesh )
	{
		super( UlContext.GRAPHICS, null );
		
		if( _mesh != null )
		{
			mMesh = _mesh;
			mMaterials = new UlMaterial[ _mesh.subsetCount() ];
		}
	}
	
	// Model public functions.
	public UlMesh getMesh()
	{
		return ( mMesh );
	}
	
	public UlMaterial getMaterial( int _subsetIndex )
	{
		// Bounds come from the mesh's subset count; an index outside them gives null.
		if( ( _subsetIndex >= 0 ) && ( _subsetIndex < mMesh.subsetCount() ) )
		{
			return ( mMaterials[ _subsetIndex ] );
		}
		else
		{
			return ( null );
		}
	}
	
	public UlMaterial getMaterial()
	{
		return ( getMaterial( 0 ) );
	}
	
	public void setMaterial( int _subsetIndex, UlMaterial _material )
	{
		// Out-of-range indices are ignored without any error.
		if( ( _subsetIndex >= 0 ) && ( _subsetIndex < mMesh.subsetCount() ) )
		{
			mMaterials[ _subsetIndex ] = _material;
		}
	}
	
	public void setMaterial( UlMaterial _material )
	{
		setMaterial( 0, _material );
	}
}
