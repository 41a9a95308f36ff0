/*
 * Callbacks through which the authorisation dialog reports cancellation, success with the parsed
 * bundle, or load errors.
 */
package isky.sina.weibo;

import android.os.Bundle;

public interface AuthoriseListener {
	public abstract void AuthoriseCancel();
	public abstract void AuthoriseSuccessed(Bundle bundle);
	public abstract void AuthoriseFailed(String Infomation);
	public abstract void AuthoriseError(String error);
}
