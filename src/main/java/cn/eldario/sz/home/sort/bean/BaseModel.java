/*
 * Abstract base for sortable models holding a name and a sortChar; equality and hash code depend
 * on name alone.
 */
package cn.eldario.sz.home.sort.bean;

public abstract  class BaseModel {
	public String name; 
	public String sortChar;
	
	
	
	public boolean equals(Object o) {
		BaseModel bm = (BaseModel) o;
		return name.equals(bm.name);
	}

	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}
}
