/*
 * Read-only pair of a name and its content for one row of carpool detail, fixed in the
 * constructor.
 */
package isky.entity.bean;

/**
 * 拼车详细信息的一项：名称与内容
 */
public class CarpoolDetailItem {
	private String key;
	private String value;

	public CarpoolDetailItem(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
