package it.calleto.graphics;

import it.calleto.math.UlMatrix3x3;
import it.calleto.math.UlMatrix4x4;
import it.calleto.math.UlVector2;
import it.calleto.math.UlVector3;
import it.calleto.math.UlVector4;

import java.util.ArrayList;

/**
 * Descrive un oggetto di un certo tipo di shader.
 * Un UlShaderObject sostanzialmente è semplicemente una collezione di collezioni di proprietà
 * accomunate da un certo tipo di shader. In questo modo è possibile gestire più tipi di shader
 * per un unico UlShaderObject alla volta.
 */

public class UlShaderObject {

    /**
     * Collezione di proprietà associata a un tipo di shader.
     */

    private class Collection extends UlPropertiesCollection {
        /**
         * The shader is the lookup key for the outer object. It is compared by reference, so two
         * distinct shader objects always give two separate keys, even if they are equal.
         */
        private UlShader mShader = null;

        /**
         * Costruttore per elenco di proprietà.
         * @param shader tipo di shader associato all'elenco di proprietà.
         * @param properties elenco di proprietà.
         */

        public Collection(UlShader shader, UlProperty[] properties) {
            super(properties);
            mShader = shader;
        }

        /**
         * Costruttore da altra collezione di proprietà.
         * @param shader tipo di shader associato all'altra collezione di proprietà.
         * @param collection altra collezione di proprietà.
         */

        public Collection(UlShader shader, UlPropertiesCollection collection) {
            super(collection);
            mShader = shader;
        }

        /**
         * Ottiene il tipo di shader associato alla collezione.
         * @return tipo di shader.
         */

        public UlShader getShader() {
            return mShader;
        }
    }

    /**
     * This is compared with == in both addCollection overloads. There is no setter, so after
     * construction it never changes.
     */
    private UlShader mOwner = null; // Se NULL l'oggetto può avere collezioni di qualsiasi tipo di shader.
    /**
     * Holds at most one entry per shader reference, because both addCollection overloads call
     * getCollection first. Entries stay in insertion order, and every setter below walks them in
     * that order.
     */
    private ArrayList<Collection> mCollections = new ArrayList<>();

    /**
     * Costruttore vuoto.
     */

    public UlShaderObject() {}

    /**
     * Costruttore con owner, vedi referenza
     * {@link #UlShaderObject()}.
     * @param owner tipo di shader come <b>owner</b>, solo collezioni di questo
     *              tipo di shader potranno essere aggiunte.
     */

    public UlShaderObject(UlShader owner) {
        mOwner = owner;
    }

    /**
     * Verifica se esiste un tipo di shader definito owner.
     * @return TRUE se esiste un tipo di shader definito owner.
     */

    public boolean hasOwner() {
        return mOwner != null;
    }

    /**
     * Ottiene il tipo di shader definito owner.
     * @return owner.
     */

    public UlShader getOwner() {
        return mOwner;
    }

    /**
     * Aggiunge una collezione di proprietà per un tipo di shader.
     * @param shader tipo di shader di riferimento per la collezione di proprietà.
     * @param properties elenco di proprietà da aggiungere.
     */

    public void addCollection(UlShader shader, UlProperty[] properties) {
        // A shader other than the owner, or one that already has a collection, is ignored without
        // error. A second call therefore never replaces or merges into the first collection. With
        // no owner, null is also accepted as a shader key.
        if((mOwner == null || shader == mOwner) && getCollection(shader) == null) { // Crea collezione solo se non esiste ancora.
            Collection collection = new Collection(shader, properties);
            mCollections.add(collection);
        }
    }

    /**
     * Aggiunge una collezione di proprietà per un tipo di shader.
     * La nuova collezione è costruita a partire da quella passata.
     * @param shader tipo di shader di riferimento per la collezione di proprietà.
     * @param sourceCollection collezione di proprietà sorgente da cui creare la nuova.
     */

    public void addCollection(UlShader shader, UlPropertiesCollection sourceCollection) {
        // Same rules as the array overload. The source collection reaches the copy constructor
        // only when a new entry is actually created.
        if((mOwner == null || shader == mOwner) && getCollection(shader) == null) { // Crea collezione solo se non esiste ancora.
            Collection collection = new Collection(shader, sourceCollection);
            mCollections.add(collection);
        }
    }

    /**
     * Rimuove una collezione di proprietà associata a un tipo di shader.
     * @param shader tipo di shader di riferimento per la rimozione della collezione di proprietà.
     */

    public void removeCollection(UlShader shader) {
        // When nothing matches, getCollection returns null. ArrayList.remove(null) then finds no
        // null entry, because entries are never null, so the call does nothing.
        mCollections.remove(getCollection(shader));
    }

    /**
     * Ottiene la collezione di proprietà associata a un tipo di shader.
     * @param shader tipo di shader di riferimento per l'ottenimento della collezione di proprietà.
     * @return collezione di proprietà.
     */

    public UlPropertiesCollection getCollection(UlShader shader) {
        // Linear search by reference. The first match is the only one, since duplicates are never
        // added.
        for(Collection collection : mCollections) {
            if(collection.getShader() == shader)
                return collection;
        }
        // Null means there is no collection for that shader, including when the owner rule refused
        // it earlier.
        return null;
    }

    /**
     * Verifica se esiste una collezione di proprietà associata a un tipo di shader.
     * @param shader tipo di shader di riferimento.
     * @return TRUE se esiste una collezione di proprietà associata al tipo di shader.
     */

    public boolean hasCollection(UlShader shader) {
        return getCollection(shader) != null;
    }

    /**
     * Setta un valore di proprietà di tipo enumerativo sotto forma di valore OpenGL per tutte
     * le collezioni di proprietà del tipo di shader.
     * La proprietà di riferimento deve esistere ed essere di tipo enumerativo, altrimenti l'operazione
     * non ha effetto.
     * @param name nome proprietà di riferimento.
     * @param value valore OpenGL linkato.
     */

    public void setEnumValue(String name, int value) {
        // Every collection holding a property of this name is updated, so one call sets the same
        // value across all shader types at once. Collections without the name, or holding it with
        // another type, are skipped silently.
        for(Collection collection : mCollections) {
            UlProperty property = collection.get(name);
            if(property != null && property.getType() == UlProperty.PROPERTY_TYPE_ENUM)
                property.setEnumValue(value);
        }
    }

    /**
     * Setta un valore di proprietà di tipo enumerativo sotto forma di definizione per tutte
     * le collezioni di proprietà del tipo di shader.
     * La proprietà di riferimento deve esistere ed essere di tipo enumerativo, altrimenti l'operazione
     * non ha effetto.
     * @param name nome proprietà di riferimento.
     * @param definition valore identificatore linkato.
     */

    public void setEnumValue(String name, String definition) {
        // Same walk as the int overload. The definition string is passed unchanged to every
        // matching enum property.
        for(Collection collection : mCollections) {
            UlProperty property = collection.get(name);
            if(property != null && property.getType() == UlProperty.PROPERTY_TYPE_ENUM)
                property.setEnumValue(definition);
        }
    }

    /**
     * Setta un valore di proprietà di tipo boolean per tutte le collezioni
     * di proprietà del tipo di shader.
     * La proprietà di riferimento deve esistere ed essere di tipo boolean,
     * altrimenti l'operazione non ha effetto.
     * @param name nome proprietà di riferimento.
     * @param value valore da assegnare.
     */

    public void setBooleanValue(String name, boolean value) {
        for(Collection collection : mCollections) {
            UlProperty property = collection.get(name);
            // Here and below, the type check compares getType() against numeric codes directly.
            // Any change to the codes in UlProperty must be repeated in each of these setters.
            if(property != null && property.getType() == 2)
                property.setBooleanValue(value);
        }
    }

    /**
     * Setta un valore di proprietà di tipo intero per tutte le collezioni
     * di proprietà del tipo di shader.
     * La proprietà di riferimento deve esistere ed essere di tipo intero,
     * altrimenti l'operazione non ha effetto.
     * @param name nome proprietà di riferimento.
     * @param value valore da assegnare.
     */

    public void setIntegerValue(String name, int value) {
        for(Collection collection : mCollections) {
            UlProperty property = collection.get(name);
            if (property != null && property.getType() == 3)
                property.setIntegerValue(value);
        }
    }

    /**
     * Setta un valore di proprietà di tipo float per tutte le collezioni
     * di proprietà del tipo di shader.
     * La proprietà di riferimento deve esistere ed essere di tipo float,
     * altrimenti l'operazione non ha effetto.
     * @param name nome proprietà di riferimento.
     * @param value valore da assegnare.
     */

    public void setFloatValue(String name, float value) {
        for(Collection collection : mCollections) {
            UlProperty property = collection.get(name);
            if(property != null && property.getType() == 4)
                property.setFloatValue(value);
        }
    }

    /**
     * Setta un valore di proprietà di tipo float per tutte le collezioni
     * di proprietà del tipo di shader.
     * La proprietà di riferimento deve esistere ed essere di tipo float,
     * altrimenti l'operazione non ha effetto.
     * @param name nome proprietà di riferimento.
     * @param values valori da assegnare.
     */

    public void setFloatValues(String name, float[] values) {
        // The same array reference is handed to each matching property in turn.
        for(Collection collection : mCollections) {
            UlProperty property = collection.get(name);
            if(property != null && property.getType() == 4)
                property.setFloatValues(values);
        }
    }

    /**
     * Setta un valore di proprietà di tipo float per tutte le collezioni
     * di proprietà del tipo di shader.
     * La proprietà di riferimento deve esistere ed essere di tipo float,
     * altrimenti l'operazione non ha effetto.
     * @param name nome proprietà di riferimento.
     * @param values valori da assegnare.
     * @param index indice di partenza da utilizzare nel buffer dei values.
     * @param count numero di float da utilizzare nel buffer dei values.
     */

    public void setFloatValues(String name, float[] values, int index, int count) {
        // index and count are not checked here. They go unchanged to every matching property.
        for(Collection collection : mCollections) {
            UlProperty property = collection.get(name);
            if(property != null && property.getType() == 4)
                property.setFloatValues(values, index, count);
        }
    }

    /**
     * Setta un valore di proprietà di tipo Vector2 per tutte le collezioni
     * di proprietà del tipo di shader.
     * La proprietà di riferimento deve esistere ed essere di tipo Vector2,
     * altrimenti l'operazione non ha effetto.
     * @param name nome proprietà di riferimento.
     * @param value valore da assegnare.
     */

    public void setVector2Value(String name, UlVector2 value) {
        // Each matching property receives the same UlVector2 reference.
        for(Collection collection : mCollections) {
            UlProperty property = collection.get(name);
            if(property != null && property.getType() == 5)
                property.setVector2Value(value);
        }
    }

    /**
     * Setta un valore di proprietà di tipo Vector2 per tutte le collezioni
     * di proprietà del tipo di shader.
     * La proprietà di riferimento deve esistere ed essere di tipo Vector2,
     * altrimenti l'operazione non ha effetto.
     * @param name nome proprietà di riferimento.
     * @param x valore da assegnare alla x.
     * @param y valore da assegnare alla y.
     */

    public void setVector2Value(String name, float x, float y) {
        // Component overloads pass plain floats, so no object is shared between collections.
        for(Collection collection : mCollections) {
            UlProperty property = collection.get(name);
            if(property != null && property.getType() == 5)
                property.setVector2Value(x, y);
        }
    }

    /**
     * Setta un valore di proprietà di tipo Vector3 per tutte le collezioni
     * di proprietà del tipo di shader.
     * La proprietà di riferimento deve esistere ed essere di tipo Vector3,
     * altrimenti l'operazione non ha effetto.
     * @param name nome proprietà di riferimento.
     * @param value valore da assegnare.
     */

    public void setVector3Value(String name, UlVector3 value) {
        for(Collection collection : mCollections) {
            UlProperty property = collection.get(name);
            if(property != null && property.getType() == 6)
                property.setVector3Value(value);
        }
    }

    /**
     * Setta un valore di proprietà di tipo Vector3 per tutte le collezioni
     * di proprietà del tipo di shader.
     * La proprietà di riferimento deve esistere ed essere di tipo Vector3,
     * altrimenti l'operazione non ha effetto.
     * @param name nome proprietà di riferimento.
     * @param x valore da assegnare alla x.
     * @param y valore da assegnare alla y.
     * @param z valore da assegnare alla z.
     */

    public void setVector3Value(String name, float x, float y, float z) {
        for(Collection collection : mCollections) {
            UlProperty property = collection.get(name);
            if(property != null && property.getType() == 6)
                property.setVector3Value(x, y, z);
        }
    }

    /**
     * Setta un valore di proprietà di tipo Vector4 per tutte le collezioni
     * di proprietà del tipo di shader.
     * La proprietà di riferimento deve esistere ed essere di tipo Vector4,
     * altrimenti l'operazione non ha effetto.
     * @param name nome proprietà di riferimento.
     * @param value valore da assegnare.
     */

    public void setVector4Value(String name, UlVector4 value) {
        for(Collection collection : mCollections) {
            UlProperty property = collection.get(name);
            if(property != null && property.getType() == 7)
                property.setVector4Value(value);
        }
    }

    /**
     * Setta un valore di proprietà di tipo Vector4 per tutte le collezioni
     * di proprietà del tipo di shader.
     * La proprietà di riferimento deve esistere ed essere di tipo Vector4,
     * altrimenti l'operazione non ha effetto.
     * @param name nome proprietà di riferimento.
     * @param x valore da assegnare alla x.
     * @param y valore da assegnare alla y.
     * @param z valore da assegnare alla z.
     * @param w valore da assegnare alla w.
     */

    public void setVector4Value(String name, float x, float y, float z, float w) {
        for(Collection collection : mCollections) {
            UlProperty property = collection.get(name);
            if(property != null && property.getType() == 7)
                property.setVector4Value(x, y, z, w);
        }
    }

    /**
     * Setta un valore di proprietà di tipo Matrix3x3 per tutte le collezioni
     * di proprietà del tipo di shader.
     * La proprietà di riferimento deve esistere ed essere di tipo Matrix3x3,
     * altrimenti l'operazione non ha effetto.
     * @param name nome proprietà di riferimento.
     * @param value valore da assegnare.
     */

    public void setMatrix3x3Value(String name, UlMatrix3x3 value) {
        for (Collection collection : mCollections) {
            UlProperty property = collection.get(name);
            // Matrix, color, texture and cube map setters follow the same pattern: look up the
            // name per collection, check the type, then assign.
            if (property != null && property.getType() == 8)
                property.setMatrix3x3Value(value);
        }
    }

    /**
     * Setta un valore di proprietà di tipo Matrix4x4 per tutte le collezioni
     * di proprietà del tipo di shader.
     * La proprietà di riferimento deve esistere ed essere di tipo Matrix4x4,
     * altrimenti l'operazione non ha effetto.
     * @param name nome proprietà di riferimento.
     * @param value valore da assegnare.
     */

    public void setMatrix4x4Value(String name, UlMatrix4x4 value) {
        for(Collection collection : mCollections) {
            UlProperty property = collection.get(name);
            if(property != null && property.getType() == 9)
                property.setMatrix4x4Value(value);
        }
    }

    /**
     * Setta un valore di proprietà di tipo Color per tutte le collezioni
     * di proprietà del tipo di shader.
     * La proprietà di riferimento deve esistere ed essere di tipo Color,
     * altrimenti l'operazione non ha effetto.
     * @param name nome proprietà di riferimento.
     * @param value valore da assegnare.
     */

    public void setColorValue(String name, UlColor value) {
        for (Collection collection : mCollections) {
            UlProperty property = collection.get(name);
            if (property != null && property.getType() == 10)
                property.setColorValue(value);
        }
    }

    /**
     * Setta un valore di proprietà di tipo Color per tutte le collezioni
     * di proprietà del tipo di shader.
     * La proprietà di riferimento deve esistere ed essere di tipo Color,
     * altrimenti l'operazione non ha effetto.
     * @param name nome proprietà di riferimento.
     * @param r componente Red.
     * @param g componente Green.
     * @param b componente Blue.
     * @param a componente Alpha.
     */

    public void setColorValue(String name, float r, float g, float b, float a) {
        for (Collection collection : mCollections) {
            UlProperty property = collection.get(name);
            if (property != null && property.getType() == 10)
                property.setColorValue(r, g, b, a);
        }
    }

    /**
     * Setta un valore di proprietà di tipo Texture per tutte le collezioni
     * di proprietà del tipo di shader.
     * La proprietà di riferimento deve esistere ed essere di tipo Texture,
     * altrimenti l'operazione non ha effetto.
     * @param name nome proprietà di riferimento.
     * @param value valore da assegnare.
     */

    public void setTextureValue(String name, UlTexture value) {
        // The same UlTexture reference goes to every matching property. With no collections, this
        // and every other setter does nothing.
        for (Collection collection : mCollections) {
            UlProperty property = collection.get(name);
            if (property != null && property.getType() == 11)
                property.setTextureValue(value);
        }
    }

    /**
     * Setta un valore di proprietà di tipo CubeMap per tutte le collezioni
     * di proprietà del tipo di shader.
     * La proprietà di riferimento deve esistere ed essere di tipo CubeMap,
     * altrimenti l'operazione non ha effetto.
     * @param name nome proprietà di riferimento.
     * @param value valore da assegnare.
     */

    public void setCubeMapValue(String name, UlCubeMap value) {
        for (Collection collection : mCollections) {
            UlProperty property = collection.get(name);
            if (property != null && property.getType() == 12)
                property.setCubeMapValue(value);
        }
    }
}
