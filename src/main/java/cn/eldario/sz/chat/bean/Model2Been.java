/*
 * Holds one mode group: its note, names, sender, open flag, repeat-cycle list and InstBean list,
 * plus a checked flag. Two instances are equal exactly when their operGroup values are equal, so
 * collections treat groups as duplicates by operGroup alone.
 */
package cn.eldario.sz.chat.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：获取设备模式返回列表对象
 *
 */
public class Model2Been {
	
	private String note;
	private String groupName;
	private String operGroup;
	private String sender;

	private boolean isOpen;

	private List<Integer> cycleList;
	private List<InstBean> instList;

	/**
	 * Boxed Boolean starting at false; setIsck(null) makes getIsck return null.
	 */
	private Boolean isck=false;



	public String getSender() {
		return sender;
	}



	public void setSender(String sender) {
		this.sender = sender;
	}



	public List<InstBean> getInstList() {
		return instList;
	}


	public void setInstList(List<InstBean> instList) {
		this.instList = instList;
	}


	public String getNote() {
		return note;
	}


	public void setNote(String note) {
		this.note = note;
	}


	public String getGroupName() {
		return groupName;
	}



	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}



	public String getOperGroup() {
		return operGroup;
	}



	public void setOperGroup(String operGroup) {
		this.operGroup = operGroup;
	}





	public Boolean getIsck() {
		return isck;
	}



	public void setIsck(Boolean isck) {
		this.isck = isck;
	}



	public List<Integer> getCycleList() {
		// Creates and stores an empty list on first access, so callers can add to the returned
		// list. Setting null brings back this lazy creation.
		if(cycleList==null){
			cycleList=new ArrayList<Integer>();
		}
		return cycleList;
	}


	public void setCycleList(List<Integer> cycleList) {
		this.cycleList = cycleList;
	}

	// 重写equals方法
	@Override
	public boolean equals(Object obj) {
		// Equality uses operGroup only. A null operGroup matches only a null operGroup, and a
		// non-Model2Been argument is not equal.
		if (!(obj instanceof Model2Been)) {
			return false;
		}
		Model2Been temp=(Model2Been) obj;
		return operGroup == null ? temp.getOperGroup() == null : operGroup.equals(temp.getOperGroup());
	}

	/**
	 * Uses operGroup only, matching equals, so HashSet and HashMap place equal groups in the same
	 * bucket; a null operGroup hashes to 0.
	 */
	@Override
	public int hashCode() {
		return operGroup == null ? 0 : operGroup.hashCode();
	}


	public boolean isOpen() {
		return isOpen;
	}


	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}



}
