package com.elrafen.entity;

/**
 * 首页广告数据
 */
public class HomeAdData {
	/**上方广告图片*/
	public String up;
	/**上方广告链接地址**/
	public String left;
    /**仙家惊喜广告图片**/
	public String top;
	/**仙家惊喜广告连接地址*/
	public String suprise;
	/**城市购广告图片**/
	public String city;
}
