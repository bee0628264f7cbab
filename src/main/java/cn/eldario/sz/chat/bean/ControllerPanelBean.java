/*
 * Carries the setup of a generic device panel: its ID and type, the folder of its images, one icon
 * per device state, and the buttons with the command each sends. CommonControllerPanel shows the
 * buttons and passes them, with the panel ID and an icon path picked from logoSet, to the timing
 * screen.
 */
package cn.eldario.sz.chat.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能描述：通用控制面板（panelType 为 GENE）的配置
 * <p>
 * dirURL 为面板图片所在的目录，logoSet 为设备在 off/onl/act 三种状态下的图标，
 * itemPanels 为面板上的按键，每个按键发送自己的指令。
 */
public class ControllerPanelBean implements Serializable {

	private static final long serialVersionUID = 6209911362493640377L;

	private String panelId;
	private String panelType;
	private String dirURL;
	/**
	 * Declared as HashMap and ArrayList, both Serializable, so the bean can be written out
	 * together with its ItemPanel entries, which are Serializable too.
	 */
	private HashMap<String, String> logoSet;
	private ArrayList<ItemPanel> itemPanels;

	public String getPanelId() {
		return panelId;
	}

	public void setPanelId(String panelId) {
		this.panelId = panelId;
	}

	public String getPanelType() {
		return panelType;
	}

	public void setPanelType(String panelType) {
		this.panelType = panelType;
	}

	public String getDirURL() {
		return dirURL;
	}

	public void setDirURL(String dirURL) {
		this.dirURL = dirURL;
	}

	public HashMap<String, String> getLogoSet() {
		return logoSet;
	}

	public void setLogoSet(HashMap<String, String> logoSet) {
		this.logoSet = logoSet;
	}

	public ArrayList<ItemPanel> getItemPanels() {
		return itemPanels;
	}

	public void setItemPanels(ArrayList<ItemPanel> itemPanels) {
		this.itemPanels = itemPanels;
	}

	@Override
	public String toString() {
		return "ControllerPanelBean [panelId=" + panelId + ", panelType=" + panelType + ", dirURL=" + dirURL
				+ ", logoSet=" + logoSet + ", itemPanels=" + itemPanels + "]";
	}

	/**
	 * 面板上的一个按键：text 为显示的文字，inst 为发送的指令
	 */
	public static class ItemPanel implements Serializable {

		private static final long serialVersionUID = -1545418036566367519L;

		private String text;
		private String inst;

		/**
		 * The empty constructor leaves text and inst null until the setters fill them.
		 */
		public ItemPanel() {
		}

		public ItemPanel(String text, String inst) {
			this.text = text;
			this.inst = inst;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getInst() {
			return inst;
		}

		public void setInst(String inst) {
			this.inst = inst;
		}

		@Override
		public String toString() {
			return "ItemPanel [text=" + text + ", inst=" + inst + "]";
		}
	}
}
