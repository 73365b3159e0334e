package cn.lorvaria.diminshingassist.data;

/**
 * One gift: its title and card number.
 */
public class GiftData {
	private String title;
	private String cardNo;

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getCardNo() { return cardNo; }
	public void setCardNo(String cardNo) { this.cardNo = cardNo; }
}
