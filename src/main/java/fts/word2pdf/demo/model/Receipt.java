package fts.word2pdf.demo.model;

import fts.word2pdf.demo.progress.ProgressInfo;

/**
 * A document found on the storage: its path, size and how long ago it was modified, as shown.
 */
public class Receipt extends NamedEntity implements ProgressInfo {
	private String path;
	private String size;
	private String modified;
	
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getModified() {
		return modified;
	}
	public void setModified(String modified) {
		this.modified = modified;
	}
	
	 /**
	  * Equality depends only on the path, so documents with different sizes or ages but the same
	  * path are equal; a null path on this document throws.
	  */
	 @Override
	public boolean equals(Object obj) {
		 return this == obj ? true :
			 (obj instanceof Receipt) ? 
					 this.getPath().equals(((Receipt)obj).getPath()):false;
	}
	 
	 /**
	  * Kept consistent with equals by hashing the path alone; a document with a null path cannot
	  * go into a hash set or map.
	  */
	 @Override
	public int hashCode() {
		 return this.getPath().hashCode();
	}
	 
	 @Override
	public String toString() {
		return getName()+";"+path+";"+size;
	}

}
