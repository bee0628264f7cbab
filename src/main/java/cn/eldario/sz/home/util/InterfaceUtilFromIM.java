/*
 * Holds an empty queryFamily method; the private constructor keeps other classes from creating
 * instances.
 */
package cn.eldario.sz.home.util;

public class InterfaceUtilFromIM {
	
	
	private InterfaceUtilFromIM() {}
	
	public void queryFamily(){
	}
	

}
