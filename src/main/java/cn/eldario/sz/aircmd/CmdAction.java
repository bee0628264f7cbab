package cn.eldario.sz.aircmd;

/**
 * 功能描述：设备最后一次指令的存取
 * <p>
 * 本地保存的最后一次指令（last_cmd）只保存能表示设备状态的指令：
 * 空调为 6 位指令（actionID 为 "6"），插控为放在 actionID 中的一位开关码。
 * 温度加减、透传等其他指令不表示状态，不保存。
 */
public class CmdAction {

	/** 空调指令的 actionID */
	public static final String ACTION_INFRA = "6";
	/** 空调状态指令的长度 */
	public static final int INFRA_INST_LENGTH = 6;

	/**
	 * 由推送/返回中的 inst 与 actionID 得到要保存的最后一次指令，不表示状态时返回 ""。
	 */
	public static String setInfra(String inst, String actionID) {
		if (inst == null || inst.trim().length() == 0) {
			// 插控：开关码放在 actionID 中
			if (actionID != null && actionID.length() == 1 && !ACTION_INFRA.equals(actionID)) {
				return actionID;
			}
			return "";
		}
		if (inst.length() == INFRA_INST_LENGTH) {
			return inst;
		}
		return "";
	}

	/**
	 * 从保存的最后一次指令中取出状态指令：一位的插控码或 6 位的空调指令，其他返回 ""。
	 */
	public static String getCmdAction(String lastInst) {
		if (lastInst == null) {
			return "";
		}
		String cmd = lastInst.trim();
		if (cmd.length() == 1 || cmd.length() == INFRA_INST_LENGTH) {
			return cmd;
		}
		return "";
	}
}
