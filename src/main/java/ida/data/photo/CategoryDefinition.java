package ida.data.photo;

import ida.io.persistence.sql.tables.IDSeparator;

import java.io.Serializable;

import tf.base.Trans;

public class CategoryDefinition implements Comparable<CategoryDefinition>, Serializable
{
	/**
	 * this defines the block size of photo category IDs that are reserved for each instrument if they are needed. IDs
	 * below this factor are left for the standard photo category definitions.
	 */
	public static final int USER_DEFINED_CATEGORY_FACTOR = 10000;

	/**
	 * Returns the first ID of the instrument's block while no non-standard category has an ID of
	 * 10000 or more; after that it returns highest + 1. The highest ID is taken over all
	 * non-standard categories of the album, not only this instrument's block. Example: ID number 3
	 * gives 30000.
	 */
	public static int generateID(PhotoAlbum pa, String instrumentID)
	{
		int highest = 0;
		for (PhotoCategory cat : pa.getPhotoCategories())
		{
			if (cat.isStandardCategory())
				continue;
			highest = Math.max(highest, cat.getDefinition().getId());
		}
		final int idNr = IDSeparator.getIDNR(instrumentID);
		// IDs starting with "TD1" always use block 9999, i.e. 99990000, instead of their own ID
		// number.
		int i = instrumentID.startsWith("TD1") ? 9999 : idNr;
		int idxBegin = USER_DEFINED_CATEGORY_FACTOR * i;
		// we have quite few standard categories,
		// so we leave them the id-space up to 9999
		if (highest < USER_DEFINED_CATEGORY_FACTOR)
		{
			return idxBegin;
		}
		else
		{
			return (highest + 1);
		}
	}

	private static final long serialVersionUID = 1L;

	private Integer id;

	private Integer position;

	private String name;

	private String description;

	private final Trans nameTrans;

	private final Trans descTrans;

	private final boolean isStandardCategoryDef;

	/**
	 * creates a standard category
	 * auto generates position as id * 10
	 * and assumes that name is also desc
	 */
	public CategoryDefinition(int id, Trans name)
	{
		// Position is id * 10, e.g. id 4 gives position 40. The standard flag is true, so setId
		// and setPosition will reject changes later.
		this(id, id * 10, name, name, true);
	}

	/**
	 * creates a category
	 * @param id must be unique over all categories
	 * @param name must not be null
	 * @param desc can be null; then desc=name
	 */
	public CategoryDefinition(int id, int position, Trans name, Trans desc, boolean isStandardCategoryDef)
	{
		if (name == null)
			throw new IllegalArgumentException("name is not allowed to be null for a photo category");
		// A null description falls back to the name, so getDescription never has to handle a
		// missing text.
		if (desc == null)
			desc = name;
		this.id = id;
		this.position = position;
		nameTrans = name;
		descTrans = desc;
		this.isStandardCategoryDef = isStandardCategoryDef;
	}

	/**
	 * creates a category
	 * @param id must be unique over all categories
	 * @param name must not be null
	 * @param desc can be null; then desc=name
	 */
	public CategoryDefinition(int id, int position, String name, String desc, boolean isStandardCategoryDef)
	{
		if (name == null)
			throw new IllegalArgumentException("name is not allowed to be null for a photo category");
		if (desc == null)
			desc = name;
		this.id = id;
		this.position = position;
		this.name = name;
		// Name and description are already set here, so the getters never read the null Trans
		// fields.
		this.nameTrans = null;
		this.descTrans = null;
		this.description = desc;
		this.isStandardCategoryDef = isStandardCategoryDef;
	}

	public int getId()
	{
		return id;
	}

	public int getPosition()
	{
		return position;
	}

	/**
	 * The translation is fetched once and kept. Later calls return the same text even if the
	 * translation would change.
	 */
	public String getName()
	{
		if (name == null)
			name = nameTrans.getTranslation();
		return name;
	}

	public String getDefaultName()
	{
		if (nameTrans == null)
			return name;
		return nameTrans.getDefaultTranslation();
	}

	public String getDescription()
	{
		if (description == null)
			description = descTrans.getTranslation();
		return description;
	}

	/**
	 * Only non-standard definitions may change their ID; standard ones throw
	 * IllegalStateException.
	 */
	public void setId(int newId)
	{
		if (isStandardCategoryDefinition())
			throw new IllegalStateException("Change of ID for standard photo categories is not permitted");
		id = newId;
	}

	public void setPosition(int position)
	{
		if (isStandardCategoryDefinition())
			throw new IllegalStateException("Change of position for standard photo categories is not permitted");
		this.position = position;
	}

	/**
	 * Standard definitions hash by ID alone, like equals. Others read name and description through
	 * getName and getDescription, so the hash does not change after they are filled.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		if (isStandardCategoryDef)
			return prime * (prime + 1231) + ((id == null) ? 0 : id.hashCode());
		int result = 1;
		result = prime * result + ((getDescription() == null) ? 0 : getDescription().hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + (isStandardCategoryDef ? 1231 : 1237);
		result = prime * result + ((getName() == null) ? 0 : getName().hashCode());
		result = prime * result + ((position == null) ? 0 : position.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CategoryDefinition other = (CategoryDefinition) obj;
		if (isStandardCategoryDef != other.isStandardCategoryDef)
			return false;
		// Standard definitions are equal by ID alone. Others must match description, ID, name and
		// position.
		if (isStandardCategoryDef)
		{
			if (this.id == null)
			{
				return other.id == null;
			}
			return this.id.equals(other.id);
		}
		if (description == null)
		{
			if (other.description != null)
				return false;
		}
		else if (!description.equals(other.description))
			return false;
		if (id == null)
		{
			if (other.id != null)
				return false;
		}
		else if (!id.equals(other.id))
			return false;
		if (name == null)
		{
			if (other.name != null)
				return false;
		}
		else if (!name.equals(other.name))
			return false;
		if (position == null)
		{
			return other.position == null;
		}
		return position.equals(other.position);
	}

	/**
	 * Orders by position only, so definitions with equal positions compare as 0. Null sorts before
	 * any definition.
	 */
	@Override
	public int compareTo(CategoryDefinition obj)
	{
		if (obj == null)
			return 1;
		return this.position.compareTo(obj.position);
	}

	@Override
	public String toString()
	{
		return this.getClass().getSimpleName() + "(ID:" + getId() + ";position:" + getPosition() + "; name:" + getName() + ")";
	}

	public boolean isStandardCategoryDefinition()
	{
		return isStandardCategoryDef;
	}

}
