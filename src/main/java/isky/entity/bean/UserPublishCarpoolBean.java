/*
 * Groups the carpool listings one user has published into two lists, one of InnerBean and one of
 * OutsideBean entries. Getters return the stored list itself, so changes callers make to it show
 * up here, and setters replace the reference, including with null.
 */
package isky.entity.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户发布的信息对象
 */
public class UserPublishCarpoolBean implements Serializable {
	private static final long serialVersionUID = 20110902L;

	private ArrayList<InnerBean> ccbs = new ArrayList<InnerBean>();
	private ArrayList<OutsideBean> osbs = new ArrayList<OutsideBean>();

	public ArrayList<InnerBean> getUserCityCarpools() {
		return ccbs;
	}

	public void setUserCityCarpools(ArrayList<InnerBean> p_ccbs) {
		ccbs = p_ccbs;
	}

	public ArrayList<OutsideBean> getUserOutsideCarpools() {
		return osbs;
	}

	public void setUserOutsideCarpools(ArrayList<OutsideBean> p_osbs) {
		osbs = p_osbs;
	}
}
