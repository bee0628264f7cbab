/*
 * Holds one timed instruction and turns its raw instruction code into readable text through
 * parseInstToString, which getInst returns. Descriptions are built from the inst_desc string
 * array, read once when the class loads. So SoftApplication.softApplication must already exist
 * before any InstBean is used. compareTo orders beans by their exeTime strings.
 */
package cn.eldario.sz.chat.bean;

import cn.eldario.sz.R;
import cn.eldario.sz.aircmd.AirCmdBuilder;
import cn.eldario.sz.application.SoftApplication;
import cn.eldario.sz.contant.Constants;
import cn.eldario.sz.util.StringUtil;

import java.io.Serializable;

/**
 * 功能描述：获取定时开关列表返回数据
 * 
 */

public class InstBean  implements Serializable,Comparable<InstBean>{

	private static final long serialVersionUID = -2771038592642100737L;

	/**
	 * Every index from 0 to 8 is used by parseInstToString, so the inst_desc array needs at least
	 * nine entries.
	 */
	private static final String[] STRS = SoftApplication.softApplication.getResources().getStringArray(R.array.inst_desc);

	private String actionID;
	private String device_type;
	private String exeTime;
	private String duration;

	private String inst; 		//指令
	private String endTime;
	
	private String text;
	
	private String type;
	
	
	
	public String getType() {
		return type;
	}



	public void setType(String type) {
		this.type = type;
	}



	/**
	 * Only a four-character value is reformatted, so "0830" becomes "08:30"; any other value,
	 * including null, is returned as stored.
	 */
	public String getEndTime() {

		String resultTime=endTime;

		if (StringUtil.isNotNull(endTime)&&endTime.length() == 4) {
			//如果获取到结束时间
			resultTime = endTime.substring(0,2)+ ":" + endTime.substring(2, 4);
		}
		return resultTime;
	}



	public String getText() {
		return text;
	}



	public void setText(String text) {
		this.text = text;
	}



	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}



	public String getActionID() {
		return actionID;
	}

	public void setActionID(String actionID) {
		this.actionID = actionID;
	}

	public String getDevice_type() {
		return device_type;
	}

	public void setDevice_type(String device_type) {
		this.device_type = device_type;
	}

	public String getExeTime() {

		// Replaces null with "" in the field itself, so later direct reads of exeTime also see "".
		if(exeTime==null){
			exeTime="";
		}
		return exeTime;
	}

	public void setExeTime(String exeTime) {
		this.exeTime = exeTime;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getInst() {

		// Returns the description, not the stored code; getRealInst gives the raw value.
		return parseInstToString();
	}

	public String getRealInst(){
		return inst;
	}
	public void setInst(String inst) {
		this.inst = inst;
	}

	/**
	 * Orders by comparing exeTime strings. An item with no exeTime compares as greater than one with an exeTime.
	 */
	@Override
	public int compareTo(InstBean another) {

		int result=1;
		if(StringUtil.isNotNull(exeTime)){
			// Plain string comparison is chronological only when both exeTime values have the same
			// length and digit layout.
			result=StringUtil.isNotNull(another.getExeTime())?exeTime.compareTo(another.getExeTime()):-1;
		}else if(!StringUtil.isNotNull(another.getExeTime())){
			result=0;
		}else if(StringUtil.isNotNull(this.duration)){
		}
		return result;
	}

	/**
	 * 把指令转化为字符
	 * @return
	 */
	public String parseInstToString() {

		// Checks run in this order: the literal "auto", then any preset text, then decoding the
		// code. A non-empty text therefore hides the code entirely.
		if("auto".equals(inst))
			return inst;

		if(StringUtil.isNotNull(text))
		{
			return text;
		}


		if(StringUtil.isNullOrEmpty(inst)){
			//如果指令为空 把活动码的值给指令
			inst=actionID;
		}

		if("6".equals(actionID)){
			//如果是传送门
			device_type="KT";
		}


		String tempStr;
		// Note the earlier steps may have overwritten inst with actionID and device_type with
		// "KT"; those changes stay in the bean after this call.
		String last_cmd=inst;
		StringBuilder sbr=new StringBuilder();

		if(!StringUtil.isNotNull(last_cmd)){
			return sbr.toString();
		}

		if(last_cmd.length()==1){
			//开关机和一键
			if(AirCmdBuilder.CMD_OPEN_OR_CLOSE_KG[1].equals(last_cmd)){
				//一键

				sbr.append(STRS[0]);

			}else {

				if("KT".equals(device_type)){
					sbr.append(STRS[1]);

				}else{

					sbr.append(STRS[2]);
				}
			}

		}else if(last_cmd.length()==6){
			//运转指令
			device_type="KT";
			String tempCode;
			tempCode=last_cmd.substring(0, 1);

			if(AirCmdBuilder.CMD_OPEN_OR_CLOSE[0].equals(tempCode)||AirCmdBuilder.CMD_OPEN_OR_CLOSE[2].equals(tempCode)){
				//开关机
				sbr.append(STRS[1]);

			}else {

				// A six-character code whose first character is not an on/off code is split into
				// positions 1, 2-3, 4 and 5. These are looked up in getStrCode groups 2, 3, 4 and
				// 5. Each part is added with its STRS label only when the lookup returns text.
				sbr.append(STRS[3]);
				tempCode=last_cmd.substring(1, 2);
				tempStr=AirCmdBuilder.getStrCode(2,tempCode);
				if(StringUtil.isNotNull(tempStr)){
					sbr.append(STRS[4]);
					sbr.append(tempStr);
				}
				tempCode=last_cmd.substring(2, 4);
				tempStr=AirCmdBuilder.getStrCode(3,tempCode);
				if(StringUtil.isNotNull(tempStr)){
					sbr.append(STRS[5]);
					sbr.append(tempStr).append(STRS[6]);
				}
				tempCode=last_cmd.substring(4, 5);
				tempStr=AirCmdBuilder.getStrCode(4,tempCode);
				if(StringUtil.isNotNull(tempStr)){
					sbr.append(STRS[7]);
					sbr.append(tempStr);
				}

				tempCode=last_cmd.substring(5, 6);
				tempStr=AirCmdBuilder.getStrCode(5,tempCode);
				if(StringUtil.isNotNull(tempStr)){
					sbr.append(STRS[8]);
					sbr.append(tempStr);
				}
			}

		}else {
			//其他状态指令：模糊控制，睡眠温感，衣干
			tempStr= Constants.MAP_INST.get(last_cmd);
			if(StringUtil.isNotNull(tempStr)){
				sbr.append(tempStr);
			}
		}
		return sbr.toString();
	}

}
