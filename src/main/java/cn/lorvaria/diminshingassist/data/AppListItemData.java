package cn.lorvaria.diminshingassist.data;

/**
 * One app of the app collection: its id and download token, and what its row shows.
 */
public class AppListItemData {
	private int id;
	private String token;
	private String title;
	private String icon;
	private String desc;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getIcon() { return icon; }
	public void setIcon(String icon) { this.icon = icon; }
	public String getDesc() { return desc; }
	public void setDesc(String desc) { this.desc = desc; }
}
