/*
 * Describes one decoration of type PHOTO_FRAME or PORTRAIT_FRAME, with its price and ownership
 * flags. Equality and hashing use only did, so hash-based collections treat entries with the same
 * did as one item.
 */
package com.valvovo.android.pojo;

import java.io.Serializable;

public class DecorInfo implements Serializable {
	
    private static final long serialVersionUID = 1L;


    public enum Type {
		PHOTO_FRAME,
		PORTRAIT_FRAME,
	}
	
	public String did;
	public int price;
	public String desc;
	public String url;
	public String largeUrl;
	public Type type;
	public boolean own;
	public boolean showNew;
	
	@Override
	public int hashCode() {
		// Only did feeds the hash. A null did gives 31 * 1 + 0 = 31, so every decoration with a
		// null did hashes alike.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((did == null) ? 0 : did.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact class must match, so a subclass instance is never equal to a DecorInfo.
		if (getClass() != obj.getClass())
			return false;
		DecorInfo other = (DecorInfo) obj;
		// Two null dids count as equal; price, flags and URLs are never compared.
		if (did == null) {
			if (other.did != null)
				return false;
		} else if (!did.equals(other.did))
			return false;
		return true;
	}
}
