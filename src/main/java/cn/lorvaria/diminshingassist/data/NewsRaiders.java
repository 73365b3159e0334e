/*
 * Plain holder for one article row. SearchPage gets lists of them from NetAddress.getTujianData,
 * and the grid adapters read their title and picture.
 */
package cn.lorvaria.diminshingassist.data;

/**
 * One article of a list answer: id, titles, picture, summary and publish time ("yyyy-MM-dd HH:mm:ss").
 */
public class NewsRaiders {
	private String aid;
	private String title;
	private String shortTitle;
	/**
	 * Picture URL; TongYongListAdapter skips the image load when this is null.
	 */
	private String litpic;
	private String desc;
	/**
	 * Kept as the server's text; nothing here parses it into a date.
	 */
	private String pubdate;

	public String getAid() { return aid; }
	public void setAid(String aid) { this.aid = aid; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getShortTitle() { return shortTitle; }
	public void setShortTitle(String shortTitle) { this.shortTitle = shortTitle; }
	public String getLitpic() { return litpic; }
	public void setLitpic(String litpic) { this.litpic = litpic; }
	public String getDesc() { return desc; }
	public void setDesc(String desc) { this.desc = desc; }
	public String getPubdate() { return pubdate; }
	public void setPubdate(String pubdate) { this.pubdate = pubdate; }
}
