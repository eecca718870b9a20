package ida.data;

import ida.data.photo.PhotoAlbum;
import ida.data.properties.IDADate;
import ida.properties.PropertyGroup;

import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * interface to provide an abstraction of storage bean.
 *
 * implementations need to be Serializable
 *
 */
public interface IDABean extends Serializable, Comparable<IDABean>, Cloneable, IDAPropertyBean {

    /**
     * provides the property groups for this bean
     * @return array with groups
     */
    PropertyGroup[] getPropertyGroups();

    /**
     * BeanFactory marks new beans with BeanPart.ALL.
     */
    boolean isPartLoaded(BeanPart part);

    void addLoadedPart(BeanPart part);

    /**
     * IDABeans.getTheObjectText recognises only 'P' and 'I'.
     */
    public Character getDBChar();

    public PropertyChangeSupport getPropertyChangeSupport();


    String getID();

    public String getIDPrefix();

    public Integer getIDNr();

    /**
     * BeanFactory and IDChanger report a veto and carry on instead of aborting.
     */
    void setID(String id) throws PropertyVetoException ;

    /**
     * last change of this object
     */
    IDADate getLastChange();


    void setLastChange(IDADate lastChange);


    boolean isInternal();

    void setInternal(boolean internal);

    /**
     * The flag decides whether a missing album is loaded.
     */
    public PhotoAlbum getPhotoAlbum(boolean loadIfNecessary);


    public void setPhotoAlbum(PhotoAlbum photoAlbum);


    public PhotoAlbum initEmptyPhotoAlbum();

    /**
     * set count of assosiated photos
     */
    public void setPhotoCount(int photoCount);

    /**
     * count of assosiated Photos
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public int getPhotoCount();

    /**
     * has bean assosiated Photos ?
     */
    public boolean hasPhotos();

    /**
     * returns stored parts of this {@link IDABean}
     */
    public Set<BeanPart> getLoadedParts();

    /**
     * hashcode of bean. hint: named beans should compute hash over bean name
     */
    @Override
    int hashCode();

    /**
     * standard equals(). hint: should compare bean name of named PropertyObjektes.
     */
    @Override
    boolean equals(Object other);

    /**
     * get stored map (key+value==displayname+amount)
     */
    Map<String,Integer> getStoredAmounts();

    /**
     * clone returns IDABean so callers need no cast.
     */
    boolean isEmpty();

    public IDABean clone();


}
