/*
 * Serializable bean for one city's electricity pricing: a city name plus SubElecPrice entries,
 * each an order key and a price string.
 */
package cn.eldario.sz.setting.bean;

import java.io.Serializable;
import java.util.List;

public class ElecPrice implements Serializable{

	private static final long serialVersionUID = -530469763591537476L;
	public String city;
	public List<SubElecPrice> distribute;
	
	public static class SubElecPrice implements Serializable, Comparable<SubElecPrice>{
		private static final long serialVersionUID = 2265215312116933450L;
		public Long order;
		public String price;
		@Override
		public int compareTo(SubElecPrice another) {
			// Sorts in descending order, and both orders must be non-null.
			return another.order.compareTo(order);
		}
	}
}
