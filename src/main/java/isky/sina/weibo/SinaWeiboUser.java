package isky.sina.weibo;

/**
 * 新浪微博用户信息（users/show 接口返回的 JSON，由 Gson 解析）
 */
public class SinaWeiboUser {
}
