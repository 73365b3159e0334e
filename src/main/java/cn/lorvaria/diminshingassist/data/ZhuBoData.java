package cn.lorvaria.diminshingassist.data;

/**
 * One level range of ZhuBoFragment: its label and the typeid it loads.
 */
public class ZhuBoData {
	private String name;
	private int type;

	public ZhuBoData(String name, int type) {
		this.name = name;
		this.type = type;
	}

	public String getName() { return name; }
	public int getType() { return type; }
}
